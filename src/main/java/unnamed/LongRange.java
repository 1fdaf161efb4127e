/*
 * Immutable pair of long start and end values; their order is not checked.
 */
package unnamed;

public final class LongRange {

    public final long end;
    public final long start;
    public LongRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
