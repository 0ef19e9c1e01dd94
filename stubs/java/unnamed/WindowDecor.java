// Stand-in for androidx.core WindowCompat.setDecorFitsSystemWindows(window, false) (R8-moved).
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class WindowDecor {
    /**
     * Lets the content draw behind the system bars.
     */
    public static void enableEdgeToEdge(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
        } else {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
