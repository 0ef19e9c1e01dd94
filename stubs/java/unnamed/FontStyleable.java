// Stand-in for androidx.core R.styleable FontFamily, FontFamilyFont and the fallback element (R8-renamed).
package unnamed;

import com.ixvenix.usbvideoprobe.R;

public final class FontStyleable {
    // 0 authority, 1 certs, 2 fallback query, 3 fetch strategy, 4 fetch timeout, 5 package,
    // 6 query, 7 system font family.
    public static final int[] FONT_FAMILY_ATTRS = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts,
            R.attr.fontProviderFallbackQuery, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout,
            R.attr.fontProviderPackage, R.attr.fontProviderQuery, R.attr.fontProviderSystemFontFamily};
    // A fallback element: 0 query, 1 and 2 the further arguments of its request.
    public static final int[] FALLBACK_ATTRS = {R.attr.fontProviderQuery, R.attr.fontProviderPackage,
            R.attr.fontProviderSystemFontFamily};
    // 0-4 the android: font attributes, 5-9 the app ones (font, fontStyle, fontVariationSettings,
    // fontWeight, ttcIndex).
    public static final int[] FONT_ATTRS = {android.R.attr.font, android.R.attr.fontWeight,
            android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings,
            R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
}
