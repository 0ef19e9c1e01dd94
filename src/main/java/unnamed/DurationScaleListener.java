/*
 * Copies each new animator duration scale into the AnimatorState held by animatorHolder; the
 * holder's state must be that type, because it is cast on every change.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class DurationScaleListener implements ValueAnimator.DurationScaleChangeListener {
    public final AnimatorHolder animatorHolder;

    public DurationScaleListener(AnimatorHolder animatorHolder) {
        this.animatorHolder = animatorHolder;
    }

    @Override
    public final void onChanged(float scale) {
        AnimatorState animatorState = (AnimatorState) this.animatorHolder.state;
        animatorState.durationScale = scale;
    }
}
