/*
 * Routes a click to one of three targets, chosen by the mode byte. Mode 0 invalidates an action
 * mode. Mode 1 sends the dialog message stored for whichever button view was clicked. Any other
 * mode collapses a toolbar's expanded action view. The target is cast according to the mode, so
 * the constructor caller must pair each mode with the matching object type or onClick throws
 * ClassCastException.
 */
package unnamed;

import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

public final class ClickDispatcher
        implements View.OnClickListener {
    public final byte mode;
    public final Object target;

    public ClickDispatcher(Object target, byte mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Message message;
        byte mode = this.mode;
        Object target = this.target;
        switch (mode) {
            case 0:
                ((ActionModeBase) target).invalidate();
                return;
            case 1:
                ButtonMessages buttonMessages = (ButtonMessages) target;
                if (view == buttonMessages.positiveView && (message = buttonMessages.positiveMessage) != null) {
                    // Message.obtain copies the stored template, and sendToTarget consumes only
                    // the copy, so the same button message can be sent again on later clicks.
                    message = Message.obtain(message);
                } else if (view == buttonMessages.negativeView && (message = buttonMessages.negativeMessage) != null) {
                    message = Message.obtain(message);
                } else if (view == buttonMessages.neutralView && (message = buttonMessages.neutralMessage) != null) {
                    message = Message.obtain(message);
                } else {
                    message = null;
                }

                if (message != null) {
                    message.sendToTarget();
                }
                // Sent on every mode-1 click, with what=1 and the dialog, even when the clicked
                // view matched none of the three buttons.
                buttonMessages.handler.obtainMessage(1, buttonMessages.dialog).sendToTarget();
                return;
            default:
                Toolbar toolbar = (Toolbar) target;
                ExpandedActionViewMenuPresenter menuPresenter = toolbar.expandedMenuPresenter;
                // Nothing happens when the toolbar has no presenter or no expanded item.
                MenuItemImpl menuItemImpl = menuPresenter == null ? null : menuPresenter.expandedItem;
                if (menuItemImpl != null) {
                    menuItemImpl.collapseActionView();
                }
                return;
        }
    }
}
