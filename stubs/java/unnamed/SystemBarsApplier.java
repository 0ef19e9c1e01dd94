// Stand-in for androidx.activity EdgeToEdge's setup runnable (R8-renamed).
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

/**
 * Applies the bar styles to the activity's window, each bar dark or light by the current
 * night mode.
 */
public final class SystemBarsApplier implements Runnable {
    public final SystemBarStyler style;
    public final BarColors statusBar;
    public final BarColors navigationBar;
    public final Activity activity;
    public final View view;

    public SystemBarsApplier(SystemBarStyler style, BarColors statusBar, BarColors navigationBar, Activity activity, View view) {
        this.style = style;
        this.statusBar = statusBar;
        this.navigationBar = navigationBar;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        Resources resources = view.getResources();
        boolean statusBarDark = (Boolean) statusBar.detectDarkMode.apply(resources);
        boolean navigationBarDark = (Boolean) navigationBar.detectDarkMode.apply(resources);
        style.applyBarColors(statusBar, navigationBar, activity.getWindow(), view, statusBarDark, navigationBarDark);
    }
}
