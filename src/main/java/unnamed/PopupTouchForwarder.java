/*
 * Turns a drag that starts on an anchor view into touches for a popup list. On ACTION_DOWN it
 * posts tap and long-press runnables. If the pointer then moves beyond the anchor bounds plus the
 * touch slop, the pending presses are cancelled and the subclass's onForwardingStarted is asked to
 * take over. While forwarding, each event is translated into the list's coordinates and passed to
 * onForwardedEvent. Forwarding ends, and the popup is dismissed, when the list stops handling
 * events or the gesture ends. The forwarding field carries this state between events, and
 * detaching the anchor resets it.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class PopupTouchForwarder
   implements View.OnTouchListener,
   View.OnAttachStateChangeListener {
   public final View anchor;
   public final float touchSlop;
   public final int tapTimeout;
   public final int longPressTimeout;
   public PressRunnable longPressRunnable;
   public PressRunnable tapRunnable;
   public boolean forwarding;
   public int activePointerId;
   public final int[] locationOnScreen;

   public abstract ShowableListMenu getPopup();

   public abstract boolean onForwardingStarted();

   public PopupTouchForwarder(View anchor) {
      super();
      this.anchor = anchor;
      this.locationOnScreen = new int[2];
      // Making the anchor long-clickable lets it receive the full gesture needed for long-press
      // handling.
      this.anchor.setLongClickable(true);
      this.anchor.addOnAttachStateChangeListener(this);
      float scaledTouchSlop = (float)ViewConfiguration.get(this.anchor.getContext()).getScaledTouchSlop();
      this.touchSlop = scaledTouchSlop;
      this.tapTimeout = ViewConfiguration.getTapTimeout();
      // Midpoint between tap and system long-press timeouts, e.g. 100 ms and 400 ms give 250 ms.
      this.longPressTimeout = (this.tapTimeout + ViewConfiguration.getLongPressTimeout()) / 2;
   }

   public final void cancelPendingPresses() {
      if (this.longPressRunnable != null) {
         this.anchor.removeCallbacks((Runnable)this.longPressRunnable);
      }

      if (this.tapRunnable != null) {
         this.anchor.removeCallbacks((Runnable)this.tapRunnable);
      }
   }

   /**
    * Always returns true, so the caller below always clears forwarding after dismissing.
    */
   public boolean dismissPopup() {
      ShowableListMenu popup = this.getPopup();
      if (popup != null && popup.isShowing()) {
         popup.dismiss();
      }

      return true;
   }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      // Kept so the event that ends forwarding is still reported as consumed.
      boolean wasForwarding = this.forwarding;
      View anchorView = this.anchor;
      boolean needsForward;
      label106: {
         if (wasForwarding) {
            ShowableListMenu popup = this.getPopup();
            if (popup != null && popup.isShowing()) {
               DropdownListView dropDownListView = popup.getListView();
               if (dropDownListView != null && dropDownListView.isShown()) {
                  // Translate the event from anchor coordinates into list coordinates
                  MotionEvent copy = MotionEvent.obtainNoHistory(event);
                  int[] location = this.locationOnScreen;
                  anchorView.getLocationOnScreen(location);
                  // Adding the anchor's screen position and then subtracting the list's converts
                  // coordinates. E.g. anchor y 200, list y 300, event y 150 gives screen 350 and
                  // list 50.
                  copy.offsetLocation((float)location[0], (float)location[1]);
                  dropDownListView.getLocationOnScreen(location);
                  copy.offsetLocation((float)(-location[0]), (float)(-location[1]));
                  boolean handled = dropDownListView.onForwardedEvent(copy, this.activePointerId);
                  copy.recycle();
                  int action = event.getActionMasked();
                  // Action 1 is UP and 3 is CANCEL; forwarding continues only while the list
                  // handles events and the gesture has not ended.
                  if (handled && action != 1 && action != 3) {
                     needsForward = true;
                     break label106;
                  }
               }
            }

            // Reached when the popup or list is gone or the gesture ended; the popup is dismissed
            // and forwarding stops.
            needsForward = !this.dismissPopup();
         } else {
            boolean start;
            label139: {
               if (anchorView.isEnabled()) {
                  int action = event.getActionMasked();
                  switch (action) {
                     case 0:
                        // The first pointer's id is tracked so later MOVE events follow that same
                        // finger.
                        this.activePointerId = event.getPointerId(0);
                        // Both runnables are created lazily once and reposted for every DOWN
                        // event.
                        if (this.tapRunnable == null) {
                           this.tapRunnable = new PressRunnable(this, (byte)0);
                        }

                        anchorView.postDelayed((Runnable)this.tapRunnable, (long)this.tapTimeout);
                        if (this.longPressRunnable == null) {
                           this.longPressRunnable = new PressRunnable(this, (byte)1);
                        }

                        anchorView.postDelayed((Runnable)this.longPressRunnable, (long)this.longPressTimeout);
                        break;
                     case 1:
                     case 3:
                        this.cancelPendingPresses();
                        break;
                     case 2:
                        // findPointerIndex returns -1 when the tracked pointer is no longer in the
                        // event, so the bounds check is skipped.
                        int index = event.findPointerIndex(this.activePointerId);
                        if (index >= 0) {
                           float x = event.getX(index);
                           float y = event.getY(index);
                           float negativeSlop = -this.touchSlop;
                           // Pointer left the anchor bounds (expanded by the touch slop)
                           if (!(x >= negativeSlop && y >= negativeSlop && x < (float)(anchorView.getRight() - anchorView.getLeft()) + this.touchSlop && y < (float)(anchorView.getBottom() - anchorView.getTop()) + this.touchSlop)) {
                              this.cancelPendingPresses();
                              // Stops ancestors from intercepting the rest of the gesture once it
                              // leaves the anchor.
                              anchorView.getParent().requestDisallowInterceptTouchEvent(true);
                              if (this.onForwardingStarted()) {
                                 start = true;
                                 break label139;
                              }
                           }
                        }
                        break;
                  }
               }

               start = false;
            }

            if (start) {
               long now = SystemClock.uptimeMillis();
               // A synthetic ACTION_CANCEL sent to the anchor makes it drop its own press handling
               // now that the popup owns the gesture.
               MotionEvent cancelEvent = MotionEvent.obtain(now, now, 3, 0.0F, 0.0F, 0);
               anchorView.onTouchEvent(cancelEvent);
               cancelEvent.recycle();
            }

            needsForward = start;
         }
      }

      this.forwarding = needsForward;
      // True while forwarding and also on the event that ends it.
      return needsForward || wasForwarding;
   }

   @Override
   public final void onViewAttachedToWindow(View v) {
   }

   @Override
   public final void onViewDetachedFromWindow(View v) {
      // Detaching clears the forwarding state and the tracked pointer so a later gesture starts
      // fresh.
      this.forwarding = false;
      this.activePointerId = -1;
      if (this.tapRunnable != null) {
         this.anchor.removeCallbacks((Runnable)this.tapRunnable);
      }
   }
}
