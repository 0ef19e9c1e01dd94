// Stand-in for appcompat's ContextThemeWrapper (R8-renamed).
package unnamed;

import android.content.Context;
import android.view.ContextThemeWrapper;

public final class ThemeContextWrapper extends ContextThemeWrapper {
    public final int themeResId;

    public ThemeContextWrapper(Context base, int themeResId) {
        super(base, themeResId);
        this.themeResId = themeResId;
    }
}
