package unnamed;

/**
 * One-item hand-over slot between threads: a new frame replaces one not yet taken. Callers lock on the slot.
 */
public final class FrameSlot {
    public Object frame;
    public int replacedCount;

    public final synchronized void put(Object value) {
        // A frame that was never taken is overwritten and counted.
        if (this.frame != null) {
            this.replacedCount++;
        }
        this.frame = value;
    }

    public final synchronized boolean hasPendingFrame() {
        return this.frame != null;
    }
}
