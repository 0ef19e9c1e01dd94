// Stand-in for androidx.core MenuHost's invalidateMenu role (R8-renamed).
package unnamed;

public interface MenuOwner {
    void invalidateOptionsMenu();
}
