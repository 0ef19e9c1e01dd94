// Stand-in for com.google.android.material.bottomsheet.BottomSheetBehavior.
package com.google.android.material.bottomsheet;

import unnamed.ShapeState;

public final class BottomSheetBehavior {
    /** The sheet's shape drawable, or null. */
    public ShapeState shapeDrawable;
}
