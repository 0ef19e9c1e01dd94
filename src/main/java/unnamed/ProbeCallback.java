/*
 * Receives the result of a step that yields a DashcamDiscovery. A failure is forwarded to the
 * holder's source. On success the discovery is stored, a UsbConnection decoder is built from it,
 * and the source's queued items are flushed to its handler as one batch.
 */
package unnamed;

import android.os.Build;

import java.util.ArrayList;

public final class ProbeCallback extends ByteUtils {
    public final DiscoveryHolder holder;

    public ProbeCallback(DiscoveryHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onFailure(Throwable throwable) {
        this.holder.source.fail(throwable);
    }

    @Override
    public final void onSuccess(DashcamDiscovery value) {
        DiscoveryHolder holder = this.holder;
        holder.discovery = value;
        holder.decoder = new UsbConnection(
                holder.discovery,
                holder.source.spanFactory,
                holder.source.glyphChecker,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? PlatformDetails.emptyIntArraySet() : CharComparator.getEmojiConsistencySet()
        );
        EmojiCompatHelper queue = this.holder.source;
        ArrayList pending = new ArrayList();
        // State 1 is set and the queue is emptied into a local list inside one write-locked
        // section; the handler post comes after unlock, so batch work is never queued while the
        // lock is held.
        queue.lock.writeLock().lock();
        try {
            queue.state = 1;
            pending.addAll(queue.items);
            queue.items.clear();
        } finally {
            queue.lock.writeLock().unlock();
        }
        queue.handler.post(new BatchRunnable(pending, queue.state, null));
    }
}
