/*
 * Holds fixed int arrays of attribute resource ids, two built from R.attr references and six from
 * literal ids. Each literal array is in ascending order, and some ids repeat across arrays.
 * ELEVATION_ATTRS shares two ids with BORDER_ATTRS and one with LAYOUT_ATTRS, and TEXT_ATTRS
 * shares its first id with GRADIENT_ATTRS.
 */
package unnamed;

import com.ixvenix.usbvideoprobe.R;

public abstract class StyleableIds {
    public static final int[] GRADIENT_ATTRS = {16843173, 16843551, 16844359, 2130903087, 2130903744};
    public static final int[] BORDER_ATTRS = {2130903617, 2130903618, 2130903619, 2130903620, 2130903621, 2130903622, 2130903623, 2130903624};
    public static final int[] LAYOUT_ATTRS = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903615, 2130903625, 2130903626, 2130903627, 2130904448};
    public static final int[] ELEVATION_ATTRS = {2130903623, 2130903624, 2130903626};
    public static final int[] PADDING_ATTRS = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] TEXT_ATTRS = {16843173, 16844052};
    public static final int[] constraintLayoutState = {R.attr.constraints, R.attr.region_heightLessThan, R.attr.region_heightMoreThan, R.attr.region_widthLessThan, R.attr.region_widthMoreThan};
    public static final int[] ATTRS = {R.attr.animateCircleAngleTo, R.attr.animateRelativeTo, R.attr.drawPath, R.attr.motionPathRotate, R.attr.motionStagger, R.attr.pathMotionArc, R.attr.quantizeMotionInterpolator, R.attr.quantizeMotionPhase, R.attr.quantizeMotionSteps, R.attr.transitionEasing};
}
