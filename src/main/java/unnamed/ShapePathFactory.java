/*
 * Builds a closed 16-vertex path whose vertices alternate between the outer and inner radius.
 */
package unnamed;

import android.graphics.Path;

/** The eight-pointed star (two squares, one turned 45°) of the sura cards and badges. */
public final class ShapePathFactory {

    /** The star in a square of side {@code size}, its points {@code inset} inside the edges. */
    public static Path create(float size, float inset) {
        float c = size / 2f;
        float outer = c - inset;
        // The sides of the two squares cross at 0.7654 of the point radius.
        float inner = outer * 0.76537f;
        Path path = new Path();
        // Vertex 0 points straight up at -90°, and each step adds 22.5°. Even steps are outer
        // points and odd steps inner notches. For size 100 and inset 10, outer is 40 and inner
        // about 30.6.
        for (int i = 0; i < 16; i++) {
            double a = Math.toRadians(i * 22.5 - 90);
            float r = i % 2 == 0 ? outer : inner;
            float x = c + (float) Math.cos(a) * r;
            float y = c + (float) Math.sin(a) * r;
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        path.close();
        return path;
    }
}
