package unnamed;

import android.view.Window;

public abstract class DisplayCutoutHelper extends SystemBarStyler {
    @Override
    public void configureWindow(Window window) {
        // Throws NullPointerException on a null window before its attributes are touched.
        window.getClass();
        // lay content out into the short-edge cutout area
        window.getAttributes().layoutInDisplayCutoutMode = 1;
    }
}
