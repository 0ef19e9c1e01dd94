// Stand-in for ConstraintLayout's ConstraintWidgetContainer (R8-renamed), the root widget.
package unnamed;

import android.view.View;

public final class WidgetContainer extends Widget {
    /** Measures w through the measurer and copies the result into it; a GONE widget is 0 x 0. */
    public static void measure(Widget w, Measurer measurer, LayoutMeasure out) {
        if (w.visibility == View.GONE) {
            w.width = 0;
            w.rawHeight = 0;
            w.measureRequested = false;
            return;
        }
        out.horizontalBehavior = w.dimensionBehaviors[0];
        out.verticalBehavior = w.dimensionBehaviors[1];
        out.horizontalDimension = w.getWidth();
        out.verticalDimension = w.getHeight();
        measurer.measure(w, out);
        w.width = out.measuredWidth;
        w.rawHeight = out.measuredHeight;
        w.hasBaseline = out.measuredHasBaseline;
        w.baselineDistance = out.measuredBaseline;
        w.measureRequested = false;
    }
}
