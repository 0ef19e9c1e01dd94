// Stand-in for androidx.core FontsContractCompat.FontInfo (R8-renamed).
package unnamed;

import android.net.Uri;

public final class FontInfo {
    public final Uri uri;
    public final int ttcIndex;
    public final int weight;
    public final boolean italic;
    public final String variationSettings;
    // 0 is OK; any other value is a font provider failure (2 = font unavailable).
    public final int resultCode;

    public FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, String variationSettings, int resultCode) {
        this.uri = uri;
        this.ttcIndex = ttcIndex;
        this.weight = weight;
        this.italic = italic;
        this.variationSettings = variationSettings;
        this.resultCode = resultCode;
    }
}
