// Stand-in for appcompat BaseMenuPresenter (R8-renamed).
package unnamed;

public abstract class MenuPresenterBase {
    public MenuPresenterCallback callback;
    public MenuBuilder menu;
}
