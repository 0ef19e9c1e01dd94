// Stand-in for androidx.appcompat.view.menu.ExpandedMenuView.
package androidx.appcompat.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Only a ListView here, whereas AppCompat's version also invokes the menu item that is clicked.
 */
public final class ExpandedMenuView extends ListView {
    public ExpandedMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
