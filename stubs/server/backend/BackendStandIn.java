// Stand-in for the app's backend server, which cannot be had. State is kept in memory, seeded from
// stubs/server/seed.txt (relative to the working directory, the project root); every reply is computed from that
// state and the request. JDK only (com.sun.net.httpserver). Payment is a billing service: the pay page always answers
// unpaid; only a test's call to paid() pays.
// Users are known to other users by a numeric id (1000, 1001, .. in order of first appearance), never by their serial.
// Every uploaded file (shared, chat, Q&A) has a file id and is served at /Uploading/Files/<fileId>/<local name>; a
// shared file's list item id is its file id.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class BackendStandIn {
    private static final Path SEED = Path.of("stubs", "server", "seed.txt");
    private static final String SEP = "```";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    /** Kinds and their category ranges (0..0 = no category). */
    private static final Map<String, Integer> MAX_CATEGORY = Map.of("app", 0, "music", 0, "clip", 6, "picartist", 0,
            "upload", 0, "sms", 8, "pishvaz", 2, "question", 5);

    /** Shared-file types (13.3): {icon, name}; ebooks ending in .txt show "txt". */
    private static final Map<Integer, String[]> TYPES = Map.of(1, new String[] {"apa", "فایل اندروید"}, 2, new String[] {"rar", "فشرده ها"},
            3, new String[] {"l10", "فیلم"}, 4, new String[] {"music", "موزیک"}, 5, new String[] {"tmauploaded", "تصاویر"},
            6, new String[] {"pdf", "EBook"}, 8, new String[] {"offi", "آفیس"}, 20, new String[] {"other", "فایل های دیگر"});

    /** One item of a kind; seq is a global insertion counter (for the per-serial CountNew marks). */
    private record Item(int id, String kind, int category, long seq, String owner, String name, String desc,
                        long size, int type, String path) { }

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
    private static final int PAGE = 20;
    /** The help pages, under both spellings of the folder. */
    private static final Pattern HELP = Pattern.compile("/M[Pp]roject/(HelpPages/Ghavanin|Arshad|Managers)\\.aspx");
    /** A chat body: text without separators, optionally followed by U+021D and a colour. */
    private static final Pattern CHAT_BODY = Pattern.compile("[^~`\u00d7<>&\u021d]+(\u021d#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?)?");

    /** A chat message; ids grow with each message, so list order is id order. */
    private static final class Chat {
        final int id;
        final String from, to, text, date = LocalDateTime.now().format(DATE);
        boolean read;

        Chat(int id, String from, String to, String text, boolean read) {
            this.id = id; this.from = from; this.to = to; this.text = text; this.read = read;
        }
    }

    private record Notice(String serial, long id, String item) { }

    /** Market data of an app item; downloads of a hidden counter are counted but shown as "-1". */
    private record App(String name, int category, boolean iranian, String size, String subject, int up, int down,
                       boolean hidden, String pkg, int shots, String details) { }
    private record Comment(int app, String serial, String text, String date) { }
    /** Market files made from the state: icon, featured banner, screenshot n, apk. */
    private static final Pattern APP_FILE = Pattern.compile("(\\d+)\\.zip|f(\\d+)q\\.zip|ScreenShot/(\\d+)-(\\d+)\\.png|Apps/(\\d+)\\.apk\\.zip");
    /** One table of the SMS pack: its CREATE statement and its rows (Long, String or null values). */
    private record Table(String name, String sql, List<Object[]> rows) { }

    /** A news item of a folder, dated today or earlier; its pictures are served at NewsImage/<id>-<n>.png. */
    private static final class News {
        final int id, folder, pictures;
        final LocalDate day;
        final String head, body;
        int visits;

        News(int id, int folder, LocalDate day, int visits, int pictures, String head, String body) {
            this.id = id; this.folder = folder; this.day = day; this.visits = visits; this.pictures = pictures;
            this.head = head; this.body = body;
        }
    }

    /** A Q&A row: a question (thread == id, with its category 1-5 and top mark) or an answer in a thread. */
    private static final class Post {
        final int id, thread, category;
        final String owner;
        final boolean top;
        String text;

        Post(int id, int thread, int category, String owner, boolean top, String text) {
            this.id = id; this.thread = thread; this.category = category; this.owner = owner; this.top = top; this.text = text;
        }
    }

    /** A Q&A or feedback text (also not blank): no separators, no colour mark. */
    private static final Pattern QA_BODY = Pattern.compile("[^~`<>&\u021d]+");

    // ---- state (guarded by this) ----
    private final List<Item> items = new ArrayList<>();
    private final Map<String, Integer> lastId = new HashMap<>();
    private long seq;
    private final Map<String, Long> countMark = new HashMap<>();
    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final List<Chat> chats = new ArrayList<>();
    private int nextChatId = 1;
    /** Serials by user id - 1000. */
    private final List<String> userIds = new ArrayList<>();
    /** "q:<row>" or "sms:<id>" -> serial -> true like / false dislike. */
    private final Map<String, Map<String, Boolean>> likes = new HashMap<>();
    /** Favourite SMS ids per serial. */
    private final Map<String, Set<Integer>> favourites = new HashMap<>();
    private final Map<String, String> fileOwners = new HashMap<>();
    /** Path -> kind of the upload that stored it (User, Chat, Q, Share). */
    private final Map<String, String> fileKinds = new HashMap<>();
    private final Map<String, List<String>> queues = new HashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<News> news = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> uploadNames = new HashMap<>();
    private final Map<String, Integer> questionFiles = new HashMap<>();
    /** Q&A rows by id; questions and answers share the ids of the kind "question". */
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    /** "from>to" serials of the friend requests sent from Q&A rows. */
    private final Set<String> friendRequests = new HashSet<>();
    /** Feedback: {serial, id, text, answer, date}, oldest first. */
    private final List<String[]> feedback = new ArrayList<>();
    private int nextFileId = 1;
    private final Map<Integer, App> apps = new LinkedHashMap<>();
    private final Map<Integer, Integer> appDownloads = new HashMap<>();
    private final Map<String, Set<Integer>> appsOf = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private String lastUploadKind;
    /** Music item id -> genre (1 pop, 2 rap, 3 foreign, 4 collection, 0 none), album, video, singer, album name,
     *  dates (Christian, Persian), address; gallery (picartist) id -> type 1..5, picture count. */
    private final Map<Integer, String[]> music = new HashMap<>();
    private final Map<Integer, int[]> galleries = new HashMap<>();
    private static final Pattern MEDIA = Pattern.compile("mu(\\d+)\\.zip|ImageArtist/(\\d+)-(\\d+)|Music/(\\d+)\\.(mp3|html)");
    /** Clip id -> times asked for (DownClip); TV programmes, Hafez poems (poem, meaning), fortunes by month. */
    private final Map<Integer, Integer> clipViews = new HashMap<>();
    private final List<String[]> tv = new ArrayList<>();
    private final List<String[]> hafez = new ArrayList<>();
    private int nextHafez;
    private final Map<Integer, String> falDay = new HashMap<>();
    /** Purchase options by code (1..3 subscription, 10..12 tickets): {months or tickets, price}. */
    private final Map<Integer, int[]> plans = new TreeMap<>();
    /** Serial ("*" = anyone else) -> {subscription end y/m/d, ticket count}. */
    private final Map<String, String[]> accounts = new HashMap<>();
    /** Payments opened by CreateURLPay and not yet paid: "serial~code". */
    private final Set<String> payments = new HashSet<>();
    private final List<String> rules = new ArrayList<>(), managers = new ArrayList<>();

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

    /** Texts of the chat messages from one serial to another, oldest first. */
    public synchronized List<String> chatTexts(String from, String to) {
        return chats.stream().filter(c -> c.from.equals(from) && c.to.equals(to)).map(c -> c.text).toList();
    }

    /** Records a like (true) or dislike of a Q&A row (kind "q") or SMS ("sms") by a serial. */
    public synchronized void like(String kind, String row, String serial, boolean like) {
        likes.computeIfAbsent(kind + ":" + row, k -> new LinkedHashMap<>()).put(serial, like);
    }

    /**
     * The bank confirms the payment that CreateURLPay opened for serial and code (as a test decides):
     * the subscription end moves on by the option's months, or the tickets grow. False when none was opened.
     */
    public synchronized boolean paid(String serial, String code) {
        if (!payments.remove(serial + "~" + code)) return false;
        int[] plan = plans.get(Integer.parseInt(code));
        String[] a = accounts.computeIfAbsent(serial, k -> accounts.get("*").clone());
        if (Integer.parseInt(code) >= 10) {
            a[1] = String.valueOf(Integer.parseInt(a[1]) + plan[0]);
        } else {
            String[] d = a[0].split("/");
            int m = Integer.parseInt(d[1]) + plan[0], y = Integer.parseInt(d[0]) + (m - 1) / 12;
            a[0] = y + "/" + ((m - 1) % 12 + 1) + "/" + d[2];
        }
        return true;
    }

    /** The numeric id other users know a serial by. */
    public synchronized int idOf(String serial) {
        if (!userIds.contains(serial)) userIds.add(serial);
        return 1000 + userIds.indexOf(serial);
    }

    /** Adds a news item dated daysAgo days back, with that many pictures; returns its id. */
    public synchronized int addNews(int folder, int daysAgo, String head, int pictures) {
        return addNews(folder, LocalDate.now().minusDays(daysAgo), 0, pictures, head, head);
    }

    // ---- state helpers ----

    private int addNews(int folder, LocalDate day, int visits, int pictures, String head, String body) {
        News n = new News(news.size() + 1, folder, day, visits, pictures, head, body);
        news.add(n);
        for (int p = 1; p <= pictures; p++)
            files.put("NewsImage/" + n.id + "-" + p + ".png", png(0x336699 + n.id * 0x2a1b0c + p * 0x10203));
        return n.id;
    }

    private News newsOf(String id) {
        return news.stream().filter(n -> String.valueOf(n.id).equals(id.trim())).findFirst().orElse(null);
    }

    private String serialOf(String id) {
        try {
            int i = Integer.parseInt(id.trim()) - 1000;
            return i >= 0 && i < userIds.size() ? userIds.get(i) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String userField(String serial, String field, String none) {
        String v = users.getOrDefault(serial, Map.of()).get(field);
        return v == null || v.isEmpty() ? none : v;
    }

    private void chat(String from, String to, String text, boolean read) {
        chats.add(new Chat(nextChatId++, from, to, text, read));
    }

    /** An item; an upload takes the next file id as its id and is served at Uploading/Files/<id>/<file>. */
    private Item add(String kind, int category, String owner, String name, String desc, long size, String file) {
        Integer max = MAX_CATEGORY.get(kind);
        if (max == null || (max > 0 && (category < 1 || category > max))) {
            throw new IllegalArgumentException("bad kind/category: " + kind + " " + category);
        }
        int id = kind.equals("upload") ? nextFileId++ : lastId.merge(kind, 1, Integer::sum);
        String path = file == null ? null : "Uploading/Files/" + id + "/" + file;
        Item it = new Item(id, kind, max == 0 ? 0 : category, ++seq, owner, name, desc, size, typeOf(file == null ? name : file), path);
        items.add(it);
        if (kind.equals("clip")) {
            files.put("IT/Video/" + id + ".zip", png(Color.HSBtoRGB(id * 0.13f, 0.5f, 0.85f)));
            files.put("Clip/" + id + ".mp4", seeded((int) size));
        }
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
        lastId.put("app", 100); // app ids 101, 102, ..: their pictures <id>.zip stay apart from other names
        for (String line : Files.readAllLines(SEED, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "user":
                    Map<String, String> u = new HashMap<>();
                    String[] names = {"Name", "Email", "City", "Mobile", "Moaref"};
                    for (int i = 0; i < names.length; i++) u.put(names[i], f[i + 2]);
                    users.put(f[1], u);
                    idOf(f[1]);
                    break;
                case "item":
                    add(f[1], Integer.parseInt(f[2]), null, f[3], f.length > 4 ? f[4] : "", f.length > 5 ? Long.parseLong(f[5]) : 0, null);
                    break;
                case "sms":
                    add("sms", Integer.parseInt(f[1]), f[2], f[3], "", 0, null);
                    break;
                case "tv":
                    tv.add(f);
                    break;
                case "hafez":
                    hafez.add(new String[] {f[1].replace("/", "\n"), f[2]});
                    break;
                case "falday":
                    falDay.put(Integer.parseInt(f[1]), f[2]);
                    break;
                case "app":
                    int app = add("app", 0, null, f[1], f[11], 0, null).id();
                    apps.put(app, new App(f[1], Integer.parseInt(f[2]), f[3].equals("1"), f[4], f[5], Integer.parseInt(f[6]),
                            Integer.parseInt(f[7]), f[8].equals("-1"), f[9], Integer.parseInt(f[10]), f[11]));
                    appDownloads.put(app, Math.max(0, Integer.parseInt(f[8])));
                    break;
                case "comment":
                    comments.add(new Comment(Integer.parseInt(f[1]), f[2], f[3], LocalDateTime.now().format(DATE)));
                    break;
                case "chat":
                    chat(f[1], f[2], f[3], f[4].equals("1"));
                    break;
                case "like":
                    like(f[1], f[2], f[3], f[4].equals("1"));
                    break;
                case "question":
                    int q = add("question", Integer.parseInt(f[2]), f[1], f[4], "", 0, null).id();
                    posts.put(q, new Post(q, q, Integer.parseInt(f[2]), f[1], f[3].equals("1"), f[4]));
                    break;
                case "answer":
                    int a = answer(f[2], Integer.parseInt(f[1]), f[3]);
                    if (f.length > 4) questionFiles.put(String.valueOf(a), Integer.parseInt(f[4]));
                    break;
                case "feedback":
                    feedback.add(new String[] {f[1], String.valueOf(feedback.size() + 1), f[2], f[3], LocalDateTime.now().format(DATE)});
                    break;
                case "notice":
                    queueNotice(f[1], f[2]);
                    break;
                case "upload":
                    String path = add("upload", 0, f[1], f[2], f[5], Integer.parseInt(f[4]), f[3]).path();
                    store(path, seeded(Integer.parseInt(f[4])), f[1], "Share");
                    uploadNames.put(f[2], path);
                    break;
                case "news":
                    addNews(Integer.parseInt(f[1]), LocalDate.now().minusDays(Integer.parseInt(f[2])),
                            Integer.parseInt(f[3]), Integer.parseInt(f[4]), f[5], f[6]);
                    break;
                case "music":
                    music.put(add("music", 0, null, f[4], "", 0, null).id(), new String[] {f[1], f[2], f[3], f[5], f[6], f[7], f[8], f[9]});
                    break;
                case "picture":
                    galleries.put(add("picartist", 0, null, f[3], "", 0, null).id(), new int[] {Integer.parseInt(f[1]), Integer.parseInt(f[2])});
                    break;
                case "file":
                    files.put(f[1], seeded(Integer.parseInt(f[2])));
                    Matcher m = Pattern.compile("Uploading/Files/(\\d+)/.*").matcher(f[1]);
                    if (m.matches()) nextFileId = Math.max(nextFileId, Integer.parseInt(m.group(1)) + 1);
                    break;
                case "plan":
                    plans.put(Integer.parseInt(f[1]), new int[] {Integer.parseInt(f[2]), Integer.parseInt(f[3])});
                    break;
                case "account":
                    accounts.put(f[1], new String[] {f[2], f[3]});
                    break;
                case "rule":
                    rules.add(f[1]);
                    break;
                case "manager":
                    managers.add(f[1]);
                    break;
                default:
                    throw new IOException("bad seed line: " + line);
            }
        }
    }

    private void store(String path, byte[] body, String owner, String kind) {
        files.put(path, body);
        fileOwners.put(path, owner);
        fileKinds.put(path, kind);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/Mproject/Service.asmx/")) {
                String method = path.substring("/Mproject/Service.asmx/".length());
                String reply = switch (method) {
                    case "SaveUser" -> saveUser(q);
                    case "CountNew" -> countNew(q);
                    case "ListLiker" -> listLiker(q);
                    case "ChangeUserName" -> changeUserName(q);
                    case "ListSandogh" -> listSandogh(q);
                    case "ListSandoghMessage" -> listSandoghMessage(q);
                    case "SendSMS" -> sendSms(q);
                    case "RemoveEmail" -> removeEmail(q);
                    case "DownloadUploaded" -> downloadUploaded(q);
                    case "DeleteUploadbyID" -> deleteUpload(q);
                    case "ListApp" -> listApp(q);
                    case "ListAppUp" -> listAppUp();
                    case "ActiveNazar" -> activeNazar(q);
                    case "DetailsApp" -> detailsApp(q);
                    case "DownloadApp" -> downloadApp(q);
                    case "ListCommandApp" -> listCommandApp(q);
                    case "ListMusic" -> listMusic(q);
                    case "MusicDetail" -> musicDetail(q);
                    case "ListPicture" -> listPicture(q);
                    case "ListSMSs" -> listSmss(q);
                    case "SendPlasMines" -> sendPlasMines(q);
                    case "ListMovi" -> listMovi(q);
                    case "DownClip" -> downClip(q);
                    case "ListTV" -> listTv();
                    case "FalHafez" -> falHafez();
                    case "FalDay" -> falDay.getOrDefault(num(q, "Month"), "-10");
                    case "ListPishvaz" -> listPishvaz(q);
                    case "ListUP" -> listUp(q);
                    case "ViewUploadComand" -> viewUpload(q);
                    case "ListTypeUp" -> listTypeUp();
                    case "ReadSizeFileSend" -> readSizeFileSend(q);
                    case "RemoveFileAll" -> removeFileAll(q);
                    case "TopNews" -> topNews(q);
                    case "ListNews" -> listNews(q);
                    case "DownloadImageIT" -> newsImages(q.getOrDefault("ID", ""), q.getOrDefault("Code", ""), "http://127.0.0.1:" + port() + "/");
                    case "DownloadImage" -> newsImages(q.getOrDefault("Code", ""), "1", "");
                    case "ListBuy1" -> listBuy(q, false);
                    case "ListBuy2" -> listBuy(q, true);
                    case "CreateURLPay" -> createUrlPay(q);
                    case "InputInformatinEmtyaz" -> points(q);
                    case "LinkDSMS" -> linkSmsPack(q);
                    case "ListQ" -> listQ(q);
                    case "ListQR" -> listQR(q);
                    case "EditQ" -> editQ(q);
                    case "RemoveR" -> removeR(q);
                    case "PlasQR" -> plasQR(q);
                    case "SendFriendQuestion" -> sendFriendQuestion(q);
                    case "DownloadUploadedQ" -> downloadUploaded(q);
                    case "ListNazar" -> listNazar(q);
                    default -> null;
                };
                if (reply == null) send(ex, 404, "text/plain", new byte[0]);
                else envelope(ex, reply);
            } else if (path.equals("/Check.asmx/CheckMe")) {
                envelope(ex, checkMe(q));
            } else if (path.equals("/Mproject/Upload.ashx")) {
                if (!ex.getRequestMethod().equals("POST")) send(ex, 405, "text/plain", new byte[0]);
                else envelope(ex, upload(q, ex.getRequestBody().readAllBytes()));
            } else if (path.equals("/Mproject/Pay.aspx") || path.equals("/Mproject/News.aspx") || HELP.matcher(path).matches()
                    || path.equals("/Mproject/Profile.aspx") || path.equals("/Mproject/ProfileEdit.aspx")) {
                String page = path.endsWith("Pay.aspx") ? payPage(q) : path.endsWith("News.aspx") ? newsPage(q)
                        : path.endsWith("Profile.aspx") ? profilePage(q) : path.endsWith("ProfileEdit.aspx") ? profileEditPage(q)
                        : helpPage(path);
                if (page == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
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
        return toInt(q.getOrDefault(key, "0"));
    }

    private static int toInt(String v) {
        try {
            return Integer.parseInt(v.trim());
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
        idOf(s);
        if (old != null && old.containsKey("Pic")) u.put("Pic", old.get("Pic"));
        return "1";
    }

    private synchronized String countNew(Map<String, String> q) {
        String s = q.getOrDefault("S", "null");
        long mark = countMark.getOrDefault(s, 0L);
        List<String> out = new ArrayList<>();
        out.add(countAfter("app", 0, num(q, "LastApp")));
        out.add(countAfter("music", 0, num(q, "LastMusic")));
        out.add(countAfter("clip", -1, num(q, "LastClip")));
        out.add(countAfter("picartist", 0, num(q, "LastPicArtist")));
        for (int c = 1; c <= 2; c++) out.add(countSince("pishvaz", c, mark));
        for (int c = 1; c <= 5; c++) out.add(countSince("question", c, mark));
        out.add(countAfter("upload", 0, num(q, "Upload")));
        out.add(String.valueOf(chats.stream().filter(m -> m.to.equals(s) && !m.read).count()));
        for (int c = 1; c <= 8; c++) out.add(countAfter("sms", c, num(q, "LastSMS" + c)));
        countMark.put(s, seq);
        return String.join("~", out);
    }

    private String countAfter(String kind, int category, int cursor) {
        return String.valueOf(items.stream()
                .filter(i -> i.kind().equals(kind) && (category < 0 || i.category() == category) && i.id() > cursor).count());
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
        } else if (kind.equals("Share")) {
            path = add("upload", 0, s, name.isBlank() ? local : name, q.getOrDefault("Command", ""), body.length,
                    local.isEmpty() ? "file" : local).path();
        } else {
            int fileId = nextFileId++;
            path = "Uploading/Files/" + fileId + "/" + (local.isEmpty() ? "file" + fileId : local);
            if (kind.equals("Chat")) {
                String to = serialOf(target);
                if (to == null) return "\u0646\u0627\u0645\u0639\u062a\u0628\u0631"; // invalid
                post(s, to, "~" + fileId);
            }
            else questionFiles.put(target, fileId);
        }
        store(path, body, s, kind);
        uploadNames.put(name.isEmpty() ? path : name, path);
        lastUploadKind = kind;
        return "1";
    }

    // ---- likes, names, inbox chat ----

    /** Type 2/3: likers/dislikers of a Q&A row, 7/8: of an SMS; rows userId~name~pic by user id, after LastRow. */
    private synchronized String listLiker(Map<String, String> q) {
        int type = num(q, "Type"), after = num(q, "LastRow");
        String kind = type == 2 || type == 3 ? "q:" : type == 7 || type == 8 ? "sms:" : "none:";
        boolean like = type == 2 || type == 7;
        List<String> rows = likes.getOrDefault(kind + q.getOrDefault("Code", ""), Map.of()).entrySet().stream()
                .filter(e -> e.getValue() == like).map(Map.Entry::getKey).filter(u -> idOf(u) > after)
                .sorted(Comparator.comparingInt(this::idOf)).limit(PAGE)
                .map(u -> idOf(u) + "~" + userField(u, "Name", "") + "~" + userField(u, "Pic", "0")).toList();
        return rows.isEmpty() ? "-10" : String.join("~", rows);
    }

    /** Same rules as registration: 4 or more characters, no Latin letters, no ~ ## **. */
    private synchronized String changeUserName(Map<String, String> q) {
        Map<String, String> u = users.get(q.getOrDefault("S", ""));
        String name = q.getOrDefault("Name", "").trim();
        if (u == null) return "ابتدا ثبت نام کنید";
        if (name.contains("~") || name.contains("##") || name.contains("**")) return "از کارکترهای غیر مجاز در نام خود استفاده کردید !";
        if (name.length() < 4 || !name.toUpperCase().equals(name.toLowerCase())) return "نام شما باید فارسی و بیش از 4 کارکتر باشد";
        u.put("Name", name);
        return "1";
    }

    /** Conversations of S, newest message first: partnerId~name~pic~unread~lastDate, PAGE rows after LastRow. */
    private synchronized String listSandogh(Map<String, String> q) {
        String s = q.getOrDefault("S", ""), last = q.getOrDefault("LastRow", "0");
        Map<String, Chat> newest = new LinkedHashMap<>();
        for (int i = chats.size() - 1; i >= 0; i--) {
            Chat c = chats.get(i);
            if (c.from.equals(s) || c.to.equals(s)) newest.putIfAbsent(c.from.equals(s) ? c.to : c.from, c);
        }
        List<String> rows = new ArrayList<>();
        boolean after = last.equals("0");
        for (Map.Entry<String, Chat> e : newest.entrySet()) {
            String p = e.getKey(), id = String.valueOf(idOf(p));
            long unread = chats.stream().filter(c -> c.from.equals(p) && c.to.equals(s) && !c.read).count();
            if (after && rows.size() < PAGE)
                rows.add(id + "~" + userField(p, "Name", "") + "~" + userField(p, "Pic", "0") + "~" + unread + "~" + e.getValue().date);
            after |= id.equals(last);
        }
        return rows.isEmpty() ? "-10" : String.join("~", rows);
    }

    /** PAGE messages between S and partner IDMessage older than LastRow, newest first: id×text×date×dir×read, then ×flag. */
    private synchronized String listSandoghMessage(Map<String, String> q) {
        String s = q.getOrDefault("S", ""), p = serialOf(q.getOrDefault("IDMessage", ""));
        int before = num(q, "LastRow");
        StringBuilder out = new StringBuilder();
        int n = 0;
        for (int i = chats.size() - 1; i >= 0 && p != null && n < PAGE; i--) {
            Chat c = chats.get(i);
            if (!(c.from.equals(s) && c.to.equals(p) || c.from.equals(p) && c.to.equals(s)) || before > 0 && c.id >= before) continue;
            out.append(c.id).append('\u00d7').append(c.text).append('\u00d7').append(c.date).append('\u00d7')
                    .append(c.from.equals(p) ? 1 : 0).append('\u00d7').append(c.read ? 1 : 0).append('\u00d7');
            if (c.to.equals(s)) c.read = true; // listed = read
            n++;
        }
        return n == 0 ? "-10" : out.append(users.containsKey(p) ? "1" : "0").toString(); // flag 0: no reply possible
    }

    /**
     * Chat SEM~`<partnerId>: stores the message and notifies the partner (CheckMe type 1); UP~`<id>: describe;
     * CA~`<appId>: a comment on an app; <1..8>~<title>: newSms; other kinds: sendQa.
     */
    private synchronized String sendSms(Map<String, String> q) {
        String s = q.getOrDefault("S", ""), target = q.getOrDefault("target", ""), body = q.getOrDefault("body", "");
        if (target.startsWith("CA~`")) {
            int app = toInt(target.substring(4));
            if (!apps.containsKey(app) || !users.containsKey(s) || !CHAT_BODY.matcher(body).matches() || body.contains("\u021d")
                    || body.isBlank()) return "0";
            comments.add(new Comment(app, s, body.trim(), LocalDateTime.now().format(DATE)));
            return "1";
        }
        if (target.startsWith("UP~`")) return describe(s, toInt(target.substring(4)), body);
        if (target.matches("[1-8]~[^~]+")) return newSms(s, target.charAt(0) - '0', body) ? "1" : "0";
        if (!target.startsWith("SEM~`")) return sendQa(s, target, body) ? "1" : "0";
        String to = target.startsWith("SEM~`") ? serialOf(target.substring(5)) : null;
        if (to == null || !users.containsKey(s) || !users.containsKey(to) || !CHAT_BODY.matcher(body).matches()
                || body.split("\u021d")[0].isBlank()) return "0";
        post(s, to, body);
        return "1";
    }

    private void post(String from, String to, String body) {
        chat(from, to, body, false);
        queues.computeIfAbsent(to, k -> new ArrayList<>()).add("1~" + userField(from, "Name", "") + "``" + idOf(from) + "~"
                + body.split("\u021d")[0] + "~" + userField(from, "Pic", "0"));
    }

    /** Deletes a message of S (sent or received) by id; "1" = deleted. */
    private synchronized String removeEmail(Map<String, String> q) {
        String s = q.getOrDefault("S", ""), id = q.getOrDefault("id", "");
        return chats.removeIf(c -> String.valueOf(c.id).equals(id) && (c.from.equals(s) || c.to.equals(s))) ? "1" : "0";
    }

    /** url~name~icon of the uploaded file fileId (mode 0 in-app, 1 download manager: the same link). */
    private synchronized String downloadUploaded(Map<String, String> q) {
        String prefix = "Uploading/Files/" + num(q, q.containsKey("attId") ? "attId" : "fileId") + "/";
        return files.keySet().stream().filter(f -> f.startsWith(prefix)).findFirst()
                .map(f -> f.substring(prefix.length()))
                .map(f -> "http://127.0.0.1:" + port() + "/" + prefix + URLEncoder.encode(f, StandardCharsets.UTF_8).replace("+", "%20")
                        + "~" + f + "~download").orElse("-10");
    }

    /** Deletes an upload of S by file id; the text to show. */
    private synchronized String deleteUpload(Map<String, String> q) {
        String prefix = "Uploading/Files/" + num(q, "id") + "/", s = q.getOrDefault("S", "");
        String path = files.keySet().stream().filter(f -> f.startsWith(prefix) && s.equals(fileOwners.get(f))).findFirst().orElse(null);
        if (path == null) return "فایل پیدا نشد";
        removeFile(path);
        return "فایل حذف شد";
    }

    // ---- music, picture galleries ----

    /** Items of a kind after the cursor LastRow ("0" = first page), newest first, one page. */
    private List<Item> page(String kind, Map<String, String> q, java.util.function.Predicate<Item> keep) {
        int last = num(q, "LastRow");
        String search = q.getOrDefault("Search", "0");
        return items.stream().filter(i -> i.kind().equals(kind) && (last == 0 || i.id() < last))
                .filter(i -> search.equals("0") ? keep.test(i) : i.name().contains(search))
                .sorted(Comparator.comparingInt(Item::id).reversed()).limit(PAGE).toList();
    }

    private String[] musicOf(Item i) {
        return music.getOrDefault(i.id(), new String[] {"0", "0", "0", i.name(), "-", "-", "-", "-"});
    }

    /** HEADER`ROWS: rows id~title of Type (1-4 genre, 0 all) or the album/video ones, or a search over all;
     *  the first page of the plain list leads with its 5 newest as header pairs id~mu<id> (cover mu<id>.zip). */
    private synchronized String listMusic(Map<String, String> q) {
        int type = num(q, "Type"), album = num(q, "Album"), video = num(q, "Video");
        List<Item> rows = page("music", q, i -> (type == 0 || musicOf(i)[0].equals(String.valueOf(type)))
                && (album == 0 || musicOf(i)[1].equals("1")) && (video == 0 || musicOf(i)[2].equals("1")));
        if (rows.isEmpty()) return "-10";
        boolean plain = type == 0 && album == 0 && video == 0 && q.getOrDefault("Search", "0").equals("0")
                && num(q, "LastRow") == 0;
        return (plain ? rows.stream().limit(5).map(i -> i.id() + "~mu" + i.id()).collect(Collectors.joining("~")) : "")
                + "`" + rows.stream().map(i -> i.id() + "~" + i.name()).collect(Collectors.joining("~"));
    }

    /** name~album~english~persian~demoUrl~siteUrl~address of a music item. */
    private synchronized String musicDetail(Map<String, String> q) {
        int id = num(q, "ID");
        Item it = items.stream().filter(i -> i.kind().equals("music") && i.id() == id).findFirst().orElse(null);
        if (it == null) return "-10";
        String[] d = musicOf(it);
        String base = "http://127.0.0.1:" + port() + "/Music/" + id;
        return String.join("~", d[3], d[4], d[5], d[6], base + ".mp3", base + ".html", d[7]);
    }

    /** Galleries id~title~count of Type (1-5, 0 all) or a search, newest first. */
    private synchronized String listPicture(Map<String, String> q) {
        int type = num(q, "Type");
        List<Item> rows = page("picartist", q, i -> type == 0 || galleryOf(i)[0] == type);
        return rows.isEmpty() ? "-10" : rows.stream().map(i -> i.id() + "~" + i.name() + "~" + galleryOf(i)[1])
                .collect(Collectors.joining("~"));
    }

    private int[] galleryOf(Item i) {
        return galleries.getOrDefault(i.id(), new int[] {5, 2});
    }

    /** Covers, gallery pictures, demos and site pages of the music and galleries there are (see MEDIA); else null. */
    private synchronized byte[] media(String path) {
        Matcher m = MEDIA.matcher(path);
        if (!m.matches()) return null;
        int id = Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(4));
        String kind = m.group(2) != null ? "picartist" : "music";
        Item it = items.stream().filter(i -> i.kind().equals(kind) && i.id() == id).findFirst().orElse(null);
        if (it == null) return null;
        if (m.group(1) != null) return png(0x3050A0 + id * 0x1F3B17);
        if (m.group(2) != null) {
            int n = Integer.parseInt(m.group(3));
            return n >= 1 && n <= galleryOf(it)[1] ? png(0x208050 + id * 0x2A1B37 + n * 0x501020) : null;
        }
        if (m.group(5).equals("html"))
            return ("<html><body dir=\"rtl\"><h1>" + it.name() + "</h1><p>" + musicOf(it)[3] + " - " + musicOf(it)[4] + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
        byte[] b = new byte[20000];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * id % 251);
        return b;
    }

    // ---- SMS collections ----

    /**
     * SMS rows ID~Name~Pic~Text~Like~DisLike: Type 0 newest of category Code, 1 S's favourites, 2 S's own, 3 most liked,
     * 4 Search in all categories; PAGE rows after the row Last ("0" = from the top); "" = none left.
     */
    private synchronized String listSmss(Map<String, String> q) {
        String s = q.getOrDefault("S", ""), search = q.getOrDefault("Search", "0");
        int type = num(q, "Type"), code = num(q, "Code"), last = num(q, "Last");
        Set<Integer> fav = favourites.getOrDefault(s, Set.of());
        List<Item> all = items.stream().filter(i -> i.kind().equals("sms") && (type == 4 || i.category() == code)
                        && (type != 1 || fav.contains(i.id())) && (type != 2 || s.equals(i.owner()))
                        && (search.equals("0") || i.name().contains(search)))
                .sorted(Comparator.comparingLong((Item i) -> type == 3 ? smsVotes(i, true) : 0).thenComparingInt(Item::id).reversed())
                .toList();
        int from = last > 0 ? all.size() : 0;
        for (int k = 0; last > 0 && k < all.size(); k++)
            if (type == 3 ? all.get(k).id() == last : all.get(k).id() < last) {
                from = type == 3 ? k + 1 : k;
                break;
            }
        return String.join("~", all.subList(from, Math.min(from + PAGE, all.size())).stream()
                .map(i -> i.id() + "~" + userField(i.owner(), "Name", "") + "~" + userField(i.owner(), "Pic", "0") + "~"
                        + i.name() + "~" + smsVotes(i, true) + "~" + smsVotes(i, false)).toList());
    }

    /** A new SMS of a registered S in a category; its text is the body without a colour (the title is the form's label). */
    private boolean newSms(String s, int category, String body) {
        String text = body.split("\u021d")[0].trim();
        if (!users.containsKey(s) || text.isEmpty() || !QA_BODY.matcher(text).matches()) return false;
        add("sms", category, s, text, "", 0, null);
        return true;
    }

    private long smsVotes(Item sms, boolean like) {
        return likes.getOrDefault("sms:" + sms.id(), Map.of()).values().stream().filter(v -> v == like).count();
    }

    /** action "1" likes SMS id and adds it to S's favourites, "0" dislikes it, "2" removes it from them; "0" = no such SMS. */
    private synchronized String sendPlasMines(Map<String, String> q) {
        String s = q.getOrDefault("S", ""), action = q.getOrDefault("action", "");
        int id = num(q, "id");
        if (items.stream().noneMatch(i -> i.kind().equals("sms") && i.id() == id) || !List.of("0", "1", "2").contains(action)) return "0";
        Set<Integer> fav = favourites.computeIfAbsent(s, k -> new HashSet<>());
        if (action.equals("2")) fav.remove(id);
        else like("sms", String.valueOf(id), s, action.equals("1"));
        if (action.equals("1")) fav.add(id);
        return "1";
    }

    // ---- clips, TV guide, fortunes, ringback tones ----

    /** Clips newest first below LastRow ("0" = from the top): Type 0 all, 1..6 a category; Search "0" = none. */
    private synchronized String listMovi(Map<String, String> q) {
        int type = num(q, "Type"), before = num(q, "LastRow");
        String search = q.getOrDefault("Search", "0").trim().toLowerCase();
        List<String> rows = items.stream().filter(i -> i.kind().equals("clip") && (type == 0 || i.category() == type)
                        && (before == 0 || i.id() < before) && (search.equals("0") || i.name().toLowerCase().contains(search)))
                .sorted(Comparator.comparingInt(Item::id).reversed()).limit(PAGE)
                .map(i -> i.id() + "~" + i.name() + "~" + (i.size() < 1 << 20 ? i.size() / 1024 + " KB"
                        : String.format("%.1f MB", i.size() / 1048576.0)) + "~" + clipViews.getOrDefault(i.id(), 0)).toList();
        return rows.isEmpty() ? "-10" : String.join("~", rows);
    }

    /** url~image~title of a clip, counted as a view; an unknown id fails (500). */
    private synchronized String downClip(Map<String, String> q) {
        Item c = items.stream().filter(i -> i.kind().equals("clip") && String.valueOf(i.id()).equals(q.get("ID"))).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no clip " + q.get("ID")));
        clipViews.merge(c.id(), 1, Integer::sum);
        return "http://127.0.0.1:" + port() + "/Clip/" + c.id() + ".mp4~tmaclip~" + c.name();
    }

    /** Today's guide from the tv records: id (day number * 100 + record number)~name~type~genre~command~end~date~time~channel. */
    private synchronized String listTv() {
        LocalDate today = LocalDate.now();
        List<String> rows = new ArrayList<>();
        for (int n = 0; n < tv.size(); n++) {
            String[] f = tv.get(n);
            rows.add((today.toEpochDay() * 100 + n + 1) + "~" + f[4] + "~" + f[5] + "~" + f[6] + "~" + f[7] + "~" + f[3] + "~"
                    + today.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + "~" + f[2] + "~" + f[1]);
        }
        return rows.isEmpty() ? "-10" : String.join("~", rows);
    }

    /** The next poem in turn: its lines, a blank line, its meaning. */
    private synchronized String falHafez() {
        if (hafez.isEmpty()) return "-10";
        String[] h = hafez.get(nextHafez++ % hafez.size());
        return h[0] + "\n\n" + h[1];
    }

    /** Tones of carrier My (0, 1 = category 1, 2) newest first below LastRow: id~title~singer~code. */
    private synchronized String listPishvaz(Map<String, String> q) {
        int category = num(q, "My") + 1, before = num(q, "LastRow");
        List<String> rows = items.stream().filter(i -> i.kind().equals("pishvaz") && i.category() == category
                        && (before == 0 || i.id() < before)).sorted(Comparator.comparingInt(Item::id).reversed()).limit(PAGE)
                .map(i -> i.id() + "~" + i.name() + "~" + i.desc() + "~" + (category * 1000 + i.id())).toList();
        return rows.isEmpty() ? "-10" : String.join("~", rows);
    }

    private void removeFile(String path) {
        files.remove(path);
        fileOwners.remove(path);
        fileKinds.remove(path);
        uploadNames.values().remove(path);
        items.removeIf(i -> path.equals(i.path()));
        questionFiles.values().removeIf(id -> path.startsWith("Uploading/Files/" + id + "/"));
    }

    // ---- file sharing ----

    private Item shared(int id) {
        return items.stream().filter(i -> i.kind().equals("upload") && i.id() == id).findFirst().orElse(null);
    }

    private static String size(long bytes) {
        return bytes < 1 << 20 ? (bytes + 1023) / 1024 + " کیلوبایت" : String.format(Locale.ROOT, "%.1f مگابایت", bytes / 1048576.0);
    }

    /**
     * Shared files of Type (0 = all) whose name or description holds Search ("0" = none), only those of S when My=1;
     * newest first, PAGE after LastRow: id~name~size~icon~owner id (0 = none).
     */
    private synchronized String listUp(Map<String, String> q) {
        String s = q.getOrDefault("S", ""), search = q.getOrDefault("Search", "0").toLowerCase();
        int type = num(q, "Type"), last = num(q, "LastRow"), my = num(q, "My");
        List<String> rows = items.stream().filter(i -> i.kind().equals("upload") && (type == 0 || i.type() == type)
                        && (my != 1 || s.equals(i.owner())) && (last == 0 || i.id() < last)
                        && (search.equals("0") || (i.name() + " " + i.desc()).toLowerCase().contains(search)))
                .sorted(Comparator.comparingInt(Item::id).reversed()).limit(PAGE)
                .map(i -> i.id() + "~" + i.name() + "~" + size(i.size()) + "~"
                        + (i.type() == 6 && String.valueOf(i.path()).endsWith(".txt") ? "txt" : TYPES.get(i.type())[0])
                        + "~" + (i.owner() == null ? 0 : idOf(i.owner()))).toList();
        return rows.isEmpty() ? "-10" : String.join("~", rows);
    }

    /** Mode 2: the description of shared file id; mode 1 (to edit it): the same for its owner, else NULL. */
    private synchronized String viewUpload(Map<String, String> q) {
        Item it = shared(num(q, "id"));
        if (num(q, "mode") == 1 && (it == null || !q.getOrDefault("S", "").equals(it.owner()))) return "NULL";
        return it == null ? "-10" : it.desc();
    }

    /** The owner of shared file id gives it a new description (Q&A text rules); "1" = done. */
    private String describe(String s, int id, String body) {
        Item it = shared(id);
        if (it == null || !s.equals(it.owner()) || !QA_BODY.matcher(body).matches() || body.isBlank()) return "0";
        items.set(items.indexOf(it), new Item(it.id(), it.kind(), 0, it.seq(), s, it.name(), body, it.size(), it.type(), it.path()));
        return "1";
    }

    /** The types that hold shared files: id~name pairs. */
    private synchronized String listTypeUp() {
        List<String> out = items.stream().filter(i -> i.kind().equals("upload")).map(Item::type).distinct().sorted()
                .map(t -> t + "~" + TYPES.get(t)[1]).toList();
        return out.isEmpty() ? "-10" : String.join("~", out);
    }

    /** Paths of the files S stored with uploads of a kind. */
    private List<String> sent(String s, String kind) {
        return files.keySet().stream().filter(p -> s.equals(fileOwners.get(p)) && kind.equals(fileKinds.get(p))).toList();
    }

    /** Count and size of the files S sent, by section, and in all. */
    private synchronized String readSizeFileSend(Map<String, String> q) {
        StringBuilder out = new StringBuilder();
        long count = 0, bytes = 0;
        for (String[] k : new String[][] {{"Share", "اشتراک گذاری"}, {"Q", "پرسش و پاسخ"}, {"Chat", "صندوق پستی"}}) {
            List<String> mine = sent(q.getOrDefault("S", ""), k[0]);
            long b = mine.stream().mapToLong(p -> files.get(p).length).sum();
            out.append("فایل های ").append(k[1]).append(" : ").append(mine.size()).append(" فایل ، ").append(size(b)).append('\n');
            count += mine.size();
            bytes += b;
        }
        return out.append("مجموع : ").append(count).append(" فایل ، ").append(size(bytes)).toString();
    }

    /** Deletes the files S sent: 1 unfinished (an upload is stored whole, so none), 2 Q&A, 3 shared, 4 inbox, 10 all. */
    private synchronized String removeFileAll(Map<String, String> q) {
        int mode = num(q, "mode");
        List<String> kinds = mode == 10 ? List.of("Share", "Q", "Chat") : mode == 2 ? List.of("Q")
                : mode == 3 ? List.of("Share") : mode == 4 ? List.of("Chat") : List.of();
        List<String> gone = new ArrayList<>();
        kinds.forEach(k -> gone.addAll(sent(q.getOrDefault("S", ""), k)));
        gone.forEach(this::removeFile);
        return gone.size() + " فایل حذف شد";
    }

    // ---- market ----

    /** id~name~size~subject~up~down~downloads (" - n", or "-1" when hidden). */
    private String appRow(int id) {
        App a = apps.get(id);
        return id + "~" + a.name() + "~" + a.size() + "~" + a.subject() + "~" + a.up() + "~" + a.down() + "~"
                + (a.hidden() ? "-1" : " - " + appDownloads.get(id));
    }

    /**
     * Count rows after the row LastRow of the apps of a Type (0 all, 100 Iranian, else the category) whose name or details
     * hold Search ("0" = any), newest first (Sort NEW) or most downloaded first. The first page of the plain latest list
     * leads with the 5 most downloaded apps, each with the token f<id>q of its banner as an 8th field.
     */
    private synchronized String listApp(Map<String, String> q) {
        int type = num(q, "Type"), last = num(q, "LastRow"), count = Math.max(1, num(q, "Count"));
        String search = q.getOrDefault("Search", "0").trim().toLowerCase();
        boolean any = search.isEmpty() || search.equals("0");
        Comparator<Integer> newest = Comparator.reverseOrder();
        Comparator<Integer> byDownloads = Comparator.comparing((Integer id) -> -appDownloads.get(id)).thenComparing(newest);
        List<Integer> ids = apps.keySet().stream()
                .filter(id -> type == 0 || (type == 100 ? apps.get(id).iranian() : apps.get(id).category() == type))
                .filter(id -> any || (apps.get(id).name() + " " + apps.get(id).details()).toLowerCase().contains(search))
                .sorted("NEW".equals(q.get("Sort")) ? newest : byDownloads).toList();
        int from = last == 0 ? 0 : ids.indexOf(last) + 1;
        if (from == 0 && last != 0) return "-10";
        List<String> rows = new ArrayList<>();
        if (last == 0 && type == 0 && any)
            apps.keySet().stream().sorted(byDownloads).limit(5).forEach(id -> rows.add(appRow(id) + "~f" + id + "q"));
        ids.subList(from, Math.min(ids.size(), from + count)).forEach(id -> rows.add(appRow(id)));
        return rows.isEmpty() ? "-10" : String.join("~", rows);
    }

    /** "1" = nothing to say; an unregistered phone is asked to register. */
    private synchronized String activeNazar(Map<String, String> q) {
        return users.containsKey(q.getOrDefault("S", "")) ? "1" : "ابتدا ثبت نام کنید";
    }

    /** The apps marked as updated ("(بروز)" in the name), newest first, all at once. */
    private synchronized String listAppUp() {
        List<String> rows = apps.keySet().stream().filter(id -> apps.get(id).name().contains("(\u0628\u0631\u0648\u0632)"))
                .sorted(Comparator.reverseOrder()).map(this::appRow).toList();
        return rows.isEmpty() ? "-10" : String.join("~", rows);
    }

    /** details~screenshotCount~package */
    private synchronized String detailsApp(Map<String, String> q) {
        App a = apps.get(num(q, "ID"));
        return a == null ? "-10" : a.details() + "~" + a.shots() + "~" + a.pkg();
    }

    /**
     * The apk URL, counting the download: free again for an app S took before, else free on a running subscription, else
     * for one of S's tickets; "-2" when there is none left (the purchase screen sells more).
     */
    private synchronized String downloadApp(Map<String, String> q) {
        int id = num(q, "ID");
        String s = q.getOrDefault("S", "");
        if (!apps.containsKey(id)) return "-10";
        Set<Integer> taken = appsOf.computeIfAbsent(s, k -> new HashSet<>());
        String[] a = accounts.computeIfAbsent(s, k -> accounts.get("*").clone());
        String[] end = a[0].split("/");
        if (!taken.contains(id) && Integer.parseInt(end[0]) * 10000 + Integer.parseInt(end[1]) * 100 + Integer.parseInt(end[2]) < persianToday()) {
            if (Integer.parseInt(a[1]) <= 0) return "-2";
            a[1] = String.valueOf(Integer.parseInt(a[1]) - 1);
        }
        taken.add(id);
        appDownloads.merge(id, 1, Integer::sum);
        return "http://127.0.0.1:" + port() + "/Apps/" + id + ".apk.zip";
    }

    /** Today in the Persian calendar as y*10000+m*100+d (1 Farvardin taken as 21 March). */
    private static int persianToday() {
        LocalDate d = LocalDate.now(), nowruz = LocalDate.of(d.getYear(), 3, 21);
        if (d.isBefore(nowruz)) nowruz = nowruz.minusYears(1);
        int day = (int) ChronoUnit.DAYS.between(nowruz, d), m = day < 186 ? day / 31 : Math.min(11, 6 + (day - 186) / 30);
        return (nowruz.getYear() - 621) * 10000 + (m + 1) * 100 + day - (m < 6 ? m * 31 : 186 + (m - 6) * 30) + 1;
    }

    /** PAGE comments on CodeApp after the first LastRow ones, newest first: name~text~date. */
    private synchronized String listCommandApp(Map<String, String> q) {
        int app = num(q, "CodeApp");
        List<String> rows = new ArrayList<>();
        for (int i = comments.size() - 1, skip = num(q, "LastRow"); i >= 0 && rows.size() < PAGE; i--) {
            Comment c = comments.get(i);
            if (c.app() == app && skip-- <= 0) rows.add(userField(c.serial(), "Name", "?") + "~" + c.text() + "~" + c.date());
        }
        return rows.isEmpty() ? "-10" : String.join("~", rows);
    }

    /** <id>.zip icon, f<id>q.zip banner, ScreenShot/<id>-<n>.png (n = 1..shots): PNGs in the app's colours; the apk bytes. */
    private byte[] appFile(String path) {
        Matcher m = APP_FILE.matcher(path);
        if (!m.matches()) return null;
        int id = Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(5));
        int n = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
        App a = apps.get(id);
        if (a == null || n > a.shots() || m.group(4) != null && n < 1) return null;
        return m.group(5) != null ? seeded(30000 + id)
                : png(Color.HSBtoRGB(id * 0.37f + n * 0.1f + (m.group(2) != null ? 0.5f : 0), 0.6f, 0.8f));
    }

    // ---- news ----

    /** Most visited first (then newest) of the folder's news of yesterday (Today 0) or today (1). */
    private synchronized String topNews(Map<String, String> q) {
        int today = num(q, "Today"), folder = num(q, "Folder");
        LocalDate day = LocalDate.now().minusDays(1 - today);
        List<String> rows = news.stream().filter(n -> (today == 0 || today == 1) && n.folder == folder && n.day.equals(day))
                .sorted(Comparator.comparingInt((News n) -> -n.visits).thenComparingInt(n -> -n.id)).limit(PAGE)
                .map(n -> n.id + "~" + n.head).toList();
        return rows.isEmpty() ? "-10" : String.join("~", rows);
    }

    /** PAGE news of the folder, newest first, older than LastRow ("0" = from the newest). */
    private synchronized String listNews(Map<String, String> q) {
        int folder = num(q, "Folder"), before = num(q, "LastRow");
        List<String> rows = news.stream().filter(n -> n.folder == folder && (before == 0 || n.id < before))
                .sorted(Comparator.comparingInt((News n) -> -n.id)).limit(PAGE).map(n -> n.id + "~" + n.head).toList();
        return rows.isEmpty() ? "-10" : String.join("~", rows);
    }

    /** Picture paths (after base) of a news item, "~"-separated: number code (any digits), or all for 0; "" = none. */
    private synchronized String newsImages(String id, String code, String base) {
        News n = newsOf(id);
        int c;
        try {
            c = Integer.parseInt(code.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        if (n == null || c < 0 || c > n.pictures) return "";
        List<String> urls = new ArrayList<>();
        for (int p = c == 0 ? 1 : c; p <= (c == 0 ? n.pictures : c); p++) urls.add(base + "NewsImage/" + n.id + "-" + p + ".png");
        return String.join("~", urls);
    }

    /** The page of a news item of the folder (a visit), or null when there is none. */
    private synchronized String newsPage(Map<String, String> q) {
        News n = newsOf(q.getOrDefault("ID", ""));
        if (n == null || n.folder != num(q, "Folder")) return null;
        n.visits++;
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + esc(n.head)
                + "</title></head><body dir=\"rtl\"><h3>" + esc(n.head) + "</h3><p>" + n.day + " - " + n.visits
                + " \u0628\u0627\u0632\u062f\u06cc\u062f</p><p>" + esc(n.body) + "</p>");
        for (int p = 1; p <= n.pictures; p++) b.append("<p><img src=\"/NewsImage/" + n.id + "-" + p + ".png\"> " + p + "</p>");
        return b.append("</body></html>").toString();
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- purchase, help pages ----

    private String label(int code) {
        int[] p = plans.get(code);
        return (code < 10 ? "اشتراک " + p[0] + " ماهه" : p[0] + " بلیط") + " - " + p[1] + " تومان";
    }

    /** The three option labels, then the subscription end (subscriptions) or the ticket count of S. */
    private synchronized String listBuy(Map<String, String> q, boolean tickets) {
        List<String> out = new ArrayList<>();
        plans.keySet().stream().filter(c -> c >= 10 == tickets).forEach(c -> out.add(label(c)));
        out.add(accounts.getOrDefault(q.getOrDefault("S", ""), accounts.get("*"))[tickets ? 1 : 0]);
        return String.join("~", out);
    }

    /** Opens a payment of option Code (X copies, only 1 for now) and returns its bank page; -10 when refused. */
    private synchronized String createUrlPay(Map<String, String> q) {
        String s = q.getOrDefault("S", ""), code = q.getOrDefault("Code", "");
        if (s.isBlank() || s.equals("null") || !code.matches("\\d{1,2}") || !plans.containsKey(Integer.parseInt(code))
                || !"1".equals(q.get("X"))) return "-10";
        payments.add(s + "~" + code);
        return "http://127.0.0.1:" + port() + "/Mproject/Pay.aspx?Code=" + code + "&S=" + s;
    }

    /** The bank page of an opened payment; it never takes money, so it always says unpaid. */
    private synchronized String payPage(Map<String, String> q) {
        String code = q.getOrDefault("Code", "");
        if (!payments.contains(q.getOrDefault("S", "") + "~" + code)) return null;
        return html("پرداخت آنلاین", List.of(label(Integer.parseInt(code)), "وضعیت: پرداخت نشده"));
    }

    /** Rules (seed), senior users (the first registered) or support managers (seed serials). */
    private synchronized String helpPage(String path) {
        if (path.endsWith("Ghavanin.aspx")) return html("قوانین", rules);
        List<String> who = path.endsWith("Managers.aspx") ? managers : userIds.stream().limit(PAGE).toList();
        return html(path.endsWith("Managers.aspx") ? "مدیران پشتیبان" : "کاربران ارشد", who.stream()
                .filter(users::containsKey).map(u -> userField(u, "Name", "") + " (" + idOf(u) + ")").toList());
    }

    private static String html(String title, List<String> rows) {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body dir=\"rtl\"><h3>" + title + "</h3><ul>");
        rows.forEach(r -> b.append("<li>").append(r.replace("&", "&amp;").replace("<", "&lt;")).append("</li>"));
        return b.append("</ul></body></html>").toString();
    }

    // ---- questions and answers, feedback ----

    /** R~`<question> adds an answer (category 2: the asker only), EQ~`<row>~<first>~ edits an own row (first 1 = the
     *  question's title, no "+"), N~`0 stores feedback; registered users, texts per QA_BODY. */
    private boolean sendQa(String s, String target, String body) {
        if (!users.containsKey(s) || !QA_BODY.matcher(body).matches() || body.isBlank()) return false;
        if (target.equals("N~`0")) {
            feedback.add(new String[] {s, String.valueOf(feedback.size() + 1), body, "", LocalDateTime.now().format(DATE)});
            return true;
        }
        String[] f = target.substring(target.indexOf('`') + 1).split("~");
        Post p = posts.get(toInt(f[0]));
        if (p == null) return false;
        if (target.startsWith("R~`") && p.thread == p.id && (p.category != 2 || p.owner.equals(s))) {
            answer(s, p.id, body);
            return true;
        }
        if (!target.startsWith("EQ~`") || f.length < 2 || !p.owner.equals(s) || f[1].equals("1") != (p.thread == p.id)
                || p.thread == p.id && body.contains("+")) return false;
        p.text = body;
        return true;
    }

    private int answer(String owner, int thread, String text) {
        int id = lastId.merge("question", 1, Integer::sum);
        posts.put(id, new Post(id, thread, 0, owner, false, text));
        return id;
    }

    private List<Post> answers(Post question) {
        return posts.values().stream().filter(p -> p.thread == question.id && p.id != question.id).toList();
    }

    private long votes(int row, boolean like) {
        return likes.getOrDefault("q:" + row, Map.of()).values().stream().filter(v -> v == like).count();
    }

    /** A row as lists show it: an answer carries its attachment `<fileId>` and the line +likes    -dislikes. */
    private String shown(Post p) {
        if (p.thread == p.id) return p.text;
        Integer file = questionFiles.get(String.valueOf(p.id));
        return p.text + (file == null ? "" : "`" + file + "`") + "\n+" + votes(p.id, true) + "    -" + votes(p.id, false);
    }

    /** Questions of a category 1-5, of S (100), answered by S (101) or all (200), whose title holds Search ("0" = any);
     *  newest first, 10 after LastRow: id~title+mark~pic~likes~answers~C~top (mark @@ answered, ## not yet). */
    private synchronized String listQ(Map<String, String> q) {
        String s = q.getOrDefault("S", ""), search = q.getOrDefault("Search", "0");
        int code = num(q, "CodeShow"), last = num(q, "LastRow");
        List<String> rows = posts.values().stream().filter(p -> p.thread == p.id && (last == 0 || p.id < last))
                .filter(p -> code == p.category || code == 100 && p.owner.equals(s) || code == 200
                        || code == 101 && answers(p).stream().anyMatch(a -> a.owner.equals(s)))
                .filter(p -> search.equals("0") || p.text.contains(search))
                .sorted(Comparator.comparingInt((Post p) -> -p.id)).limit(10).map(p -> {
                    List<Post> a = answers(p);
                    return p.id + "~" + p.text + (a.isEmpty() ? "\n##" : "\n@@") + "~" + userField(p.owner, "Pic", "0") + "~"
                            + a.stream().mapToLong(r -> votes(r.id, true)).sum() + "~" + a.size() + "~C~" + (p.top ? 1 : 0);
                }).toList();
        return rows.isEmpty() ? "-10" : String.join("~", rows);
    }

    /** A thread: the question, then its answers (Sorting 1 newest, 2 oldest, 3 best score first), Count rows from the row
     *  LastID on ("0" = the start): key~id~text~pic (key 0 = a row of S), then 1 when S may answer, else 0. */
    private synchronized String listQR(Map<String, String> q) {
        String s = q.getOrDefault("S", "");
        Post t = posts.get(num(q, "CodeList"));
        if (t == null || t.thread != t.id) return "-10";
        List<Post> rows = new ArrayList<>(answers(t));
        if (num(q, "Sorting") == 1) Collections.reverse(rows);
        if (num(q, "Sorting") == 3) rows.sort(Comparator.comparingLong(p -> votes(p.id, false) - votes(p.id, true)));
        rows.add(0, t);
        int from = q.getOrDefault("LastID", "0").equals("0") ? 0 : rows.indexOf(posts.get(num(q, "LastID")));
        if (from < 0) return "-10";
        StringBuilder out = new StringBuilder();
        for (Post p : rows.subList(from, Math.min(rows.size(), from + Math.max(1, num(q, "Count")))))
            out.append(p.owner.equals(s) ? 0 : 1).append('~').append(p.id).append('~').append(shown(p)).append('~')
                    .append(userField(p.owner, "Pic", "0")).append('~');
        return out.append(t.category != 2 || t.owner.equals(s) ? 1 : 0).toString();
    }

    /** The text of an own row, to edit; "-1" for another's. */
    private synchronized String editQ(Map<String, String> q) {
        Post p = posts.get(num(q, "id"));
        return p == null ? "-10" : p.owner.equals(q.getOrDefault("S", "")) ? p.text : "-1";
    }

    /** Deletes an own answer with its votes and attachment; "-1" for another's row or a question. */
    private synchronized String removeR(Map<String, String> q) {
        Post p = posts.get(num(q, "id"));
        if (p == null) return "-10";
        if (!p.owner.equals(q.getOrDefault("S", "")) || p.thread == p.id) return "-1";
        posts.remove(p.id);
        likes.remove("q:" + p.id);
        questionFiles.remove(String.valueOf(p.id));
        return "1";
    }

    /** A like ("1") or dislike ("-1") of another's answer, replacing an earlier vote: the row's count of that vote;
     *  -1 for an own row or a question. */
    private synchronized String plasQR(Map<String, String> q) {
        Post p = posts.get(num(q, "id"));
        String s = q.getOrDefault("S", ""), v = q.getOrDefault("like", "");
        if (p == null || !v.equals("1") && !v.equals("-1")) return "-10";
        if (p.owner.equals(s) || p.thread == p.id) return "-1";
        like("q", String.valueOf(p.id), s, v.equals("1"));
        return String.valueOf(votes(p.id, v.equals("1")));
    }

    /** A friend request to the author of a Q&A row, who hears of it (CheckMe type 2); the text to show. */
    private synchronized String sendFriendQuestion(Map<String, String> q) {
        Post p = posts.get(num(q, "id"));
        String s = q.getOrDefault("S", "");
        if (p == null) return "-10";
        if (p.owner.equals(s)) return "این متن از خود شماست";
        if (!friendRequests.add(s + ">" + p.owner)) return "درخواست دوستی شما قبلا ارسال شده است";
        queues.computeIfAbsent(p.owner, k -> new ArrayList<>())
                .add("2~درخواست دوستی~" + userField(s, "Name", "کاربری") + " به شما درخواست دوستی داد");
        return "درخواست دوستی ارسال شد";
    }

    /** The profile of the author of Q&A row ID (OBJ=Q), else of the user with serial ID; null when none. */
    private synchronized String profilePage(Map<String, String> q) {
        Post row = posts.get(num(q, "ID"));
        String u = !"Q".equals(q.get("OBJ")) ? q.getOrDefault("ID", "") : row == null ? "" : row.owner;
        if (!users.containsKey(u)) return null;
        long asked = posts.values().stream().filter(p -> p.owner.equals(u) && p.thread == p.id).count();
        long all = posts.values().stream().filter(p -> p.owner.equals(u)).count();
        return html(esc(userField(u, "Name", "")), List.of("شهر: " + userField(u, "City", ""), "سوال ها: " + asked, "پاسخ ها: " + (all - asked)));
    }

    /** The profile to complete (ProfileEdit.aspx?ID=<serial>): what that user registered. */
    private synchronized String profileEditPage(Map<String, String> q) {
        String u = q.getOrDefault("ID", "");
        if (!users.containsKey(u)) return null;
        return html("تکمیل پروفایل", List.of("نام: " + userField(u, "Name", ""), "ایمیل: " + userField(u, "Email", ""),
                "شهر: " + userField(u, "City", ""), "شماره همراه: " + userField(u, "Mobile", "")));
    }

    /** Feedback of S, newest first, PAGE rows after LastRow: id~text~answer~date. */
    private synchronized String listNazar(Map<String, String> q) {
        String s = q.getOrDefault("S", "");
        int last = num(q, "LastRow");
        List<String> rows = new ArrayList<>();
        for (int i = feedback.size() - 1; i >= 0 && rows.size() < PAGE; i--) {
            String[] f = feedback.get(i);
            if (f[0].equals(s) && (last == 0 || toInt(f[1]) < last)) rows.add(String.join("~", f[1], f[2], f[3], f[4]));
        }
        return rows.isEmpty() ? "-10" : String.join("~", rows);
    }

    // ---- settings: points, the SMS pack ----

    /** The points of S: 1 a chat message sent, 5 a file uploaded, 1 a vote cast; as text to show. */
    private synchronized String points(Map<String, String> q) {
        String s = q.getOrDefault("S", "");
        if (!users.containsKey(s)) return "ابتدا ثبت نام کنید";
        long sent = chats.stream().filter(c -> c.from.equals(s)).count();
        long uploads = fileOwners.values().stream().filter(s::equals).count();
        long votes = likes.values().stream().filter(v -> v.containsKey(s)).count();
        return "امتیاز شما : " + (sent + 5 * uploads + votes) + "\nپیام های ارسالی : " + sent + "\nفایل های ارسالی : " + uploads
                + "\nرای ها : " + votes;
    }

    /**
     * Builds the SMS pack from the SMS items now held (TMessage rows, TSettingApp LastSMS1..7 = the newest id of each
     * category) and serves it as Files/PackSmsZibInfo.tmp.zip: "1~<url>", or "0~<text>" when there is none to give.
     */
    private synchronized String linkSmsPack(Map<String, String> q) {
        if (!users.containsKey(q.getOrDefault("S", ""))) return "0~ابتدا ثبت نام کنید";
        List<Object[]> messages = new ArrayList<>(), settings = new ArrayList<>();
        for (Item i : items) {
            if (!i.kind().equals("sms")) continue;
            long like = likes.getOrDefault("sms:" + i.id(), Map.of()).values().stream().filter(v -> v).count();
            messages.add(new Object[] {(long) i.id(), i.name(), userField(i.owner(), "Name", ""), (long) i.category(), 0L, like, 0L, 0L});
        }
        if (messages.isEmpty()) return "0~هنوز اس ام اسی نیست";
        for (int c = 1; c <= 7; c++) {
            final int cat = c;
            settings.add(new Object[] {"LastSMS" + c, String.valueOf(items.stream()
                    .filter(i -> i.kind().equals("sms") && i.category() == cat).mapToInt(Item::id).max().orElse(0))});
        }
        files.put("Files/PackSmsZibInfo.tmp.zip", sqliteFile(List.of(
                new Table("TMessage", "CREATE TABLE [TMessage] ([ID] INT, [Message] NVARCHAR, [Sender] NVARCHAR, [IDFolder] INTEGER, "
                        + "[Read] BOOLEAN, [Like] INTEGER, [Send] BOOLEAN, [Favorit] BOOLEAN)", messages),
                new Table("TMessageM", "CREATE TABLE [TMessageM] ([ID] NVARCHAR, [Text] NVARCHAR ,[Count] int)", List.of()),
                new Table("TSettingApp", "CREATE TABLE [TSettingApp] ([ID] NVARCHAR, [VAL] NVARCHAR)", settings))));
        return "1~http://127.0.0.1:" + port() + "/Files/PackSmsZibInfo.tmp.zip";
    }

    /**
     * A minimal SQLite 3 database file (the JDK has no SQLite; layout per the SQLite file format): 64 KiB pages,
     * page 1 the schema, then one leaf page per table, which must hold all of its rows.
     */
    private static byte[] sqliteFile(List<Table> tables) {
        int size = 65536, pages = tables.size() + 1;
        ByteBuffer b = ByteBuffer.allocate(size * pages);
        b.put("SQLite format 3\0".getBytes(StandardCharsets.US_ASCII)).putShort((short) 1) // 1 = 65536-byte pages
                .put(new byte[] {1, 1, 0, 64, 32, 32}).putInt(1).putInt(pages).putInt(0).putInt(0) // change counter, size, no free list
                .putInt(1).putInt(4).putInt(0).putInt(0).putInt(1); // schema cookie, schema format 4, UTF-8
        b.putInt(92, 1).putInt(96, 3045000);
        List<Object[]> schema = new ArrayList<>();
        for (int i = 0; i < tables.size(); i++) {
            Table t = tables.get(i);
            schema.add(new Object[] {"table", t.name(), t.name(), (long) i + 2, t.sql()});
            leafPage(b, (i + 1) * size, 0, size, t.rows());
        }
        leafPage(b, 0, 100, size, schema);
        return b.array();
    }

    /** A table b-tree leaf page at offset page (its header after the first head bytes) with rows as rowids 1, 2, .. */
    private static void leafPage(ByteBuffer b, int page, int head, int size, List<Object[]> rows) {
        int end = page + size;
        b.put(page + head, (byte) 13).putShort(page + head + 3, (short) rows.size());
        for (int r = 0; r < rows.size(); r++) {
            ByteArrayOutputStream types = new ByteArrayOutputStream(), body = new ByteArrayOutputStream(), cell = new ByteArrayOutputStream();
            for (Object v : rows.get(r)) {
                if (v == null) {
                    varint(types, 0);
                } else if (v instanceof Long l) {
                    varint(types, 6);
                    body.writeBytes(ByteBuffer.allocate(8).putLong(l).array());
                } else {
                    byte[] t = ((String) v).getBytes(StandardCharsets.UTF_8);
                    varint(types, 13 + 2L * t.length);
                    body.writeBytes(t);
                }
            }
            int header = types.size() + 1; // a record header below 128 bytes: its size is one byte
            varint(cell, header + body.size());
            varint(cell, r + 1);
            varint(cell, header);
            cell.writeBytes(types.toByteArray());
            cell.writeBytes(body.toByteArray());
            end -= cell.size();
            if (header >= 128 || end < page + head + 8 + 2 * rows.size()) throw new IllegalStateException("SMS pack table too large");
            b.put(end, cell.toByteArray()).putShort(page + head + 8 + 2 * r, (short) (end - page));
        }
        b.putShort(page + head + 5, (short) (end - page)); // content start; 65536 is written as 0
    }

    /** SQLite's big-endian varint (7 bits a byte, high bit = more), for values below 2^56. */
    private static void varint(ByteArrayOutputStream o, long v) {
        int n = 1;
        while (n < 8 && v >>> (7 * n) != 0) n++;
        for (int i = n - 1; i >= 0; i--) o.write((int) (v >>> (7 * i) & 0x7f) | (i > 0 ? 0x80 : 0));
    }

    // ---- files ----

    /** File bytes whose byte i is i % 251. */
    private static byte[] seeded(int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i % 251);
        return b;
    }

    /** A 64x48 PNG of one colour (news pictures, clip pictures, music covers, gallery pictures). */
    private static byte[] png(int rgb) {
        BufferedImage im = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 48; y++) im.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] b;
        synchronized (this) {
            b = files.containsKey(path) ? files.get(path) : appFile(path);
        }
        if (b == null) b = media(path);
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
