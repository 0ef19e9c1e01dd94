/*
 * Reads a view's root window insets and wraps them in a WindowInsetsCompat, returning null when
 * getRootWindowInsets gives none, as it does for a view not attached to a window.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class InsetsHelper {
    public static WindowInsetsCompat computeWindowInsets(View view) {
        WindowInsets rootWindowInsets = view.getRootWindowInsets();
        if (rootWindowInsets == null) {
            return null;
        }
        WindowInsetsCompat build = WindowInsetsCompat.fromWindowInsets(rootWindowInsets, null);
        InsetsImpl insetsImpl = build.impl;
        insetsImpl.setInsetsCompat(build);
        View rootView = view.getRootView();
        insetsImpl.onViewAttached(rootView);
        insetsImpl.onViewDetached(rootView);
        insetsImpl.reset();
        return build;
    }
}
