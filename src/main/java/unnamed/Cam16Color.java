package unnamed;

import android.graphics.Color;

public final class Cam16Color
{
		/**
		 * hue is in degrees, lightness is J, adjustedLightness is J*, and aStar/bStar are the
		 * log-compressed colorfulness split by hue.
		 */
		public final float hue, chroma, lightness, adjustedLightness, aStar, bStar;
		
		public Cam16Color(float hue, float chroma, float lightness, float adjustedLightness, float aStar, float bStar)
		{
				this.hue = hue;
				this.chroma = chroma;
				this.lightness = lightness;
				this.adjustedLightness = adjustedLightness;
				this.aStar = aStar;
				this.bStar = bStar;
		}

		public static Cam16Color fromArgb(int argb)
		{
				ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
				float linearR = CharComparator.linearizeChannel(Color.red(argb));
				float linearG = CharComparator.linearizeChannel(Color.green(argb));
				float linearB = CharComparator.linearizeChannel(Color.blue(argb));
				float rf = CharComparator.SRGB_TO_XYZ[0][0] * linearR + CharComparator.SRGB_TO_XYZ[0][1] * linearG + CharComparator.SRGB_TO_XYZ[0][2] * linearB;
				float gf = CharComparator.SRGB_TO_XYZ[1][0] * linearR + CharComparator.SRGB_TO_XYZ[1][1] * linearG + CharComparator.SRGB_TO_XYZ[1][2] * linearB;
				float bf = CharComparator.SRGB_TO_XYZ[2][0] * linearR + CharComparator.SRGB_TO_XYZ[2][1] * linearG + CharComparator.SRGB_TO_XYZ[2][2] * linearB;
				float lmsR = CharComparator.XYZ_TO_LMS[0][0] * rf + CharComparator.XYZ_TO_LMS[0][1] * gf + CharComparator.XYZ_TO_LMS[0][2] * bf;
				float lmsG = CharComparator.XYZ_TO_LMS[1][0] * rf + CharComparator.XYZ_TO_LMS[1][1] * gf + CharComparator.XYZ_TO_LMS[1][2] * bf;
				float lmsB = CharComparator.XYZ_TO_LMS[2][0] * rf + CharComparator.XYZ_TO_LMS[2][1] * gf + CharComparator.XYZ_TO_LMS[2][2] * bf;
				// Each response is scaled by its own white-point factor; toArgb divides by the
				// same factors.
				float lmsAdaptedR = viewingConditions.whitePoint[0] * lmsR;
				float lmsAdaptedG = viewingConditions.whitePoint[1] * lmsG;
				float lmsAdaptedB = viewingConditions.whitePoint[2] * lmsB;
				float b = viewingConditions.fl;
				float c = viewingConditions.z;
				float a0 = viewingConditions.aw;
				// abs() keeps pow defined for negative responses, and signum below restores the
				// sign, so the compression is symmetric about zero.
				float powRgbR = (float) Math.pow(Math.abs(lmsAdaptedR) * b / 100.0, 0.42);
				float powRgbG = (float) Math.pow(Math.abs(lmsAdaptedG) * b / 100.0, 0.42);
				float powRgbB = (float) Math.pow(Math.abs(lmsAdaptedB) * b / 100.0, 0.42);
				// The compressed response rises toward 400 as the powered input grows, and it is 0
				// for an input of 0.
				float lmsM = Math.signum(lmsAdaptedR) * 400.0f * powRgbR / (powRgbR + 27.13f);
				float lmsY = Math.signum(lmsAdaptedG) * 400.0f * powRgbG / (powRgbG + 27.13f);
				float lmsZ = Math.signum(lmsAdaptedB) * 400.0f * powRgbB / (powRgbB + 27.13f);
				float a1 = (float) (lmsM * 11.0 + lmsY * -12.0 + lmsZ) / 11.0f;
				float b1 = (float) (lmsM + lmsY - lmsZ * 2.0) / 9.0f;
				float u = (20.0f * lmsM + 20.0f * lmsY + 21.0f * lmsZ) / 20.0f;
				float p2 = (40.0f * lmsM + 20.0f * lmsY + lmsZ) / 20.0f;
				float atan2 = (float) Math.atan2(b1, a1);
				float atanDegrees = atan2 * 180.0f / 3.1415927f;
				// This wraps the angle into [0, 360): an atan2 result of -90 degrees becomes 270.
				float hue = atanDegrees < 0.0f ? atanDegrees + 360.0f : atanDegrees >= 360.0f ? atanDegrees - 360.0f : atanDegrees;
				float hueRadians = 3.1415927f * hue / 180.0f;
				float ac = p2 * viewingConditions.nbb;
				float j = 100.0f * (float) Math.pow(ac / a0, c * viewingConditions.surround);
				Math.sqrt(j / 100.0f);
				float awPlus4 = a0 + 4.0f;
				// Hues below 20.14 are shifted up by 360 before the eccentricity term, so a hue of
				// 10 is used as 370.
				float huePrime = hue < 20.14 ? hue + 360.0f : hue;
				float eHue = (1.0f / 4.0f) * (float) (Math.cos(huePrime * 3.141592653589793 / 180.0 + 2.0) + 3.8);
				float p1 = 50000.0f / 13.0f * eHue * viewingConditions.nc * viewingConditions.ncb;
				float t = p1 * (float) Math.sqrt(a1 * a1 + b1 * b1) / (u + 0.305f);
				float alpha = (float) Math.pow(t, 0.9) * (float) Math.pow(1.64 - Math.pow(0.29, viewingConditions.n), 0.73);
				// Chroma scales with the square root of J/100, so J = 0 gives chroma 0 whatever
				// alpha is.
				float c1 = alpha * (float) Math.sqrt(j / 100.0);
				Math.sqrt(alpha * c / awPlus4);
				float m = c1 * viewingConditions.flRoot;
				// This log-compresses colorfulness M: M = 0 gives 0, and larger M grows ever more
				// slowly.
				float s = (1.0f / 0.0228f) * (float) Math.log(1.0f + 0.0228f * m);
				float mPrime = s;
				float aStar = mPrime * (float) Math.cos(hueRadians);
				float bStar = mPrime * (float) Math.sin(hueRadians);
				// J* = 1.7J/(1 + 0.007J), so J = 100 gives 170/1.7 = 100 and J = 0 gives 0.
				float jstar = 1.7f * j / (1.0f + 0.007f * j);
				return new Cam16Color(hue, c1, j, jstar, aStar, bStar);
		}

