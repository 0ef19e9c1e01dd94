/*
 * Layout parameters that add row and column indices and header, footer, first-item and
 * auto-measure flags to CustomLinearLayoutParams; every constructor only forwards its arguments to
 * the parent.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ExtraLayoutParams extends CustomLinearLayoutParams {
    public boolean autoMeasure;
    public int columnIndex;
    public int rowIndex;
    public boolean isFirst;
    public boolean isFooter;
    public boolean isHeader;

    public ExtraLayoutParams(int number, int flags) {
        super(number, flags);
    }

    public ExtraLayoutParams(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public ExtraLayoutParams(ViewGroup.LayoutParams params) {
        super(params);
    }
}
