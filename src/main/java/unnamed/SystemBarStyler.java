package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Sets bar colors and icon appearance, using the window controller that matches the API level.
 */
public abstract class SystemBarStyler {

    public abstract void configureWindow(Window window);

    public void applyBarColors(BarColors statusBarColors, BarColors navBarColors, Window window, View view, boolean lightStatus, boolean lightNav) {
        statusBarColors.getClass();
        navBarColors.getClass();
        window.getClass();
        view.getClass();

        WindowDecor.enableEdgeToEdge(window);

        window.setStatusBarColor(lightStatus ? statusBarColors.light : statusBarColors.dark);
        window.setNavigationBarColor(lightNav ? navBarColors.light : navBarColors.dark);

        WindowController controller;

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

        // Dark icons are requested when the light color is not used, so the icons stay visible
        // against a dark background.
        controller.setSelected(!lightStatus);
        controller.setEnabled(!lightNav);
    }
}
