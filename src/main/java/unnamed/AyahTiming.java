/*
 * Holds one recording's ayah start times and texts, and maps a playback position to the ayah being
 * recited.
 */
package unnamed;

/** Per-ayah start times (ms) of one surah recording, with the ayah texts of its riwaya. */
public final class AyahTiming {
    public final int count;
    public final long[] timestamps;
    public final String[] texts;
    public String riwaya;

    public AyahTiming(long[] starts, long[] ends, String[] texts) {
        // count follows texts, so starts must hold at least as many entries as texts.
        this.count = texts.length;
        this.timestamps = starts;
        this.texts = texts;
    }

    /** Index of the last ayah that has started at posMs, or -1 before the first. */
    public int indexAt(long posMs) {
        // Scans linearly from the start, so timestamps must be ascending. For example, starts {0,
        // 5000, 9000} with posMs 6000 give 1, and posMs 9000 gives 2.
        int i = -1;
        while (i + 1 < count && timestamps[i + 1] <= posMs) i++;
        return i;
    }
}
