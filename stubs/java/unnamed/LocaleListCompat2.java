// Stand-in for androidx.core LocaleListCompat (R8-renamed).
package unnamed;

import android.os.LocaleList;

public final class LocaleListCompat2 {
    public static final LocaleListCompat2 EMPTY = new LocaleListCompat2(new LocaleListCompat(LocaleList.getEmptyLocaleList()));
    public final LocaleListCompat impl;

    public LocaleListCompat2(LocaleListCompat impl) {
        this.impl = impl;
    }
}
