package unnamed;

/**
 * Progress of an upload or download in percent (0..100), reported when the value changes.
 */
public interface ProgressListener {
    /**
     * Not called again while the percentage stays the same.
     */
    void onProgress(int percent);
}
