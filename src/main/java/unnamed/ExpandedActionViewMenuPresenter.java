/*
 * Serves as the toolbar's presenter for menu items with action views. Expanding attaches the
 * collapse button and the item's action view, marking the action view with layout type 2, and
 * parks the other children in toolbar.hiddenViews. Collapsing removes both views, puts the parked
 * children back and clears expandedItem. updateMenuView collapses an expanded item that is no
 * longer in the current menu, and initForMenu removes the expanded item from the previous menu
 * before switching.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

/**
 * Expands one menu item's action view inside the toolbar, taking the toolbar's other children off
 * until collapse. A child that is the same view as toolbar.menuView is never taken off.
 */
public final class ExpandedActionViewMenuPresenter implements MenuPresenter {
    /**
     * Menu last passed to initForMenu; null until then.
     */
    public MenuBuilder menu;
    /**
     * Item whose action view is currently expanded, or null when nothing is expanded.
     */
    public MenuItemImpl expandedItem;
    public final Toolbar toolbar;

    public ExpandedActionViewMenuPresenter(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final void onCloseMenu(MenuBuilder menu, boolean allMenusClosing) {
    }

    @Override
    public final boolean collapseItemActionView(MenuItemImpl item) {
        Toolbar toolbar = this.toolbar;
        View actionView = toolbar.expandedActionView;
        // A collapsible action view is notified before it is detached.
        if (actionView instanceof CollapsibleView) {
            ((CollapsibleViewWrapper) (CollapsibleView) actionView).callback.onActionViewCollapsed();
        }
        // The action view and toolbar.collapseButtonView are removed before the saved children
        // return. Clearing toolbar.expandedActionView makes the next expand read the action view again.
        toolbar.removeView(toolbar.expandedActionView);
        toolbar.removeView(toolbar.collapseButtonView);
        toolbar.expandedActionView = null;
        ArrayList list = toolbar.hiddenViews;
        // Expand collected the children walking from the last index down, so re-adding from the
        // end of the list restores their relative order.
        for (int index = list.size() - 1; index >= 0; index--) {
            toolbar.addView((View) list.get(index));
        }
        // Clearing the list keeps a later collapse from adding the same views a second time.
        list.clear();
        expandedItem = null;
        toolbar.requestLayout();
        // The item is marked collapsed and its menu told the items changed before the back
        // callback is refreshed.
        item.isActionViewExpanded = false;
        item.menu.onItemsChanged(false);
        toolbar.updateBackInvokedCallback();
        return true;
    }

    @Override
    public final boolean expandItemActionView(MenuItemImpl item) {
        Toolbar toolbar = this.toolbar;
        toolbar.ensureCollapseButtonView();
        // addView throws if the view still has another parent, so toolbar.collapseButtonView is
        // detached from any other parent first.
        ViewParent parent = toolbar.collapseButtonView.getParent();
        if (parent != toolbar) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(toolbar.collapseButtonView);
            }
            toolbar.addView(toolbar.collapseButtonView);
        }
        View view = toolbar.expandedActionView = item.getActionView();
        this.expandedItem = item;
        ViewParent actionViewParent = view.getParent();
        // An action view that is already a child of the toolbar keeps its current layout params.
        if (actionViewParent != toolbar) {
            if (actionViewParent instanceof ViewGroup) {
                ((ViewGroup) actionViewParent).removeView(toolbar.expandedActionView);
            }
            ToolbarLayoutParams layoutParams = Toolbar.defaultLayoutParams();
            // Keeps only the vertical gravity bits of toolbar.buttonGravity (mask 0x70) and adds
            // Gravity.START. For example, buttonGravity = 0x11 gives 0x800013.
            layoutParams.gravity = toolbar.buttonGravity & Gravity.VERTICAL_GRAVITY_MASK | Gravity.START;
            // Type 2 marks this child as the expanded view, so the hiding loop below leaves it in
            // place.
            layoutParams.type = 2;
            toolbar.expandedActionView.setLayoutParams(layoutParams);
            toolbar.addView(toolbar.expandedActionView);
        }
        // The loop walks backwards because removeViewAt shifts later children down; walking
        // forward would skip the child after each removal.
        for (int i = toolbar.getChildCount() - 1; i >= 0; i--) {
            View childAt = toolbar.getChildAt(i);
            if (((ToolbarLayoutParams) childAt.getLayoutParams()).type != 2 && childAt != toolbar.menuView) {
                toolbar.removeViewAt(i);
                toolbar.hiddenViews.add(childAt);
            }
        }
        toolbar.requestLayout();
        item.isActionViewExpanded = true;
        item.menu.onItemsChanged(false);
        View actionView = toolbar.expandedActionView;
        // The collapsible callback runs only after the view is attached and the other children are
        // hidden.
        if (actionView instanceof CollapsibleView) {
            ((CollapsibleViewWrapper) (CollapsibleView) actionView).callback.onActionViewExpanded();
        }
        toolbar.updateBackInvokedCallback();
        return true;
    }

    @Override
    public final void updateMenuView() {
        // Nothing to do when no item is expanded.
        if (expandedItem != null) {
            MenuBuilder menu = this.menu;
            if (menu != null) {
                int size = menu.items.size();
                for (int i = 0; i < size; i++) {
                    // Identity comparison: if the very same item object is still in the current
                    // menu, its view stays expanded.
                    if (this.menu.getItem(i) == expandedItem) {
                        return;
                    }
                }
            }
            // Reached when menu is null or no longer holds the item, so its view is collapsed.
            collapseItemActionView(expandedItem);
        }
    }

    @Override
    public final void initForMenu(Context context, MenuBuilder menu) {
        MenuBuilder previousMenu = this.menu;
        if (previousMenu != null) {
            MenuItemImpl item = this.expandedItem;
            if (item != null) {
                // The expanded item is removed from the old menu before the reference changes;
                // expandedItem itself is not cleared here.
                previousMenu.removeItem(item);
            }
        }
        this.menu = menu;
    }

    @Override
    public final boolean flagActionItems() {
        // Reports no changes to action items.
        return false;
    }

    @Override
    public final boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        // Submenu selection is not handled here.
        return false;
    }
}
