// Stand-in for ConstraintLayout's WidgetRun (R8-renamed).
package unnamed;

public abstract class WidgetConnector implements WidgetRunnable {
    public final LayoutWidget widget;
    public final AnchorNode start = new AnchorNode();
    public final AnchorNode end = new AnchorNode();

    public WidgetConnector(LayoutWidget widget) {
        this.widget = widget;
    }

    public abstract void apply();
}
