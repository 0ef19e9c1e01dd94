/*
 * Shared constant state for a shape drawable, holding its colors, stroke, tint, padding, scale,
 * alpha, offsets and shape model, and building new ShapeState drawables from itself.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class ShapeDrawableState extends Drawable.ConstantState {
    public ColorStateList fillColors;
    public ColorStateList strokeColors;
    public float strokeWidth;
    public ColorStateList rippleColors;
    public PorterDuff.Mode tintMode;
    public int elevation;
    public int cornerRadius;
    public ShapeAppearance shapeAppearance;
    public Paint.Style paintStyle;
    public Rect padding;
    public float scaleX;
    public float scaleY;
    public ShapeAppearanceModel shapeModel;
    public int alpha;
    public float offsetX;
    public float offsetY;
    public float parentAbsoluteElevation;
    public ParentElevation elevationOverlay;

    /**
     * Starts with SRC_IN tint, unit scale, alpha 255 (fully opaque on Paint's 0–255 scale), no
     * offset and FILL_AND_STROKE painting.
     */
    public ShapeDrawableState(ShapeAppearanceModel shapeModel) {
        this.fillColors = null;
        this.strokeColors = null;
        this.rippleColors = null;
        this.tintMode = PorterDuff.Mode.SRC_IN;
        this.padding = null;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.alpha = 255;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.elevation = 0;
        this.cornerRadius = 0;
        this.paintStyle = Paint.Style.FILL_AND_STROKE;
        this.shapeModel = shapeModel;
        this.shapeAppearance = null;
    }

    @Override
    public final int getChangingConfigurations() {
        // Returning 0 reports no configuration changes that this state depends on.
        return 0;
    }

    @Override
    public final Drawable newDrawable() {
        // Each new drawable is built around this same state object and is marked mutated and
        // useCopy.
        ShapeState styledShapeDrawable = new ShapeState(this);
        styledShapeDrawable.mutated = true;
        styledShapeDrawable.useCopy = true;
        return styledShapeDrawable;
    }

    /**
     * Leaves every field at Java defaults, so alpha and scale start at 0 and tintMode and
     * paintStyle start as null.
     */
    public ShapeDrawableState() {
    }
}
