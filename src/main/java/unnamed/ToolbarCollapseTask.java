/*
 * Runs one of two toolbar actions chosen by the mode byte: 0 collapses the item currently expanded
 * through the toolbar's expanded-menu presenter, and any other value shows the overflow menu.
 */
package unnamed;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarCollapseTask implements Runnable {
    public final byte mode;
    public final Toolbar toolbar;
    
    public ToolbarCollapseTask(Toolbar toolbar, byte mode) {
        this.mode = mode;
        this.toolbar = toolbar;
    }
    
    // Mode 0 collapses the expanded action view; any other mode calls the toolbar's m().
    @Override
    public final void run() {
        byte mode = this.mode;
        Toolbar self = this.toolbar;
        switch (mode) {
            case 0: {
                ExpandedActionViewMenuPresenter presenter = self.expandedMenuPresenter;
                // With no presenter or no expanded item, there is nothing to collapse and run does
                // nothing.
                MenuItemImpl item = (presenter == null) ? null : presenter.expandedItem;
                if (item != null) {
                    item.collapseActionView();
                }
                break;
            }
            default: {
                self.showOverflowMenu();
            }
        }
    }
}
