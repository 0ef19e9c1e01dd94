// Stand-in for Material's MaterialShapeDrawable (R8-renamed); draws nothing, keeps its state.
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class ShapeState extends Drawable {
    public ShapeDrawableState state;
    public boolean shapeDirty;
    public boolean paintDirty;
    public boolean mutated;
    public boolean useCopy;
    /** The four spring-animated corner sizes, or null. */
    public float[] cornerSizes;
    /** Corner-size listener; its target is the MaterialButton. */
    public SwitchFunction listener;
    public ShapePathBuilder shapePath = new ShapePathBuilder();
    public final ShapeState appearance = this;
    public final ShapeState holder = this;

    public ShapeState(ShapeDrawableState state) {
        this.state = state;
    }

    public ShapeAppearanceModel getShapeAppearance() {
        return state.shapeModel;
    }

    public RectF computeBounds() {
        return new RectF(getBounds());
    }

    /** Refreshes the drawable after the parent elevation changed. */
    public void updateZ() {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
        if (state.alpha != alpha) {
            state.alpha = alpha;
            invalidateSelf();
        }
    }

    /**
     * The filter is dropped here; Material's drawable stores it in its state and redraws.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }
}
