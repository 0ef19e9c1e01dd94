// Stand-in for androidx.core FontResourcesParserCompat.FamilyResourceEntry (R8-renamed).
package unnamed;

public interface FontFamilyEntry {
}
