/*
 * Callback pair for menu item selection and for notice that a menu's contents changed.
 */
package unnamed;

import android.view.MenuItem;

public interface MenuBuilderCallback
{
	boolean onItemSelected(MenuBuilder menuBuilder,MenuItem menuItem);
	
abstract void onMenuChanged(MenuBuilder menuBuilder);
}
