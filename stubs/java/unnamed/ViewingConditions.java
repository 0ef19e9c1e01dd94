// Stand-in for Material color utilities' CAM16 ViewingConditions (R8-renamed).
package unnamed;

public final class ViewingConditions {
    /** Average surround, adapting luminance of a mid-grey (L* 50) under 200 lux, background L* 50. */
    public static final ViewingConditions DEFAULT = new ViewingConditions(
            (float) (200.0 / Math.PI * CharComparator.computeEpsilon() / 100.0), 50.0F, 2.0F);

    public final float n;
    public final float aw;
    public final float nbb;
    public final float ncb;
    /** The exponential non-linearity c (0.69 for an average surround). */
    public final float surround;
    public final float nc;
    public final float fl;
    public final float flRoot;
    public final float z;
    /** The per-channel discount factors (rgbD). */
    public final float[] whitePoint;

    /**
     * Has no discounting-illuminant option, so d always comes from f and the adapting luminance,
     * as the library computes it when discounting is off.
     */
    private ViewingConditions(float adaptingLuminance, float backgroundLstar, float surroundFactor) {
        float[] white = CharComparator.D65_WHITE_POINT;
        float[][] m = CharComparator.XYZ_TO_LMS;
        double[] rgbW = new double[3];
        for (int i = 0; i < 3; i++) {
            rgbW[i] = white[0] * m[i][0] + white[1] * m[i][1] + white[2] * m[i][2];
        }
        double f = 0.8 + surroundFactor / 10.0;
        double c = f >= 0.9 ? 0.59 + (0.69 - 0.59) * ((f - 0.9) * 10.0) : 0.525 + (0.59 - 0.525) * ((f - 0.8) * 10.0);
        double d = f * (1.0 - (1.0 / 3.6) * Math.exp((-adaptingLuminance - 42.0) / 92.0));
        d = Math.max(0.0, Math.min(1.0, d));
        whitePoint = new float[3];
        for (int i = 0; i < 3; i++) {
            whitePoint[i] = (float) (d * (100.0 / rgbW[i]) + 1.0 - d);
        }
        double k = 1.0 / (5.0 * adaptingLuminance + 1.0);
        double k4 = k * k * k * k;
        double k4F = 1.0 - k4;
        double flValue = k4 * adaptingLuminance + 0.1 * k4F * k4F * Math.cbrt(5.0 * adaptingLuminance);
        double fy = (backgroundLstar + 16.0) / 116.0;
        double backgroundY = backgroundLstar > 8.0 ? fy * fy * fy * 100.0 : backgroundLstar / 903.2963 * 100.0;
        double nValue = backgroundY / white[1];
        double nbbValue = 0.725 / Math.pow(nValue, 0.2);
        double aw = 0.0;
        double[] weights = {2.0, 1.0, 0.05};
        for (int i = 0; i < 3; i++) {
            double factor = Math.pow(flValue * whitePoint[i] * rgbW[i] / 100.0, 0.42);
            aw += weights[i] * 400.0 * factor / (factor + 27.13);
        }
        n = (float) nValue;
        this.aw = (float) (aw * nbbValue);
        nbb = (float) nbbValue;
        ncb = (float) nbbValue;
        surround = (float) c;
        nc = (float) f;
        fl = (float) flValue;
        flRoot = (float) Math.pow(flValue, 0.25);
        z = (float) (1.48 + Math.sqrt(nValue));
    }
}
