package unnamed;

/**
 * Checked between steps of a long storage read: throws InterruptedException (sneakily) when detection was
 * cancelled, and an IOException when the time budget is spent.
 */
public interface CancellationToken {
    /**
     * Returns normally only while not cancelled and still within budget.
     */
    void checkCancelled();
}
