// Stand-in for appcompat BaseMenuPresenter (R8-renamed).
package unnamed;

public abstract class MenuPresenterBase {
    public MenuCallback3 callback;
    public MenuBuilder menu;
}
