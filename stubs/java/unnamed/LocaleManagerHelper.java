// Stand-in for androidx.appcompat AppCompatDelegate.Api33Impl (R8-renamed).
package unnamed;

import android.app.LocaleManager;
import android.os.LocaleList;

public final class LocaleManagerHelper {
    public static LocaleList getApplicationLocales(Object localeManager) {
        return ((LocaleManager) localeManager).getApplicationLocales();
    }

    public static void setApplicationLocales(Object localeManager, LocaleList locales) {
        ((LocaleManager) localeManager).setApplicationLocales(locales);
    }
}
