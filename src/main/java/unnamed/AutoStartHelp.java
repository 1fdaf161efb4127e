/*
 * Builds the onboarding hint by inserting the maker name from Build.MANUFACTURER into one fixed
 * Arabic sentence.
 */
package unnamed;

import android.os.Build;

/** The onboarding hint for devices whose maker stops apps in the background. */
public final class AutoStartHelp {
    public static String message() {
        return "أجهزة " + Build.MANUFACTURER
                + " قد توقف التطبيقات في الخلفية. فعّل «التشغيل التلقائي» لأثر وألغِ تقييد البطارية من صفحة التطبيق في الإعدادات، ليصلك الأذان في وقته.";
    }
}
