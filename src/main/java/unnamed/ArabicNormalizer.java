/*
 * Folds Arabic text into one form for search matching: normalize strips marks, unifies letter
 * variants and collapses whitespace in a single pass, and isArabicChar tells which characters
 * belong to an Arabic word run.
 */
package unnamed;

/** Folds Arabic text for searching. */
public final class ArabicNormalizer {

    /**
     * Drops tashkeel and tatweel, writes every alef form as ا, ى as ي and ة as ه, lowercases, and
     * turns each run of whitespace into one space (nothing is trimmed). Null gives "".
     */
    public static String normalize(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Skipped characters append nothing. For example, "أَحْمَد" becomes "احمد": أ is
            // rewritten to ا, and each of the three marks is dropped.
            if ((c >= '\u064b' && c <= '\u065f') || c == '\u0670' || c == '\u0640') continue;
            if (c == 'أ' || c == 'إ' || c == 'آ' || c == 'ٱ') c = 'ا';
            else if (c == 'ى') c = 'ي';
            else if (c == 'ة') c = 'ه';
            else if (Character.isWhitespace(c)) {
                // Only a space already at the end of the output is checked, so a tab followed by a
                // newline gives one space, and a mark dropped between two whitespace characters
                // does not split them.
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ') continue;
                c = ' ';
            }
            sb.append(Character.toLowerCase(c));
        }
        return sb.toString();
    }

    /** Arabic letters and the marks written on them, so a word with tashkeel is one run. */
    public static boolean isArabicChar(char c) {
        // The gap U+0660 to U+066F, which holds the Arabic-Indic digits, is outside both ranges,
        // so a digit ends a run.
        return (c >= '\u0621' && c <= '\u065f') || (c >= '\u0670' && c <= '\u06d3');
    }
}
