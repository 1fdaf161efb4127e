/*
 * Static helpers: a null test and three-string concatenation.
 */
package unnamed;

public abstract class StringUtils {

    public static boolean isNonNull(Object obj) {
        return obj != null;
    }

    /**
     * A null first argument makes the StringBuilder constructor throw; a null second or third
     * appends "null".
     */
    public static String concat(String str, String str2, String str3) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(str2);
        sb.append(str3);
        return sb.toString();
    }
}
