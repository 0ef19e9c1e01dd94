package unnamed;

import android.graphics.Bitmap;

/**
 * One preview frame for the screen: the decoded image, its status line and the elapsed-realtime
 * time of the decode. The no-argument form is the cleared preview.
 */
public final class DecodedFrame {
    public final Bitmap bitmap;
    public final String statusText;
    public final long timestamp;

    /**
     * A null bitmap, empty status and time 0 together stand for the cleared preview.
     */
    public DecodedFrame() {
        this(null, "", 0L);
    }

    public DecodedFrame(Bitmap bitmap, String statusText, long timestamp) {
        this.bitmap = bitmap;
        this.statusText = statusText;
        this.timestamp = timestamp;
    }
}
