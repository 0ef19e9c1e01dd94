/*
 * Holds either a Typeface or a font resource id; each constructor sets one and leaves the other
 * null or 0.
 */
package unnamed;

import android.graphics.Typeface;

public final class FontRef {
    public final Typeface typeface;
    public final int resourceId;

    public FontRef(int resourceId) {
        this.typeface = null;
        this.resourceId = resourceId;
    }

    public FontRef(Typeface typeface) {
        this.typeface = typeface;
        this.resourceId = 0;
    }
}
