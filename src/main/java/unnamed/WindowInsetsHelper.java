/*
 * Static window-insets helpers. One dispatches insets to a view and returns the view's result; the
 * other installs a listener that works in WindowInsetsCompat and converts to and from the platform
 * type.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper {
    public static WindowInsets dispatchWindowInsets(View view, WindowInsets windowInsets) {
        int state = InsetsCompat.state;
        return view.dispatchApplyWindowInsets(windowInsets);
    }

    /**
     * Hands the view's insets to the listener as WindowInsetsCompat; null removes the listener.
     */
    public static void setInsetsListener(View view, InsetsListener listener) {
        if (listener == null) {
            view.setOnApplyWindowInsetsListener(null);
            return;
        }
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            WindowInsetsCompat result = listener.onApplyInsets(v, WindowInsetsCompat.fromWindowInsets(insets, v));
            // When the listener returns null, the platform insets pass through unchanged.
            return result != null ? result.toWindowInsets() : insets;
        });
    }
}
