/*
 * Passes the uniform auto-size settings straight to the platform TextView; min, max and step are
 * read in the given unit.
 */
package unnamed;

import android.widget.TextView;

/** The platform's uniform text auto-size (API 26+). */
public final class AutoSizeApi27 {
    public static void setUniform(TextView tv, int min, int max, int step, int unit) {
        tv.setAutoSizeTextTypeUniformWithConfiguration(min, max, step, unit);
    }
}
