// Stand-in for appcompat CascadingMenuPopup.CascadingMenuInfo (R8-renamed).
package unnamed;

public final class CascadingMenuEntry {
    public final MenuBuilder menu;

    public CascadingMenuEntry(MenuBuilder menu) {
        this.menu = menu;
    }
}
