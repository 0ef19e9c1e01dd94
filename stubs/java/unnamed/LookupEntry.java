// Stand-in for a Kotlin enum companion's lookup by lower-case name (R8-renamed).
package unnamed;

import java.util.LinkedHashMap;

public final class LookupEntry {
    // Lower-case name -> entry. No entry is registered, so every lookup gives null.
    public static final LinkedHashMap BY_NAME = new LinkedHashMap();
}
