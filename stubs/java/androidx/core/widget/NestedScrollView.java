// Stand-in for androidx.core.widget.NestedScrollView, over the platform ScrollView.
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public final class NestedScrollView extends ScrollView {
    public NestedScrollView(Context context) {
        super(context);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** How far the content can scroll: child height minus the padded viewport, at least 0. */
    public int getScrollRange() {
        if (getChildCount() == 0) {
            return 0;
        }
        return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    /** Smooth scroll by (dx, dy). */
    public void smoothScrollBy(int dx, int dy, boolean withNestedScrolling) {
        // withNestedScrolling is ignored, and no nested scroll is dispatched.
        smoothScrollBy(dx, dy);
    }
}