		public static Cam16Color fromJch(float j, float c, float h)
		{
				ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
				double jRatio = j / 100.0;
				Math.sqrt(jRatio);
				float awPlus4 = viewingConditions.aw + 4.0f;
				Math.sqrt(c / (float) Math.sqrt(jRatio) * viewingConditions.z / awPlus4);
				float mPrime = (1.0f / 0.0228f) * (float) Math.log(1.0 + 0.0228 * (c * viewingConditions.flRoot));
				float m = mPrime;
				float aStar = mPrime * (float) Math.cos(3.1415927f * h / 180.0f);
				float bStar = m * (float) Math.sin(3.1415927f * h / 180.0f);
				float jStar = 1.7f * j / (1.0f + 0.007f * j);
				return new Cam16Color(h, c, j, jStar, aStar, bStar);
		}

		public final int toArgb(ViewingConditions viewingConditions)
		{
				// When J or C is 0, alpha is forced to 0, which avoids dividing by sqrt(0); t,
				// gamma, a and b then become 0 and the result is achromatic.
				float alpha = lightness == 0.0f || chroma == 0.0f ? 0.0f : chroma / (float) Math.sqrt(lightness / 100.0);
				// This inverts fromArgb's alpha formula; the exponent is 1/0.9.
				float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, viewingConditions.n), 0.73), 1.1111111111111112);
				float hueRadians = hue * 3.1415927f / 180.0f;
				float e = (1.0f / 4.0f) * (float) (Math.cos(2.0 + hueRadians) + 3.8);
				// This inverts J = 100(A/Aw)^(z·surround) to recover the achromatic signal.
				float ac = viewingConditions.aw * (float) Math.pow(lightness / 100.0, 1.0 / viewingConditions.z / viewingConditions.surround);
				float p1 = 50000.0f / 13.0f * e * viewingConditions.nc * viewingConditions.ncb;
				float p2 = ac / viewingConditions.nbb;
				float sinHueRadians = (float) Math.sin(hueRadians);
				float cosHueRadians = (float) Math.cos(hueRadians);
				// Solves for the opponent magnitude from p2, t and the hue; a and b below split it
				// by cosine and sine.
				float gamma = 23.0f * (p2 + 0.305f) * t / (23.0f * p1 + 11.0f * t * cosHueRadians + 108.0f * t * sinHueRadians);
				float a = gamma * cosHueRadians;
				float b = gamma * sinHueRadians;
				float rA = (460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.0f;
				float gA = (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.0f;
				float bA = (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.0f;
				// This inverts the 400/27.13 response compression, and 2.38… is 1/0.42. For |rA|
				// above 400 the ratio turns negative and is clamped to 0.
				float rCbase = (float) Math.max(0.0, 27.13 * Math.abs(rA) / (400.0 - Math.abs(rA)));
				float rC = Math.signum(rA) * (100.0f / viewingConditions.fl) * (float) Math.pow(rCbase, 2.380952380952381);
				float gCbase = (float) Math.max(0.0, 27.13 * Math.abs(gA) / (400.0 - Math.abs(gA)));
				float gC = Math.signum(gA) * (100.0f / viewingConditions.fl) * (float) Math.pow(gCbase, 2.380952380952381);
				float bCbase = (float) Math.max(0.0, 27.13 * Math.abs(bA) / (400.0 - Math.abs(bA)));
				float bC = Math.signum(bA) * (100.0f / viewingConditions.fl) * (float) Math.pow(bCbase, 2.380952380952381);
				// This undoes the per-channel white-point scaling applied in fromArgb.
				float rF = rC / viewingConditions.whitePoint[0];
				float gF = gC / viewingConditions.whitePoint[1];
				float bF = bC / viewingConditions.whitePoint[2];
				float x = CharComparator.LMS_TO_XYZ[0][0] * rF + CharComparator.LMS_TO_XYZ[0][1] * gF + CharComparator.LMS_TO_XYZ[0][2] * bF;
				float y = CharComparator.LMS_TO_XYZ[1][0] * rF + CharComparator.LMS_TO_XYZ[1][1] * gF + CharComparator.LMS_TO_XYZ[1][2] * bF;
				float z = CharComparator.LMS_TO_XYZ[2][0] * rF + CharComparator.LMS_TO_XYZ[2][1] * gF + CharComparator.LMS_TO_XYZ[2][2] * bF;
				return ColorMath.argbFromXyz(x, y, z);
		}
}
