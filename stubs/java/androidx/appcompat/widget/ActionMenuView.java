// Stand-in for androidx.appcompat.widget.ActionMenuView.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.MenuBuilderCallback;
import unnamed.OverflowMenuPresenter;
import unnamed.ToolbarMenuPresenter;

/**
 * A bare LinearLayout here, whereas AppCompat's ActionMenuView extends LinearLayoutCompat and
 * measures and lays out menu items.
 */
public final class ActionMenuView extends LinearLayout {
    public OverflowMenuPresenter presenter;
    public ToolbarMenuPresenter mMenuBuilderCallback;
    public MenuBuilderCallback mOnMenuItemClickListener;

    public ActionMenuView(Context context) {
        super(context);
    }

    public ActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
