/*
 * An immutable record of one annotated span; the offsets follow the Spannable convention, so a
 * span over the first four characters is start 0, end 4.
 */
package unnamed;

/**
 * An underlined span [start, end) of the hadith text with the word entry and its meaning.
 */
public final class Highlight {
    public final int start;
    public final int end;
    public final String word;
    public final String meaning;

    public Highlight(int start, int end, String word, String meaning) {
        this.start = start;
        this.end = end;
        this.word = word;
        this.meaning = meaning;
    }
}
