// Stand-in for emoji2 EmojiCompat.ListenerDispatcher (R8-renamed).
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Tells each waiting init callback the load outcome: state 1 is loaded, anything else failed.
 */
public final class BatchRunnable implements Runnable {
    public final ArrayList callbacks;
    public final int loadState;
    public final Throwable error;

    public BatchRunnable(Collection callbacks, int loadState, Throwable error) {
        this.callbacks = new ArrayList(callbacks);
        this.loadState = loadState;
        this.error = error;
    }

    @Override
    public final void run() {
        for (Object callback : callbacks) {
            if (loadState == 1) {
                ((EmojiTextHelper) callback).onInitialized();
            } else {
                ((EmojiTextHelper) callback).onFailed(error);
            }
        }
    }
}
