/*
 * Routes item clicks from popup lists back to the widget that owns them, with the constructor's
 * kind choosing the branch. Kind 0 selects the clicked row in a spinner, forwards the click to its
 * listener and closes the popup. Any other kind fills a drop-down text field with the chosen item,
 * notifies its listener and closes the popup.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public final byte kind;
    public final Object target;

    public ItemClickDispatcher(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        byte kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                SpinnerPopupWindow spinnerPopupWindow = (SpinnerPopupWindow) target;
                AdapterView spinner = spinnerPopupWindow.spinner;
                spinner.setSelection(position);
                // The click is forwarded only when a listener exists; the selection above is
                // applied either way.
                if (spinner.getOnItemClickListener() != null) {
                    spinner.performItemClick(view, position, spinnerPopupWindow.spinnerAdapter.getItemId(position));
                }
                spinnerPopupWindow.dismiss();
                return;
            default:
                DropDownAutoComplete dropDownAutoComplete = (DropDownAutoComplete) target;
                DropdownPopup dropdownPopup = dropDownAutoComplete.popup;
                Object selectedItem;
                // A negative position means no row was given. The list's current selection is then
                // used while the popup is showing, and null otherwise.
                if (position < 0) {
                    selectedItem = !dropdownPopup.popupWindow.isShowing() ? null : dropdownPopup.listView.getSelectedItem();
                } else {
                    selectedItem = dropDownAutoComplete.getAdapter().getItem(position);
                }
                // The text is replaced without filtering, as the false argument requests, so
                // choosing an item does not reopen suggestions.
                dropDownAutoComplete.setText(DropDownAutoComplete.convertSelectionToString(dropDownAutoComplete, selectedItem), false);
                AdapterView.OnItemClickListener onItemClickListener = dropDownAutoComplete.getOnItemClickListener();
                if (onItemClickListener != null) {
                    // A missing view or position is taken from the list's current selection,
                    // falling back to null, -1 and Long.MIN_VALUE when the popup is hidden.
                    if (view == null || position < 0) {
                        view = !dropdownPopup.popupWindow.isShowing() ? null : dropdownPopup.listView.getSelectedView();
                        position = !dropdownPopup.popupWindow.isShowing() ? -1 : dropdownPopup.listView.getSelectedItemPosition();
                        id = !dropdownPopup.popupWindow.isShowing() ? Long.MIN_VALUE : dropdownPopup.listView.getSelectedItemId();
                    }
                    onItemClickListener.onItemClick(dropdownPopup.listView, view, position, id);
                }
                dropdownPopup.dismiss();
                return;
        }
    }
}
