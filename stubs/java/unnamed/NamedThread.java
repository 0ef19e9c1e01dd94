// Stand-in for androidx.core RequestExecutor.ProcessPriorityThread (R8-renamed).
package unnamed;

import android.os.Process;

public final class NamedThread extends Thread {

    public NamedThread(Runnable target, String name) {
        super(target, name);
    }

    @Override
    public final void run() {
        // Background priority is fixed; the library's thread is given one.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }
}
