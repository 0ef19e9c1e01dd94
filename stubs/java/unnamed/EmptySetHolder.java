// Stand-in for kotlin.collections.EmptySet (R8-renamed).
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class EmptySetHolder {
    public static final Set INSTANCE = Collections.emptySet();

    private EmptySetHolder() {
    }
}
