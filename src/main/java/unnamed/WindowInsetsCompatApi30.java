/*
 * Answers inset queries on the wrapped platform WindowInsets by converting the type mask with
 * WindowInsetsTypes.fromPublicType and wrapping the platform result with
 * InsetsCompat.fromPlatform.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class WindowInsetsCompatApi30 extends WindowInsetsCompatImplBase {
    public static final WindowInsetsCompat CONSUMED_INSETS = WindowInsetsCompat.fromWindowInsets(WindowInsets.CONSUMED, null);

    public WindowInsetsCompatApi30(WindowInsetsCompat host, WindowInsets insets) {
        super(host, insets);
    }

    @Override
    public InsetsCompat getInsetsIgnoringVisibility(int typeMask) {
        return InsetsCompat.fromPlatform(platformInsets.getInsetsIgnoringVisibility(WindowInsetsTypes.fromPublicType(typeMask)));
    }

    @Override
    public InsetsCompat getInsets(int typeMask) {
        return InsetsCompat.fromPlatform(platformInsets.getInsets(WindowInsetsTypes.fromPublicType(typeMask)));
    }

    /**
     * Empty body, so calling this copies nothing from the root view.
     */
    @Override
    public void copyRootViewBounds(View rootView) {

    }


}
