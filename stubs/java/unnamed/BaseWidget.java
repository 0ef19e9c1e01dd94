// Stand-in for ConstraintLayout's ConstraintHelper view base (R8-renamed).
package unnamed;

import android.content.Context;
import android.view.View;

public abstract class BaseWidget extends View {
    public BaseWidget(Context context) {
        super(context);
    }
}
