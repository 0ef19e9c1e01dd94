// Stand-in for Material color utilities' ColorUtils.argbFromXyz (R8-renamed).
package unnamed;

public final class ColorMath {
    private static final double[][] XYZ_TO_SRGB = {
            {3.2413774792388685, -1.5376652402851851, -0.49885366846268053},
            {-0.9691452513005321, 1.8758853451067872, 0.04156585616912061},
            {0.05562093689691305, -0.20395524564742123, 1.0571799111220335}
    };

    /** XYZ on a 0..100 scale to an opaque sRGB colour. */
    public static int argbFromXyz(float x, float y, float z) {
        // The components come in as float here, while Material's ColorUtils.argbFromXyz takes
        // doubles; each product widens them to double.
        int r = delinearize(XYZ_TO_SRGB[0][0] * x + XYZ_TO_SRGB[0][1] * y + XYZ_TO_SRGB[0][2] * z);
        int g = delinearize(XYZ_TO_SRGB[1][0] * x + XYZ_TO_SRGB[1][1] * y + XYZ_TO_SRGB[1][2] * z);
        int b = delinearize(XYZ_TO_SRGB[2][0] * x + XYZ_TO_SRGB[2][1] * y + XYZ_TO_SRGB[2][2] * z);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    /** Linear 0..100 to a gamma-encoded 0..255 channel. */
    private static int delinearize(double linear) {
        double v = linear / 100.0;
        double encoded = v <= 0.0031308 ? v * 12.92 : 1.055 * Math.pow(v, 1.0 / 2.4) - 0.055;
        return (int) Math.max(0, Math.min(255, Math.round(encoded * 255.0)));
    }
}
