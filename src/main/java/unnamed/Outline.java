/*
 * Point i is (p[2i], p[2i+1]); the array is kept by reference, not copied.
 */
package unnamed;

/** A closed polygon of the pattern as flat x, y pairs, drawn with its alpha. */
public final class Outline {
    public final float[] p;
    public final int alpha;

    public Outline(float[] p, int alpha) {
        this.p = p;
        this.alpha = alpha;
    }
}
