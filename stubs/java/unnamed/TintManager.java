// Stand-in for appcompat AppCompatDrawableManager (R8-renamed).
package unnamed;

import android.graphics.PorterDuff;

public final class TintManager {
    public static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;
    private static TintManager instance;

    /** The library's own tint lookup. */
    public final ResourceTints resources = new ResourceTints();

    public static synchronized TintManager get() {
        if (instance == null) {
            instance = new TintManager();
        }
        return instance;
    }
}
