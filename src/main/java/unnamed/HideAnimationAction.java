/*
 * Animation-end callback for a SheetHost, with behavior chosen by the mode byte. Mode 0 completes
 * a hide: it resets translations, makes the sheet GONE, finishes any pending action mode and
 * requests insets. Any other mode only clears the active animation and requests a new layout.
 */
package unnamed;

import android.view.View;

public final class HideAnimationAction extends UsbDumpParser {
    public final SheetHost host;
    public final byte mode;

    public HideAnimationAction(SheetHost sheetHost, byte mode) {
        super();
        this.mode = mode;
        this.host = sheetHost;
    }

    @Override
    public final void onAnimationEnd() {
        byte mode = this.mode;
        SheetHost sheetHost = this.host;
        switch (mode) {
            case 0:
                // Translations are reset only when translateOnHide is set and an offsetView
                // exists; otherwise the sheet keeps its current translation.
                if (sheetHost.translateOnHide) {
                    View offsetView = sheetHost.offsetView;
                    if (offsetView != null) {
                        offsetView.setTranslationY(0.0f);
                        sheetHost.sheet.setTranslationY(0.0f);
                    }
                }
                sheetHost.sheet.setVisibility(View.GONE);
                sheetHost.sheet.setTransitioning(false);
                // Cleared so the host no longer sees a running animation.
                sheetHost.activeAnimation = null;
                // The pending action mode is finished once, then both fields are cleared so a
                // later hide does not finish it again.
                if (sheetHost.modeFinisher != null) {
                    sheetHost.modeFinisher.finishActionMode(sheetHost.actionMode);
                    sheetHost.actionMode = null;
                    sheetHost.modeFinisher = null;
                }
                View contentView = sheetHost.contentView;
                if (contentView != null) {
                    // Asks the content view to reapply insets now that the sheet is gone.
                    contentView.requestApplyInsets();
                }
                break;
            default:
                sheetHost.activeAnimation = null;
                sheetHost.sheet.requestLayout();
                break;
        }
    }
}
