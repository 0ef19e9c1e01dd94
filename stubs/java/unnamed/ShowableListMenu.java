// Stand-in for appcompat ShowableListMenu (R8-renamed).
package unnamed;

public interface ShowableListMenu {
    boolean isShowing();

    void dismiss();

    DropdownListView getListView();
}
