// Stand-in for ConstraintLayout's widget with dependency runs (R8-renamed).
package unnamed;

public class LayoutWidget {
    /** The parent widget. */
    public LayoutWidget parent;
    public WidgetConnector horizontal;
    public WidgetConnector vertical;
}
