// Stand-in for androidx.activity SystemBarStyle built through auto() (R8-renamed).
package unnamed;

public final class BarColors {
    public final int light;
    public final int dark;
    // Resources -> Boolean: whether the bar is dark (night mode).
    public final Transform detectDarkMode;

    public BarColors(int light, int dark, Transform detectDarkMode) {
        this.light = light;
        this.dark = dark;
        this.detectDarkMode = detectDarkMode;
    }
}
