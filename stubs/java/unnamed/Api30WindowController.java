// Stand-in for androidx.core WindowInsetsControllerCompat.Impl30 (R8-renamed).
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public class Api30WindowController extends WindowController {
    public final Window window;
    public final WindowInsetsController controller;

    public Api30WindowController(Window window) {
        this.window = window;
        this.controller = window.getInsetsController();
    }

    @Override
    public void setAppearanceLightStatusBars(boolean lightStatusBars) {
        setSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, lightStatusBars);
        controller.setSystemBarsAppearance(lightStatusBars ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    @Override
    public void setAppearanceLightNavigationBars(boolean lightNavigationBars) {
        setSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, lightNavigationBars);
        controller.setSystemBarsAppearance(lightNavigationBars ? WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS : 0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    private void setSystemUiFlag(int flag, boolean set) {
        View decorView = window.getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(set ? visibility | flag : visibility & ~flag);
    }
}
