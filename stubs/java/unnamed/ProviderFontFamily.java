// Stand-in for androidx.core FontResourcesParserCompat.ProviderResourceEntry (R8-renamed).
package unnamed;

import java.util.List;

public final class ProviderFontFamily implements FontFamilyEntry {
    public final List requests;
    public final int fetchStrategy;
    public final int timeoutMs;
    public final String systemFontFamilyName;

    public ProviderFontFamily(List requests, int fetchStrategy, int timeoutMs, String systemFontFamilyName) {
        this.requests = requests;
        this.fetchStrategy = fetchStrategy;
        this.timeoutMs = timeoutMs;
        this.systemFontFamilyName = systemFontFamilyName;
    }
}
