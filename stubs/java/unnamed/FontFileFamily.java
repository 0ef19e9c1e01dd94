// Stand-in for androidx.core FontResourcesParserCompat.FontFamilyFilesResourceEntry (R8-renamed).
package unnamed;

public final class FontFileFamily implements FontFamilyEntry {
    public final FontFileEntry[] entries;

    public FontFileFamily(FontFileEntry[] entries) {
        this.entries = entries;
    }
}
