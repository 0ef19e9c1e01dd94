// Stand-in for appcompat CascadingMenuPopup (R8-renamed).
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class CascadingMenuController {
    /** Posts the delayed submenu opening on hover. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The menus shown, parent first. */
    public final ArrayList<CascadingMenuEntry> entries = new ArrayList<>();
}
