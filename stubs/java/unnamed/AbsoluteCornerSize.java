// Stand-in for Material's AbsoluteCornerSize (R8-renamed).
package unnamed;

import android.graphics.RectF;

public final class AbsoluteCornerSize implements CornerSize {
    public final float size;

    public AbsoluteCornerSize(float size) {
        this.size = size;
    }

    @Override
    public float resolve(RectF bounds) {
        return size;
    }
}
