// Stand-in for androidx.core ViewCompat.saveAttributeDataForStyleable (R8-renamed).
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public final class ViewAttributes {
    public static void record(View view, Context context, int[] styleable, AttributeSet attrs, TypedArray t,
            int defStyleAttr, int defStyleRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.saveAttributeDataForStyleable(context, styleable, attrs, t, defStyleAttr, defStyleRes);
        }
    }
}
