/*
 * Plain holder for one offered version, filled by UpdateResponse.newer. The strings start empty
 * rather than null, so isEmpty and equals on them need no null check.
 */
package unnamed;

/** A version offered by updates.example/version.json. */
public final class UpdateInfo {
    public int versionCode;
    public String versionName = "";
    public String notes = "";
    public boolean forced;
    /** The APK's address and its SHA-256 in lowercase hex (empty: not checked). */
    public String url = "";
    public String sha256 = "";
}
