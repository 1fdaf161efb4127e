/*
 * Mutable holder for four integer edges and a linked Frame.
 */
package unnamed;

public final class Bounds {
    public int top;
    public Frame target;

    public int left;


    public int bottom;

    public int right;
}
