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
    public void setSelected(boolean lightStatusBars) {
        // 8192 is SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; 8 is APPEARANCE_LIGHT_STATUS_BARS.
        setSystemUiFlag(8192, lightStatusBars);
        controller.setSystemBarsAppearance(lightStatusBars ? 8 : 0, 8);
    }

    @Override
    public void setEnabled(boolean lightNavigationBars) {
        // 16 is both SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR and APPEARANCE_LIGHT_NAVIGATION_BARS.
        setSystemUiFlag(16, lightNavigationBars);
        controller.setSystemBarsAppearance(lightNavigationBars ? 16 : 0, 16);
    }

    private void setSystemUiFlag(int flag, boolean set) {
        View decorView = window.getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(set ? visibility | flag : visibility & ~flag);
    }
}
