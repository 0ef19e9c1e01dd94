package unnamed;

import android.view.View;
import android.widget.PopupWindow;

public final class PopupRefreshTask implements Runnable {
   public final byte kind;
   public final DropdownPopup owner;

   @Override
   public final void run() {
      // Nonzero kind re-shows the popup at its new size when the list is attached, holds more
      // items than children, and has at most maxVisibleChildren children.
      if (this.kind != 0) {
         View listView = this.owner.listView;
         if (listView != null && listView.isAttachedToWindow()
               && this.owner.listView.getCount() > this.owner.listView.getChildCount()
               && this.owner.listView.getChildCount() <= this.owner.maxVisibleChildren) {
            this.owner.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            this.owner.show();
         }
      } else {
         DropdownListView listView = this.owner.listView;
         if (listView != null) {
            listView.setListSelectionHidden(true);
            listView.requestLayout();
         }
      }
   }

   public PopupRefreshTask(DropdownPopup owner, byte kind) {
      this.kind = kind;
      this.owner = owner;
   }
}
