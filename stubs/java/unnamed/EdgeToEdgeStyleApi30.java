// Stand-in for androidx.activity EdgeToEdgeApi30 (R8-renamed).
package unnamed;

import android.view.Window;
import android.view.WindowManager;

public class EdgeToEdgeStyleApi30 extends EdgeToEdgeStyle {
    @Override
    public void configureWindow(Window window) {
        window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
