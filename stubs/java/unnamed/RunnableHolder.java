// Stand-in for androidx.activity ReportFullyDrawnExecutorImpl (R8-renamed).
package unnamed;

public final class RunnableHolder {
    public Runnable pending;
}
