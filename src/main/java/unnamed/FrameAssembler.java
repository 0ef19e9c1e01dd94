package unnamed;

/**
 * Buffer in which UVC payloads are joined into frames. fid is the frame ID bit of the frame being built (-1
 * before the first packet); dropping marks a damaged frame, which is counted but not delivered.
 */
public final class FrameAssembler {
    public final byte[] buffer;
    public final UvcFrameSink sink;
    public int length;
    public int fid = -1;
    public boolean dropping;
    public int assembledFrames;
    public int damagedFrames;

    /**
     * capacity is the largest frame that fits, and the same buffer is reused for every frame.
     */
    public FrameAssembler(int capacity, UvcFrameSink sink) {
        this.buffer = new byte[capacity];
        this.sink = sink;
    }

    /** Ends the current frame: delivers it unless damaged or empty, then empties the buffer. */
    public final void finishFrame() {
        if (this.dropping) {
            this.damagedFrames++;
        } else if (this.length > 0) {
            this.assembledFrames++;
            // The sink receives the shared buffer and must copy what it keeps, because the next
            // frame overwrites it.
            this.sink.accept(this.buffer, this.length);
        }
        this.length = 0;
        // Cleared so that one damaged frame does not cause the next frame to be dropped.
        this.dropping = false;
    }
}
