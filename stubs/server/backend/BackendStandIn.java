// Stand-in for the app's backend server, which cannot be had. State is kept in memory, seeded from
// stubs/server/seed.txt (relative to the working directory, the project root); every reply is computed from that
// state and the request. JDK only (com.sun.net.httpserver). Protocol: DESIGN.md section 6, GAPS.md 2.3 and 3.3.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStandIn {
    private static final Path SEED = Path.of("stubs", "server", "seed.txt");
    private static final String SEP = "```";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    /** Kinds and their category ranges (0..0 = no category). */
    private static final Map<String, Integer> MAX_CATEGORY = Map.of("app", 0, "music", 0, "clip", 0, "picartist", 0,
            "upload", 0, "sms", 8, "pishvaz", 2, "question", 5);

    /** One item of a kind; seq is a global insertion counter (for the per-serial CountNew marks). */
    private record Item(int id, String kind, int category, long seq, String owner, String name, String desc,
                        long size, int type, String path) { }

    private record Chat(String from, String to, String text, boolean read) { }

    private record Notice(String serial, long id, String item) { }

    // ---- state (guarded by this) ----
    private final List<Item> items = new ArrayList<>();
    private final Map<String, Integer> lastId = new HashMap<>();
    private long seq;
    private final Map<String, Long> countMark = new HashMap<>();
    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final List<Chat> chats = new ArrayList<>();
    private final Map<String, List<String>> queues = new HashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> uploadNames = new HashMap<>();
    private final Map<String, Integer> questionFiles = new HashMap<>();
    private int nextFileId = 1;
    private String lastUploadKind;

    private final HttpServer server;
    private final ExecutorService pool;

    private BackendStandIn(int port) throws IOException {
        loadSeed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port), seeded from stubs/server/seed.txt. */
    public static BackendStandIn start(int port) {
        try {
            return new BackendStandIn(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- accessors for tests ----

    /** Queues a raw CheckMe item for a serial; a type-3 item joins the notice list instead ("*" = everyone). */
    public synchronized void queueNotice(String serial, String item) {
        String[] f = item.split("~", -1);
        if (f.length < 2 || f[f.length - 1].isEmpty() || item.contains(SEP)) {
            throw new IllegalArgumentException("bad CheckMe item: " + item);
        }
        if (f[0].equals("3")) {
            notices.add(new Notice(serial, Long.parseLong(f[1]), item));
        } else {
            queues.computeIfAbsent(serial, k -> new ArrayList<>()).add(item);
        }
    }

    /** A stored registration field (Name, Email, City, Mobile, Moaref) of a serial; null when none. */
    public synchronized String user(String serial, String field) {
        Map<String, String> u = users.get(serial);
        String v = u == null ? null : u.get(field);
        return v == null || v.isEmpty() ? null : v;
    }

    /** Adds a new item of a kind (see MAX_CATEGORY; category 0 for kinds without one); returns its id. */
    public synchronized int addItem(String kind, int category) {
        return add(kind, category, null, kind + " " + (lastId.getOrDefault(kind, 0) + 1), "", 0, null).id();
    }

    /** Bytes of an upload, by its served path (e.g. "Uploading/ImageUser/S/X.rar") or its Name; null when none. */
    public synchronized byte[] storedUpload(String name) {
        String p = name.startsWith("/") ? name.substring(1) : name;
        String path = uploadNames.containsValue(p) ? p : uploadNames.get(name);
        return path == null ? null : files.get(path);
    }

    /** Kind (User, Chat, Q, Share) of the last stored upload; null before any. */
    public synchronized String lastUploadKind() {
        return lastUploadKind;
    }

    /** File id attached to a Q&A row by a Q upload; null when none. */
    public synchronized Integer questionFile(String row) {
        return questionFiles.get(row);
    }

    // ---- state helpers ----

    private Item add(String kind, int category, String owner, String name, String desc, long size, String path) {
        Integer max = MAX_CATEGORY.get(kind);
        if (max == null || (max > 0 && (category < 1 || category > max))) {
            throw new IllegalArgumentException("bad kind/category: " + kind + " " + category);
        }
        int id = lastId.merge(kind, 1, Integer::sum);
        Item it = new Item(id, kind, max == 0 ? 0 : category, ++seq, owner, name, desc, size, typeOf(name), path);
        items.add(it);
        return it;
    }

    /** Upload type by extension: 1 apk, 2 archive, 3 film, 4 music, 5 picture, 6 ebook, 8 office, 20 other. */
    private static int typeOf(String name) {
        String ext = name == null || name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "apk": return 1;
            case "zip": case "rar": case "7z": case "tar": case "gz": return 2;
            case "mp4": case "3gp": case "avi": case "mkv": case "wmv": return 3;
            case "mp3": case "wav": case "ogg": case "amr": case "m4a": return 4;
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": return 5;
            case "pdf": case "epub": case "txt": return 6;
            case "doc": case "docx": case "xls": case "xlsx": case "ppt": case "pptx": return 8;
            default: return 20;
        }
    }

    private synchronized void loadSeed() throws IOException {
        if (!Files.isRegularFile(SEED)) {
            throw new IOException("seed not found: " + SEED.toAbsolutePath() + " (run from the project root)");
        }
        for (String line : Files.readAllLines(SEED, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "user":
                    Map<String, String> u = new HashMap<>();
                    String[] names = {"Name", "Email", "City", "Mobile", "Moaref"};
                    for (int i = 0; i < names.length; i++) u.put(names[i], f[i + 2]);
                    users.put(f[1], u);
                    break;
                case "item":
                    add(f[1], Integer.parseInt(f[2]), null, f[3], "", 0, null);
                    break;
                case "chat":
                    chats.add(new Chat(f[1], f[2], f[3], f[4].equals("1")));
                    break;
                case "notice":
                    queueNotice(f[1], f[2]);
                    break;
                case "file":
                    byte[] b = new byte[Integer.parseInt(f[2])];
                    for (int i = 0; i < b.length; i++) b[i] = (byte) (i % 251);
                    files.put(f[1], b);
                    break;
                default:
                    throw new IOException("bad seed line: " + line);
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/Mproject/Service.asmx/")) {
                String method = path.substring("/Mproject/Service.asmx/".length());
                if (method.equals("SaveUser")) envelope(ex, saveUser(q));
                else if (method.equals("CountNew")) envelope(ex, countNew(q));
                else send(ex, 404, "text/plain", new byte[0]);
            } else if (path.equals("/Check.asmx/CheckMe")) {
                envelope(ex, checkMe(q));
            } else if (path.equals("/Mproject/Upload.ashx")) {
                if (!ex.getRequestMethod().equals("POST")) send(ex, 405, "text/plain", new byte[0]);
                else envelope(ex, upload(q, ex.getRequestBody().readAllBytes()));
            } else if (path.startsWith("/Check.asmx/") || path.startsWith("/Mproject/")) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                serveFile(ex, path.substring(1));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static int num(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(q.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void envelope(HttpExchange ex, String payload) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">" + payload + "</string>";
        send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---- API methods ----

    private synchronized String saveUser(Map<String, String> q) {
        String s = q.get("S");
        if (s == null || s.isBlank() || s.equals("null")) return "\u0634\u0646\u0627\u0633\u0647 \u062f\u0633\u062a\u06af\u0627\u0647 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a"; // device id invalid
        String name = q.getOrDefault("Name", "").trim();
        if (name.isEmpty()) return "\u0646\u0627\u0645 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f"; // enter a name
        Map<String, String> u = new HashMap<>();
        for (String f : new String[] {"Name", "Email", "City", "Mobile", "Moaref"}) u.put(f, q.getOrDefault(f, "").trim());
        Map<String, String> old = users.put(s, u);
        if (old != null && old.containsKey("Pic")) u.put("Pic", old.get("Pic"));
        return "1";
    }

    private synchronized String countNew(Map<String, String> q) {
        String s = q.getOrDefault("S", "null");
        long mark = countMark.getOrDefault(s, 0L);
        List<String> out = new ArrayList<>();
        out.add(countAfter("app", 0, num(q, "LastApp")));
        out.add(countAfter("music", 0, num(q, "LastMusic")));
        out.add(countAfter("clip", 0, num(q, "LastClip")));
        out.add(countAfter("picartist", 0, num(q, "LastPicArtist")));
        for (int c = 1; c <= 2; c++) out.add(countSince("pishvaz", c, mark));
        for (int c = 1; c <= 5; c++) out.add(countSince("question", c, mark));
        out.add(countAfter("upload", 0, num(q, "Upload")));
        out.add(String.valueOf(chats.stream().filter(m -> m.to().equals(s) && !m.read()).count()));
        for (int c = 1; c <= 8; c++) out.add(countAfter("sms", c, num(q, "LastSMS" + c)));
        countMark.put(s, seq);
        return String.join("~", out);
    }

    private String countAfter(String kind, int category, int cursor) {
        return String.valueOf(items.stream()
                .filter(i -> i.kind().equals(kind) && i.category() == category && i.id() > cursor).count());
    }

    private String countSince(String kind, int category, long mark) {
        return String.valueOf(items.stream()
                .filter(i -> i.kind().equals(kind) && i.category() == category && i.seq() > mark).count());
    }

    private synchronized String checkMe(Map<String, String> q) {
        String s = q.getOrDefault("S", "null");
        long last;
        try {
            last = Long.parseLong(q.getOrDefault("L", "0").trim());
        } catch (NumberFormatException e) {
            last = 0;
        }
        List<String> out = new ArrayList<>();
        List<String> queue = queues.remove(s);
        if (queue != null) out.addAll(queue);
        final long l = last;
        notices.stream().filter(n -> n.id() > l && (n.serial().equals("*") || n.serial().equals(s)))
                .sorted((a, b) -> Long.compare(a.id(), b.id())).forEach(n -> out.add(n.item()));
        return out.isEmpty() ? "0" : String.join(SEP, out);
    }

    private synchronized String upload(Map<String, String> q, byte[] body) {
        String s = q.get("S");
        String kind = q.getOrDefault("Kind", "");
        String target = q.getOrDefault("Target", "");
        String name = q.getOrDefault("Name", "");
        String local = q.getOrDefault("File", "");
        local = local.substring(Math.max(local.lastIndexOf('/'), local.lastIndexOf('\\')) + 1);
        if (s == null || s.isBlank()) return "\u0634\u0646\u0627\u0633\u0647 \u062f\u0633\u062a\u06af\u0627\u0647 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a"; // device id invalid
        if (body.length == 0) return "\u0641\u0627\u06cc\u0644 \u062e\u0627\u0644\u06cc \u0627\u0633\u062a"; // empty file
        if (!List.of("User", "Chat", "Q", "Share").contains(kind)) return "\u0646\u0648\u0639 \u0646\u0627\u0645\u0639\u062a\u0628\u0631"; // bad kind
        if (!kind.equals("User") && !kind.equals("Share") && target.isBlank()) return "\u0646\u0627\u0645\u0639\u062a\u0628\u0631"; // invalid
        String path;
        if (kind.equals("User")) {
            path = "Uploading/ImageUser/S/" + s + ".rar";
            users.computeIfAbsent(s, k -> new HashMap<>()).put("Pic", s);
        } else {
            int fileId = nextFileId++;
            String file = kind.equals("Share") && !name.isBlank() ? name : !local.isEmpty() ? local : "file" + fileId;
            path = "Uploading/Files/" + fileId + "/" + file;
            if (kind.equals("Chat")) chats.add(new Chat(s, target, "~" + fileId, false));
            else if (kind.equals("Q")) questionFiles.put(target, fileId);
            else add("upload", 0, s, file, q.getOrDefault("Command", ""), body.length, path);
        }
        files.put(path, body);
        uploadNames.put(name.isEmpty() ? path : name, path);
        lastUploadKind = kind;
        return "1";
    }

    // ---- files ----

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] b;
        synchronized (this) {
            b = files.get(path);
        }
        if (b == null || !ex.getRequestMethod().equals("GET")) {
            send(ex, b == null ? 404 : 405, "text/plain", new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            send(ex, 200, "application/octet-stream", b);
            return;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? b.length - 1 : Math.min(Long.parseLong(m.group(2)), b.length - 1);
        if (from >= b.length || to < from) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(b, (int) from, part, 0, part.length);
        send(ex, 206, "application/octet-stream", part);
    }
}
