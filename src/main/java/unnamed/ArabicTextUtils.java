/*
 * Checks whether a word occurs in Arabic text as a whole word, allowing the text around an
 * occurrence to consist only of a few short prefixes and suffixes. containsWord tries an exact
 * match first, then findWholeWord, then the same search with a leading two-letter article removed.
 * Separator and punctuation patterns are public for other code to use.
 */
package unnamed;

import java.util.regex.Pattern;

public abstract class ArabicTextUtils {
    public static final Pattern prefixPattern;
    public static final Pattern suffixPattern;
    public static final Pattern separatorPattern = Pattern.compile("[،,؛;/]|\\s+أو\\s+");
    public static final Pattern punctuationPattern = Pattern.compile("[:：()\\[\\]{}«»\"'“”.…!؟?]");

    static {
        // Anchored at both ends, so the whole text before a match must be zero to three prefix
        // units.
        prefixPattern = Pattern.compile("^(?:[وفبلكس]|ال|لل){0,3}$");
        // Likewise anchored, so the whole text after a match must be zero to two suffix units.
        suffixPattern = Pattern.compile("^(?:ها|هم|هما|هن|كم|كما|نا|ني|ون|ين|ان|ات|وا|ه|ك|ي|ت|ا|ة){0,2}$");
    }

    /**
     * The before and after parts run to the ends of the text, not just to the next space, so a
     * match succeeds only when the entire text is the word plus allowed affixes; returns false if
     * no occurrence qualifies.
     */
    public static boolean findWholeWord(String text, String word, boolean allowPrefix, boolean allowSuffix) {
        int i = 0;
        while (true) {
            int index = text.indexOf(word, i);
            if (index < 0) {
                return false;
            }
            String before = text.substring(0, index);
            String after = text.substring(word.length() + index);
            boolean prefixOk = before.isEmpty() || (allowPrefix && prefixPattern.matcher(before).matches());
            boolean suffixOk = after.isEmpty() || (allowSuffix && suffixPattern.matcher(after).matches());
            if (prefixOk && suffixOk) {
                return true;
            }
            // Advances by one character, so overlapping occurrences are also tried.
            i = index + 1;
        }
    }

    public static boolean containsWord(String text, String word, boolean allowPrefix, boolean allowSuffix) {
        if (text.equals(word) || findWholeWord(text, word, allowPrefix, allowSuffix)) {
            return true;
        }
        // Retry without the leading definite article.
        String stripped = (word.startsWith("ال") && word.length() > 4) ? word.substring(2) : word;
        // Returns false when nothing was stripped, so the same search is not repeated.
        return !stripped.equals(word) && findWholeWord(text, stripped, allowPrefix, allowSuffix);
    }
}
