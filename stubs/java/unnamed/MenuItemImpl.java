// Stand-in for appcompat MenuItemImpl (R8-renamed).
package unnamed;

import android.content.Intent;
import android.view.View;

public final class MenuItemImpl {
    public final MenuBuilder menu;
    public CharSequence title;
    public boolean visible = true;
    public boolean enabled = true;
    public char shortcut;
    public View actionView;
    public boolean isActionViewExpanded;
    public SubMenuBuilder subMenu;
    public Runnable callback;
    public Intent intent;

    public MenuItemImpl(MenuBuilder menu, CharSequence title) {
        this.menu = menu;
        this.title = title;
    }

    public View getActionView() {
        return actionView;
    }

    public boolean collapseActionView() {
        return menu.collapseItemActionView(this);
    }

    /** Runs the item's callback, else starts its intent; false when it has neither. */
    public boolean invoke() {
        // Unlike appcompat, this skips the click listener, menu callback and action provider, and
        // a failed startActivity is not caught.
        if (callback != null) {
            callback.run();
            return true;
        }
        if (intent != null) {
            menu.context.startActivity(intent);
            return true;
        }
        return false;
    }
}
