/*
 * Static pass-throughs to TextView getters and setters for break strategy, hyphenation frequency,
 * and compound drawable tint list and mode; each forwards its arguments unchanged and returns the
 * view's own result.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.TextView;

/**
 * All eight TextView methods called here were added in API 23, so callers must check the platform
 * version before using them on older devices.
 */
public abstract class TextViewHelper {

	public static int getBreakStrategy(TextView view) {
        return view.getBreakStrategy();
    }

	public static ColorStateList getCompoundDrawableTintList(TextView view) {
        return view.getCompoundDrawableTintList();
    }

	public static PorterDuff.Mode getCompoundDrawableTintMode(TextView view) {
        return view.getCompoundDrawableTintMode();
    }

	public static int getHyphenationFrequency(TextView view) {
        return view.getHyphenationFrequency();
    }

	public static void setBreakStrategy(TextView view, int num) {
        view.setBreakStrategy(num);
    }

	public static void setCompoundDrawableTintList(TextView view, ColorStateList colorstatelist) {
        view.setCompoundDrawableTintList(colorstatelist);
    }

	public static void setCompoundDrawableTintMode(TextView view, PorterDuff.Mode mode) {
        view.setCompoundDrawableTintMode(mode);
    }

	public static void setHyphenationFrequency(TextView view, int num) {
        view.setHyphenationFrequency(num);
    }
}
