/*
 * Public mutable fields with no behaviour, filled in by whatever code does the matching.
 */
package unnamed;

/**
 * A run of Arabic letters in the hadith text: its offsets and its normalized form.
 */
public final class WordMatch {
    public int start;
    public int end;
    public String normalized;
}
