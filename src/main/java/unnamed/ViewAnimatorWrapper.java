/*
 * Forwards animation settings to a View's animator while holding the view only weakly, so the
 * wrapper never keeps it alive. Each method fetches the view first and does nothing once it is
 * gone. View.animate returns the same animator for a given view, so settings from separate calls
 * build up on it.
 */
package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewAnimatorWrapper {
    public final WeakReference viewRef;

    public ViewAnimatorWrapper(View view) {
        this.viewRef = new WeakReference(view);
    }

    public final void setAlpha(float alpha) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.animate().alpha(alpha);
        }
    }

    public final void cancelAnimation() {
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.animate().cancel();
        }
    }

    public final void duration(long duration) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.animate().setDuration(duration);
        }
    }

    public final void translationY(float translationY) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.animate().translationY(translationY);
        }
    }

    public final void setListener(PhaseListener value) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            // A null listener clears the current one; otherwise it is wrapped in a bridge that
            // also gets the view.
            if (value != null) {
                view.animate().setListener(new ViewAnimationListenerBridge(value, view));
            } else {
                view.animate().setListener(null);
            }
        }
    }
}
