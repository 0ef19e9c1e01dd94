package unnamed;

import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

public final class WindowLightBarsController extends WindowController {
  @NonNull
  public final Window window;

  @Override
  public final void setAppearanceLightNavigationBars(boolean light) {
    if (light) {
      // Enabling clears one window flag and adds another before setting the visibility bit;
      // disabling does not restore those window flags.
      this.window.clearFlags(134217728);
      this.window.addFlags(Integer.MIN_VALUE);
      View view = this.window.getDecorView();
      view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    } else {
      View decorView = this.window.getDecorView();
      // Mask -17 clears only bit 16 and leaves every other visibility bit unchanged.
      decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -17);
    }
  }

  @Override
  public final void setAppearanceLightStatusBars(boolean light) {
    if (light) {
      this.window.clearFlags(67108864);
      this.window.addFlags(Integer.MIN_VALUE);
      View decorView = this.window.getDecorView();
      decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    } else {
      View decorView = this.window.getDecorView();
      // Mask -8193 clears only bit 8192, the bit set in the branch above.
      decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -8193);
    }
  }

  public WindowLightBarsController(@NonNull Window window) {
    this.window = window;
  }
}
