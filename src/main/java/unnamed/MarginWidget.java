/*
 * Widget that keeps its margin and gone-widget flag in a separate MarginWidgetModel, which must be
 * assigned to params before any margin or flag accessor runs, since the constructor does not
 * create it.
 */
package unnamed;

import android.content.Context;

public final class MarginWidget extends BaseWidget {
    public MarginWidgetModel params;
    public int type;

    public final boolean getAllowsGoneWidget() {
        return this.params.allowsGoneWidget;
    }

    public final int getMargin() {
        return this.params.margin;
    }

    public final int getType() {
        return this.type;
    }

    public final void setAllowsGoneWidget(boolean allowsGoneWidget) {
        this.params.allowsGoneWidget = allowsGoneWidget;
    }

    public final void setDpMargin(int dpMargin) {
        // Converts dp to pixels by rounding half up, for example density 2.75 and 3 dp give 8.25 +
        // 0.5 = 8.75, which truncates to 8.
        int converted = (int) ((getResources().getDisplayMetrics().density * dpMargin) + 0.5f);
        this.params.margin = converted;
    }

    public final void setMargin(int margin) {
        this.params.margin = margin;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public MarginWidget(Context context) {
        super(context);
    }
}
