// Stand-in for ConstraintLayout's BasicMeasure.Measurer (R8-renamed).
package unnamed;

public interface Measurer {
    void measure(Widget widget, LayoutMeasure measure);
}
