// Stand-in for appcompat ActionMenuView.OnMenuItemClickListener (R8-renamed).
package unnamed;

/**
 * Declares no onMenuItemClick method, unlike appcompat's.
 */
public interface MenuItemClickListener {
}
