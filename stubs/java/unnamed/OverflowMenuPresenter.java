// Stand-in for appcompat ActionMenuPresenter (R8-renamed).
package unnamed;

public final class OverflowMenuPresenter extends MenuPresenterBase {
    /** The overflow popup while one has been opened. */
    public DropdownPopup overflowPopup;

    public boolean isOverflowMenuShowing() {
        return overflowPopup != null && overflowPopup.isShowing();
    }
}
