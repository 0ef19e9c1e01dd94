/*
 * Merges the callbacks of the animations in an AnimationGroup into one start and one end for the
 * group's PhaseListener. It counts finished animations and resets its own state and the group's
 * after the last one.
 */
package unnamed;

public final class CounterListener extends UsbDumpParser {
    public final AnimationGroup owner;
    public boolean running;
    public int count;

    public CounterListener(AnimationGroup owner) {
        this.owner = owner;
        this.running = false;
        this.count = 0;
    }

    @Override
    public final void onAnimationEnd() {
        int finished = ++this.count;
        AnimationGroup group = this.owner;
        // With three items, the third end call makes count 3, fires the group end and resets the
        // count to 0 for the next run.
        if (finished == group.items.size()) {
            PhaseListener listener = group.listener;
            if (listener != null) {
                listener.onAnimationEnd();
            }
            this.count = 0;
            this.running = false;
            group.running = false;
        }
    }

    @Override
    public final void onAnimationStart() {
        if (!this.running) {
            this.running = true;
            PhaseListener listener = this.owner.listener;
            if (listener != null) {
                listener.onAnimationStart();
            }
        }
    }
}
