/*
 * Appends a straight line to the stored point in the segment's own coordinates: the path is moved
 * into them by the inverse of the given matrix, extended, then moved back.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

public final class LinePathSegment extends PathTransform {
    public float pointX;
    public float pointY;

    public LinePathSegment() {
    }

    @Override
    public void applyTo(Matrix matrix, Path path) {
        Matrix inverse = this.matrix;
        matrix.invert(inverse);
        path.transform(inverse);
        path.lineTo(this.pointX, this.pointY);
        path.transform(matrix);
    }
}
