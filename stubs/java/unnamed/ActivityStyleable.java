// Stand-in for RecyclerView's styleable (R8-inlined ids).
package unnamed;

import com.ixvenix.usbvideoprobe.R;

public final class ActivityStyleable {
    /** Index 0 orientation, 9 reverseLayout, 10 spanCount, 11 stackFromEnd. */
    public static final int[] ATTRS = {
            android.R.attr.orientation, android.R.attr.clipToPadding, android.R.attr.descendantFocusability,
            R.attr.fastScrollEnabled, R.attr.fastScrollHorizontalThumbDrawable, R.attr.fastScrollHorizontalTrackDrawable,
            R.attr.fastScrollVerticalThumbDrawable, R.attr.fastScrollVerticalTrackDrawable, R.attr.layoutManager,
            R.attr.reverseLayout, R.attr.spanCount, R.attr.stackFromEnd
    };
}
