/*
 * On popup dismissal, detaches the stored global layout listener from the host's anchor view, so
 * it stops firing for a popup that is gone.
 */
package unnamed;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public final class LayoutListenerRemover implements PopupWindow.OnDismissListener {

    public final DropdownPopup host;

    public final GlobalLayoutListener layoutListener;

    public LayoutListenerRemover(DropdownPopup popupOwner, GlobalLayoutListener globalLayoutListener) {
        this.host = popupOwner;
        this.layoutListener = globalLayoutListener;
    }

    public final void onDismiss() {
        ViewTreeObserver viewTreeObserver = this.host.anchorView.getViewTreeObserver();
        // The observer is null-checked before the listener is removed.
        if (viewTreeObserver != null) {
            viewTreeObserver.removeGlobalOnLayoutListener(this.layoutListener);
        }
    }
}
