// Stand-in for appcompat AppCompatSpinner (R8-renamed).
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

public final class SpinnerView extends Spinner {
    public final Rect dropdownPadding = new Rect();
    /** -2 wrap content, -1 match the spinner, else pixels. */
    public int dropdownWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The widest of up to 15 item views around the selection, plus the background's horizontal
     * padding.
     */
    public int measureContentWidth(SpinnerListAdapter adapter, Drawable background) {
        if (adapter == null) {
            return 0;
        }
        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED);
        int end = Math.min(adapter.getCount(), Math.max(0, getSelectedItemPosition()) + 15);
        int start = Math.max(0, end - 15);
        int width = 0;
        View itemView = null;
        int itemType = 0;
        for (int i = start; i < end; i++) {
            int type = adapter.getItemViewType(i);
            if (type != itemType) {
                itemType = type;
                itemView = null;
            }
            itemView = adapter.getView(i, itemView, this);
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            itemView.measure(widthSpec, heightSpec);
            width = Math.max(width, itemView.getMeasuredWidth());
        }
        if (background != null) {
            background.getPadding(dropdownPadding);
            width += dropdownPadding.left + dropdownPadding.right;
        }
        return width;
    }
}
