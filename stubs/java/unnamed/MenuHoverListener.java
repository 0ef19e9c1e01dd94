// Stand-in for appcompat MenuItemHoverListener (R8-renamed).
package unnamed;

import android.view.MenuItem;

public interface MenuHoverListener {
    void onItemHoverEnter(MenuBuilder menu, MenuItemImpl item);

    void onItemHoverExit(MenuBuilder menu, MenuItem item);
}
