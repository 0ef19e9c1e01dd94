// Stand-in for appcompat SubMenuBuilder (R8-renamed).
package unnamed;

import android.content.Context;

public final class SubMenuBuilder extends MenuBuilder {
    public final MenuBuilder parentMenu;
    public final MenuItemImpl item;

    public SubMenuBuilder(Context context, MenuBuilder parentMenu, MenuItemImpl item) {
        super(context);
        this.parentMenu = parentMenu;
        this.item = item;
        // The library constructor does not set this link.
        item.subMenu = this;
    }

    @Override
    public MenuBuilder getRootMenu() {
        return parentMenu.getRootMenu();
    }
}
