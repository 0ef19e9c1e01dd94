// Stand-in for Material's CornerSize (R8-renamed).
package unnamed;

import android.graphics.RectF;

public interface CornerSize {
    float resolve(RectF bounds);
}
