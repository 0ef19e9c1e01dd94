// Stand-in for androidx.core WindowInsetsControllerCompat.Impl (R8-renamed).
package unnamed;

/**
 * setAppearanceLightStatusBars asks for dark status bar icons, setAppearanceLightNavigationBars for
 * dark navigation bar icons.
 */
public abstract class WindowController {
    public abstract void setAppearanceLightStatusBars(boolean lightStatusBars);

    public abstract void setAppearanceLightNavigationBars(boolean lightNavigationBars);
}
