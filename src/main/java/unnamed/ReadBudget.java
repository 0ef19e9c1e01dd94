package unnamed;

/**
 * Pausable time budget of a read route (DoFun, storage): the clock time since construction, minus the spans
 * during which it was paused (APK collection), is measured against budgetMs.
 */
public final class ReadBudget {
    public final long budgetMs;
    public final Supplier clock;
    public final long startMs;
    // Start of the current paused span, null when not paused.
    public Long startMark;
    // Paused milliseconds so far.
    public long total;

    public ReadBudget(long budgetMs, Supplier clock) {
        this.budgetMs = budgetMs;
        this.clock = clock;
        // The start is read once; clock must return milliseconds as a Number.
        this.startMs = ((Number) clock.get()).longValue();
    }

    /** Budget time used so far. */
    public final long elapsedMs() {
        long now = ((Number) this.clock.get()).longValue();
        // An open pause counts up to now. Example: start 0, 300 ms paused before, paused again
        // since 2000, now 2500: 2500 - 800 = 1700.
        long paused = this.total + (this.startMark != null ? now - this.startMark : 0L);
        return now - this.startMs - paused;
    }

    public final boolean isExhausted() {
        // Reaching budgetMs exactly already counts as exhausted.
        return elapsedMs() >= this.budgetMs;
    }
}
