/*
 * Builds the shapes of a decorative branch in view pixels. curvePoints scales a unit cubic to the
 * view, eval samples a point and a tangent, buildOutline turns a curve into a tapering closed
 * polygon, and addPetals places petals along the curve. The results collect in the outlines,
 * petals and dispersion lists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Random;

/** Geometry of PatternView's branch in view pixels: outlines, petals and drifting particles. */
public final class PatternLayout {
    public final float width;
    // Unit of stroke widths and sway: one dp.
    public final float scale;
    public float petalSize, maxY;
    public final ArrayList<Outline> outlines = new ArrayList<>();
    public final ArrayList<Petal> petals = new ArrayList<>();
    public final ArrayList<Particle> dispersion = new ArrayList<>();
    // A fixed seed gives the same particles after every resize.
    public final Random random = new Random(7L);

    public PatternLayout(int w, float density) {
        width = w;
        scale = density;
    }

    /**
     * Clamped cubic ease: e0 0, e1 10 and x 5 give t 0.5 and a result of 0.5; x below e0 gives 0
     * and x above e1 gives 1.
     */
    public static float smoothstep(float e0, float e1, float x) {
        float t = Math.max(0f, Math.min(1f, (x - e0) / (e1 - e0)));
        return t * t * (3f - 2f * t);
    }

    /** The cubic's four control points scaled by size, measured from the view's top-left corner. */
    public static float[] curvePoints(float size, float x0, float y0, float x1, float y1, float x2, float y2,
            float x3, float y3) {
        return new float[]{x0 * size, y0 * size, x1 * size, y1 * size, x2 * size, y2 * size, x3 * size, y3 * size};
    }

    /** Writes the cubic's point (out[0], out[1]) and tangent (out[2], out[3]) at t. */
    public static void eval(float[] c, float t, float[] out) {
        // A cubic Bézier in Bernstein form; at t 0 the point is c0 and the tangent is 3(c1 − c0).
        float u = 1f - t;
        for (int k = 0; k < 2; k++) {
            out[k] = u * u * u * c[k] + 3 * u * u * t * c[2 + k] + 3 * u * t * t * c[4 + k] + t * t * t * c[6 + k];
            out[2 + k] = 3 * u * u * (c[2 + k] - c[k]) + 6 * u * t * (c[4 + k] - c[2 + k]) + 3 * t * t * (c[6 + k] - c[4 + k]);
        }
    }

    /** A band along the curve whose width goes linearly from startWidth to endWidth. */
    public static Outline buildOutline(float[] curve, float startWidth, float endWidth, int steps, int alpha) {
        // Room for two points per sample: steps 2 gives 3 samples and 12 floats, which is 6
        // points.
        float[] p = new float[(steps + 1) * 4];
        float[] e = new float[4];
        for (int i = 0; i <= steps; i++) {
            // steps must be positive, since i is divided by it.
            float t = (float) i / steps;
            eval(curve, t, e);
            // Dividing by the tangent length makes (−ty, tx) a unit normal, so half is in pixels;
            // the 1e-4 floor avoids dividing by zero where the tangent vanishes.
            float half = (startWidth + (endWidth - startWidth) * t) / 2f / Math.max(1e-4f, (float) Math.hypot(e[2], e[3]));
            // One side forward and the other backward, so the pairs go round a closed polygon.
            p[i * 2] = e[0] - e[3] * half;
            p[i * 2 + 1] = e[1] + e[2] * half;
            p[p.length - 2 - i * 2] = e[0] + e[3] * half;
            p[p.length - 1 - i * 2] = e[1] - e[2] * half;
        }
        return new Outline(p, alpha);
    }

    /** One petal at each t of the curve, turned from the tangent toward side (+1 or -1). */
    public void addPetals(float[] curve, float[] ts, float side) {
        float[] e = new float[4];
        for (float t : ts) {
            eval(curve, t, e);
            Petal petal = new Petal();
            petal.x = e[0];
            petal.y = e[1];
            // The petal points along the tangent turned 0.9 radians toward side; its width is 36%
            // of petalSize, which must be set before this is called.
            petal.angle = (float) Math.atan2(e[3], e[2]) + side * 0.9f;
            petal.length = petalSize;
            petal.width = petalSize * 0.36f;
            petal.alpha = 120f;
            petals.add(petal);
        }
    }
}
