// Stand-in for appcompat WindowDecorActionBar's hide/show fields (R8-renamed).
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class SheetHost {
    /** Whether the content view is translated with the bar. */
    public boolean translateOnHide;
    public View offsetView;
    /** The action-bar container. */
    public Container sheet;
    public Object activeAnimation;
    /** Destroys the deferred action mode. */
    public ModeFinisher modeFinisher;
    public Object actionMode;
    /** The overlay layout; asked to reapply insets. */
    public View contentView;

    public interface ModeFinisher {
        void finishActionMode(Object actionMode);
    }

    /** Stand-in for appcompat ActionBarContainer. */
    public static class Container extends FrameLayout {
        /**
         * Touches still reach the children while transitioning, unlike appcompat, which intercepts
         * them.
         */
        public boolean transitioning;

        public Container(Context context) {
            super(context);
        }

        /** While transitioning, the bar's children take no focus. */
        public void setTransitioning(boolean transitioning) {
            this.transitioning = transitioning;
            setDescendantFocusability(transitioning ? FOCUS_BLOCK_DESCENDANTS : FOCUS_AFTER_DESCENDANTS);
        }
    }
}
