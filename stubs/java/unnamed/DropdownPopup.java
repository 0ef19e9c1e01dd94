// Stand-in for appcompat ListPopupWindow (R8-renamed).
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public class DropdownPopup implements ShowableListMenu {
    public final Context context;
    public final PopupWindow popupWindow;
    public DropdownListView listView;
    public ListAdapter adapter;
    public PopupDataSetObserver observer;
    public View anchorView;
    public boolean modal;
    public AdapterView.OnItemClickListener itemClickListener;
    /**
     * This starts at 0 because the style's dropDownHorizontalOffset is not read here, while
     * appcompat's ListPopupWindow reads it in its constructor.
     */
    public int dropDownHorizontalOffset;
    public int popupWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int maxVisibleChildren = Integer.MAX_VALUE;
    private final Rect tempRect = new Rect();

    public DropdownPopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
        this.popupWindow = new PopupWindow(context, attrs, defStyleAttr, defStyleRes);
        this.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    /** Shows the adapter's items, re-showing or closing the popup when its data changes. */
    public void setAdapter(ListAdapter adapter) {
        if (observer == null) {
            observer = new PopupDataSetObserver(this);
        } else if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /** Creates the list for the adapter once and makes it the popup's content. */
    public void buildDropDown() {
        // The list is built but never measured, while appcompat's buildDropDown returns the list
        // height that show then uses.
        if (listView == null) {
            listView = new DropdownListView(context);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            listView.setFocusable(true);
            listView.setFocusableInTouchMode(true);
            popupWindow.setContentView(listView);
        }
    }

    /** The popup width is the content width plus the background's horizontal padding. */
    public void setContentWidth(int width) {
        Drawable background = popupWindow.getBackground();
        if (background != null) {
            background.getPadding(tempRect);
            width += tempRect.left + tempRect.right;
        }
        popupWidth = width;
    }

    public void show() {
        buildDropDown();
        popupWindow.setFocusable(modal);
        popupWindow.setOutsideTouchable(!modal);
        // Unlike appcompat's ListPopupWindow, no height is measured and no vertical offset is
        // applied. A new popup is WRAP_CONTENT tall at vertical offset 0, and an update passes -1
        // so the height already shown is kept.
        if (popupWindow.isShowing()) {
            popupWindow.update(anchorView, dropDownHorizontalOffset, 0, popupWidth, -1);
        } else {
            popupWindow.setWidth(popupWidth);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.showAsDropDown(anchorView, dropDownHorizontalOffset, 0);
        }
    }

    @Override
    public void dismiss() {
        popupWindow.dismiss();
        popupWindow.setContentView(null);
        listView = null;
    }

    @Override
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    @Override
    public DropdownListView getListView() {
        return listView;
    }
}
