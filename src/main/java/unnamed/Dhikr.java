/*
 * An immutable pair of a suggestion label and its sura id array, with the array stored as passed.
 */
package unnamed;

/**
 * A Quran suggestion for a time of day: its label and the ids of the suwar it names.
 */
public final class Dhikr {
    public final String text;
    public final int[] ids;

    public Dhikr(String text, int[] ids, int size, boolean flag) {
        this.text = text;
        this.ids = ids;
    }
}
