package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

public final class PathLineTransform extends PathTransformer {
    public float lineX;
    public float lineY;

    @Override
    public final void transformPath(Matrix matrix, Path path) {
        Matrix matrix2 = this.matrix;
        matrix.invert(matrix2);
        path.transform(matrix2);
        path.lineTo(this.lineX, this.lineY);
        path.transform(matrix);
    }
}
