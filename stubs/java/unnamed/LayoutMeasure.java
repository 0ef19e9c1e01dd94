// Stand-in for ConstraintLayout's BasicMeasure.Measure record (R8-renamed).
package unnamed;

public final class LayoutMeasure {
    public int horizontalBehavior;
    public int verticalBehavior;
    public int horizontalDimension;
    public int verticalDimension;
    public int measuredWidth;
    public int measuredHeight;
    public int measuredBaseline;
    public boolean measuredHasBaseline;
}
