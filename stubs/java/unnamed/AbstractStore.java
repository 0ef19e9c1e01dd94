// Stand-in for androidx.lifecycle ViewModel (R8-renamed).
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractStore {
    // Objects attached to the model by key; Closeable ones are closed when it is cleared.
    public final HashMap tags = new HashMap();
    public boolean cleared;

    public void onCleared() {
    }

    /**
     * Called once when the model's store is cleared: closes the tagged objects, then onCleared.
     */
    public final void clear() {
        if (cleared) {
            return;
        }
        cleared = true;
        ArrayList values;
        synchronized (tags) {
            values = new ArrayList(tags.values());
        }
        for (Object value : values) {
            if (value instanceof Closeable) {
                try {
                    ((Closeable) value).close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        onCleared();
    }
}
