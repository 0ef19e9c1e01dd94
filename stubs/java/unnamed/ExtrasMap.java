// Stand-in for androidx.lifecycle MutableCreationExtras (R8-renamed).
package unnamed;

import java.util.LinkedHashMap;

public final class ExtrasMap {
    public final LinkedHashMap map = new LinkedHashMap();
}
