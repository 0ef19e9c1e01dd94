/*
 * Menu callback for a Toolbar. Item selection is left unhandled by returning false. A menu change
 * asks the toolbar's menu host to prepare the menu again, except while the overflow menu is
 * showing.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarMenuPresenter implements MenuBuilderCallback, MenuItemClickListener {
    public final Toolbar toolbar;

    public ToolbarMenuPresenter(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public boolean onItemSelected(MenuBuilder menu, MenuItem item) {
        return false;
    }

    @Override
    public void onMenuChanged(MenuBuilder menu) {
        Toolbar toolbar = this.toolbar;
        OverflowMenuPresenter presenter = toolbar.menuView.presenter;
        if (presenter != null && presenter.isOverflowMenuShowing()) {
            return;
        }
        toolbar.menuHostHelper.onPrepareMenu();
    }
}
