// Stand-in for appcompat ViewPropertyAnimatorCompatSet (R8-renamed).
package unnamed;

import java.util.ArrayList;

public final class AnimationGroup {
    public final ArrayList items = new ArrayList();
    public PhaseListener listener;
    public boolean running;
}
