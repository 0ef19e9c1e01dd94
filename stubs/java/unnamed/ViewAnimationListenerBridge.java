// Stand-in for androidx.core ViewPropertyAnimatorCompat's listener bridge (R8-renamed).
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Unlike the library, this forwards no cancel and passes no view.
 */
public final class ViewAnimationListenerBridge extends AnimatorListenerAdapter {
    public final PhaseListener listener;
    public final View view;

    public ViewAnimationListenerBridge(PhaseListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        listener.onAnimationStart();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.onAnimationEnd();
    }
}
