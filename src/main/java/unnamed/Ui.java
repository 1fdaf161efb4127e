/*
 * Static colour ints shared by the UI. Each colour is 0, which is fully transparent, until it is
 * assigned, so anything drawn with one before it is filled is invisible.
 */
package unnamed;

import android.content.Context;

/**
 * The UI palette, read from the colour resources in MainActivity.onCreate, and dp conversion.
 */
public final class Ui {
    public static int accent;
    public static int text;
    public static int textMuted;
    public static int textHint;
    public static int gradeBad;
    public static int gradeGood;
    public static int gradeMid;
    public static int quran;
    public static int quranOn;
    public static int prayer;
    public static int hadith;
    public static int hadithDim;
    public static int hadithInk;

    /** Same as {@link SheetDialogs#dpToPx}. */
    public static int dp(Context c, float dp) {
        return SheetDialogs.dpToPx(c, dp);
    }
}
