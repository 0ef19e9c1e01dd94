// Stand-in for ConstraintLayout's Dependency interface (R8-renamed).
package unnamed;

public interface WidgetRunnable {
    void applyDimension(WidgetRunnable runnable);
}
