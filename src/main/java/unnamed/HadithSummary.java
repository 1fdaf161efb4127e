/*
 * Normalizes the title once, at construction, so searches compare against searchText without
 * normalizing every entry again.
 */
package unnamed;

/**
 * One entry of a hadith list: id, title, and the normalized title that search matches against.
 */
public final class HadithSummary {
    public final String id;
    public final String title;
    public final String searchText;

    public HadithSummary(String id, String title) {
        this.id = id;
        this.title = title;
        this.searchText = ArabicNormalizer.normalize(title);
    }
}
