/*
 * Presents a NestedScrollView to accessibility services as a vertical ScrollView. Events report
 * the scroll position and range, node info lists only the scroll actions that can move the view
 * from where it is, and performed actions scroll it by one visible page. Every method casts the
 * view to NestedScrollView, so the delegate must only be attached to one.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

public final class NestedScrollViewAccessibilityDelegate extends AccessibilityDelegateBase {
	@Override
	public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
		super.onInitializeAccessibilityEvent(view, accessibilityEvent);
		NestedScrollView nestedScrollView = (NestedScrollView) view;
		accessibilityEvent.setClassName(ScrollView.class.getName());
		// Scrollable only when scrollRange > 0, meaning the content is taller than the viewport.
		accessibilityEvent.setScrollable(nestedScrollView.getScrollRange() > 0);
		accessibilityEvent.setScrollX(nestedScrollView.getScrollX());
		accessibilityEvent.setScrollY(nestedScrollView.getScrollY());
		// Max X is the current X, so no horizontal room to scroll is reported.
		accessibilityEvent.setMaxScrollX(nestedScrollView.getScrollX());
		accessibilityEvent.setMaxScrollY(nestedScrollView.getScrollRange());
	}

	@Override
	public final void onInitializeAccessibilityNodeInfo(View view, NodeInfoWrapper accessibilityNodeInfoCompat) {
		AccessibilityNodeInfo accessibilityNodeInfo = accessibilityNodeInfoCompat.info;
		// Platform defaults are filled in first, and the class name and actions are then set on
		// top of them.
		this.originalDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
		NestedScrollView nestedScrollView = (NestedScrollView) view;
		accessibilityNodeInfo.setClassName(ScrollView.class.getName());
		if (nestedScrollView.isEnabled()) {
			int scrollRange = nestedScrollView.getScrollRange();
			if (scrollRange > 0) {
				accessibilityNodeInfo.setScrollable(true);
				// Backward and up are offered only away from the top; at scrollY 0 neither is
				// added.
				if (nestedScrollView.getScrollY() > 0) {
					accessibilityNodeInfo.addAction(
							(AccessibilityNodeInfo.AccessibilityAction) AccessibilityActionWrapper.SCROLL_BACKWARD.action);
					accessibilityNodeInfo.addAction(
							(AccessibilityNodeInfo.AccessibilityAction) AccessibilityActionWrapper.SCROLL_UP.action);
				}
				// Forward and down are offered only below scrollRange; at scrollY == scrollRange
				// only the backward actions remain.
				if (nestedScrollView.getScrollY() < scrollRange) {
					accessibilityNodeInfo.addAction(
							(AccessibilityNodeInfo.AccessibilityAction) AccessibilityActionWrapper.SCROLL_FORWARD.action);
					accessibilityNodeInfo.addAction(
							(AccessibilityNodeInfo.AccessibilityAction) AccessibilityActionWrapper.SCROLL_DOWN.action);
				}
			}
		}
	}

	@Override
	public final boolean performAccessibilityAction(View view, int action, Bundle arguments) {
		// Actions the base class handles never reach the scrolling code.
		if (super.performAccessibilityAction(view, action, arguments)) {
			return true;
		}
		NestedScrollView nestedScrollView = (NestedScrollView) view;
		if (nestedScrollView.isEnabled()) {
			// The page is the view height, or its on-screen visible height when it has no
			// transform, so a clipped view pages by what is shown.
			int height = nestedScrollView.getHeight();
			Rect visibleRect = new Rect();
			if (nestedScrollView.getMatrix().isIdentity() && nestedScrollView.getGlobalVisibleRect(visibleRect)) {
				height = visibleRect.height();
			}
			// 4096 scrolls forward, 8192 scrolls backward.
			if (action != 4096) {
				// Moves up one page, stopping at 0. Example: scrollY 300 and page 500 give target
				// 0, which scrolls by -300.
				if (action == 8192 || action == android.R.id.accessibilityActionScrollUp) {
					int viewportHeight =
							height - nestedScrollView.getPaddingBottom() - nestedScrollView.getPaddingTop();
					int targetScrollY = Math.max(nestedScrollView.getScrollY() - viewportHeight, 0);
					if (targetScrollY != nestedScrollView.getScrollY()) {
						nestedScrollView.smoothScrollBy(0 - nestedScrollView.getScrollX(),
								targetScrollY - nestedScrollView.getScrollY(), true);
						return true;
					}
					// The view is already at the top, so the action is not performed.
					return false;
				}
				// Forward (4096) and scroll-down fall through to the downward case; any other
				// action is not handled.
				if (action != android.R.id.accessibilityActionScrollDown) {
					return false;
				}
			}
			// Moves down one page, stopping at scrollRange. Example: scrollY 900, page 500 and
			// range 1200 give target 1200, which scrolls by 300.
			int viewportHeight =
					height - nestedScrollView.getPaddingBottom() - nestedScrollView.getPaddingTop();
			int targetScrollY = Math.min(nestedScrollView.getScrollY() + viewportHeight,
					nestedScrollView.getScrollRange());
			if (targetScrollY != nestedScrollView.getScrollY()) {
				nestedScrollView.smoothScrollBy(0 - nestedScrollView.getScrollX(),
						targetScrollY - nestedScrollView.getScrollY(), true);
				return true;
			}
		}
		// A disabled view, or one with no room left to move, reports failure.
		return false;
	}
}
