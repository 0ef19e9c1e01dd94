// Stand-in for androidx.activity EdgeToEdge file statics (R8-renamed).
package unnamed;

import android.graphics.Color;

public final class BarStyles {
    public static final int lightBarColor = Color.argb(0xe6, 0xff, 0xff, 0xff);
    public static final int darkBarColor = Color.argb(0x80, 0x1b, 0x1b, 0x1b);
    // The style for this SDK level, picked once per process.
    public static SystemBarStyler edgeStyle;
}
