/*
 * Base type with its own Matrix; subclasses implement applyTo on a Matrix and Path.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

public abstract class PathTransform {

	public final Matrix matrix = new Matrix();

	public abstract void applyTo(Matrix matrix, Path path);
}
