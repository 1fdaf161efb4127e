/*
 * Turns a surah audio URL into per-ayah start/end windows paired with the ayah text of the
 * recording's riwaya, or null. loadAyahTiming runs as a chain of stages: match and normalize the
 * URL, look up the reciter, pick the riwaya, check the negative cache, fetch the timings, choose
 * an edition, fetch its text, validate, then build an AyahTiming. Between network stages it
 * compares its gen argument with the shared volatile generation and abandons the load once they
 * differ. Every fetch goes through fetchCachedJson, which keeps JSON files under the cache
 * directory's "ayah_sync" folder. It relies on parseJson, readStream with its size cap, and
 * writeFileAtomic.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-ayah timings of mp3quran.net surah recordings, paired with the ayah text of the
 * recording's riwaya from quranpedia. Every response is cached on disk; a reciter/surah
 * pair that could not be mapped is remembered in a negative cache.
 */
public abstract class AyahTimings {

    /**
     * Byte cap on any stream read, whether from the network or a cache file. readStream throws
     * once it is exceeded, so an oversized body counts as a failed read. 3 MiB is 3,145,728 bytes.
     */
    private static final long MAX_RESPONSE_BYTES = 3L * 1024 * 1024;
    /**
     * All TTLs are in milliseconds and are compared with a file's lastModified. Here 24 h is
     * 86,400,000 ms.
     */
    private static final long TTL_READS = 24L * 3600_000;
    private static final long TTL_MUSHAFS = 7L * 24 * 3600_000;
    private static final long TTL_TIMING = 30L * 24 * 3600_000;
    /**
     * Age of the negative marker file; the marker is rewritten on each failed validation, which
     * restarts this window.
     */
    private static final long TTL_NEGATIVE = 7L * 24 * 3600_000;

    /** Surah audio URL: group 1 is the reciter folder, group 2 the surah number of {@code NNN.mp3}. */
    public static final Pattern AYAH_URL = Pattern
            .compile("^(https?://[^?#]*/)(\\d{1,3})\\.mp3(?:[?#].*)?$");

    public static String normalizeFolderUrl(String raw) {
        String base = (raw == null ? "" : raw.trim()).toLowerCase(Locale.US)
                .replaceFirst("^http:", "https:");
        if (!base.endsWith("/")) base += "/";
        return base;
    }

    /**
     * Shared static executor and main-looper handler; loadAyahTiming itself blocks on the caller's
     * thread and uses neither.
     */
    public static final ExecutorService FETCH_EXECUTOR =
            Executors.newFixedThreadPool(2);
    public static final Handler MAIN_HANDLER =
            new Handler(Looper.getMainLooper());
    /** Current load generation; a load started under another value drops its result. */
    public static volatile int generation = 0;

