// Stand-in for appcompat MenuItemWrapperICS.CollapsibleActionViewWrapper (R8-renamed).
package unnamed;

import android.view.CollapsibleActionView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Unlike appcompat, expand and collapse are not forwarded to the wrapped view.
 */
public final class CollapsibleViewWrapper extends FrameLayout implements CollapsibleView {
    public final CollapsibleActionView callback;

    public CollapsibleViewWrapper(View actionView) {
        super(actionView.getContext());
        this.callback = (CollapsibleActionView) actionView;
        addView(actionView);
    }
}
