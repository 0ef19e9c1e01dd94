/*
 * Wraps each task in a new NamedThread called "fonts-androidx".
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class FontThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable run) {
        return new NamedThread(run, "fonts-androidx");
    }
}
