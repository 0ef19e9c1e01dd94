/*
 * Places a widget's start anchor on one axis relative to its parent. apply wires start to the
 * parent's start or end anchor with a margin, then makes start the target of the widget's own
 * start and end anchors on that axis. applyDimension can instead resolve start to the first
 * target's position scaled by the widget's ratio.
 */
package unnamed;

public final class WidgetConstraintConnector extends WidgetConnector {
    @Override
    public final void applyDimension(WidgetRunnable runnable) {
        AnchorNode con = this.start;
        // Acts only after start has been marked resolved and before it is finalized; in any other
        // state it does nothing.
        if (!con.resolved || con.finalized) {
            return;
        }

        // Needs at least one target, which apply adds; with an empty list, get(0) throws
        // IndexOutOfBoundsException.
        AnchorNode target = (AnchorNode) con.targets.get(0);

        ConstraintWidgetData data = (ConstraintWidgetData) this.widget;
        // Adding 0.5 before the int cast rounds non-negative results half up. Position 301 with
        // ratio 0.5 gives 150.5 + 0.5, so 151; position 300 with ratio 0.25 gives 75.
        con.resolve((int) ((target.position * data.ratio) + 0.5f));
    }

    @Override
    public final void apply() {
        ConstraintWidgetData data = (ConstraintWidgetData) this.widget;
        int leftMargin = data.leftMargin;
        int rightMargin = data.rightMargin;

        int orientation = data.orientation;
        AnchorNode con = this.start;

        // Orientation 1 links to the parent's horizontal start or end; any other value links to
        // the vertical ones. -1 means a margin is unset, and leftMargin wins over rightMargin.
        if (orientation == 1) {
            if (leftMargin != -1) {
                AnchorNode targetStart = this.widget.parent.horizontal.start;
                con.targets.add(targetStart);
                AnchorNode depStart = this.widget.parent.horizontal.start;
                depStart.dependents.add(con);
                con.margin = leftMargin;
            } else if (rightMargin != -1) {
                AnchorNode targetEnd = this.widget.parent.horizontal.end;
                con.targets.add(targetEnd);
                AnchorNode depEnd = this.widget.parent.horizontal.end;
                depEnd.dependents.add(con);
                // The right margin is stored negated, so it counts inward from the parent's end:
                // rightMargin 16 gives margin -16.
                con.margin = -rightMargin;
            } else {
                // With neither margin set, start is marked inferred and linked to the parent's
                // end, and its margin is left as it was.
                con.inferred = true;
                AnchorNode targetEnd2 = this.widget.parent.horizontal.end;
                con.targets.add(targetEnd2);
                AnchorNode depEnd2 = this.widget.parent.horizontal.end;
                depEnd2.dependents.add(con);
            }

            connectAnchor(this.widget.horizontal.start);
            connectAnchor(this.widget.horizontal.end);
        } else {
            if (leftMargin != -1) {
                AnchorNode targetStartV = this.widget.parent.vertical.start;
                con.targets.add(targetStartV);
                AnchorNode depStartV = this.widget.parent.vertical.start;
                depStartV.dependents.add(con);
                con.margin = leftMargin;
            } else if (rightMargin != -1) {
                AnchorNode targetEndV = this.widget.parent.vertical.end;
                con.targets.add(targetEndV);
                AnchorNode depEndV = this.widget.parent.vertical.end;
                depEndV.dependents.add(con);
                con.margin = -rightMargin;
            } else {
                con.inferred = true;
                AnchorNode targetEndV2 = this.widget.parent.vertical.end;
                con.targets.add(targetEndV2);
                AnchorNode depEndV2 = this.widget.parent.vertical.end;
                depEndV2.dependents.add(con);
            }

            connectAnchor(this.widget.vertical.start);
            connectAnchor(this.widget.vertical.end);
        }
    }

    /**
     * Links both ways: toAnchor becomes a dependent of start, and start becomes one of toAnchor's
     * targets.
     */
    public final void connectAnchor(AnchorNode toAnchor) {
        AnchorNode con = this.start;
        con.dependents.add(toAnchor);
        toAnchor.targets.add(con);
    }

    public WidgetConstraintConnector(LayoutWidget widget) {
        super(widget);
    }
}
