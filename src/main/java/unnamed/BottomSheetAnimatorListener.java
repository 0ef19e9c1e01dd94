/*
 * Copies each animated float from a ValueAnimator into the bottom sheet's shape drawable state as
 * scaleY, then marks shape and paint dirty and invalidates the drawable.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final BottomSheetBehavior bottomSheet;

    public BottomSheetAnimatorListener(BottomSheetBehavior bottomSheet) {
        this.bottomSheet = bottomSheet;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float value = (Float) animator.getAnimatedValue();
        ShapeState shape = this.bottomSheet.shapeDrawable;
        // A sheet without a shape drawable ignores animation frames.
        if (shape != null) {
            ShapeDrawableState state = shape.state;
            // Skipping an unchanged value avoids marking dirty and invalidating on repeated
            // frames.
            if (state.scaleY != value) {
                state.scaleY = value;
                shape.shapeDirty = true;
                shape.paintDirty = true;
                shape.invalidateSelf();
            }
        }
    }
}
