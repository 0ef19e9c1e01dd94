// Stand-in for Material MaterialAutoCompleteTextView (R8-renamed).
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public final class DropDownAutoComplete extends AutoCompleteTextView {
    /** The dropdown; a row click fills the text through ItemClickDispatcher. */
    public final DropdownPopup popup;

    public DropDownAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        popup = new DropdownPopup(context, null, android.R.attr.listPopupWindowStyle, 0);
        popup.anchorView = this;
        popup.modal = true;
        // Material sets the input method mode to not needed; here it stays needed.
        popup.itemClickListener = new ItemClickDispatcher(this, (byte) 1);
    }

    public static CharSequence convertSelectionToString(DropDownAutoComplete view, Object item) {
        return view.convertSelectionToString(item);
    }
}