    /** Loads the timings of the surah the audio URL points at. Returns null when the URL,
     *  reciter or riwaya is unknown, the data is inconsistent, or {@code gen} is no longer
     *  the current generation. Does network and file I/O. */
    public static AyahTiming loadAyahTiming(int gen, Context ctx, String audioUrl) {
        if (audioUrl == null) return null;

        // The whole trimmed URL must match. Group 1 keeps its trailing slash, so
        // ".../abc/002.mp3?x" gives folder ".../abc/" and surah 2. Three digits also admit 115 to
        // 999, which the range check below rejects.
        final Matcher m = AYAH_URL.matcher(audioUrl.trim());
        if (!m.matches()) return null;
        final String folder = normalizeFolderUrl(m.group(1));
        final int surah = Integer.parseInt(m.group(2));
        if (surah < 1 || surah > 114) return null;
        // The mkdirs result is ignored; if the folder can't be made, writeFileAtomic fails quietly
        // and fetches still return data, just uncached.
        final File dir = new File(ctx.getCacheDir(), "ayah_sync");
        dir.mkdirs();

        // 1) Reciter catalogue → match folder_url → timing id + riwaya.
        File reads = new File(dir, "reads.json");
        final Object readsJson = fetchCachedJson(reads, "https://www.mp3quran.net/api/v3/ayat_timing/reads",
                TTL_READS);
        JSONArray readsArr = readsJson instanceof JSONArray ? (JSONArray) readsJson : null;
        // Checking the generation after each network stage stops a superseded load before it
        // spends more requests.
        if (readsArr == null || gen != generation) return null;
        int readId = -1;
        String rewaya = "";
        // The first reciter whose normalized folder equals ours wins. A match without an id gives
        // -1 and is treated as not found.
        for (int i = 0; i < readsArr.length(); i++) {
            JSONObject reciter = readsArr.optJSONObject(i);
            if (reciter != null && normalizeFolderUrl(reciter.optString("folder_url", "")).equals(folder)) {
                readId = reciter.optInt("id", -1);
                rewaya = reciter.optString("rewaya", "");
                break;
            }
        }
        if (readId < 0) return null;

        // Only Warsh and Hafs narrations are supported.
        final String riwaya;
        // Warsh is tested first, so a rewaya naming both narrations maps to warsh.
        if (rewaya.contains("ورش")) riwaya = "warsh";
        else if (rewaya.contains("حفص")) riwaya = "hafs";
        else return null;

        // 2) Negative cache: a recently failed reciter/surah pair is skipped.
        File neg = new File(dir, "neg_" + readId + "_" + surah);
        if (neg.isFile() && System.currentTimeMillis() - neg.lastModified() < TTL_NEGATIVE) return null;

        // 3) Start/end time of every ayah of the surah.
        final File pathTiming = new File(dir, "t_" + readId + "_" + surah + ".json");
        String timingsUrl = "https://www.mp3quran.net/api/v3/ayat_timing?surah=" + surah + "&read=" + readId;
        final Object timingJson = fetchCachedJson(pathTiming, timingsUrl, TTL_TIMING);
        JSONArray timingsArr = timingJson instanceof JSONArray ? (JSONArray) timingJson : null;
        if (timingsArr == null || gen != generation) return null;
        // Null rows are skipped and the survivors are compacted to the front, with valid counting
        // them. Missing fields become -1, which the start-time check in validation rejects.
        final int n = timingsArr.length();
        final int[] ayah = new int[n];
        final long[] start = new long[n];
        final long[] end = new long[n];
        int valid = 0;
        for (int i = 0; i < n; i++) {
            JSONObject row = timingsArr.optJSONObject(i);
            if (row == null) continue;
            ayah[valid] = row.optInt("ayah", -1);
            start[valid] = row.optLong("start_time", -1);
            end[valid] = row.optLong("end_time", -1);
            valid++;
        }
        final int[] ayahArr = Arrays.copyOf(ayah, valid);
        final long[] startArr = Arrays.copyOf(start, valid);
        final long[] endArr = Arrays.copyOf(end, valid);

        // 4) Ayah text of the riwaya: Hafs uses mushaf 1; Warsh uses the first mushaf whose
        //    rawi names Nafi, else the first one whose rawi is Warsh.
        int editionId = -1;
        // Hafs uses a fixed mushaf, so the mushaf list is never fetched for it.
        if (riwaya.equals("hafs")) {
            editionId = 1;
        } else {
            final File editions = new File(dir, "mushafs.json");
            String editionsUrl = "https://api.quranpedia.net/v1/mushafs";
            final Object editionJson = fetchCachedJson(editions, editionsUrl, TTL_MUSHAFS);
            JSONArray eds = editionJson instanceof JSONArray ? (JSONArray) editionJson : null;
            if (eds != null) {
                for (int i = 0; i < eds.length(); i++) {
                    JSONObject e = eds.optJSONObject(i);
                    if (e == null) continue;
                    JSONObject ro = e.optJSONObject("rawi");
                    if (ro == null) continue;
                    String ar = ro.optString("full_name", "");
                    String shortRawi = ro.optString("name", "");
                    // A Warsh entry whose full name also names Nafi is taken at once. Otherwise
                    // the first Warsh id is kept, guarded by editionId < 0. Ids 5 (Warsh only)
                    // then 9 (Warsh and Nafi) give 9.
                    if (ar.contains("ورش") || shortRawi.trim().equals("ورش")) {
                        int id = e.optInt("id", -1);
                        if (id < 0) continue;
                        if (ar.contains("نافع")) {
                            editionId = id;
                            break;
                        }
                        if (editionId < 0) editionId = id;
                    }
                }
            }
        }
        String[] ayahText = null;
        // With no edition found, ayahText stays null and the load returns null below without
        // writing a negative marker.
        if (editionId >= 0 && gen == generation) {
            File text = new File(dir, "x_" + editionId + "_" + surah + ".json");
            String textUrl = "https://api.quranpedia.net/v1/mushafs/" + editionId + "/" + surah;
            // The text cache lives 14 days.
            final Object textJson = fetchCachedJson(text, textUrl, 14L * 24 * 3600_000);
            JSONArray ayahs = textJson instanceof JSONArray ? (JSONArray) textJson : null;
            // Text is accepted as a bare array or as an object holding an "ayahs" array.
            if (ayahs == null && textJson instanceof JSONObject) {
                ayahs = ((JSONObject) textJson).optJSONArray("ayahs");
            }
            if (ayahs != null) {
                // The highest ayah number sets the array size. It must be 1 to 400, or no text is
                // used.
                int maxN = 0;
                for (int i = 0; i < ayahs.length(); i++) { JSONObject a = ayahs.optJSONObject(i); if (a != null) maxN = Math.max(maxN, a.optInt("number", 0)); }
                if (maxN >= 1 && maxN <= 400) {
                    String[] strings = new String[maxN];
                    for (int i = 0; i < ayahs.length(); i++) {
                        JSONObject a = ayahs.optJSONObject(i);
                        int num = a == null ? 0 : a.optInt("number", 0);
                        if (a == null || num < 1 || num > maxN) continue;
                        // A later entry with the same number overwrites an earlier one; blank text
                        // leaves its slot null.
                        String s = a.optString("text", "").trim();
                        if (!s.isEmpty()) strings[num - 1] = s;
                    }
                    // Any missing ayah discards the whole text, so a partial surah yields null.
                    boolean all = true;
                    for (String s : strings) if (s == null) { all = false; break; }
                    if (all) ayahText = strings;
                }
            }
        }

        // This null path writes no negative marker, so text failures and superseded loads are
        // retried on the next call.
        if (ayahText == null || gen != generation) return null;
        AyahTiming timing = null;
        // Every ayah needs text and exactly one window; windows must not start before the
        // previous one starts or more than 50 ms before it ends. Rows for ayah 0 are skipped.
        check:
        {
            if (ayahArr.length != startArr.length || ayahArr.length != endArr.length) break check;
            if (ayahText.length == 0) break check;
            int ii = 0;
            while (ii < ayahText.length) {
                if (ayahText[ii] == null || ayahText[ii].trim().isEmpty()) break check;
                ii++;
            }
            // These arrays are indexed by ayah number minus one.
            final long[] starts = new long[ayahText.length];
            final long[] ends = new long[ayahText.length];
            final boolean[] hasWindow = new boolean[ayahText.length];
            int windowCount = 0;
            int row = 0;
            while (row < ayahArr.length) {
                int ayahNo = ayahArr[row];
                long startMs = startArr[row];
                long endMs = endArr[row];
                // A negative start or an end before its start rejects the whole surah.
                if (startMs < 0 || endMs < startMs) break check;
                if (ayahNo == 0) {
                    row++;
                    continue;
                }
                if (ayahNo < 1 || ayahNo > ayahText.length) break check;
                int index = ayahNo - 1;
                // A second window for the same ayah rejects the surah.
                if (hasWindow[index]) break check;
                hasWindow[index] = true;
                starts[index] = startMs;
                ends[index] = endArr[row];
                windowCount++;
                row++;
            }
            // Duplicates already broke out, so this count equals the text length only when ayahs
            // 1..N each have exactly one window.
            if (windowCount != ayahText.length) break check;

            // Order and overlap rule: if the previous ayah spans 1000–5000, the next may start at
            // 4950 (5000 − 50) but not 4949, and never before 1000.
            int i = 1;
            while (true) {
                if (i >= starts.length) {
                    // A one-ayah surah reaches this at once, since i = 1 is already past the end.
                    timing = new AyahTiming(starts, ends, ayahText);
                    break;
                }
                final long now = starts[i];
                final long pre = starts[i - 1];
                if (now < pre || now < ends[i - 1] - 50) break check;
                i++;
            }
        }
        if (timing == null) {
            // Unmappable → negative cache.
            writeFileAtomic(neg, "x");
            return null;
        }

        timing.riwaya = riwaya;
        return timing;
    }

