// Stand-in for a Material dropdown owner's dismiss callback (R8-renamed).
package unnamed;

public interface DropdownController {
    void onPopupDismissed();
}
