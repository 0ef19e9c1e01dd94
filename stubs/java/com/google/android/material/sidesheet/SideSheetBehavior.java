// Stand-in for com.google.android.material.sidesheet.SideSheetBehavior (R8-renamed field p).
package com.google.android.material.sidesheet;

public final class SideSheetBehavior {
    /** The settle state code. */
    public byte p;
}
