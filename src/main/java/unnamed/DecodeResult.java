package unnamed;

/**
 * Outcome of decode verification: how many frames decoded and a one-line explanation.
 */
public final class DecodeResult {
    /**
     * Number of frames that decoded; detail is a single line to explain it.
     */
    public final int decodedFrames;
    public final String detail;

    public DecodeResult(int decodedFrames, String detail) {
        this.decodedFrames = decodedFrames;
        this.detail = detail;
    }
}
