// Stand-in for androidx.core AccessibilityDelegateCompat (R8-renamed).
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public abstract class AccessibilityDelegateBase {
    public final View.AccessibilityDelegate originalDelegate = new View.AccessibilityDelegate();

    public void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        originalDelegate.onInitializeAccessibilityEvent(view, event);
    }

    public void onInitializeAccessibilityNodeInfo(View view, NodeInfoWrapper info) {
        originalDelegate.onInitializeAccessibilityNodeInfo(view, info.info);
    }

    /**
     * This calls only the platform delegate, while the library first tries the view's own
     * registered actions and afterwards a clickable-span action.
     */
    public boolean performAccessibilityAction(View view, int action, Bundle arguments) {
        return originalDelegate.performAccessibilityAction(view, action, arguments);
    }
}
