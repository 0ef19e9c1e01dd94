// Stand-in for androidx.core WindowInsetsCompat (R8-renamed).
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsCompat {
    public final InsetsImpl impl;

    private WindowInsetsCompat(WindowInsets insets) {
        impl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? new WindowInsetsCompatApi30(this, insets) : new WindowInsetsCompatImplBase(this, insets);
    }

    /**
     * Wraps platform insets; with an attached view the root insets and bounds are copied in.
     */
    public static WindowInsetsCompat fromWindowInsets(WindowInsets insets, View view) {
        insets.getClass();
        WindowInsetsCompat compat = new WindowInsetsCompat(insets);
        if (view != null && view.isAttachedToWindow()) {
            View rootView = view.getRootView();
            WindowInsets rootInsets = rootView.getRootWindowInsets();
            compat.impl.setInsetsCompat(rootInsets != null ? new WindowInsetsCompat(rootInsets) : null);
            ((WindowInsetsCompatImplBase) compat.impl).copyRootViewBounds(rootView);
        }
        return compat;
    }

    public WindowInsets toWindowInsets() {
        return impl instanceof WindowInsetsCompatImplBase ? ((WindowInsetsCompatImplBase) impl).platformInsets : null;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof WindowInsetsCompat && impl.equals(((WindowInsetsCompat) other).impl);
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }
}
