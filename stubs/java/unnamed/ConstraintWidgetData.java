// Stand-in for ConstraintLayout's Guideline widget data (R8-renamed).
package unnamed;

public final class ConstraintWidgetData extends LayoutWidget {
    public float ratio;
    /** Relative begin, -1 when unset. */
    public int leftMargin = -1;
    /** Relative end, -1 when unset. */
    public int rightMargin = -1;
    /** 1 = vertical guide. */
    public int orientation;
}
