// Stand-in for androidx.dynamicanimation SpringAnimation.
package unnamed;

import java.util.ArrayList;

public final class SpringAnimation {
    public float velocity;
    public float value;
    public boolean running;
    /** Last frame time, 0 before the first frame. */
    public long lastFrameTime;
    public final ArrayList endListeners = new ArrayList();
    public SpringForce spring;
    /** Pending final position; Float.MAX_VALUE = none. */
    public float pendingPosition = Float.MAX_VALUE;
    public boolean endRequested;

    /** Sets the animated property's value. */
    public void setPropertyValue(float value) {
        this.value = value;
    }
}
