// Stand-in for appcompat ShowableListMenu (R8-renamed).
package unnamed;

public interface DropdownPopup2 {
    boolean isShowing();

    void dismiss();

    DropdownListView getListView();
}
