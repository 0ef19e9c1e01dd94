// Stand-in for androidx.activity EdgeToEdgeApi35 (R8-renamed).
package unnamed;

import android.view.View;
import android.view.Window;

/**
 * From API 35 the bars are always transparent, so only contrast and icon colours are set.
 */
public class EdgeToEdgeStyleApi35 extends EdgeToEdgeStyleApi30 {
    @Override
    public void applyBarColors(BarColors statusBarStyle, BarColors navigationBarStyle, Window window, View view, boolean statusBarDark, boolean navigationBarDark) {
        WindowDecor.enableEdgeToEdge(window);
        window.setStatusBarContrastEnforced(false);
        // Fixed true here; androidx enables it only for an auto night-mode navigation bar style.
        window.setNavigationBarContrastEnforced(true);
        WindowController controller = new Api35WindowController(window);
        controller.setAppearanceLightStatusBars(!statusBarDark);
        controller.setAppearanceLightNavigationBars(!navigationBarDark);
    }
}
