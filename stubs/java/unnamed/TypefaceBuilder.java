// Stand-in for androidx.core TypefaceCompat.createFromFontInfo (R8-renamed).
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Collections;

public final class TypefaceBuilder {

    /** Builds a typeface from fetched fonts (null when none of them loads). */
    public static Typeface create(Context context, FontInfo[] fonts, int style) {
        return new MultiCallback().buildFallbackTypeface(context, Collections.singletonList(fonts), style);
    }
}
