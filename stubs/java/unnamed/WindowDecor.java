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
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(false);
        } else {
            // LAYOUT_STABLE | LAYOUT_HIDE_NAVIGATION | LAYOUT_FULLSCREEN
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 256 | 512 | 1024);
        }
    }
}
