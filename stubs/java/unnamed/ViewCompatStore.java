// Stand-in for androidx.core ViewCompat's static view map (R8-renamed).
package unnamed;

import java.util.WeakHashMap;

public final class ViewCompatStore {
    public static final WeakHashMap weakMap = new WeakHashMap();
}
