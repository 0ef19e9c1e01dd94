// Stand-in for androidx.profileinstaller's inline executor Runnable::run (R8-renamed).
package unnamed;

import java.util.concurrent.Executor;

public final class InlineExecutor implements Executor {
    @Override
    public final void execute(Runnable runnable) {
        runnable.run();
    }
}