    /** Cached JSON with offline fallback. A cache file younger than {@code maxAge} is used
     *  as is; otherwise the URL is fetched (two attempts). Only a response that parses is
     *  cached; on failure the stale cache file is served. */
    public static Object fetchCachedJson(File path,
            String url, long maxAge) {
        // A cache file is fresh only if it exists, is younger than maxAge and parses. A corrupt or
        // oversized cache is treated as absent and refetched.
        Object fresh = parseJson(path.isFile() && System.currentTimeMillis()
                - path.lastModified() < maxAge ? readFile(path) : null);
        if (fresh != null) return fresh; // cache fresh

        String json = null;
        // Two attempts with a 400 ms pause after the first failure only. An interrupt during the
        // pause ends the retries.
        for (int attempt = 0; attempt < 2; attempt++) {
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(8_000);
                c.setReadTimeout(12_000);
                c.setUseCaches(false);
                c.setRequestProperty("User-Agent", "AlrerexAndroid/1.0 (com.alrerex.app)");
                c.setRequestProperty("Accept", "application/json");
                int code = c.getResponseCode();
                // A non-2xx status is thrown into the catch, so it counts as a failed attempt just
                // like a network error.
                if (code < 200 || code >= 300) throw new IOException("HTTP " + code);
                json = readStream(c.getInputStream());
                break;
            } catch (Exception ignored) {
                if (attempt == 0) {
                    try { Thread.sleep(400); } catch (InterruptedException e) { break; }
                }
            } finally {
                // This runs on every path, including the break after a successful read.
                if (c != null) c.disconnect();
            }
        }
        // json is null when both attempts failed, and parseJson then returns null.
        Object parsed = parseJson(json);
        if (parsed != null) {
            // The atomic write means a later reader sees either the old file or the new body,
            // never a partial one.
            writeFileAtomic(path, json); // only ever cache what parsed
            return parsed;
        }
        // Offline/network failure → serve the stale cached file rather than nothing.
        return parseJson(readFile(path));
    }

    /**
     * Only text that starts with "[" or "{" after trimming is parsed. Anything else, including
     * malformed JSON, returns null instead of throwing. Callers tell arrays from objects with
     * instanceof.
     */
    public static Object parseJson(String s) {
        if (s == null) return null;
        String t = s.trim();
        try {
            if (t.startsWith("[")) return new JSONArray(t);
            if (t.startsWith("{")) return new JSONObject(t);
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The stream is closed on every path, including the too-large throw; the collected bytes are
     * decoded as UTF-8.
     */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        try {
            int len;
            while ((len = in.read(b)) != -1) {
                o.write(b, 0, len);
                // The check runs after each write, so up to one 8192-byte buffer past the cap is
                // read before the throw.
                if (o.size() > MAX_RESPONSE_BYTES) throw new IOException("too large");
            }
        } finally {
            in.close();
        }
        return o.toString("UTF-8");
    }

    /**
     * Null for a missing file, a read error or a file over the size cap.
     */
    public static String readFile(File f) {
        if (!f.isFile()) return null;
        try (InputStream in = new FileInputStream(f)) {
            return readStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeFileAtomic(File f, String data) {
        // The data goes to a sibling ".tmp" file first. A failed write deletes it and leaves the
        // target as it was; a failed rename also deletes it and keeps the previous file, if any.
        File tmp = new File(f.getParentFile(), f.getName() + ".tmp");
        try (
                FileOutputStream o = new FileOutputStream(tmp)) {
            o.write(data.getBytes(StandardCharsets.UTF_8));
            o.flush();
        } catch (Exception e) {
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(f)) tmp.delete();
    }

}
