// Stand-in for androidx.activity FullyDrawnReporter.
package unnamed;

import java.util.concurrent.Executor;

/**
 * Never calls reportFullyDrawn, unlike androidx's reporter.
 */
public final class FullyDrawnReporter {
    public final Executor executor;
    public final Supplier reportFullyDrawn;

    public FullyDrawnReporter(Executor executor, Supplier reportFullyDrawn) {
        this.executor = executor;
        this.reportFullyDrawn = reportFullyDrawn;
    }
}
