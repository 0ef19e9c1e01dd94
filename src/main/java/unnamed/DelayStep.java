/*
 * A value type for one wait in milliseconds; two steps are equal when their delays are equal.
 */
package unnamed;

/**
 * Profile step that waits the given time before the next step.
 */
public final class DelayStep implements ProfileStep {
    public final long delayMs;

    public DelayStep(int delayMs) {
        this.delayMs = delayMs;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof DelayStep && ((DelayStep) obj).delayMs == this.delayMs);
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the high half into the low half, so a delay of 500 hashes to 500.
        return Long.hashCode(this.delayMs);
    }

    @Override
    public String toString() {
        return "DelayStep(delayMs=" + this.delayMs + ")";
    }
}
