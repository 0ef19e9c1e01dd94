// Stand-in for appcompat ShowableListMenu.
package unnamed;

public interface ShowableListMenu {
    boolean isShowing();

    void dismiss();

    DropdownListView getListView();
}
