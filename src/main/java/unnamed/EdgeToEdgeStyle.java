/*
 * Makes a window draw edge to edge behind fully transparent system bars, then sets the bar icon
 * appearance from the two dark flags.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

public class EdgeToEdgeStyle extends DisplayCutoutHelper {
    @Override
    public void applyBarColors(BarColors statusBarStyle, BarColors navigationBarStyle, Window window, View view, boolean statusBarDark, boolean navigationBarDark) {
        WindowDecor.enableEdgeToEdge(window);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(true);
        int i = Build.VERSION.SDK_INT;
        // SDK 35 and up, 30 to 34, and anything lower each get their own controller; SDK 33, for
        // example, uses Api30WindowController.
        WindowController windowController = i >= 35 ? new Api35WindowController(window) : i >= 30 ? new Api30WindowController(window) : new WindowLightBarsController(window);
        windowController.setAppearanceLightStatusBars(!statusBarDark);
        windowController.setAppearanceLightNavigationBars(!navigationBarDark);
    }
}
