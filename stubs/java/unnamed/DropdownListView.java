// Stand-in for appcompat DropDownListView (R8-renamed).
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public final class DropdownListView extends ListView {
    public boolean listSelectionHidden;

    public DropdownListView(Context context) {
        super(context);
    }

    public void setListSelectionHidden(boolean hidden) {
        listSelectionHidden = hidden;
    }

    /** The selector is drawn only outside touch mode, so reporting touch mode hides it. */
    @Override
    public boolean isInTouchMode() {
        return listSelectionHidden || super.isInTouchMode();
    }

    /**
     * Follows a drag that began on the anchor: the row under the pointer is selected, and lifting
     * the pointer over a row clicks it. Returns whether the gesture is still being tracked.
     */
    public boolean onForwardedEvent(MotionEvent event, int pointerId) {
        int action = event.getActionMasked();
        int index = event.findPointerIndex(pointerId);
        // appcompat returns true for any other action but cancel; this stub returns false.
        if (index < 0 || (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP)) {
            return false;
        }
        int position = pointToPosition((int) event.getX(index), (int) event.getY(index));
        if (position == INVALID_POSITION) {
            return action == MotionEvent.ACTION_MOVE;
        }
        setListSelectionHidden(false);
        setSelection(position);
        if (action == MotionEvent.ACTION_UP) {
            View child = getChildAt(position - getFirstVisiblePosition());
            performItemClick(child, position, getItemIdAtPosition(position));
        }
        return true;
    }
}
