// Stand-in for com.google.android.material.button.MaterialButton (R8-renamed members J, D, s, p).
package com.google.android.material.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public final class MaterialButton extends Button {
    /** The checkable state set. */
    public static final int[] J = {android.R.attr.state_checkable};

    /** Optical-centre shift in px. */
    public int D;

    private int startPadding;
    private int endPadding;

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
    public void s() {
        setPaddingRelative(startPadding + D, getPaddingTop(), endPadding - D, getPaddingBottom());
    }

    /** Recomputes the optical-centre shift: none outside a button group. */
    public void p() {
        D = 0;
        s();
        invalidate();
    }
}
