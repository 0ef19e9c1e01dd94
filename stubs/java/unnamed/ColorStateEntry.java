// Stand-in for androidx.core ResourcesCompat.ColorStateListCacheEntry (R8-renamed).
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class ColorStateEntry {
    public final ColorStateList list;
    public final Configuration configuration;
    /** 0 when there was no theme. */
    public final int themeHash;

    public ColorStateEntry(ColorStateList list, Configuration configuration, Resources.Theme theme) {
        this.list = list;
        this.configuration = configuration;
        this.themeHash = theme == null ? 0 : theme.hashCode();
    }
}
