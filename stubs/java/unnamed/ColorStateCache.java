// Stand-in for the colour-state-list cache of androidx.core ResourcesCompat (R8-renamed).
package unnamed;

import java.util.WeakHashMap;

public final class ColorStateCache {
    public static final Object lock = new Object();
    /** ThemedResourcesKey to a SparseArray of ColorStateEntry by resource id. */
    public static final WeakHashMap cache = new WeakHashMap(0);
    public static final ThreadLocal typedValue = new ThreadLocal();

    private ColorStateCache() {
    }
}
