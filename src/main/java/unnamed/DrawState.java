/*
 * Public mutable fields with no logic, which callers fill and read directly.
 */
package unnamed;

/** Per-frame scratch values of one pattern sprite. */
public final class DrawState {
    public float ax, ay, sqRot, scX, scY;
    public int alpha;
}
