/*
 * Callback that takes a view and its window insets and returns a WindowInsetsCompat.
 */
package unnamed;

import android.view.View;

public interface InsetsListener {
    WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insets);
}
