/*
 * A clickable text span that, on tap, asks the wrapped accessibility node to perform its stored
 * action, passing the span id under ACCESSIBILITY_CLICKABLE_SPAN_ID so the node can tell which
 * span was tapped.
 */
package unnamed;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilityClickableSpan extends ClickableSpan {

    public final int spanId;
    public final NodeInfoWrapper accessibilityDelegate;
    public final int action;

    public AccessibilityClickableSpan(int spanId, NodeInfoWrapper accessibilityProvider, int action) {
        this.spanId = spanId;
        this.accessibilityDelegate = accessibilityProvider;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        this.accessibilityDelegate.info.performAction(this.action, bundle);
    }
}
