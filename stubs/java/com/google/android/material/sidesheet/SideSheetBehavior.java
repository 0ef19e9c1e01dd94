// Stand-in for com.google.android.material.sidesheet.SideSheetBehavior.
package com.google.android.material.sidesheet;

public final class SideSheetBehavior {
    /** The settle state code. */
    public byte state;
}
