// Stand-in for appcompat MenuBuilder (R8-renamed).
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import java.util.ArrayList;

public class MenuBuilder {
    public final Context context;
    public final ArrayList items = new ArrayList();
    public final ArrayList presenters = new ArrayList();
    public View headerView;
    public CharSequence headerTitle;
    public Drawable headerIcon;

    public MenuBuilder(Context context) {
        this.context = context;
    }

    public MenuItemImpl getItem(int index) {
        return (MenuItemImpl) items.get(index);
    }

    public void removeItem(MenuItemImpl item) {
        if (items.remove(item)) {
            onItemsChanged(true);
        }
    }

    public ArrayList getVisibleItems() {
        ArrayList visible = new ArrayList();
        for (Object item : items) {
            if (((MenuItemImpl) item).visible) {
                visible.add(item);
            }
        }
        return visible;
    }

    public boolean hasVisibleItems() {
        return !getVisibleItems().isEmpty();
    }

    public MenuBuilder getRootMenu() {
        return this;
    }

    public void addMenuPresenter(MenuPresenter presenter, Context context) {
        presenters.add(presenter);
        presenter.initForMenu(context, this);
    }

    /**
     * structureChanged is ignored in this stub; appcompat passes it on to each presenter's
     * updateMenuView.
     */
    public void onItemsChanged(boolean structureChanged) {
        for (Object presenter : presenters) {
            ((MenuPresenter) presenter).updateMenuView();
        }
    }

    public void close(boolean allMenusAreClosing) {
        for (Object presenter : new ArrayList(presenters)) {
            ((MenuPresenter) presenter).onCloseMenu(this, allMenusAreClosing);
        }
    }

    /** Performs the enabled item whose shortcut is the key's character. */
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        // Only the key's lower-cased character is matched against one shortcut char, and keyCode
        // is ignored; appcompat also weighs numeric shortcuts, qwerty mode and meta modifiers.
        char key = Character.toLowerCase((char) event.getUnicodeChar());
        for (Object entry : items) {
            MenuItemImpl item = (MenuItemImpl) entry;
            if (key != 0 && Character.toLowerCase(item.shortcut) == key) {
                return performItemAction(item, null, flags);
            }
        }
        return false;
    }

    /** Flag 1 keeps the menu open after the item ran. */
    public boolean performItemAction(MenuItemImpl item, MenuPresenter presenter, int flags) {
        if (item == null || !item.enabled) {
            return false;
        }
        boolean invoked = item.invoke();
        if (item.subMenu != null) {
            if (presenter != null) {
                invoked |= presenter.onSubMenuSelected(item.subMenu);
            }
            for (Object other : presenters) {
                if (invoked) {
                    break;
                }
                invoked = ((MenuPresenter) other).onSubMenuSelected(item.subMenu);
            }
            if (!invoked) {
                close(true);
            }
        } else if ((flags & Menu.FLAG_PERFORM_NO_CLOSE) == 0) {
            close(true);
        }
        return invoked;
    }

    public boolean collapseItemActionView(MenuItemImpl item) {
        for (Object presenter : presenters) {
            if (((MenuPresenter) presenter).collapseItemActionView(item)) {
                return true;
            }
        }
        return false;
    }
}
