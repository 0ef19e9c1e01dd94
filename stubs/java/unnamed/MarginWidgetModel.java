// Stand-in for ConstraintLayout's Barrier widget model (R8-renamed).
package unnamed;

public final class MarginWidgetModel {
    public boolean allowsGoneWidget;
    public int margin;
}
