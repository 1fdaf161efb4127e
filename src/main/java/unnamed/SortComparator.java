/*
 * A comparator whose kind chooses the element type: int pairs for kind 3, Highlight for the
 * others.
 */
package unnamed;

import java.util.Comparator;

/**
 * Orders of the hadith panel. 3: surah suggestions {suraId, pos} by first mention. 4: candidate
 * highlights, longer span first, then earlier start, so the overlap pass keeps the longest match.
 * 5: accepted highlights by start.
 */
public final class SortComparator implements Comparator<Object> {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 3:
                return Integer.compare(((int[]) a)[1], ((int[]) b)[1]);
            case 4: {
                Highlight x = (Highlight) a;
                Highlight y = (Highlight) b;
                // The arguments are swapped to sort by descending length. Spans [2,10) and [0,5)
                // have lengths 8 and 5, so the first sorts first. Equal lengths fall back to the
                // earlier start.
                int byLength = Integer.compare(y.end - y.start, x.end - x.start);
                return byLength != 0 ? byLength : Integer.compare(x.start, y.start);
            }
            default:
                return Integer.compare(((Highlight) a).start, ((Highlight) b).start);
        }
    }
}
