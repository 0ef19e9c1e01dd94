// Stand-in for androidx.core WindowInsetsCompat.Impl20-Impl29 (R8-merged).
package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Insets read from the platform WindowInsets; before API 30 every bar type is read from the
 * system-window insets.
 */
public class WindowInsetsCompatImplBase extends InsetsImpl {
    public final WindowInsets platformInsets;
    public WindowInsetsCompat rootWindowInsets;
    public View rootView;

    public WindowInsetsCompatImplBase(WindowInsetsCompat host, WindowInsets insets) {
        super(host);
        this.platformInsets = insets;
    }

    @Override
    public InsetsCompat getInsets(int typeMask) {
        // Status, navigation, caption, IME and system overlays all count as system-window insets.
        if ((typeMask & (1 | 2 | 4 | 8 | 512)) == 0) {
            return InsetsCompat.EMPTY;
        }
        // Gives all four sides for any matched bit, unlike androidx, which gives each type its own
        // sides, such as only the top for status bars.
        return InsetsCompat.of(platformInsets.getSystemWindowInsetLeft(), platformInsets.getSystemWindowInsetTop(),
                platformInsets.getSystemWindowInsetRight(), platformInsets.getSystemWindowInsetBottom());
    }

    public InsetsCompat getInsetsIgnoringVisibility(int typeMask) {
        if ((typeMask & 8) != 0) {
            throw new IllegalArgumentException("Unable to query the maximum insets for IME");
        }
        return InsetsCompat.of(platformInsets.getStableInsetLeft(), platformInsets.getStableInsetTop(),
                platformInsets.getStableInsetRight(), platformInsets.getStableInsetBottom());
    }

    @Override
    public InsetsCompat getSystemInsets() {
        return getInsets(1 | 2);
    }

    @Override
    public void setInsetsCompat(WindowInsetsCompat windowInsets) {
        this.rootWindowInsets = windowInsets;
    }

    public void copyRootViewBounds(View rootView) {
        // Keeps only the view, whereas androidx reads the root view's visible insets from it.
        this.rootView = rootView;
    }

    @Override
    public boolean isConsumed() {
        return platformInsets.isConsumed();
    }

    @Override
    public boolean isRound() {
        return platformInsets.isRound();
    }
}
