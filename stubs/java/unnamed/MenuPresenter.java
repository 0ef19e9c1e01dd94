// Stand-in for appcompat MenuPresenter (R8-renamed).
package unnamed;

import android.content.Context;

public interface MenuPresenter {
    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    boolean collapseItemActionView(MenuItemImpl item);

    boolean expandItemActionView(MenuItemImpl item);

    void updateMenuView();

    void initForMenu(Context context, MenuBuilder menu);

    boolean flagActionItems();

    boolean onSubMenuSelected(SubMenuBuilder subMenu);

    /**
     * Does nothing here; in appcompat every presenter must implement it.
     */
    default void setCallback(MenuPresenterCallback callback) {
    }
}
