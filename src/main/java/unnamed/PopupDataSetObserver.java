/*
 * Keeps a DropdownPopup in step with its data. A change shows it again only if its window is
 * already showing, and invalidation dismisses it.
 */
package unnamed;

import android.database.DataSetObserver;

public final class PopupDataSetObserver extends DataSetObserver {
	public final DropdownPopup popup;

	public PopupDataSetObserver(DropdownPopup popup) {
		super();
		this.popup = popup;
	}

	@Override
	public final void onChanged() {
		DropdownPopup popup = this.popup;
		if (popup.popupWindow.isShowing()) {
			popup.show();
		}
	}

	@Override
	public final void onInvalidated() {
		popup.dismiss();
	}
}
