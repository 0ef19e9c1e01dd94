/*
 * Builds a ColorStateList from a selector XML resource. createFromXml moves the parser to the
 * first start tag and hands off to createFromParser, which reads each item element. For each item
 * it resolves a color, applies an alpha multiplier and an optional L* target found by searching
 * CAM16 colors, and turns the remaining attributes into a state spec. Colors and specs are
 * gathered in growing parallel arrays in document order, then trimmed. When a theme is given, it
 * resolves themed attribute values.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import com.ixvenix.usbvideoprobe.R;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ColorStateListParser {
    /**
     * One TypedValue is reused per thread for resource lookups instead of allocating one per item.
     */
    public static final ThreadLocal typedValueCache = new ThreadLocal<>();

    public static ColorStateList createFromXml(Resources r, XmlResourceParser parser, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        int type;
        AttributeSet attrs = Xml.asAttributeSet(parser);
        do {
            type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                break;
            }
        } while (type != XmlPullParser.END_DOCUMENT);
        // Reaching END_DOCUMENT without any start tag throws.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        return createFromParser(r, parser, attrs, theme);
    }

    public static ColorStateList createFromParser(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        float alpha;
        float lstar;
        String name = parser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
        }
        // Children of the selector sit one level deeper. The loop ends at the END_TAG above that
        // level, which closes the selector, or at end of document.
        int depth = parser.getDepth() + 1;
        // Holds int[] state specs; grown through its component type like a generic array.
        Object[] stateSets = new int[20][];
        int[] colors = new int[20];
        int listSize = 0;
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT) {
                break;
            }
            int innerDepth = parser.getDepth();
            if (innerDepth < depth && type == XmlPullParser.END_TAG) {
                break;
            }
            // Only start tags no deeper than the selector's children count. Elements nested inside
            // an item are skipped.
            if (type == XmlPullParser.START_TAG && innerDepth <= depth && parser.getName().equals("item")) {
                // Index 0 of these attributes is read as the color, indexes 1 and 3 as alpha, and
                // indexes 2 and 4 as L*.
                int[] itemAttrs = StyleableIds.GRADIENT_ATTRS;
                TypedArray rawAttrs;
                if (theme == null) {
                    rawAttrs = r.obtainAttributes(attrs, itemAttrs);
                } else {
                    rawAttrs = theme.obtainStyledAttributes(attrs, itemAttrs, 0, 0);
                }
                int baseColor = rawAttrs.getResourceId(0, -1);
                int baseColor2;
                if (baseColor != -1) {
                    TypedValue tv = (TypedValue) typedValueCache.get();
                    if (tv == null) {
                        tv = new TypedValue();
                        typedValueCache.set(tv);
                    }
                    r.getValue(baseColor, tv, true);
                    // TypedValue types 28 to 31 are the inline color integer types. Any other type
                    // is parsed as a nested color state list whose default color is used. If that
                    // parse throws, the plain color read is the fallback.
                    if (tv.type < 28 || tv.type > 31) {
                        try {
                            baseColor2 = createFromXml(r, r.getXml(baseColor), theme).getDefaultColor();
                        } catch (Exception e) {
                            baseColor2 = rawAttrs.getColor(0, -65281);
                        }
                    } else {
                        baseColor2 = rawAttrs.getColor(0, -65281);
                    }
                } else {
                    baseColor2 = rawAttrs.getColor(0, -65281);
                }
                if (rawAttrs.hasValue(1)) {
                    alpha = rawAttrs.getFloat(1, 1.0f);
                } else {
                    // The framework alpha attribute wins over the app one, and the default is 1.0.
                    alpha = rawAttrs.hasValue(3) ? rawAttrs.getFloat(3, 1.0f) : 1.0f;
                }
                // The framework L* attribute is consulted only on API 31 and later. Otherwise the
                // app attribute is used, and -1 means no L* target.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && rawAttrs.hasValue(2)) {
                    lstar = rawAttrs.getFloat(2, -1.0f);
                } else {
                    lstar = rawAttrs.getFloat(4, -1.0f);
                }
                // The TypedArray is recycled here, after every value has been read and before the
                // raw attributes are walked.
                rawAttrs.recycle();
                int numAttrs = attrs.getAttributeCount();
                int[] stateSpec = new int[numAttrs];
                int stateSpecIndex = 0;
                // Every attribute other than color, alpha and L* becomes a state. A true value
                // stores the attribute id, and false stores its negation. For example,
                // state_pressed="true" gives +id and state_enabled="false" gives -id.
                for (int i = 0; i < numAttrs; i++) {
                    int attrResId = attrs.getAttributeNameResource(i);
                    if (attrResId != android.R.attr.color && attrResId != android.R.attr.alpha
                            && attrResId != R.attr.alpha && attrResId != R.attr.lStar) {
                        int stateSpecIndex2 = stateSpecIndex + 1;
                        if (!attrs.getAttributeBooleanValue(i, false)) {
                            attrResId = -attrResId;
                        }
                        stateSpec[stateSpecIndex] = attrResId;
                        stateSpecIndex = stateSpecIndex2;
                    }
                }
                int[] finalStateSpec = StateSet.trimStateSet(stateSpec, stateSpecIndex);
                // Only an L* from 0 to 100 counts, so the default -1 disables the search.
                boolean hasLstar = lstar >= 0.0f && lstar <= 100.0f;
                if (alpha != 1.0f || hasLstar) {
                    // Scales and rounds the alpha. For example, alpha 255 with a multiplier of 0.5
                    // gives (int)(127.5 + 0.5) = 128, which is then clamped to 0..255.
                    int scaledAlpha = (int) (Color.alpha(baseColor2) * alpha + 0.5f);
                    int clampedAlpha;
                    if (scaledAlpha < 0) {
                        clampedAlpha = 0;
                    } else {
                        clampedAlpha = Math.min(255, scaledAlpha);
                    }
                    lstarAdjust:
                    {
                        if (hasLstar) {
                            Cam16Color lstarCam16 = Cam16Color.fromArgb(baseColor2);
                            float hue = lstarCam16.hue;
                            float chroma = lstarCam16.chroma;
                            ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
                            // Nearly achromatic colors, or a target that rounds to 0 or 100, take
                            // the gray of that L* directly with no search.
                            if (chroma < 1.0d || Math.round(lstar) <= 0.0d || Math.round(lstar) >= 100.0d) {
                                baseColor2 = CharComparator.argbFromL(lstar);
                            } else {
                                float clampedHue;
                                if (hue < 0.0f) {
                                    clampedHue = 0.0f;
                                } else {
                                    clampedHue = Math.min(360.0f, hue);
                                }
                                // Binary search on chroma, each step binary-searching the tone that gives the wanted L*.
                                float lowChroma = 0.0f;
                                float midChroma = chroma;
                                boolean firstPass = true;
                                Cam16Color ccamUpper = null;
                                // The outer loop narrows chroma between lowChroma and the reused
                                // chroma variable until they are within 0.4. The first pass tries
                                // the full original chroma, and a hit there ends the search at
                                // once.
                                while (Math.abs(lowChroma - chroma) >= 0.4f) {
                                    float bestLstarDiff = 1000.0f;
                                    float upper = 100.0f;
                                    float lower = 0.0f;
                                    float bestDeltaE = 1000.0f;
                                    Cam16Color ccamUpper2 = null;
                                    // Bisects CAM16 lightness J over 0..100 until the span is at
                                    // most 0.01. Each step measures the actual L* of the rendered
                                    // color.
                                    while (Math.abs(lower - upper) > 0.01f) {
                                        float n = (upper - lower) / 2.0f + lower;
                                        int argb = Cam16Color.fromJch(n, midChroma, clampedHue).toArgb(ViewingConditions.DEFAULT);
                                        float redUpper = CharComparator.linearizeChannel(Color.red(argb));
                                        float greenUpper = CharComparator.linearizeChannel(Color.green(argb));
                                        float blueUpper = CharComparator.linearizeChannel(Color.blue(argb));
                                        float[] toXyz = CharComparator.SRGB_TO_XYZ[1];
                                        // Row 1 of the matrix gives relative luminance Y from
                                        // linearized sRGB, scaled to 0..1. CIE L* follows: for
                                        // example, Y = 0.18 gives 116·cbrt(0.18) − 16 ≈ 49.5.
                                        float yNormalized = (redUpper * toXyz[0] + greenUpper * toXyz[1] + blueUpper * toXyz[2]) / 100.0f;
                                        float fy = yNormalized <= 0.008856452f ? yNormalized * 903.2963f : ((float) Math.cbrt(yNormalized)) * 116.0f - 16.0f;
                                        float lstarDiff = Math.abs(lstar - fy);
                                        // A candidate is kept only if its L* is within 0.2 of the
                                        // target and it lies within 1.0 of the requested hue at
                                        // its own J and chroma. That distance is 1.41·d^0.63 over
                                        // the J, a* and b* differences, so colors clipped by the
                                        // sRGB gamut are rejected.
                                        if (lstarDiff < 0.2f) {
                                            Cam16Color ccamUpper3 = Cam16Color.fromArgb(argb);
                                            Cam16Color ccamClipped = Cam16Color.fromJch(ccamUpper3.lightness, ccamUpper3.chroma, clampedHue);
                                            float dJ = ccamUpper3.adjustedLightness - ccamClipped.adjustedLightness;
                                            float dA = ccamUpper3.aStar - ccamClipped.aStar;
                                            float dB = ccamUpper3.bStar - ccamClipped.bStar;
                                            float dE = (float) (Math.pow(Math.sqrt(dB * dB + (dA * dA + dJ * dJ)), 0.63) * 1.41);
                                            if (dE <= 1.0f) {
                                                bestDeltaE = dE;
                                                bestLstarDiff = lstarDiff;
                                                ccamUpper2 = ccamUpper3;
                                            }
                                        }
                                        if (bestLstarDiff == 0.0f && bestDeltaE == 0.0f) {
                                            break;
                                        }
                                        // L* rises with J, so the bisection moves toward the
                                        // target.
                                        if (fy < lstar) {
                                            lower = n;
                                        } else {
                                            upper = n;
                                        }
                                    }
                                    if (firstPass) {
                                        if (ccamUpper2 != null) {
                                            baseColor2 = ccamUpper2.toArgb(viewingConditions);
                                            break lstarAdjust;
                                        }
                                        midChroma = (chroma - lowChroma) / 2.0f + lowChroma;
                                        firstPass = false;
                                    } else {
                                        // On later passes, a miss lowers the chroma ceiling to the
                                        // midpoint, and a hit keeps the candidate and raises the
                                        // floor. The next midpoint then splits the remaining
                                        // range.
                                        if (ccamUpper2 == null) {
                                            chroma = midChroma;
                                        } else {
                                            ccamUpper = ccamUpper2;
                                            lowChroma = midChroma;
                                        }
                                        midChroma = (chroma - lowChroma) / 2.0f + lowChroma;
                                    }
                                }
                                // If no pass found a candidate, the gray with the target L* is
                                // used.
                                if (ccamUpper == null) {
                                    baseColor2 = CharComparator.argbFromL(lstar);
                                } else {
                                    baseColor2 = ccamUpper.toArgb(viewingConditions);
                                }
                            }
                        }
                    }
                    // Keeps the RGB bits and replaces the alpha. For example, 0xFF336699 with
                    // alpha 128 becomes 0x80336699.
                    baseColor2 = (0xffffff & baseColor2) | (clampedAlpha << 24);
                }
                int j = listSize + 1;
                if (j > colors.length) {
                    // When full, capacity becomes 8 if at most 4 entries are used, otherwise
                    // double. For example, 20 used entries grow the array to 40.
                    int[] ar = new int[listSize <= 4 ? 8 : listSize * 2];
                    System.arraycopy(colors, 0, ar, 0, listSize);
                    colors = ar;
                }
                colors[listSize] = baseColor2;
                if (j > stateSets.length) {
                    // stateSets was created as int[][], so its component type is int[]. The grown
                    // array keeps that type, which lets the final copy into int[][] succeed.
                    Class cls = stateSets.getClass().getComponentType();
                    Object[] grown = (Object[]) Array.newInstance(cls, listSize <= 4 ? 8 : listSize * 2);
                    System.arraycopy(stateSets, 0, grown, 0, listSize);
                    stateSets = grown;
                }
                stateSets[listSize] = finalStateSpec;
                listSize = j;
            }
        }
        // Trims both arrays to the item count while keeping document order. ColorStateList uses
        // the first spec that matches, so an item's position in the XML matters.
        int[] colorList = new int[listSize];
        int[][] stateSpecs = new int[listSize][];
        System.arraycopy(colors, 0, colorList, 0, listSize);
        System.arraycopy(stateSets, 0, stateSpecs, 0, listSize);
        return new ColorStateList(stateSpecs, colorList);
    }
}
