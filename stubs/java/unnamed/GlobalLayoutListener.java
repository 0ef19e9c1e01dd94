// Stand-in for R8-merged OnGlobalLayoutListener lambdas (kind 1: spinner popup relayout).
package unnamed;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object target;
    public final byte kind;

    public GlobalLayoutListener(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        switch (kind) {
            case 1:
                // The open spinner popup follows the spinner, and closes once it is off screen.
                SpinnerPopupWindow popup = (SpinnerPopupWindow) target;
                SpinnerView spinner = popup.spinner;
                if (!spinner.isAttachedToWindow() || !spinner.getGlobalVisibleRect(new Rect())) {
                    popup.dismiss();
                } else {
                    popup.computeContentWidth();
                    popup.show();
                }
                return;
        }
    }
}
