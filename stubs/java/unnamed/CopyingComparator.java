// Stand-in for RecyclerView's OrientationHelper subclasses (R8-merged into CharComparator's hierarchy).
package unnamed;

public final class CopyingComparator extends CharComparator {
    public CopyingComparator(CharComparator original) {
        super(original);
    }
}
