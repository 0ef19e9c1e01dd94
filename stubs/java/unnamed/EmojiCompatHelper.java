// Stand-in for emoji2 EmojiCompat (R8-renamed).
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The emoji singleton: load state, the init callbacks waiting for it, and the text processing
 * entry point. Nothing in the app initialises it, so instance stays null.
 */
public final class EmojiCompatHelper {
    public static volatile EmojiCompatHelper instance;

    public final ReadWriteLock lock = new ReentrantReadWriteLock();
    // 0 loading, 1 loaded, 2 failed, 3 not started.
    public int state = 3;
    public final Collection items = new ArrayList();
    public final Handler handler = new Handler(Looper.getMainLooper());
    // Handed to the emoji processor when the metadata arrives (ProbeCallback).
    public final Object spanFactory;
    public final Object glyphChecker;

    public EmojiCompatHelper(Object spanFactory, Object glyphChecker) {
        this.spanFactory = spanFactory;
        this.glyphChecker = glyphChecker;
    }

    public static EmojiCompatHelper getInstance() {
        EmojiCompatHelper current = instance;
        if (current == null) {
            throw new IllegalStateException("EmojiCompat is not initialized.");
        }
        return current;
    }

    public final int getLoadState() {
        lock.readLock().lock();
        try {
            return state;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Text can be processed only after a successful load, which nothing in the app starts; this
     * stand-in has no emoji processor, so it checks the call and leaves the text unchanged.
     */
    public final CharSequence process(CharSequence text, int start, int end) {
        if (getLoadState() != 1) {
            throw new IllegalStateException("Not initialized yet");
        }
        // Null text throws here; EmojiCompat returns null for it.
        if (start < 0 || end < start || text == null || end > text.length()) {
            throw new IllegalArgumentException("start and end must lie within the text");
        }
        return text;
    }

    /** Queued until loading ends; told at once when it already has. */
    public final void registerWatcher(EmojiTextHelper callback) {
        lock.writeLock().lock();
        try {
            if (state == 1 || state == 2) {
                handler.post(new BatchRunnable(Collections.singletonList(callback), state, null));
            } else {
                items.add(callback);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /** The metadata failed to load: every waiting callback is told. */
    public final void fail(Throwable error) {
        ArrayList pending = new ArrayList();
        lock.writeLock().lock();
        try {
            state = 2;
            pending.addAll(items);
            items.clear();
        } finally {
            lock.writeLock().unlock();
        }
        handler.post(new BatchRunnable(pending, state, error));
    }
}
