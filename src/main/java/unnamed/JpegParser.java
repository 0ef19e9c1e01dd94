package unnamed;

/**
 * State of the streaming JPEG splitter that JpegPreviewDecoder.decodeBytes drives: the image collected so far
 * (at most 1 MiB), the marker-parsing state 0-7 and the count of invalid images.
 */
public final class JpegParser {
    public final SwitchFunction sink;
    /**
     * Fixed at 1 MiB, so an image larger than this cannot be held whole.
     */
    public final byte[] buffer = new byte[1048576];
    public int bufferLength;
    public int state;
    public int prevByte;
    public int marker;
    public int remaining;
    public boolean sawStartOfScan;
    public int invalidCount;

    public JpegParser(SwitchFunction sink) {
        this.sink = sink;
    }

    /** Drops any partial image and waits for the next start marker. */
    public final void reset() {
        this.state = 0;
        this.bufferLength = 0;
        this.sawStartOfScan = false;
        this.marker = 0;
        this.remaining = 0;
        this.prevByte = 0;
    }

    /** Begins a new image with its FF D8 start marker. */
    public final void startImage() {
        // The image restarts at the marker, and any bytes collected before it are discarded.
        this.buffer[0] = (byte) 0xFF;
        this.buffer[1] = (byte) 0xD8;
        this.bufferLength = 2;
        this.state = 1;
        this.sawStartOfScan = false;
    }
}
