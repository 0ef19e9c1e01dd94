// Stand-in for com.google.android.material.button.MaterialButton.
package com.google.android.material.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public final class MaterialButton extends Button {
    /** The checkable state set. */
    public static final int[] CHECKABLE_STATE_SET = {android.R.attr.state_checkable};

    /** Optical-centre shift in px. */
    public int opticalCenterShift;

    private int startPadding;
    private int endPadding;

    /**
     * The library's constructors also read Material attributes; these only keep paddings.
     */
    public MaterialButton(Context context) {
        super(context);
        keepPadding();
    }

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        keepPadding();
    }

    public MaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        keepPadding();
    }

    private void keepPadding() {
        startPadding = getPaddingStart();
        endPadding = getPaddingEnd();
    }

    /** Re-applies the paddings with the optical-centre shift. */
    public void updatePaddingsForOpticalCenter() {
        setPaddingRelative(startPadding + opticalCenterShift, getPaddingTop(), endPadding - opticalCenterShift, getPaddingBottom());
    }

    /** Recomputes the optical-centre shift: none outside a button group. */
    public void recalculateOpticalCenter() {
        opticalCenterShift = 0;
        updatePaddingsForOpticalCenter();
        invalidate();
    }
}
