// Stand-in for androidx.core WindowInsetsControllerCompat.Impl (R8-renamed).
package unnamed;

/**
 * setSelected asks for light status bars (dark icons), setEnabled for light navigation bars.
 */
public abstract class WindowController {
    public abstract void setSelected(boolean lightStatusBars);

    public abstract void setEnabled(boolean lightNavigationBars);
}
