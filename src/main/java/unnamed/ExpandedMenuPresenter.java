/*
 * Shows a MenuBuilder's items as a list through a lazily created MenuEntryAdapter, and a tapped
 * item's action runs against the menu. Opening a submenu builds an alert dialog whose list is
 * driven by a second presenter of this class. A MenuDialogHelper acts as that presenter's callback
 * and as the dialog's click and dismiss listener. Close and submenu-open events go on to this
 * presenter's own callback when one is set.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.appcompat.view.menu.ExpandedMenuView;

public final class ExpandedMenuPresenter implements MenuPresenter, AdapterView.OnItemClickListener {
    public MenuBuilder menu;
    public ExpandedMenuView menuView;
    public MenuPresenterCallback callback;
    public MenuEntryAdapter adapter;
    public Context context;
    public LayoutInflater inflater;

    public ExpandedMenuPresenter(ContextWrapper context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusAreClosing) {
        MenuPresenterCallback callback = this.callback;
        if (callback != null) {
            callback.onCloseMenu(menuBuilder, allMenusAreClosing);
        }
    }

    @Override
    public final boolean expandItemActionView(MenuItemImpl itemImpl) {
        // Returns false, as collapseItemActionView also does: this presenter does not handle
        // action views.
        return false;
    }

    @Override
    public final boolean collapseItemActionView(MenuItemImpl itemImpl) {
        return false;
    }

    @Override
    public final void updateMenuView() {
        MenuEntryAdapter menuAdapter = this.adapter;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void initForMenu(Context context, MenuBuilder menuBuilder) {
        // The context is replaced only when one was already held, and the inflater is built only
        // if it is null. The inflater can therefore still come from the earlier context.
        if (this.context != null) {
            this.context = context;
            if (this.inflater == null) {
                this.inflater = LayoutInflater.from(context);
            }
        }
        // onItemClick runs item actions through this menu, so initForMenu must have run before
        // clicks arrive.
        this.menu = menuBuilder;
        MenuEntryAdapter menuAdapter = this.adapter;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final boolean onSubMenuSelected(SubMenuBuilder subMenuBuilder) {
        boolean hasVisibleItems = subMenuBuilder.hasVisibleItems();
        Context context = subMenuBuilder.context;
        // A submenu with no visible items opens nothing and reports false.
        if (!hasVisibleItems) {
            return false;
        }
        MenuDialogHelper menuDialogHelper = new MenuDialogHelper();
        menuDialogHelper.menu = subMenuBuilder;
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
        AlertControllerParams alertControllerParams = alertDialogBuilder.params;
        ExpandedMenuPresenter expandedMenuPresenter = new ExpandedMenuPresenter(alertControllerParams.context);
        menuDialogHelper.presenter = expandedMenuPresenter;
        expandedMenuPresenter.callback = menuDialogHelper;
        subMenuBuilder.addMenuPresenter(expandedMenuPresenter, context);
        ExpandedMenuPresenter expandedMenuPresenter2 = menuDialogHelper.presenter;
        MenuEntryAdapter menuAdapter = expandedMenuPresenter2.adapter;
        // The adapter is made at most once per presenter and also serves as the dialog's list
        // adapter.
        if (menuAdapter == null) {
            menuAdapter = new MenuEntryAdapter(expandedMenuPresenter2);
            expandedMenuPresenter2.adapter = menuAdapter;
        }
        alertControllerParams.adapter = menuAdapter;
        alertControllerParams.onClickListener = menuDialogHelper;
        // A header view replaces the title and icon entirely.
        View view = subMenuBuilder.headerView;
        if (view != null) {
            alertControllerParams.customView = view;
        } else {
            alertControllerParams.title = subMenuBuilder.headerTitle;
            alertControllerParams.icon = subMenuBuilder.headerIcon;
        }
        alertControllerParams.onDismissListener = menuDialogHelper;
        (menuDialogHelper.dialog = alertDialogBuilder.create()).setOnDismissListener(menuDialogHelper);
        WindowManager.LayoutParams attributes = menuDialogHelper.dialog.getWindow().getAttributes();
        // The dialog window becomes an attached application dialog. FLAG_ALT_FOCUSABLE_IM is OR-ed
        // into the existing flags rather than replacing them.
        attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        attributes.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        menuDialogHelper.dialog.show();
        // This presenter's callback hears about the submenu only after the dialog is shown;
        // returning true reports that the submenu was handled.
        MenuPresenterCallback callback = this.callback;
        if (callback != null) {
            callback.onOpenSubMenu(subMenuBuilder);
        }
        return true;
    }

    @Override
    public final void setCallback(MenuPresenterCallback menuCallback) {
        throw null;
    }

    @Override
    public final boolean flagActionItems() {
        return false;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        MenuEntryAdapter menuAdapter = this.adapter;
        // The position maps straight to an adapter item, so adapter must be set before any click,
        // or the call throws NullPointerException.
        MenuItemImpl item = menuAdapter.getItem(position);
        ExpandedMenuPresenter expandedMenuPresenter = ExpandedMenuPresenter.this;
        expandedMenuPresenter.menu.performItemAction(item, expandedMenuPresenter, 0);
    }
}
