/*
 * Subclasses set up a window. applyBarColors puts the window edge to edge, picks each bar's dark
 * or light color, then picks a controller by API level to set bar icon appearance.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

public abstract class SystemBarStyler {

    public abstract void configureWindow(Window window);

    public void applyBarColors(BarColors statusBarColors, BarColors navBarColors, Window window, View view, boolean statusBarDark, boolean navigationBarDark) {
        // These getClass calls throw NullPointerException on a null argument before the window is
        // changed.
        statusBarColors.getClass();
        navBarColors.getClass();
        window.getClass();
        view.getClass();

        WindowDecor.enableEdgeToEdge(window);

        window.setStatusBarColor(statusBarDark ? statusBarColors.dark : statusBarColors.light);
        window.setNavigationBarColor(navigationBarDark ? navBarColors.dark : navBarColors.light);

        WindowController controller;

        // Example: API 35 or higher uses Api35WindowController, API 30 to 34 uses
        // Api30WindowController, and anything older uses WindowLightBarsController.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 35) {
            controller = new Api35WindowController(window);
        } else {
            if (sdkInt >= 30) {
                controller = new Api30WindowController(window);
            } else {
                controller = new WindowLightBarsController(window);
            }
        }

        // Dark icons are requested when the bar is not dark, so the icons stay visible against its
        // color.
        controller.setAppearanceLightStatusBars(!statusBarDark);
        controller.setAppearanceLightNavigationBars(!navigationBarDark);
    }
}
