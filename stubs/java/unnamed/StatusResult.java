// Stand-in for androidx.core FontRequestWorker.TypefaceResult (R8-renamed).
package unnamed;

public final class StatusResult {
    // 0 is success; -3 is a font load error.
    public final int result;

    public StatusResult(int result) {
        this.result = result;
    }
}
