// Stand-in for ConstraintLayout's ConstraintAnchor (R8-renamed).
package unnamed;

import android.view.View;

import java.util.HashSet;

public final class Anchor {
    public final Widget owner;
    public Anchor target;
    /** Anchors that target this one; null until the first connection. */
    public HashSet dependents;
    public boolean resolved;
    private int value;
    private int margin;

    public Anchor(Widget owner) {
        this.owner = owner;
    }

    public int getValue() {
        return resolved ? value : 0;
    }

    public void setValue(int value) {
        this.value = value;
        resolved = true;
    }

    public int getMargin() {
        return owner.visibility == View.GONE ? 0 : margin;
    }

    /**
     * Unlike ConstraintLayout, no validity check is made and nothing is returned; the link is
     * always made.
     */
    public void connect(Anchor target, int margin) {
        this.target = target;
        this.margin = margin;
        if (target.dependents == null) {
            target.dependents = new HashSet();
        }
        target.dependents.add(this);
    }
}
