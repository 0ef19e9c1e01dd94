package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper {
    /**
     * Returns whatever the view's own dispatch yields for the given insets.
     */
    public static WindowInsets dispatchWindowInsets(View view, WindowInsets windowInsets) {
        int state = InsetsCompat.state;
        return view.dispatchApplyWindowInsets(windowInsets);
    }
}
