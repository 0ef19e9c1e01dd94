/*
 * Adds a line to (lineX, lineY) in untransformed space: the path is mapped back by the inverse
 * matrix, extended, then mapped forward.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

public final class PathLineTransform extends PathTransformer {
    public float lineX;
    public float lineY;

    @Override
    public final void transformPath(Matrix matrix, Path path) {
        Matrix inverse = this.matrix;
        matrix.invert(inverse);
        path.transform(inverse);
        path.lineTo(this.lineX, this.lineY);
        path.transform(matrix);
    }
}
