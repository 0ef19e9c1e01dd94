// Stand-in for ConstraintLayout's DependencyNode (R8-renamed).
package unnamed;

import java.util.ArrayList;

public final class AnchorNode {
    /** Ready to solve. */
    public boolean resolved;
    /** Value known. */
    public boolean finalized;
    public final ArrayList targets = new ArrayList();
    public final ArrayList dependents = new ArrayList();
    public int margin;
    public boolean inferred;
    public int position;

    public void resolve(int value) {
        position = value;
        finalized = true;
    }
}
