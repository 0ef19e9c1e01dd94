/*
 * Passes a PopupWindow dismissal on to the owning DropdownController's onPopupDismissed.
 */
package unnamed;

import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
	public final DropdownController owner;

	public PopupDismissListener(DropdownController owner) {
		this.owner = owner;
	}

	@Override
	public final void onDismiss() {
		owner.onPopupDismissed();
	}
}
