package unnamed;

import com.ixvenix.usbvideoprobe.MainActivity;

/**
 * Main-thread runnables by kind: 1 the bottom sheet's settle step, 5 the device list poll of
 * MainActivity, 6 the hand-over of a decoded preview frame from JpegPreviewDecoder.
 */
public final class DisplayUpdateTask implements Runnable {
    // The poll interval; the USB status line shows seconds.
    private static final long POLL_INTERVAL_MS = 1000L;

    public final Object target;
    public final byte kind;

    public DisplayUpdateTask(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                // The sheet settles in one step in this build, so nothing is left to continue.
                return;
            case 5:
                MainActivity activity = (MainActivity) target;
                activity.refreshDeviceList("poll");
                // onPause and onDestroy remove the poll; onResume posts it again.
                if (activity.resumed) {
                    activity.mainHandler.postDelayed(this, POLL_INTERVAL_MS);
                }
                return;
            // Every kind except 1 and 5 is the decoder hand-over, including 6.
            default:
                JpegPreviewDecoder decoder = (JpegPreviewDecoder) target;
                // Cleared before the take: a frame queued after the take then posts again.
                decoder.updatePosted.set(false);
                Object frame;
                // The slot is locked while it is read and cleared, so a concurrent put cannot slip
                // in between the two steps.
                synchronized (decoder.pendingFrame) {
                    frame = decoder.pendingFrame.frame;
                    decoder.pendingFrame.frame = null;
                }
                // A frame taken after stop is dropped, but it is still removed from the slot.
                if (frame != null && !decoder.stopped.get()) {
                    decoder.decoderConfig.apply(frame);
                }
                return;
        }
    }
}
