/*
 * Shared map with weakly held keys; each map method locks the wrapper.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class WeakMapRegistry {
    public static final Map registry = Collections.synchronizedMap(new WeakHashMap());
}
