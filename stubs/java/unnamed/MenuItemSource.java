// Stand-in for androidx.core SupportMenuItem (R8-renamed).
package unnamed;

import android.view.MenuItem;

/**
 * Adds no support methods to MenuItem, unlike SupportMenuItem.
 */
public interface MenuItemSource extends MenuItem {
}
