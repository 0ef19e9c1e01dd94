/*
 * Forwards success or failure to a wrapped ByteUtils callback, then shuts the executor down in a
 * finally block, so shutdown happens even if the delegate throws. shutdown lets already queued
 * tasks run but rejects new submissions.
 */
package unnamed;

import java.util.concurrent.ThreadPoolExecutor;

public final class ShutdownAfterCallback extends ByteUtils {
    public final ByteUtils delegate;
    public final ThreadPoolExecutor executor;

    public ShutdownAfterCallback(ByteUtils delegate, ThreadPoolExecutor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }

    @Override
    public final void onFailure(Throwable t) {
        ThreadPoolExecutor local = executor;

        try {
            delegate.onFailure(t);
        } finally {
            local.shutdown();
        }
    }

    @Override
    public final void onSuccess(DashcamDiscovery currentValue) {
        ThreadPoolExecutor local = executor;

        try {
            delegate.onSuccess(currentValue);
        } finally {
            local.shutdown();
        }
    }
}
