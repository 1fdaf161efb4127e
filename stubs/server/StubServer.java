// Stand-in server: a local HTTPS replacement for www.mp3quran.net, api.quranpedia.net, hadeethenc.com,
// updates.example, news-host.example and sync.example. The app's URLs stay as written; a hosts file
// (-Djdk.net.hosts.file=stubs/server/hosts) and a trust store holding this server's self-signed
// certificate (-Djavax.net.ssl.trustStore=target/stub/truststore.p12) send them here. It answers from
// the JSON files in stubs/server/data and does what each request asks (filter, page, one item by id).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs one local HTTPS server per JVM that answers requests meant for several public and example
 * hosts, choosing a handler by the Host header and building each reply from JSON documents read
 * once by loadData(). start() must run before any request is served, because the handlers read the
 * static maps that loadData() fills, and those are null until then. The running HttpsServer is
 * kept in the system properties rather than in a field, so every loaded copy of the class finds
 * and stops the same instance. Handlers report a bad request or an unknown item by throwing Fail;
 * handle() turns that into a JSON error body with its status. Any other RuntimeException becomes a
 * plain-text 500.
 */
public final class StubServer {
    static final String MP3 = "https://www.mp3quran.net";
    // Robolectric loads a copy of this class in each sandbox; the running server is kept in the system
    // properties under this key, so that every copy's start() and stop() act on the JVM's one server.
    static final String RUNNING = "stubserver.running";
    static boolean external; // true when another process already serves the port
    static String dataDir;
    static Map<String, Object> quran, suwar, pedia, hadith, updates, news, kh;
    static byte[] apk;
    static String apkSha256;

    private StubServer() {}

