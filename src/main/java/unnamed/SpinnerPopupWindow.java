/*
 * Dropdown popup that serves as a spinner's list: it anchors on the spinner, is modal and
 * focusable, and stores the prompt text, adapter and horizontal offset that the spinner sets. show
 * sizes the popup from the spinner's dropdown width and padding, shows it and checks the selected
 * row. On the first show of each opening it adds a global layout listener, which it also hands to
 * the dismiss listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvenix.usbvideoprobe.R;

public final class SpinnerPopupWindow extends DropdownPopup implements SpinnerPopup {
    public CharSequence prompt;
    public SpinnerListAdapter spinnerAdapter;
    public final Rect tempRect = new Rect();
    public int horizontalOffset;
    public final SpinnerView spinner;

    public SpinnerPopupWindow(SpinnerView spinner, Context context, AttributeSet set) {
        // Default styling comes from the theme's spinnerStyle attribute.
        super(context, set, R.attr.spinnerStyle, 0);
        this.spinner = spinner;
        this.anchorView = spinner;
        this.modal = true;
        this.popupWindow.setFocusable(true);
        this.itemClickListener = new ItemClickDispatcher(this, (byte) 0);
    }

    @Override
    public final void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast requires the adapter to be a SpinnerListAdapter; computeContentWidth measures
        // its content.
        this.spinnerAdapter = (SpinnerListAdapter) adapter;
    }

    @Override
    public final void setHorizontalOffset(int i) {
        this.horizontalOffset = i;
    }

    @Override
    public final void setPromptText(CharSequence sequence) {
        this.prompt = sequence;
    }

    @Override
    public final CharSequence getPromptText() {
        return this.prompt;
    }

    @Override
    public final void show(int textDirection, int textAlignment) {
        PopupWindow popupWindow = this.popupWindow;
        // Visibility is read before show() so the layout listener is added only when the popup was
        // not yet showing.
        boolean showing = popupWindow.isShowing();
        // Width and offset are set before show() so the popup opens at its computed size.
        computeContentWidth();
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        show();
        DropdownListView listView = this.listView;
        // Single choice, so the current selection can be checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setTextDirection(textDirection);
        listView.setTextAlignment(textAlignment);
        SpinnerView spinnerView = this.spinner;
        int selectedItemPosition = spinnerView.getSelectedItemPosition();
        DropdownListView currentListView = this.listView;
        // The selection is applied only when the popup is on screen and the list exists; checking
        // the row needs a choice mode other than none.
        if (popupWindow.isShowing() && currentListView != null) {
            currentListView.setListSelectionHidden(false);
            currentListView.setSelection(selectedItemPosition);
            if (currentListView.getChoiceMode() != 0) {
                currentListView.setItemChecked(selectedItemPosition, true);
            }
        }
        if (!showing) {
            ViewTreeObserver viewTreeObserver = spinnerView.getViewTreeObserver();
            if (viewTreeObserver != null) {
                GlobalLayoutListener layoutListener = new GlobalLayoutListener(this, (byte) 1);
                viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
                // The layout listener is handed to the dismiss listener, pairing each registration
                // with the next dismissal.
                popupWindow.setOnDismissListener(new LayoutListenerRemover(this, layoutListener));
            }
        }
    }

    public final void computeContentWidth() {
        PopupWindow popupWindow = this.popupWindow;
        Drawable background = popupWindow.getBackground();
        SpinnerView spinnerView = this.spinner;
        Rect padding = spinnerView.dropdownPadding;
        int right;
        // Background padding fills dropdownPadding; right is the horizontal shift added to the
        // offset, padding.right in RTL (layout direction 1) and minus padding.left otherwise.
        if (background != null) {
            background.getPadding(padding);
            if (spinnerView.getLayoutDirection() == 1) {
                right = padding.right;
            } else {
                right = -padding.left;
            }
        } else {
            // Without a background, both padding sides and the shift are zero.
            right = 0;
            padding.right = 0;
            padding.left = 0;
        }
        int paddingLeft = spinnerView.getPaddingLeft();
        int paddingRight = spinnerView.getPaddingRight();
        int width = spinnerView.getWidth();
        int requestedWidth = spinnerView.dropdownWidth;
        // -2 wraps the content: the measured width is capped at the screen width minus padding but
        // never narrower than the spinner's inner width; for example, screen 1080, padding 8 and
        // 8, content 1200 and inner width 300 give 1064.
        if (requestedWidth == -2) {
            int contentWidth = spinnerView.measureContentWidth(this.spinnerAdapter, popupWindow.getBackground());
            int maxWidth = spinnerView.getContext().getResources().getDisplayMetrics().widthPixels - padding.left - padding.right;
            setContentWidth(Math.max(contentWidth > maxWidth ? maxWidth : contentWidth, width - paddingLeft - paddingRight));
        } else if (requestedWidth == -1) {
            setContentWidth(width - paddingLeft - paddingRight);
        } else {
            setContentWidth(requestedWidth);
        }
        // In RTL the popup's right edge lines up with the spinner's inner right edge and the
        // offset moves it left; in LTR, paddingLeft 10, offset 4 and right -8 give 6.
        this.dropDownHorizontalOffset = spinnerView.getLayoutDirection() == 1
                ? width - paddingRight - this.popupWidth - this.horizontalOffset + right
                : paddingLeft + this.horizontalOffset + right;
    }
}
