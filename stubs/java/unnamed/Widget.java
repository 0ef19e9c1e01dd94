// Stand-in for ConstraintLayout's ConstraintWidget (R8-renamed); behaviours 1 fixed, 2 wrap, 3 match constraint, 4 match parent.
package unnamed;

import android.view.View;

public class Widget {
    public final Anchor leftAnchor = new Anchor(this);
    public final Anchor topAnchor = new Anchor(this);
    public final Anchor rightAnchor = new Anchor(this);
    public final Anchor bottomAnchor = new Anchor(this);
    public final Anchor baselineAnchor = new Anchor(this);
    public Widget parent;
    public final int[] dimensionBehaviors = {1, 1};
    public int visibility;
    public int horizontalMatchConstraint;
    public int verticalMatchConstraint;
    public int minWidth;
    public int maxWidth;
    public int minHeight;
    public int maxHeight;
    public float dimensionRatio;
    public float horizontalBias = 0.5F;
    public float verticalBias = 0.5F;
    public boolean horizontalResolved;
    public boolean verticalResolved;
    public boolean hasBaseline;
    public int baselineDistance;
    public int rawHeight;
    public int topPosition;
    public int leftPosition;
    public int width;
    public boolean resolvedHorizontally;
    public boolean resolvedVertically;
    public boolean measureRequested = true;

    /** Types: 2 left, 3 top, 4 right, 5 bottom, 6 baseline. */
    public Anchor getAnchor(int type) {
        // Only five anchors; the library class also has center anchors, and gives null for NONE.
        switch (type) {
            case 2:
                return leftAnchor;
            case 3:
                return topAnchor;
            case 4:
                return rightAnchor;
            case 5:
                return bottomAnchor;
            case 6:
                return baselineAnchor;
            default:
                throw new IllegalArgumentException("anchor type " + type);
        }
    }

    public boolean needsMeasure() {
        // Ignores visibility; the library's check also gives false for a GONE widget.
        return measureRequested;
    }

    public int getWidth() {
        return visibility == View.GONE ? 0 : width;
    }

    public int getHeight() {
        return visibility == View.GONE ? 0 : rawHeight;
    }

    public void setHorizontalPosition(int left, int right) {
        if (resolvedHorizontally) {
            return;
        }
        leftAnchor.setValue(left);
        rightAnchor.setValue(right);
        leftPosition = left;
        width = right - left;
        resolvedHorizontally = true;
    }

    public void setVerticalPosition(int top, int bottom) {
        if (resolvedVertically) {
            return;
        }
        topAnchor.setValue(top);
        bottomAnchor.setValue(bottom);
        topPosition = top;
        rawHeight = bottom - top;
        if (hasBaseline) {
            baselineAnchor.setValue(top + baselineDistance);
        }
        resolvedVertically = true;
    }

    public boolean hasFixedWidth() {
        return resolvedHorizontally;
    }

    public boolean hasFixedHeight() {
        return resolvedVertically;
    }

    public boolean inHorizontalChain() {
        return inChain(leftAnchor) || inChain(rightAnchor);
    }

    public boolean inVerticalChain() {
        return inChain(topAnchor) || inChain(bottomAnchor);
    }

    private static boolean inChain(Anchor anchor) {
        Anchor target = anchor.target;
        return target != null && target.owner.getAnchor(opposite(target)).target == anchor;
    }

    private static int opposite(Anchor anchor) {
        Widget w = anchor.owner;
        return anchor == w.leftAnchor ? 4 : anchor == w.rightAnchor ? 2 : anchor == w.topAnchor ? 5 : anchor == w.bottomAnchor ? 3 : 6;
    }

    /** True when the axis (0 horizontal, 1 vertical) has fewer than two connected anchors. */
    public boolean isResolvable(int orientation) {
        int connected = orientation == 0
                ? count(leftAnchor) + count(rightAnchor)
                : count(topAnchor) + count(bottomAnchor) + count(baselineAnchor);
        return connected < 2;
    }

    private static int count(Anchor anchor) {
        return anchor.target != null ? 1 : 0;
    }

    /** True when both targets of the axis are resolved and leave at least size between their margins. */
    public boolean isResolvableWithSize(int orientation, int size) {
        Anchor start = orientation == 0 ? leftAnchor : topAnchor;
        Anchor end = orientation == 0 ? rightAnchor : bottomAnchor;
        if (start.target == null || end.target == null || !start.target.resolved || !end.target.resolved) {
            return false;
        }
        int space = end.target.getValue() - end.getMargin() - (start.target.getValue() + start.getMargin());
        return space >= size;
    }
}
