/*
 * Plain data for one petal, which PetalComparator mode 0 orders by x.
 */
package unnamed;

/** A leaf on the pattern's branch: base point, angle in radians, length, width and alpha. */
public final class Petal {
    public float x, y, angle, length, width, alpha;
}
