/*
 * Switches a Window's status and navigation bars between light and dark appearance. It does this
 * through the decor view's system UI visibility flags, editing one bit at a time and keeping all
 * others.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public final class WindowLightBarsController extends WindowController {
  @NonNull
  public final Window window;

  @Override
  public final void setAppearanceLightNavigationBars(boolean light) {
    if (light) {
      // Light bars need a drawn, non-translucent background, so the translucent flag is cleared
      // and system bar background drawing is turned on before the light bit is set.
      this.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      View view = this.window.getDecorView();
      view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    } else {
      // Going dark clears only the light bit and leaves the window flags set by an earlier light
      // call in place.
      View decorView = this.window.getDecorView();
      decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }
  }

  @Override
  public final void setAppearanceLightStatusBars(boolean light) {
    if (light) {
      // Same steps as for the navigation bar, using the status bar's translucent and light flags.
      this.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      View decorView = this.window.getDecorView();
      decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    } else {
      View decorView = this.window.getDecorView();
      decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
  }

  public WindowLightBarsController(@NonNull Window window) {
    this.window = window;
  }
}
