// Stand-in for androidx.dynamicanimation SpringAnimation (R8-renamed fields).
package unnamed;

import java.util.ArrayList;

public final class vq {
    /** Velocity. */
    public float a;
    /** Value. */
    public float b;
    /** Running. */
    public boolean e;
    /** Last frame time, 0 before the first frame. */
    public long f;
    /** End listeners. */
    public final ArrayList h = new ArrayList();
    /** The spring. */
    public wq j;
    /** Pending final position; Float.MAX_VALUE = none. */
    public float k = Float.MAX_VALUE;
    /** End requested. */
    public boolean l;

    /** Sets the animated property's value. */
    public void a(float value) {
        b = value;
    }
}
