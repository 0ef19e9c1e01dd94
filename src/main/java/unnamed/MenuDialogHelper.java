/*
 * Shows a menu in a dialog and keeps the two in step: closing the menu dismisses the dialog,
 * dismissing the dialog tells the presenter the whole menu closed, and dialog item clicks run the
 * matching menu item. Menu and Back presses are tracked from key down to key up so only a complete
 * press closes the menu; other keys are tried as menu shortcuts. The menu, dialog and presenter
 * fields must be set before the dialog can deliver these callbacks.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

public final class MenuDialogHelper implements DialogInterface.OnKeyListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener, MenuPresenterCallback {

    public MenuBuilder menu;
    public UpdateDialog dialog;
    public ExpandedMenuPresenter presenter;

    @Override
    public final void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusAreClosing) {
        // Acts when every menu is closing or when the closing menu is this helper's own; another
        // menu closing alone is ignored, as is a null dialog.
        if (allMenusAreClosing || menuBuilder == this.menu) {
            UpdateDialog shownDialog = this.dialog;
            if (shownDialog != null) {
                shownDialog.dismiss();
            }
        }
    }

    @Override
    public final boolean onOpenSubMenu(MenuBuilder menuBuilder) {
        // Never claims a submenu opening.
        return false;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MenuBuilder menuBuilder = this.menu;
        ExpandedMenuPresenter expandedMenuPresenter = this.presenter;
        // The click index is resolved through the presenter's adapter, created on first use and kept
        // on the presenter.
        MenuEntryAdapter menuAdapter = expandedMenuPresenter.adapter;
        if (menuAdapter == null) {
            menuAdapter = new MenuEntryAdapter(expandedMenuPresenter);
            expandedMenuPresenter.adapter = menuAdapter;
        }
        menuBuilder.performItemAction(menuAdapter.getItem(which), null, 0);
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Runs for any dismissal, including the dismiss calls made by onCloseMenu and onKey, and
        // always reports allMenusAreClosing as true.
        this.presenter.onCloseMenu(this.menu, true);
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        MenuBuilder menuBuilder = this.menu;
        // Menu (82) and Back (4) keys close the menu on release
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first down event starts tracking, so auto-repeat from a held key does not
            // restart it; returning true consumes the event.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0) {
                Window window = this.dialog.getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        KeyEvent.DispatcherState keyDispatcherState = decorView.getKeyDispatcherState();
                        if (keyDispatcherState != null) {
                            keyDispatcherState.startTracking(keyEvent, this);
                            return true;
                        }
                    }
                }
            } else if (keyEvent.getAction() == KeyEvent.ACTION_UP && !keyEvent.isCanceled()) {
                Window window2 = this.dialog.getWindow();
                if (window2 != null) {
                    View decorView2 = window2.getDecorView();
                    if (decorView2 != null) {
                        KeyEvent.DispatcherState keyDispatcherState2 = decorView2.getKeyDispatcherState();
                        if (keyDispatcherState2 != null && keyDispatcherState2.isTracking(keyEvent)) {
                            menuBuilder.close(true);
                            dialogInterface.dismiss();
                            return true;
                        }
                    }
                }
            }
        }
        // All other keys, and Menu or Back events not handled above, are offered to the menu as
        // shortcuts; the result says whether one ran.
        return menuBuilder.performShortcut(keyCode, keyEvent, 0);
    }
}
