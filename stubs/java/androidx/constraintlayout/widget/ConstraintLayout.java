// Stand-in for androidx.constraintlayout.widget.ConstraintLayout: lays its children out top to bottom.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Constraint attributes have no effect here, whereas ConstraintLayout places each child by them.
 */
public class ConstraintLayout extends LinearLayout {
    public ConstraintLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }
}
