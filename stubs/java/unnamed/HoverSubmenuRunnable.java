// Stand-in for appcompat CascadingMenuPopup's hover runnable (R8-renamed).
package unnamed;

public final class HoverSubmenuRunnable implements Runnable {
    public final Logger owner;
    public final CascadingMenuEntry next;
    public final MenuItemImpl item;
    public final MenuBuilder menu;

    public HoverSubmenuRunnable(Logger owner, CascadingMenuEntry next, MenuItemImpl item, MenuBuilder menu) {
        this.owner = owner;
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    /** Closes the menu shown after the hovered one, then opens the item's submenu (flag 4). */
    @Override
    public void run() {
        if (next != null) {
            // Unlike appcompat, no immediate-close flag is set around this close.
            next.menu.close(false);
        }
        if (item.enabled && item.subMenu != null) {
            menu.performItemAction(item, null, 4);
        }
    }
}
