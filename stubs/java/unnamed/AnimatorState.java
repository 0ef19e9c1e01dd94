// Stand-in for androidx.dynamicanimation AnimationHandler (R8-renamed).
package unnamed;

import java.util.ArrayList;

public final class AnimatorState {
    private static final ThreadLocal<AnimatorState> INSTANCES = new ThreadLocal<>();

    /** Its value is the handler that runs the frame loop. */
    public AnimatorHolder holder;
    /** The running animations (SpringAnimation); finished ones are nulled until compaction. */
    public final ArrayList callbacks = new ArrayList();
    /** Animation (SpringAnimation) -> start time in uptime ms. */
    public final FrameTimeMap delayedStartTimes = new FrameTimeMap(0);
    public float durationScale = 1.0F;
    public boolean listDirty;
    /** Its target is the DurationScaleListener. */
    public AnimatorHolder scaleListenerHolder;
    /** Its target is the Choreographer. */
    public AnimatorHolder frameScheduler;
    public CheckUpdateTask frameTask;

    /** One handler per thread. */
    public static AnimatorState getInstance() {
        AnimatorState state = INSTANCES.get();
        if (state == null) {
            state = new AnimatorState();
            INSTANCES.set(state);
        }
        return state;
    }
}
