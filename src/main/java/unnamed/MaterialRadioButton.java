/*
 * A radio button with Material styling. The constructor reads a tint, a ripple color and a
 * theme-colors flag from its styled attributes. When the flag is set, a tint list derived from
 * theme colors is built once, cached, and applied on attach unless a tint is already present.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;

import com.ixvenix.usbvideoprobe.R;

public final class MaterialRadioButton extends BaseRadioButton {
    // enabled/checked, enabled/unchecked, disabled/checked, disabled/unchecked
    public static final int[][] CHECK_STATES = {new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    /**
     * Cache for the theme-derived tint, filled on the first build and reused afterwards.
     */
    public ColorStateList materialTintList;
    public boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attributeSet) {
        // The theme-wrapped context goes to super, so getContext() below returns it and every
        // attribute read resolves against the radio button style.
        super(CharComparator.wrapWithTheme(context, attributeSet, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attributeSet);
        Context themedContext = getContext();
        ByteUtils.checkTheme(themedContext, attributeSet, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        ByteUtils.checkAttributes(themedContext, attributeSet, StyleableArrays.radioButton, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton, new int[0]);
        TypedArray attributes = themedContext.obtainStyledAttributes(attributeSet, StyleableArrays.radioButton, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        // Index 0 supplies the button tint and index 1 the ripple color; each is applied only when
        // present, so a style without them keeps the widget's defaults.
        if (attributes.hasValue(0)) {
            setButtonTintList(CharComparator.readColorStateList(themedContext, attributes, 0));
        }
        if (attributes.hasValue(1)) {
            setRippleColor(CharComparator.readColorStateList(themedContext, attributes, 1));
        }
        this.useMaterialThemeColors = attributes.getBoolean(2, false);
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        ColorStateList colorStateList = this.materialTintList;
        if (colorStateList != null) {
            return colorStateList;
        }
        // Builds one color per CHECK_STATES row: surface blended with activated at 1.0, onSurface
        // at 0.54, and onSurface at 0.38 for both disabled rows. The order of colors must match
        // the order of the rows.
        int activated = ByteUtils.resolveColor(this, R.attr.colorControlActivated);
        int onSurface = ByteUtils.resolveColor(this, R.attr.colorOnSurface);
        int surface = ByteUtils.resolveColor(this, R.attr.colorSurface);
        int[][] states = CHECK_STATES;
        int[] colors = new int[4];
        colors[0] = ByteUtils.blendColors(surface, activated, 1.0f);
        colors[1] = ByteUtils.blendColors(surface, onSurface, 0.54f);
        colors[2] = ByteUtils.blendColors(surface, onSurface, 0.38f);
        colors[3] = ByteUtils.blendColors(surface, onSurface, 0.38f);
        ColorStateList colorStateList2 = new ColorStateList(states, colors);
        this.materialTintList = colorStateList2;
        return colorStateList2;
    }

    private void setRippleColor(ColorStateList colorStateList) {
        if (colorStateList != null) {
            Drawable background = getBackground();
            // Unwraps one level of DrawableWrapper to reach a RippleDrawable; any other
            // background, or a null list, leaves the ripple unchanged.
            if (background instanceof DrawableWrapper) {
                background = ((DrawableWrapper) background).getDrawable();
            }
            if (background instanceof RippleDrawable) {
                ((RippleDrawable) background).setColor(colorStateList);
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Waits until attach and checks for an existing tint, so an XML tint or an earlier
        // setButtonTintList call wins over the theme colors.
        if (this.useMaterialThemeColors && getButtonTintList() == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            setButtonTintList(getMaterialThemeColorsTintList());
        } else {
            // Clearing sets the tint to null, which also drops any tint that came from XML.
            setButtonTintList(null);
        }
    }
}
