// Stand-in for androidx.core AccessibilityNodeInfoCompat.AccessibilityActionCompat (R8-renamed).
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

public final class AccessibilityActionWrapper {
    public static final AccessibilityActionWrapper SCROLL_BACKWARD = new AccessibilityActionWrapper(AccessibilityAction.ACTION_SCROLL_BACKWARD);
    /**
     * Unchecked here; androidx wraps null below API 23.
     */
    public static final AccessibilityActionWrapper SCROLL_UP = new AccessibilityActionWrapper(AccessibilityAction.ACTION_SCROLL_UP);
    public static final AccessibilityActionWrapper SCROLL_FORWARD = new AccessibilityActionWrapper(AccessibilityAction.ACTION_SCROLL_FORWARD);
    public static final AccessibilityActionWrapper SCROLL_DOWN = new AccessibilityActionWrapper(AccessibilityAction.ACTION_SCROLL_DOWN);

    /** The platform AccessibilityAction. */
    public final Object action;

    private AccessibilityActionWrapper(Object action) {
        this.action = action;
    }
}
