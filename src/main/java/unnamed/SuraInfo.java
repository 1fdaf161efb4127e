/*
 * Static lookup tables indexed directly by sura id 1 to 114, with slot 0 as padding so that no id
 * needs shifting. medinanFlags starts all false and the static block sets the listed ids to true,
 * so every id that is not listed reads as Meccan.
 */
package unnamed;

/**
 * Fixed facts of the 114 suwar, indexed by sura id: Medinan or Meccan, and the number of ayat.
 */
public final class SuraInfo {
    /**
     * The length is 115 so that id 114 is a valid index.
     */
    public static final boolean[] medinanFlags = new boolean[115];
    public static final int[] AYAH_COUNTS = {0,
            7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99, 128, 111, 110, 98, 135,
            112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88, 75, 85,
            54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96, 29, 22, 24, 13,
            14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42,
            29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11,
            11, 8, 3, 9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6};

    static {
        for (int id : new int[]{2, 3, 4, 5, 8, 9, 13, 22, 24, 33, 47, 48, 49, 55, 57, 58, 59, 60, 61, 62,
                63, 64, 65, 66, 76, 98, 99, 110}) {
            medinanFlags[id] = true;
        }
    }

    /** The sura card's detail line: its number of ayat; "" outside 1..114. */
    public static String revelationInfo(int suraId) {
        // Id 2 reads AYAH_COUNTS[2], which is 286. Ids such as 0 or 115 fail the range test and
        // return an empty string instead of indexing the array.
        return suraId >= 1 && suraId <= 114 ? "عدد آياتها " + AYAH_COUNTS[suraId] : "";
    }
}