    /** Starts the server once; later calls return at once. Settings: stub.keystore, stub.storepass,
     *  stub.data, stub.bind, stub.port (see make-keystore.sh for the keystore). */
    public static void start() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(RUNNING) == null && !external) startHere();
        }
    }

    private static void startHere() throws Exception {
        String ks = System.getProperty("stub.keystore", "target/stub/server.p12");
        char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
        dataDir = System.getProperty("stub.data", "stubs/server/data");
        String bind = System.getProperty("stub.bind", "127.0.0.1");
        int port = Integer.getInteger("stub.port", 443);
        if (!new File(ks).isFile() && new File("stubs/server/make-keystore.sh").isFile()) {
            // The build normally makes it; a run by hand from the project root makes it here.
            int rc = new ProcessBuilder("bash", "stubs/server/make-keystore.sh").inheritIO().start().waitFor();
            if (rc != 0) throw new IllegalStateException("make-keystore.sh failed: " + rc);
        }
        loadData();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) { store.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s;
        try {
            s = HttpsServer.create(new InetSocketAddress(bind, port), 64);
        } catch (BindException e) {
            // Another process (a server started by hand, another test run) may already serve the port.
            try {
                new Socket(bind, port).close();
                System.err.println("stub server: " + bind + ":" + port + " is in use, assuming a running stub");
                external = true;
                return;
            } catch (IOException none) {
                throw e;
            }
        }
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        s.createContext("/", StubServer::handle);
        s.start();
        System.getProperties().put(RUNNING, s);
    }

    public static void stop() {
        synchronized (System.getProperties()) {
            external = false;
            HttpsServer s = (HttpsServer) System.getProperties().remove(RUNNING);
            if (s == null) return;
            s.stop(0);
            ((ExecutorService) s.getExecutor()).shutdownNow();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on " + System.getProperty("stub.bind", "127.0.0.1") + ":"
                + Integer.getInteger("stub.port", 443) + " (Ctrl-C to stop)");
        Thread.sleep(Long.MAX_VALUE);
    }

    // ---------------------------------------------------------------- data

    @SuppressWarnings("unchecked")
    static Map<String, Object> load(String name) throws IOException {
        byte[] b = Files.readAllBytes(new File(dataDir, name).toPath());
        return (Map<String, Object>) Json.parse(new String(b, StandardCharsets.UTF_8));
    }

    static void loadData() throws Exception {
        quran = load("mp3quran.json");
        suwar = load("suwar.json");
        pedia = load("quranpedia.json");
        hadith = load("hadeethenc.json");
        updates = load("updates.json");
        news = load("news.json");
        kh = load("kh.json");
        apk = makeApk(num(updates, "apkBytes"));
        apkSha256 = hex(MessageDigest.getInstance("SHA-256").digest(apk));
    }

    /** A small APK-like zip, the same bytes on every run: a note and a seeded filler entry. */
    static byte[] makeApk(int size) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            byte[] note = "Stand-in update package served by stubs/server (not an installable app).\n"
                    .getBytes(StandardCharsets.UTF_8);
            byte[] fill = new byte[size];
            new Random(20240101L).nextBytes(fill);
            for (Object[] e : new Object[][]{{"META-INF/STUB.txt", note}, {"assets/filler.bin", fill}}) {
                byte[] data = (byte[]) e[1];
                ZipEntry ze = new ZipEntry((String) e[0]);
                ze.setTime(315532800000L + 86400000L);
                ze.setMethod(ZipEntry.STORED);
                ze.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                ze.setCrc(crc.getValue());
                z.putNextEntry(ze);
                z.write(data);
                z.closeEntry();
            }
        }
        return bo.toByteArray();
    }

    // ---------------------------------------------------------------- dispatch

    /** An answer that ends the request with a status and a JSON error body. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Fail(int status, String msg) { super(msg, null, false, false); this.status = status; }
    }

    static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    static Reply json(Object v) {
        return new Reply(200, "application/json; charset=utf-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
    }

    static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getRawPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            switch (host) {
                case "www.mp3quran.net": r = mp3quran(path, q); break;
                case "api.quranpedia.net": r = quranpedia(path); break;
                case "hadeethenc.com": r = hadeethenc(path, q); break;
                case "updates.example": r = updatesHost(path); break;
                case "news-host.example": r = newsHost(path); break;
                case "sync.example": r = syncHost(path, ex.getRequestBody()); break;
                default: throw new Fail(404, "unknown host " + host);
            }
        } catch (Fail f) {
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("error", f.getMessage());
            r = new Reply(f.status, "application/json; charset=utf-8", Json.write(err).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            q.putIfAbsent(k, v);
        }
        return q;
    }

    static int intParam(Map<String, String> q, String name, Integer dflt) {
        String v = q.get(name);
        if (v == null || v.isEmpty()) {
            if (dflt == null) throw new Fail(400, "missing parameter " + name);
            return dflt;
        }
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw new Fail(400, "bad " + name + ": " + v); }
    }

    static int toInt(String s, String what) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { throw new Fail(404, "unknown " + what + " " + s); }
    }

    // ---------------------------------------------------------------- www.mp3quran.net

    static Reply mp3quran(String path, Map<String, String> q) {
        if (path.startsWith("/stub/")) return media(path);
        switch (path) {
            case "/api/v3/reciters": {
                List<Object> out = new ArrayList<>();
                for (Object o : list(quran, "reciters")) {
                    Map<String, Object> rc = map(o);
                    List<Object> ms = new ArrayList<>();
                    for (Object m : list(rc, "moshaf")) {
                        Map<String, Object> mo = map(m);
                        ms.add(obj("id", mo.get("id"), "name", mo.get("name"), "server", mo.get("server"),
                                "surah_list", join(expand(str(mo, "surahs")))));
                    }
                    out.add(obj("id", rc.get("id"), "name", rc.get("name"), "moshaf", ms));
                }
                return json(obj("reciters", out));
            }
            case "/api/v3/suwar": {
                List<Object> out = new ArrayList<>();
                List<Object> all = list(suwar, "suwar");
                for (int i = 0; i < all.size(); i++) out.add(obj("id", i + 1, "name", all.get(i)));
                return json(obj("suwar", out));
            }
            case "/api/v3/radios": {
                List<Object> out = new ArrayList<>();
                for (Object o : list(quran, "radios")) {
                    Map<String, Object> r = map(o);
                    out.add(obj("id", r.get("id"), "name", r.get("name"), "url", r.get("url")));
                }
                return json(obj("radios", out));
            }
            case "/api/v3/tafasir": {
                List<Object> out = new ArrayList<>();
                for (Object o : list(quran, "tafasir")) {
                    Map<String, Object> t = map(o);
                    out.add(obj("id", t.get("id"), "name", t.get("name")));
                }
                return json(obj("tafasir", out));
            }
            case "/api/v3/tafsir": {
                int id = intParam(q, "tafsir", null);
                Map<String, Object> t = find(list(quran, "tafasir"), "id", id, "tafsir");
                Map<String, Object> soar = new LinkedHashMap<>();
                List<Object> entries = list(t, "entries");
                for (int i = 0; i < entries.size(); i++) {
                    List<Object> e = list(entries.get(i));
                    int s = ((Number) e.get(0)).intValue();
                    @SuppressWarnings("unchecked")
                    List<Object> bucket = (List<Object>) soar.computeIfAbsent(String.valueOf(s), k -> new ArrayList<>());
                    bucket.add(obj("sura_id", s, "name", e.get(1),
                            "url", MP3 + "/stub/tafsir/" + id + "/" + String.format("%03d_%d.mp3", s, i + 1)));
                }
                return json(obj("tafasir", obj("soar", soar)));
            }
            case "/api/v3/ayat_timing/reads": {
                List<Object> out = new ArrayList<>();
                for (Object o : list(quran, "reads")) {
                    Map<String, Object> r = map(o);
                    out.add(obj("id", r.get("id"), "rewaya", r.get("rewaya"), "folder_url", r.get("folder_url")));
                }
                return json(out);
            }
            case "/api/v3/ayat_timing": {
                int surah = intParam(q, "surah", null);
                int read = intParam(q, "read", null);
                find(list(quran, "reads"), "id", read, "read");
                List<Object> rows = timings(read, surah);
                if (rows == null) throw new Fail(404, "no timing for surah " + surah + " of read " + read);
                List<Object> out = new ArrayList<>();
                for (Object o : rows) {
                    List<Object> r = list(o);
                    out.add(obj("ayah", r.get(0), "start_time", r.get(1), "end_time", r.get(2)));
                }
                return json(out);
            }
            default:
                throw new Fail(404, "no such path " + path);
        }
    }

    static List<Object> timings(int read, int surah) {
        Map<String, Object> byRead = map(map(quran.get("timings")).get(String.valueOf(read)));
        return byRead == null ? null : list(byRead.get(String.valueOf(surah)));
    }

    /** Audio of a sura, a tafsir entry or a radio: silent MP3 frames, only for items in the data. */
    static Reply media(String path) {
        String[] p = path.split("/"); // "", "stub", kind, ...
        double seconds;
        if (p.length == 5 && p[2].equals("audio") && p[4].matches("\\d{3}\\.mp3")) {
            String folder = MP3 + "/stub/audio/" + p[3] + "/";
            int sura = Integer.parseInt(p[4].substring(0, 3));
            Map<String, Object> moshaf = null;
            for (Object r : list(quran, "reciters"))
                for (Object m : list(map(r), "moshaf"))
                    if (str(map(m), "server").equals(folder)) moshaf = map(m);
            if (moshaf == null || !expand(str(moshaf, "surahs")).contains(sura)) throw new Fail(404, "no audio " + path);
            seconds = 20;
            for (Object r : list(quran, "reads")) {
                if (!str(map(r), "folder_url").equals(folder)) continue;
                List<Object> rows = timings(num(map(r), "id"), sura);
                if (rows != null) seconds = ((Number) list(rows.get(rows.size() - 1)).get(2)).longValue() / 1000.0 + 0.5;
            }
        } else if (p.length == 5 && p[2].equals("tafsir") && p[4].matches("\\d{3}_\\d+\\.mp3")) {
            Map<String, Object> t = find(list(quran, "tafasir"), "id", toInt(p[3], "tafsir"), "tafsir");
            int i = Integer.parseInt(p[4].substring(4, p[4].length() - 4)) - 1;
            List<Object> entries = list(t, "entries");
            if (i < 0 || i >= entries.size() || ((Number) list(entries.get(i)).get(0)).intValue()
                    != Integer.parseInt(p[4].substring(0, 3))) throw new Fail(404, "no tafsir audio " + path);
            seconds = 30;
        } else if (p.length == 4 && p[2].equals("radio")) {
            find(list(quran, "radios"), "id", toInt(p[3], "radio"), "radio");
            // Unlike the live radio streams of mp3quran.net, which do not end, a radio here is a
            // finite reply of 60 seconds of silence. A client that expects a stream to keep going
            // sees it close after that length.
            seconds = 60;
        } else {
            throw new Fail(404, "no such path " + path);
        }
        // Every audio reply is silent frames, not recorded recitation. A sura lasts half a second
        // past the end time of its last ayah when some read's folder matches the moshaf, and 20
        // seconds otherwise. For example, a last ayah ending at 41000 ms gives 41.5 s, which is
        // 1153 frames of 144 bytes.
        return new Reply(200, "audio/mpeg", silence(seconds));
    }

    /** MPEG-1 Layer III, 32 kbit/s, 32 kHz, mono frames with zero side info: 144 bytes per 36 ms of silence. */
    static byte[] silence(double seconds) {
        int frames = (int) Math.ceil(seconds / 0.036);
        byte[] b = new byte[frames * 144];
        for (int f = 0; f < frames; f++) {
            b[f * 144] = (byte) 0xFF; b[f * 144 + 1] = (byte) 0xFB; b[f * 144 + 2] = 0x18; b[f * 144 + 3] = (byte) 0xC0;
        }
        return b;
    }

    // ---------------------------------------------------------------- api.quranpedia.net

    static Reply quranpedia(String path) {
        if (path.equals("/v1/mushafs")) {
            List<Object> out = new ArrayList<>();
            for (Object o : list(pedia, "mushafs")) {
                Map<String, Object> m = map(o);
                out.add(obj("id", m.get("id"), "rawi", m.get("rawi")));
            }
            return json(out);
        }
        String[] p = path.split("/"); // "", "v1", "mushafs", id, surah
        if (p.length == 5 && p[1].equals("v1") && p[2].equals("mushafs")) {
            int id = toInt(p[3], "mushaf");
            find(list(pedia, "mushafs"), "id", id, "mushaf");
            int surah = toInt(p[4], "surah");
            if (surah < 1 || surah > 114) throw new Fail(404, "unknown surah " + surah);
            Map<String, Object> ed = map(map(pedia.get("texts")).get(String.valueOf(id)));
            List<Object> ayat = ed == null ? null : list(ed.get(String.valueOf(surah)));
            if (ayat == null) throw new Fail(404, "no text of surah " + surah + " in mushaf " + id);
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < ayat.size(); i++) out.add(obj("number", i + 1, "text", ayat.get(i)));
            return json(obj("ayahs", out));
        }
        throw new Fail(404, "no such path " + path);
    }

    // ---------------------------------------------------------------- hadeethenc.com

    static Reply hadeethenc(String path, Map<String, String> q) {
        switch (path) {
            case "/api/v1/categories/list": {
                List<Object> out = new ArrayList<>();
                for (Object o : list(hadith, "categories")) {
                    Map<String, Object> c = map(o);
                    String id = str(c, "id");
                    out.add(obj("id", id, "title", c.get("title"),
                            "hadeeths_count", String.valueOf(hadithsOf(id).size()), "parent_id", c.get("parent_id")));
                }
                return json(out);
            }
            case "/api/v1/hadeeths/list": {
                String cat = q.get("category_id");
                if (cat == null || cat.isEmpty()) throw new Fail(400, "missing parameter category_id");
                find(list(hadith, "categories"), "id", cat, "category");
                int page = intParam(q, "page", 1);
                int per = intParam(q, "per_page", 20);
                if (page < 1 || per < 1 || per > 100) throw new Fail(400, "page >= 1 and per_page 1..100");
                List<Map<String, Object>> all = hadithsOf(cat);
                List<Object> data = new ArrayList<>();
                for (int i = (page - 1) * per; i < Math.min(all.size(), page * per); i++) {
                    Map<String, Object> h = all.get(i);
                    data.add(obj("id", h.get("id"), "title", h.get("title")));
                }
                int last = Math.max(1, (all.size() + per - 1) / per);
                return json(obj("data", data, "meta", obj("last_page", last, "total_items", all.size())));
            }
            case "/api/v1/hadeeths/one": {
                String id = q.get("id");
                if (id == null || id.isEmpty()) throw new Fail(400, "missing parameter id");
                for (Map<String, Object> h : allHadiths()) {
                    if (!str(h, "id").equals(id)) continue;
                    return json(obj("id", id, "title", h.get("title"), "hadeeth", h.get("hadeeth"),
                            "attribution", h.get("attribution"), "grade", h.get("grade"),
                            "explanation", or(h.get("explanation"), ""), "hints", or(h.get("hints"), List.of()),
                            "categories", h.get("categories"), "words_meanings", or(h.get("words_meanings"), List.of()),
                            "reference", or(h.get("reference"), "")));
                }
                throw new Fail(404, "unknown hadeeth " + id);
            }
            default:
                throw new Fail(404, "no such path " + path);
        }
    }

    static Object or(Object v, Object dflt) { return v == null ? dflt : v; }

    /** The written hadiths plus the numbered fillers that "fill" asks for, ordered by id. Built per
     *  request from the data, so it is cheap but small. */
    static List<Map<String, Object>> allHadiths() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : list(hadith, "hadiths")) {
            Map<String, Object> h = new LinkedHashMap<>(map(o));
            if (!h.containsKey("hadeeth")) {
                // Written entries without their own text get a generated one-sentence text made
                // from the narrator and title, unlike hadeethenc.com, which returns the real
                // hadith text.
                h.put("hadeeth", "عن " + str(h, "narrator") + "، عن النبي صلى الله عليه وسلم قال: «" + str(h, "title") + "».");
            }
            out.add(h);
        }
        Map<String, Object> fill = map(hadith.get("fill"));
        List<Object> grades = list(fill, "grades"), attributions = list(fill, "attributions");
        int next = num(fill, "firstId");
        for (Object o : list(fill, "categories")) {
            List<Object> spec = list(o);
            String cat = String.valueOf(spec.get(0));
            String title = str(find(list(hadith, "categories"), "id", cat, "category"), "title");
            int n = ((Number) spec.get(1)).intValue();
            // Filler hadiths are placeholders generated from the "fill" templates and have no
            // counterpart on hadeethenc.com. Ids run on from firstId across all the listed
            // categories in order, so two categories of 3 and 2 with firstId 9000 get ids 9000 to
            // 9004. Grade and attribution cycle through their lists by i, the index within each
            // category.
            for (int i = 1; i <= n; i++, next++) {
                Map<String, Object> h = new LinkedHashMap<>();
                h.put("id", String.valueOf(next));
                h.put("title", str(fill, "title").replace("{n}", String.valueOf(i)).replace("{category}", title));
                h.put("hadeeth", str(fill, "hadeeth").replace("{n}", String.valueOf(i)).replace("{category}", title));
                h.put("attribution", attributions.get(i % attributions.size()));
                h.put("grade", grades.get(i % grades.size()));
                h.put("categories", List.of(cat));
                out.add(h);
            }
        }
        out.sort((a, b) -> Integer.compare(Integer.parseInt(str(a, "id")), Integer.parseInt(str(b, "id"))));
        return out;
    }

    /** Hadiths of a category and of all categories below it. */
    static List<Map<String, Object>> hadithsOf(String cat) {
        Set<String> ids = new LinkedHashSet<>(List.of(cat));
        boolean grew = true;
        while (grew) {
            grew = false;
            for (Object o : list(hadith, "categories")) {
                Map<String, Object> c = map(o);
                Object parent = c.get("parent_id");
                if (parent != null && ids.contains(String.valueOf(parent)) && ids.add(str(c, "id"))) grew = true;
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> h : allHadiths()) {
            for (Object c : list(h, "categories")) {
                if (ids.contains(String.valueOf(c))) { out.add(h); break; }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- updates.example, news-host.example

    static Map<String, Object> version() {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("latest", updates.get("latest"));
        v.put("versionName", updates.get("versionName"));
        v.put("notes", updates.get("notes"));
        v.put("forced", updates.get("forced"));
        v.put("url", "https://updates.example/apk/" + str(updates, "apkName"));
        v.put("sha256", apkSha256);
        return v;
    }

    static Reply updatesHost(String path) {
        if (path.equals("/version.json")) return json(version());
        if (path.equals("/apk/" + str(updates, "apkName"))) {
            return new Reply(200, "application/vnd.android.package-archive", apk);
        }
        throw new Fail(404, "no such path " + path);
    }

    static Reply newsHost(String path) {
        if (path.equals("/version.json")) return json(version());
        if (path.equals("/api/news")) return json(obj("items", list(news, "items")));
        throw new Fail(404, "no such path " + path);
    }

    // ---------------------------------------------------------------- sync.example

    /** Body {"rooms":[{"code","mid","tok"}]}: for each room whose member token is right, the
     *  reminders waiting for that member. Unknown rooms or wrong tokens get nothing. */
    static Reply syncHost(String path, InputStream body) throws IOException {
        if (!path.equals("/api/kh/pending")) throw new Fail(404, "no such path " + path);
        Object parsed;
        try { parsed = Json.parse(new String(body.readAllBytes(), StandardCharsets.UTF_8)); }
        catch (RuntimeException e) { throw new Fail(400, "body is not JSON"); }
        List<Object> rooms = parsed instanceof Map ? list(map(parsed).get("rooms")) : null;
        if (rooms == null) throw new Fail(400, "body needs a rooms array");
        List<Object> items = new ArrayList<>();
        for (Object o : rooms) {
            Map<String, Object> asked = map(o);
            if (asked == null) continue;
            String code = str(asked, "code"), mid = str(asked, "mid"), tok = str(asked, "tok");
            Map<String, Object> room = null;
            for (Object r : list(kh, "rooms")) if (str(map(r), "code").equals(code)) room = map(r);
            Map<String, Object> member = room == null ? null : map(map(room.get("members")).get(mid));
            if (member == null || !str(member, "tok").equals(tok)) continue;
            for (Object p : list(room, "pending")) {
                Map<String, Object> pm = map(p);
                if (!str(pm, "to").equals(mid)) continue;
                items.add(obj("id", pm.get("id"), "from", str(map(map(room.get("members")).get(str(pm, "from"))), "name"),
                        "room", room.get("name")));
            }
        }
        return json(obj("items", items));
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : null; }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : null; }

    static List<Object> list(Map<String, Object> m, String k) { List<Object> l = list(m.get(k)); return l == null ? List.of() : l; }

    static String str(Map<String, Object> m, String k) { Object v = m == null ? null : m.get(k); return v == null ? "" : String.valueOf(v); }

    static int num(Map<String, Object> m, String k) { return ((Number) m.get(k)).intValue(); }

    static Map<String, Object> find(List<Object> items, String key, Object value, String what) {
        for (Object o : items) if (String.valueOf(map(o).get(key)).equals(String.valueOf(value))) return map(o);
        throw new Fail(404, "unknown " + what + " " + value);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** "1-3,7" → [1, 2, 3, 7]. */
    static List<Integer> expand(String spec) {
        TreeSet<Integer> out = new TreeSet<>();
        for (String part : spec.split(",")) {
            String[] ab = part.trim().split("-");
            int a = Integer.parseInt(ab[0].trim()), b = ab.length > 1 ? Integer.parseInt(ab[1].trim()) : a;
            for (int i = a; i <= b; i++) out.add(i);
        }
        return new ArrayList<>(out);
    }

    static String join(List<Integer> l) {
        StringBuilder sb = new StringBuilder();
        for (int i : l) sb.append(sb.length() == 0 ? "" : ",").append(i);
        return sb.toString();
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** A minimal JSON reader and writer: objects → LinkedHashMap, arrays → ArrayList, numbers →
     *  Long or Double, null → null. */
    static final class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.ws();
            if (j.i != s.length()) throw j.err();
            return v;
        }

        RuntimeException err() { return new IllegalArgumentException("bad JSON at " + i); }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        Object value() {
            ws();
            if (i >= s.length()) throw err();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    if (s.charAt(i) != '"') throw err();
                    String k = string();
                    ws();
                    if (s.charAt(i++) != ':') throw err();
                    m.put(k, value());
                    ws();
                    char d = s.charAt(i++);
                    if (d == '}') return m;
                    if (d != ',') throw err();
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    char d = s.charAt(i++);
                    if (d == ']') return l;
                    if (d != ',') throw err();
                }
            }
            if (c == '"') return string();
            for (String w : new String[]{"true", "false", "null"}) {
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw err();
            try {
                return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
            } catch (NumberFormatException e) { throw err(); }
        }

        String string() {
            StringBuilder sb = new StringBuilder();
            i++;
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        static void write(Object v, StringBuilder sb) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) sb.append(',');
                    first = false;
                    write(o, sb);
                }
                sb.append(']');
            } else if (v instanceof String) {
                sb.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c == '\n') sb.append("\\n");
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            } else {
                sb.append(v);
            }
        }
    }
}
