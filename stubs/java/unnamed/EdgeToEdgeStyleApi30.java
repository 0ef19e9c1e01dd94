// Stand-in for androidx.activity EdgeToEdgeApi30 (R8-renamed).
package unnamed;

import android.view.Window;

public class EdgeToEdgeStyleApi30 extends EdgeToEdgeStyle {
    @Override
    public void configureWindow(Window window) {
        // 3 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS.
        window.getAttributes().layoutInDisplayCutoutMode = 3;
    }
}
