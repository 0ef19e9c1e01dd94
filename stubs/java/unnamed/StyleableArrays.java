// Stand-in for Material's MaterialRadioButton styleable (R8-inlined ids).
package unnamed;

import com.ixvenix.usbvideoprobe.R;

public final class StyleableArrays {
    /** buttonTint, rippleColor, useMaterialThemeColors. */
    public static final int[] radioButton = {R.attr.buttonTint, R.attr.rippleColor, R.attr.useMaterialThemeColors};
}
