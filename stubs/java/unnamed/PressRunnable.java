// Stand-in for appcompat ForwardingListener's DisallowIntercept (0) and TriggerLongPress (1), R8-merged.
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public final class PressRunnable implements Runnable {
    public final PopupTouchForwarder forwarder;
    public final byte kind;

    public PressRunnable(PopupTouchForwarder forwarder, byte kind) {
        this.forwarder = forwarder;
        this.kind = kind;
    }

    @Override
    public void run() {
        View anchor = forwarder.anchor;
        switch (kind) {
            case 0: {
                ViewParent parent = anchor.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return;
            }
            case 1: {
                // A long press on an anchor that does not handle long clicks starts forwarding.
                forwarder.cancelPendingPresses();
                if (!anchor.isEnabled() || anchor.isLongClickable() || !forwarder.onForwardingStarted()) {
                    return;
                }
                anchor.getParent().requestDisallowInterceptTouchEvent(true);
                long now = SystemClock.uptimeMillis();
                MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                anchor.onTouchEvent(cancel);
                cancel.recycle();
                forwarder.forwarding = true;
                return;
            }
        }
    }
}
