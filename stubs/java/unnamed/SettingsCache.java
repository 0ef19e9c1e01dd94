// Stand-in for an androidx LruCache of font variation settings (R8-renamed).
package unnamed;

import android.util.LruCache;

public final class SettingsCache extends LruCache<Object, Object> {
    public SettingsCache(int maxSize) {
        super(maxSize);
    }
}
