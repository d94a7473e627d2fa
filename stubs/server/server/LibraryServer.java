/*
 * Stand-in for the library's backend: the white-label API (https://<host>/api/wl/...) that the app
 * calls on its 13 host names (the Host header is ignored), answered by one JDK HttpsServer with real
 * logic on state held in memory, seeded at start from stubs/server/seed.json. Replies are JSON objects
 * with an integer "code" and a "msg"; code 500 means only "session invalid" (the app logs out on it).
 * Besides the catalogued paths it serves book PDFs and uploaded files (/api/wl/file/...), generated
 * PNGs for the image URLs in its data (/img/..., /prod/img/...), and a few paths the app's missing
 * screens need (openKonten, saveAnnotation, listContentPublisher, paymentMethod, createPO, payPage,
 * resetPassword, scan, page, /charge).
 *
 * Start: LibraryServer.start(port, keystore.p12, password) (once per JVM; later calls return the running
 * instance) or `java server.LibraryServer [port [keystore [password]]]` (443, target/https/server.p12,
 * changeit). The seed file is -Dserver.seed=..., else stubs/server/seed.json found upwards from the working
 * directory or from where this class was loaded (target/test-classes).
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import server.Json.M;

public final class LibraryServer {

    static final String BASE = "https://library.example";
    static final String FILES = BASE + "/api/wl/file/";
    static final String DEFAULT_PHOTO = "https://books-service.example/prod/img/profil/user.png";
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String INVALID_SESSION = "Sesi Anda tidak valid atau sudah berakhir, silakan masuk kembali";

    /** Paths answered without a session (Std headers only). */
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("checkAppVersion", "checkLoginCredentials",
            "executeLogin", "sosmedLoginReq", "sosmedLoginCheck", "forgotPassword", "resetPassword",
            "simpleRegistration", "kataSambutan", "page", "scan", "payPage"));
    /** Paths that need USERID + KEY of a live session. */
    static final Set<String> USER = new HashSet<>(Arrays.asList("mitra", "executeLogout", "updateFirebaseToken",
            "userProfile", "totalBookRead", "updatePhotoProfile", "generateQR", "updateBiodata", "updatePasswordSimple",
            "donasiBeranda", "initialData", "listHomepageDetail", "listContentCategory", "listContentPublisher",
            "menuIntegrasi", "directRegistration", "directLogin", "searching", "searchingKalimat", "detailKonten",
            "cekRate", "setRate", "ulasanBukuCheck", "ulasanBukuData", "ulasanBukuAdd", "requestPinjam", "news",
            "newsDetail", "submitBookRequest", "storeUserKonten", "checkPinjam", "returnPinjam", "openKonten",
            "updateReadStatus", "bookReturn", "bookReturnError", "saveAnnotation", "friendList", "addFriendList",
            "deleteFriendlist", "userSendAnnot", "copyTextInfo", "getCopyTextInfo", "listLastRead",
            "daftarDonasiPengguna", "detailDonasiPengguna", "laporProfilDonasi", "donationProfile", "setDonasiProfil",
            "kontenNonKoleksi", "setTroli2", "listTroli", "cekKodeVoucher2", "deleteTroli", "paymentMethod", "createPO",
            "listPO", "listPODetail"));

    private static LibraryServer instance;
    /** System property key (per port) under which the running server leaves a bridge of JDK types. */
    private static final String RUNNING = "server.LibraryServer.running.";

    private final HttpsServer http;
    private final ExecutorService pool;
    /** Set on a handle to a server that another class loader (e.g. another Robolectric sandbox) started. */
    private final Map<String, Object> remote;
    private int port;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final boolean log = Boolean.getBoolean("server.log");

    // Seeded state.
    private M tenant;
    private List<M> users, departments, publishers, books, sections, banners, integrations, news, partners, donors,
            vouchers, methods, promos;
    private final Map<String, List<String>> texts = new HashMap<>();
    // State made while running.
    private final List<M> loans = new ArrayList<>(), reads = new ArrayList<>(), ratings = new ArrayList<>(),
            reviews = new ArrayList<>(), quotes = new ArrayList<>(), friends = new ArrayList<>(),
            annots = new ArrayList<>(), sent = new ArrayList<>(), requests = new ArrayList<>(),
            reports = new ArrayList<>(), donations = new ArrayList<>(), cart = new ArrayList<>(),
            orders = new ArrayList<>(), mails = new ArrayList<>(), pushes = new ArrayList<>(), resets = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private int seq = 1000;

    // ------------------------------------------------------------------ start and stop

    /**
     * Starts the stand-in, once per JVM: later calls return the running one, also from another class loader
     * (Robolectric gives each sandbox its own copy of this class), which then gets a handle on the same server.
     */
    @SuppressWarnings("unchecked")
    public static synchronized LibraryServer start(int port, Path keystoreP12, String password) {
        if (instance == null) {
            synchronized (System.class) {
                Object running = System.getProperties().get(RUNNING + port);
                try {
                    instance = running instanceof Map ? new LibraryServer((Map<String, Object>) running)
                            : new LibraryServer(port, keystoreP12, password, seedFile());
                } catch (Exception e) {
                    throw new IllegalStateException("backend stand-in could not start on port " + port + ": " + e, e);
                }
            }
        }
        return instance;
    }

    public static synchronized LibraryServer instance() {
        return instance;
    }

    public void stop() {
        if (remote != null) {
            ((Runnable) remote.get("stop")).run();
        } else {
            http.stop(0);
            pool.shutdownNow();
            System.getProperties().remove(RUNNING + port);
        }
        synchronized (LibraryServer.class) {
            if (instance == this) instance = null;
        }
    }

    private LibraryServer(Map<String, Object> running) {
        http = null;
        pool = null;
        remote = running;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("server.log", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        Path ks = Paths.get(args.length > 1 ? args[1] : "target/https/server.p12");
        start(port, ks, args.length > 2 ? args[2] : "changeit");
        System.out.println("library backend stand-in listening on https://" + System.getProperty("server.address", "127.0.0.1") + ":" + port + "/api/wl/");
        Thread.currentThread().join();
    }

    private LibraryServer(int port, Path keystore, String password, Path seed) throws Exception {
        this.port = port;
        remote = null;
        load((M) Json.parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        http = HttpsServer.create(new InetSocketAddress(System.getProperty("server.address", "127.0.0.1"), port), 64);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "library-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        // Started from a daemon thread, so the dispatcher thread it makes is a daemon too and never keeps a JVM alive.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        Map<String, Object> bridge = new HashMap<>();
        bridge.put("mails", (java.util.function.Supplier<List<Map<String, Object>>>) this::mails);
        bridge.put("pushes", (java.util.function.Supplier<List<Map<String, Object>>>) this::pushes);
        bridge.put("notify", (java.util.function.BinaryOperator<String>) (o, st) -> Json.write(notifyPayment(o, st)));
        bridge.put("stop", (Runnable) this::stop);
        System.getProperties().put(RUNNING + port, bridge);
    }

    private static Path seedFile() {
        String prop = System.getProperty("server.seed");
        if (prop != null) return Paths.get(prop);
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            // e.g. target/test-classes, when the working directory is elsewhere
            starts.add(Paths.get(LibraryServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception e) {
            // no code source: the working directory alone is searched
        }
        for (Path start : starts) {
            for (Path d = start; d != null; d = d.getParent()) {
                Path p = d.resolve("stubs/server/seed.json");
                if (Files.isRegularFile(p)) return p;
            }
        }
        throw new IllegalStateException("stubs/server/seed.json not found from " + Paths.get("").toAbsolutePath());
    }

    private void load(M seed) {
        tenant = seed.obj("tenant");
        users = seed.list("users");
        departments = seed.list("departments");
        publishers = seed.list("publishers");
        books = seed.list("books");
        sections = seed.list("sections");
        banners = seed.list("banners");
        integrations = seed.list("integrations");
        news = seed.list("news");
        partners = tenant.list("mitra_anak");
        donors = seed.list("donors");
        vouchers = seed.list("vouchers");
        methods = seed.list("payment_methods");
        promos = seed.list("promos");
        for (M b : books) {
            List<String> pages = new ArrayList<>();
            pages.add(b.s("judul") + "\n \noleh " + b.s("penulis") + "\n \n" + publisherName(b) + ", " + b.s("tahun_terbit")
                    + "\nISBN " + b.s("isbn"));
            for (Object o : b.list("halaman")) pages.add(String.valueOf(o));
            texts.put(b.s("id_konten"), pages);
            b.put("halaman_romawi", 1);
            store("konten-" + b.s("id_konten") + ".pdf", Media.pdf(b.s("judul"), pages), "application/pdf");
        }
        for (M d : donors) {
            for (M g : d.<M>list("donasi")) donations.add(M.of("id_donatur", d.s("id"), "id_konten", g.s("id_konten"),
                    "qty", g.i("qty"), "nominal", 0, "tgl", g.s("tgl")));
        }
        for (M h : seed.<M>list("reading_history")) {
            LocalDateTime start = ts(h.s("tgl"));
            reads.add(M.of("id_baca", id(), "id_user", h.s("id_user"), "id_konten", h.s("id_konten"), "mulai", h.s("tgl"),
                    "ping", start.plusSeconds(h.l("durasi")).format(TS), "selesai", start.plusSeconds(h.l("durasi")).format(TS),
                    "page_index", h.i("page_index"), "pegang", false, "id_pinjam", ""));
        }
        for (M r : seed.<M>list("ratings")) ratings.add(r);
        for (M x : seed.<M>list("quotes")) quotes.add(x);
        for (M r : seed.<M>list("reviews")) reviews.add(r.with("id_ulasan", id()));
        for (List<Object> f : seed.<List<Object>>list("friends")) {
            friends.add(M.of("a", String.valueOf(f.get(0)), "b", String.valueOf(f.get(1)), "tgl", now()));
        }
    }

    // ------------------------------------------------------------------ accessors for tests in the same JVM

    /** The e-mails the stand-in "sent" (password resets), oldest first. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> mails() {
        if (remote != null) return ((java.util.function.Supplier<List<Map<String, Object>>>) remote.get("mails")).get();
        synchronized (this) {
            return new ArrayList<Map<String, Object>>(mails);
        }
    }

    /** The push messages (FCM data) the stand-in would have sent: {id_user, data{...}, tgl}. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> pushes() {
        if (remote != null) return ((java.util.function.Supplier<List<Map<String, Object>>>) remote.get("pushes")).get();
        synchronized (this) {
            return new ArrayList<Map<String, Object>>(pushes);
        }
    }

    /**
     * Applies a payment-gateway notification, as Midtrans would post it: "settlement"/"capture" marks the
     * order paid, "expire"/"cancel"/"deny"/"failure" cancels it, "pending" leaves it. Returns the reply.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> notifyPayment(String orderId, String transactionStatus) {
        if (remote != null) {
            return (Map<String, Object>) Json.parse(((java.util.function.BinaryOperator<String>) remote.get("notify")).apply(orderId, transactionStatus));
        }
        synchronized (this) {
            return paymentNotice(orderId, transactionStatus);
        }
    }

    // ------------------------------------------------------------------ HTTP

    static final class Part {
        String filename = "", type = "";
        byte[] data = new byte[0];
    }

    static final class Req {
        String method, path;
        Headers headers;
        final Map<String, String> p = new HashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        M user, json;

        String h(String k) {
            String v = headers.getFirst(k);
            return v == null ? "" : v.trim();
        }

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int d) {
            try {
                return Integer.parseInt(p(k));
            } catch (NumberFormatException e) {
                return d;
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req q = read(ex);
            if (log) System.out.println("[stand-in] " + q.method + " " + q.path + " " + q.p);
            String path = q.path;
            if (path.startsWith("/api/wl/file/")) {
                String name = path.substring("/api/wl/file/".length());
                byte[] data = files.get(name);
                if (data == null) send(ex, 404, "text/plain; charset=utf-8", ("no file " + name).getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, fileTypes.getOrDefault(name, "application/octet-stream"), data);
                return;
            }
            if ((path.startsWith("/img/") || path.startsWith("/prod/img/")) && path.matches(".*\\.(png|jpg|jpeg)$")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                int w = name.contains("cover") ? 120 : name.contains("banner") ? 320 : 96;
                int h = name.contains("cover") ? 180 : name.contains("banner") ? 140 : 96;
                send(ex, 200, "image/png", images.computeIfAbsent(path, k -> Media.png(k, w, h)));
                return;
            }
            Object reply;
            synchronized (this) {
                reply = route(q);
            }
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Never an HTTP error or code 500 for a fault of the stand-in: the app would log out on it.
            M r = err(400, "Kesalahan server: " + e);
            send(ex, 200, "application/json; charset=utf-8", Json.write(r).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.method = ex.getRequestMethod();
        q.path = ex.getRequestURI().getPath();
        q.headers = ex.getRequestHeaders();
        form(q.p, ex.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = q.h("Content-Type").toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(q.h("Content-Type"));
            if (m.find()) multipart(q, body, m.group(1));
        } else if (type.contains("json") && body.length > 0) {
            Object o = Json.parse(new String(body, StandardCharsets.UTF_8));
            if (o instanceof M) {
                q.json = (M) o;
                for (Map.Entry<String, Object> e : q.json.entrySet()) {
                    if (!(e.getValue() instanceof Map) && !(e.getValue() instanceof List)) q.p.put(e.getKey(), q.json.s(e.getKey()));
                }
            }
        } else {
            form(q.p, new String(body, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void form(Map<String, String> into, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(Req q, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int split = indexOf(body, blank, start);
            if (next < 0 || split < 0 || split > next) break;
            String head = new String(body, start, split - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, split + 4, Math.max(split + 4, next - 2));
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
            if (name.find()) {
                if (file.find()) {
                    Part p = new Part();
                    p.filename = file.group(1);
                    p.type = type.find() ? type.group(1).trim() : "application/octet-stream";
                    p.data = data;
                    q.files.put(name.group(1), p);
                } else {
                    q.p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ routing

    private Object route(Req q) {
        tidy();
        if (q.path.equals("/charge")) return charge(q);
        if (!q.path.startsWith("/api/wl/")) return null;
        String name = q.path.substring("/api/wl/".length()), arg = "";
        int slash = name.indexOf('/');
        if (slash >= 0) {
            arg = name.substring(slash + 1);
            name = name.substring(0, slash);
        }
        String client = q.h("CLIENTID");
        // The partner libraries (mitra_anak) share this catalogue; their id_mitra is their CLIENTID after directLogin.
        if (!client.isEmpty() && !client.equals(tenant.s("clientid")) && find(partners, "id_mitra", client) == null
                && !name.equals("payPage")) {
            return err(400, "CLIENTID " + client + " tidak terdaftar");
        }
        if (OPEN.contains(name)) return open(name, arg, q);
        if (!USER.contains(name)) return null;
        String uid = tokens.get(q.h("KEY"));
        if (uid == null || !uid.equals(q.h("USERID")) || user(uid) == null) return err(500, INVALID_SESSION);
        q.user = user(uid);
        return member(name, arg, q, q.user, uid);
    }

    private Object open(String name, String arg, Req q) {
        M t = tenant;
        switch (name) {
            case "checkAppVersion": {
                String kode = q.p("kode");
                if (!kode.isEmpty() && !kode.equals(t.s("kode"))) return err(400, "Aplikasi dengan kode " + kode + " tidak terdaftar");
                if (!q.p("versi").isEmpty() && q.i("versi", 0) < t.i("versi_min")) {
                    return err(400, "Versi aplikasi Anda (" + q.p("versi") + ") sudah tidak didukung, silakan perbarui aplikasi");
                }
                M r = ok("Aplikasi " + t.s("nama_mitra") + " siap digunakan");
                for (String k : new String[]{"google_signin", "fitur_donasi"}) r.put(k, t.i(k));
                for (String k : new String[]{"url_privacy_policy", "url_sso", "max_hari", "max_konten", "daftar_pekerjaan",
                        "daftar_identitas", "id_tipe", "url_logo_login", "url_logo", "nama_mitra", "versi_terbaru"}) r.put(k, t.s(k));
                return r;
            }
            case "checkLoginCredentials": {
                String uid = tokens.get(q.h("KEY"));
                M u = uid == null ? null : user(uid);
                // Not 500: the splash screen ignores onError and would wait forever; any other code opens Login.
                if (u == null || !uid.equals(q.h("USERID")) || !uid.equals(q.p("id_user"))) return err(401, INVALID_SESSION);
                if (expired(u)) return err(403, "Masa keanggotaan Anda berakhir pada " + u.s("tgl_berakhir"));
                tokens.remove(q.h("KEY"));
                return ok("Sesi diperbarui", "data", login(u));
            }
            case "executeLogin": {
                String user = q.p("user").toLowerCase(Locale.ROOT), pass = q.p("pass");
                if (user.isEmpty() || pass.isEmpty()) return err(400, "Email dan kata sandi wajib diisi");
                M u = userByEmail(user);
                if (u == null || !u.s("password").equals(pass)) return err(400, "Email atau kata sandi salah");
                if (expired(u)) return err(403, "Masa keanggotaan Anda berakhir pada " + u.s("tgl_berakhir"));
                return ok("Selamat datang, " + u.s("nama"), "data", login(u));
            }
            case "sosmedLoginReq":
                return t.i("google_signin") == 1 ? ok("Masuk dengan Google tersedia", "channel", "GOOGLE")
                        : err(400, "Masuk dengan akun media sosial tidak diaktifkan");
            case "sosmedLoginCheck": {
                String email = q.p("email").toLowerCase(Locale.ROOT), channel = q.p("channel");
                if (t.i("google_signin") != 1) return err(400, "Masuk dengan akun media sosial tidak diaktifkan");
                if (!channel.equalsIgnoreCase("GOOGLE")) return err(400, "Kanal masuk " + channel + " tidak didukung");
                if (!validEmail(email)) return err(400, "Email akun Google tidak valid");
                M u = userByEmail(email);
                if (u == null) {
                    u = newUser(email, randomText(12), q.p("nama").isEmpty() ? email : q.p("nama"), "", "");
                    u.put("google", 1);
                }
                if (expired(u)) return err(403, "Masa keanggotaan Anda berakhir pada " + u.s("tgl_berakhir"));
                return ok("Selamat datang, " + u.s("nama"), "data", login(u));
            }
            case "forgotPassword": {
                String email = q.p("username").toLowerCase(Locale.ROOT);
                if (!validEmail(email)) return err(400, "Masukkan alamat email yang valid");
                M u = userByEmail(email);
                if (u == null) return err(400, "Email " + email + " tidak terdaftar");
                String token = randomText(24);
                resets.add(M.of("token", token, "id_user", u.s("id_user"), "tgl", now(), "dipakai", false));
                String link = BASE + "/api/wl/resetPassword/" + token;
                mails.add(M.of("to", email, "subject", "Atur ulang kata sandi " + t.s("nama_mitra"), "link", link,
                        "body", "Halo " + u.s("nama") + ", buka " + link + " dalam 24 jam untuk mendapatkan kata sandi baru.", "tgl", now()));
                if (log) System.out.println("[stand-in] mail to " + email + ": " + link);
                return ok("Tautan untuk mengatur ulang kata sandi telah dikirim ke " + email);
            }
            case "resetPassword": {
                M r = find(resets, "token", arg);
                if (r == null || Boolean.TRUE.equals(r.get("dipakai")) || ts(r.s("tgl")).plusHours(24).isBefore(LocalDateTime.now())) {
                    return html("Tautan tidak berlaku", "Tautan ini tidak dikenal, sudah dipakai, atau sudah kedaluwarsa.");
                }
                M u = user(r.s("id_user"));
                String pass = randomText(6) + (1 + random.nextInt(9)) + "a";
                u.put("password", pass);
                r.put("dipakai", true);
                tokens.values().removeIf(v -> v.equals(u.s("id_user")));
                return html("Kata sandi baru", "Kata sandi baru untuk " + u.s("username") + ": <b id=\"password\">" + pass
                        + "</b><br>Silakan masuk dan ganti kata sandi di menu Akun.");
            }
            case "simpleRegistration": {
                String email = q.p("email").toLowerCase(Locale.ROOT), pass = q.p("password"), name2 = q.p("fullname"),
                        gender = q.p("gender");
                if (!validEmail(email)) return err(400, "Alamat email tidak valid");
                if (userByEmail(email) != null) return err(400, "Email " + email + " sudah terdaftar");
                if (pass.length() < 6) return err(400, "Kata sandi minimal 6 karakter");
                if (name2.isEmpty()) return err(400, "Nama lengkap wajib diisi");
                if (!gender.equals("L") && !gender.equals("P")) return err(400, "Jenis kelamin harus L atau P");
                M u = newUser(email, pass, name2, gender, q.p("phone"));
                u.with("pendidikan", q.p("education"), "pekerjaan", q.p("occupation"), "jenis_identitas", q.p("card_type"),
                        "nomor_identitas", q.p("card_number"));
                Part card = q.files.get("id_card");
                if (card != null) u.put("url_identitas", store("identitas/" + u.s("id_user") + ".jpg", card.data, "image/jpeg"));
                return ok("Pendaftaran berhasil. Silakan masuk dengan email " + email, "id_user", u.s("id_user"));
            }
            case "kataSambutan":
                return t.obj("halaman").s("sambutan");
            case "page": {
                String page = t.obj("halaman").s(arg);
                return page.isEmpty() ? null : page;
            }
            case "scan": {
                M p = null;
                for (M x : promos) if (x.s("kode").equalsIgnoreCase(arg)) p = x;
                if (p == null) return err(400, "Kode QR " + arg + " tidak dikenali");
                if (LocalDate.parse(p.s("berlaku_sampai")).isBefore(LocalDate.now())) return err(400, "Promo " + p.s("judul") + " sudah berakhir");
                return ok(p.s("judul"), "android_uri", p.s("android_uri"));
            }
            case "payPage": {
                M o = find(orders, "id", arg);
                if (o == null) return html("Pesanan tidak ditemukan", "Tidak ada pesanan dengan nomor " + arg + ".");
                String st = o.s("sts").equals("2") ? "LUNAS" : o.s("sts").equals("9") ? "DIBATALKAN" : "MENUNGGU PEMBAYARAN";
                return html("Pembayaran " + o.s("nomor_po"), "Nomor pesanan: " + o.s("nomor_po") + "<br>Metode: " + o.s("name")
                        + "<br>Total: " + rp(o.l("grand_total")) + "<br>Status: <b id=\"status\">" + st + "</b>");
            }
            default:
                return null;
        }
    }

    private Object member(String name, String arg, Req q, M u, String uid) {
        M t = tenant;
        int page = Math.max(1, q.i("page", 1));
        switch (name) {
            // ---------------------------------------------------------- account
            case "mitra": {
                M d = M.of("id_mitra", t.s("clientid"), "kode", t.s("kode"), "nama_mitra", t.s("nama_mitra"),
                        "foto_intro", t.s("foto_intro"), "url_logo", t.s("url_logo"), "url_logo_login", t.s("url_logo_login"));
                for (int i = 1; i <= 5; i++) d.put("poin" + i, t.s("poin" + i));
                return ok("Data mitra", "data", d);
            }
            case "executeLogout":
                tokens.remove(q.h("KEY"));
                return ok("Anda telah keluar");
            case "updateFirebaseToken":
                if (q.p("token").isEmpty()) return err(400, "Token kosong");
                u.put("fcm_token", q.p("token"));
                return ok("Token notifikasi disimpan");
            case "userProfile":
                return ok("Profil pengguna", "data", M.of("id_user", uid, "nama", u.s("nama"), "gender", u.s("gender"),
                                "no_telepon", u.s("no_telepon"), "email", u.s("username"), "url_foto", photo(u),
                                "pendidikan", u.s("pendidikan"), "pekerjaan", u.s("pekerjaan"), "tgl_berakhir", u.s("tgl_berakhir")),
                        "books_read", String.valueOf(readBooks(uid).size()), "books_quote", count(quotes, "id_user", uid),
                        "total_donasi", donationCount(uid));
            case "totalBookRead":
                return ok("Jumlah buku dibaca", "total", String.valueOf(readBooks(uid).size()));
            case "updatePhotoProfile": {
                Part p = q.files.get("photo");
                if (p == null || p.data.length == 0) return err(400, "Foto tidak ditemukan");
                String url = store("profil/" + uid + "-" + id() + ".jpg", p.data, "image/jpeg");
                u.put("url_foto", url);
                return ok("Foto profil diperbarui", "url", url);
            }
            case "generateQR":
                return ok("Kode QR teman baca", "qr", u.s("qr"));
            case "updateBiodata": {
                String g = q.p("gender");
                if (q.p("fullname").isEmpty()) return err(400, "Nama lengkap wajib diisi");
                if (!g.isEmpty() && !g.equals("L") && !g.equals("P")) return err(400, "Jenis kelamin harus L atau P");
                u.with("nama", q.p("fullname"), "no_telepon", q.p("mobile_phone"));
                if (!g.isEmpty()) u.put("gender", g);
                return ok("Biodata diperbarui", "profile_complete", complete(u) ? "1" : "0");
            }
            case "updatePasswordSimple": {
                String p = q.p("new_pass");
                if (!p.matches("(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{8,}")) {
                    return err(400, "Kata sandi minimal 8 karakter, hanya huruf dan angka, dengan sedikitnya satu huruf dan satu angka");
                }
                u.put("password", p);
                return ok("Kata sandi diperbarui");
            }
            // ---------------------------------------------------------- home and catalogue
            case "donasiBeranda": {
                List<M> featured = new ArrayList<>();
                for (M c : donorCards()) if (c.i("total") > 0 && c.i("prioritas") >= 1 && c.i("prioritas") <= 3) featured.add(c);
                return ok("Donatur pilihan", "total", featured.size(), "data", featured);
            }
            case "initialData":
                return home(u, uid);
            case "listHomepageDetail": {
                M s = find(sections, "id", q.p("id_homepage"));
                if (s == null) return err(400, "Bagian beranda tidak ditemukan");
                List<M> rows = sectionBooks(s);
                List<M> pg = page(rows, page, q.i("limit", 50));
                return ok(s.s("judul_section"), "count", rows.size(), "total", pg.size(), "data", items(pg));
            }
            case "listContentCategory": {
                String id = q.p("id_kategori");
                String title = categoryName(id);
                if (title == null) return err(400, "Kategori tidak ditemukan");
                List<M> rows = new ArrayList<>();
                for (M b : books) if (b.i("qty") > 0 && (b.s("id_kategori").equals(id) || b.s("id_sub_kategori").equals(id))) rows.add(b);
                sort(rows, q);
                List<M> pg = page(rows, page, q.i("limit", 50));
                return ok(title, "total", pg.size(), "count", rows.size(), "data", items(pg));
            }
            case "listContentPublisher": {
                M p = find(publishers, "id_penerbit", q.p("id_penerbit"));
                if (p == null) return err(400, "Penerbit tidak ditemukan");
                List<M> rows = new ArrayList<>();
                for (M b : books) if (b.i("qty") > 0 && b.s("id_penerbit").equals(p.s("id_penerbit"))) rows.add(b);
                sort(rows, q);
                List<M> pg = page(rows, page, q.i("limit", 50));
                return ok(p.s("nama_penerbit"), "nama_penerbit", p.s("nama_penerbit"), "total", pg.size(), "count", rows.size(),
                        "data", items(pg));
            }
            case "menuIntegrasi": {
                List<M> pg = page(integrations, page, q.i("limit", 20));
                return ok("Integrasi aplikasi", "total", pg.size(), "count", integrations.size(), "data", pg);
            }
            case "directRegistration": {
                M p = find(partners, "id_mitra", q.p("id_mitra"));
                if (p == null) return err(400, "Perpustakaan mitra tidak ditemukan");
                String st = p.obj("anggota").s(uid);
                if (st.equals("1")) return err(400, "Anda sudah terdaftar di " + p.s("nama_mitra"));
                if (st.equals("0")) return err(400, "Pendaftaran Anda di " + p.s("nama_mitra") + " masih menunggu persetujuan");
                p.obj("anggota").put(uid, "0");
                return ok("Permintaan pendaftaran ke " + p.s("nama_mitra") + " telah dikirim");
            }
            case "directLogin": {
                M p = find(partners, "id_mitra", q.p("id_mitra"));
                if (p == null || (!q.p("kode").isEmpty() && !q.p("kode").equals(p.s("kode_mitra")))) {
                    return err(400, "Perpustakaan mitra tidak ditemukan");
                }
                if (!q.p("id_user").isEmpty() && !q.p("id_user").equals(uid)) return err(400, "Pengguna tidak sesuai dengan sesi");
                if (!p.obj("anggota").s(uid).equals("1")) return err(400, "Anda belum terdaftar di " + p.s("nama_mitra"));
                // Everything AppStorageHelper.ParamInterceptor sends as headers (id_mitra becomes CLIENTID).
                M d = login(u).with("id_mitra", p.s("id_mitra"), "kode_mitra", p.s("kode_mitra"), "nama_mitra", p.s("nama_mitra"),
                        "kode_versi", t.s("versi_terbaru"), "max_hari", p.s("max_hari"), "max_konten", p.s("max_konten"));
                return ok("Masuk ke " + p.s("nama_mitra"), "data", d);
            }
            case "searching": {
                String kw = q.p("keyword").toLowerCase(Locale.ROOT);
                if (kw.isEmpty()) return err(400, "Masukkan kata kunci pencarian");
                List<M> rows = new ArrayList<>();
                for (M b : books) {
                    String hay = (b.s("judul") + " " + b.s("penulis") + " " + publisherName(b) + " " + b.s("isbn")).toLowerCase(Locale.ROOT);
                    boolean all = b.i("qty") > 0;
                    for (String w : kw.split("\\s+")) all &= hay.contains(w);
                    if (all) rows.add(b);
                }
                sort(rows, q);
                List<M> pg = page(rows, page, q.i("limit", 50));
                List<M> data = new ArrayList<>();
                for (M b : pg) data.add(item(b).with("cover_file", cover(b)));
                return ok(rows.isEmpty() ? "Buku dengan kata kunci \"" + q.p("keyword") + "\" tidak ditemukan" : "Hasil pencarian",
                        "total_show", pg.size(), "total_rows", rows.size(), "data", data);
            }
            case "searchingKalimat": {
                String kw = q.p("keyword").replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
                if (kw.isEmpty()) return err(400, "Masukkan kalimat yang dicari");
                List<M> hits = new ArrayList<>();
                for (M b : books) {
                    if (b.i("qty") <= 0) continue;
                    List<String> pages = texts.get(b.s("id_konten"));
                    for (int i = 0; i < pages.size(); i++) {
                        String text = pages.get(i).replaceAll("\\s+", " ");
                        int at = text.toLowerCase(Locale.ROOT).indexOf(kw);
                        if (at < 0) continue;
                        int from = Math.max(0, at - 40), to = Math.min(text.length(), at + kw.length() + 60);
                        String snip = (from > 0 ? "..." : "") + text.substring(from, to) + (to < text.length() ? "..." : "");
                        hits.add(M.of("id", b.s("id_konten"), "id_konten", b.s("id_konten"), "judul", b.s("judul"),
                                "penulis", b.s("penulis"), "halaman", pageLabel(b, i), "hal_txt", snip, "hal_idx", i, "cover", cover(b)));
                    }
                }
                List<M> pg = page(hits, page, q.i("limit", 50));
                return ok(hits.isEmpty() ? "Kalimat \"" + q.p("keyword") + "\" tidak ditemukan" : "Hasil pencarian kalimat",
                        "total_show", pg.size(), "total_rows", hits.size(), "data", pg);
            }
            case "detailKonten": {
                M b = book(q.p("id_konten"));
                if (b == null) return err(400, "Buku tidak ditemukan");
                List<M> related = new ArrayList<>();
                for (M o : books) {
                    if (o != b && o.i("qty") > 0 && o.s("id_kategori").equals(b.s("id_kategori")) && related.size() < 6) related.add(item(o));
                }
                List<M> donatur = new ArrayList<>();
                int given = 0;
                Map<String, Integer> per = donatedBy(b.s("id_konten"));
                for (int n : per.values()) given += n;
                if (b.i("qty") - given > 0) donatur.add(M.of("nama", t.s("nama_mitra"), "qty", String.valueOf(b.i("qty") - given), "url_photo", t.s("url_logo")));
                for (Map.Entry<String, Integer> e : per.entrySet()) {
                    M d = find(donors, "id", e.getKey());
                    donatur.add(M.of("id", e.getKey(), "nama", d.s("nama"), "qty", String.valueOf(e.getValue()), "url_photo", donorPhoto(d)));
                }
                return ok(b.s("judul"), "data", detail(b, uid), "related_book", related, "donatur", donatur);
            }
            case "cekRate": {
                M b = book(arg);
                if (b == null) return err(400, "Buku tidak ditemukan");
                return ok("Penilaian buku", "rate", (int) Math.round(stars(b)), "total", ownRating(uid, b) == null ? 0 : 1,
                        "baca", timesRead(uid, b.s("id_konten")));
            }
            case "setRate": {
                M b = book(q.p("id_konten"));
                if (b == null) return err(400, "Buku tidak ditemukan");
                double rate;
                try {
                    rate = Double.parseDouble(q.p("rate"));
                } catch (NumberFormatException e) {
                    return err(400, "Nilai tidak valid");
                }
                if (rate < 10 || rate > 50) return err(400, "Nilai harus antara 1 dan 5 bintang");
                if (timesRead(uid, b.s("id_konten")) == 0) return err(400, "Baca buku ini terlebih dahulu sebelum memberi nilai");
                M r = ownRating(uid, b);
                if (r == null) ratings.add(r = M.of("id_user", uid, "id_konten", b.s("id_konten")));
                r.with("rate", rate, "tgl", now());
                return ok("Terima kasih atas penilaian Anda", "rate", (int) Math.round(stars(b)), "nilai_rate", fmt1(stars(b)));
            }
            case "ulasanBukuCheck": {
                int n = 0;
                for (M r : reviews) if (r.s("id_user").equals(uid) && r.s("id_konten").equals(q.p("id_konten"))) n++;
                return ok(n == 0 ? "Anda belum mengulas buku ini" : "Anda sudah mengulas buku ini", "count", n);
            }
            case "ulasanBukuData": {
                List<M> all = new ArrayList<>();
                for (M r : reviews) if (r.s("id_konten").equals(q.p("id_konten"))) all.add(r);
                all.sort(Comparator.comparing((M r) -> r.s("tgl")).reversed());
                List<M> pg = page(all, page, q.i("limit", 10)), data = new ArrayList<>();
                for (M r : pg) {
                    M w = user(r.s("id_user"));
                    data.add(M.of("id", r.s("id_ulasan"), "nama", w == null ? "-" : w.s("nama"), "ulasan", r.s("ulasan"),
                            "photo", photo(w), "tgl", r.s("tgl")));
                }
                return ok("Ulasan buku", "count", all.size(), "total", all.size(), "show", pg.size(), "data", data);
            }
            case "ulasanBukuAdd": {
                M b = book(q.p("id_konten"));
                String text = q.p("ulasan");
                if (b == null) return err(400, "Buku tidak ditemukan");
                if (text.length() < 20) return err(400, "Ulasan minimal 20 karakter");
                for (M r : reviews) if (r.s("id_user").equals(uid) && r.s("id_konten").equals(b.s("id_konten"))) return err(400, "Anda sudah mengulas buku ini");
                reviews.add(M.of("id_ulasan", id(), "id_user", uid, "id_konten", b.s("id_konten"), "ulasan", text, "tgl", now()));
                return ok("Ulasan Anda telah disimpan");
            }
            case "requestPinjam": {
                M b = book(q.p("id_konten"));
                if (b == null || b.i("qty") <= 0) return err(400, "Buku tidak ada dalam koleksi");
                if (loanOf(uid, b.s("id_konten")) != null) return err(400, "Buku ini sudah ada di rak Anda");
                int max = t.i("max_konten");
                if (activeLoans(uid).size() >= max) return err(400, "Anda sudah meminjam " + max + " buku, kembalikan salah satu terlebih dahulu");
                if (stock(b) <= 0) return err(400, "Stok buku sedang habis");
                LocalDateTime due = LocalDateTime.now().plusDays(t.i("max_hari"));
                M l = M.of("id_pinjam", id(), "id_user", uid, "id_konten", b.s("id_konten"), "tgl_pinjam", now(),
                        "tgl_kembali", due.format(TS), "status", "aktif");
                loans.add(l);
                return ok("Buku berhasil dipinjam sampai " + due.format(TS), "id_pinjam", l.s("id_pinjam"), "tgl_kembali", l.s("tgl_kembali"));
            }
            case "news": {
                List<M> all = new ArrayList<>(news);
                all.sort(Comparator.comparing((M n) -> n.s("tgl_tayang")).reversed());
                List<M> pg = page(all, page, q.i("limit", 50)), data = new ArrayList<>();
                for (M n : pg) data.add(newsItem(n));
                return ok("Berita", "count", all.size(), "show", pg.size(), "total", pg.size(), "data", data);
            }
            case "newsDetail": {
                M n = find(news, "id", q.p("id"));
                return n == null ? err(400, "Berita tidak ditemukan") : ok(n.s("title"), "data", newsItem(n));
            }
            case "submitBookRequest": {
                String judul = q.p("judul"), isbn = q.p("isbn").replace("-", "");
                if (judul.isEmpty()) return err(400, "Judul buku wajib diisi");
                for (M b : books) {
                    boolean same = b.s("judul").equalsIgnoreCase(judul) || (!isbn.isEmpty() && b.s("isbn").replace("-", "").equals(isbn));
                    if (same && b.i("qty") > 0) return err(400, "Buku \"" + b.s("judul") + "\" sudah ada di koleksi perpustakaan");
                }
                for (M r : requests) if (r.s("id_user").equals(uid) && r.s("judul").equalsIgnoreCase(judul)) return err(400, "Anda sudah mengusulkan buku ini");
                M r = M.of("id", id(), "id_user", uid, "judul", judul, "penulis", q.p("penulis"), "penerbit", q.p("penerbit"),
                        "tahun", q.p("tahun"), "isbn", q.p("isbn"), "tgl", now());
                requests.add(r);
                return ok("Usulan buku \"" + judul + "\" telah kami catat", "id_permintaan", r.s("id"));
            }
            // ---------------------------------------------------------- shelf and reading
            case "storeUserKonten": {
                List<M> all = activeLoans(uid);
                List<M> pg = page(all, page, q.i("limit", 100)), data = new ArrayList<>();
                for (M l : pg) data.add(shelfItem(l, uid));
                return ok(all.isEmpty() ? "Rak buku Anda kosong" : "Rak buku", "total", all.size(), "show", pg.size(), "data", data);
            }
            case "checkPinjam": {
                M l = loanOf(uid, q.p("id_konten"));
                if (l == null) {
                    for (M x : loans) if (x.s("id_user").equals(uid) && x.s("id_konten").equals(q.p("id_konten")) && x.s("status").equals("habis")) {
                        return err(400, "Masa pinjam buku ini telah berakhir pada " + x.s("tgl_kembali"));
                    }
                    return err(400, "Buku ini tidak ada di rak Anda");
                }
                return ok("Buku dapat dibaca", "id_pinjam", l.s("id_pinjam"), "tgl_kembali", l.s("tgl_kembali"), "sisa_hari", daysLeft(l));
            }
            case "returnPinjam": {
                M l = find(loans, "id_pinjam", q.p("id_pinjam"));
                if (l == null || !l.s("id_user").equals(uid) || !l.s("status").equals("aktif")) return err(400, "Peminjaman tidak aktif");
                l.with("status", "kembali", "tgl_selesai", now());
                for (M r : reads) if (r.s("id_pinjam").equals(l.s("id_pinjam")) && r.s("selesai").isEmpty()) r.put("selesai", now());
                return ok("Buku \"" + book(l.s("id_konten")).s("judul") + "\" telah dikembalikan");
            }
            case "openKonten": {
                M b = book(q.p("id_konten"));
                if (b == null || b.i("qty") <= 0) return err(400, "Buku tidak ada dalam koleksi");
                for (M r : reads) {
                    if (r.s("id_user").equals(uid) && r.s("id_konten").equals(b.s("id_konten")) && r.s("selesai").isEmpty()) {
                        r.put("ping", now());
                        return opened(r, b, uid);
                    }
                }
                M l = loanOf(uid, b.s("id_konten"));
                if (l == null && stock(b) <= 0) return err(400, "Semua eksemplar buku ini sedang dipinjam atau dibaca");
                M r = M.of("id_baca", id(), "id_user", uid, "id_konten", b.s("id_konten"), "mulai", now(), "ping", now(),
                        "selesai", "", "page_index", lastPage(uid, b.s("id_konten")), "pegang", l == null,
                        "id_pinjam", l == null ? "" : l.s("id_pinjam"));
                reads.add(r);
                return opened(r, b, uid);
            }
            case "updateReadStatus": {
                M r = find(reads, "id_baca", q.p("id_baca"));
                if (r == null || !r.s("id_user").equals(uid)) return err(400, "Sesi baca tidak ditemukan");
                if (!r.s("selesai").isEmpty()) return err(400, "Sesi baca sudah ditutup");
                r.put("ping", now());
                if (q.p("status").equals("0")) {
                    r.put("selesai", now());
                    return ok("Sesi baca dihentikan karena tidak ada aktivitas", "durasi", seconds(r));
                }
                return ok("Sesi baca diperbarui", "durasi", seconds(r));
            }
            case "bookReturn":
            case "bookReturnError": {
                M r = find(reads, "id_baca", q.p("id_baca"));
                if (r != null && !r.s("id_user").equals(uid)) return err(400, "Sesi baca milik pengguna lain");
                // Nothing open under that id is a done return as well: the reader would retry forever otherwise.
                if (r == null) return ok("Tidak ada sesi baca yang terbuka");
                if (r.s("selesai").isEmpty()) r.put("selesai", now());
                if (!q.p("page_index").isEmpty()) r.put("page_index", q.i("page_index", 0));
                return ok(name.equals("bookReturn") ? "Buku dikembalikan" : "Sesi baca ditutup", "durasi", seconds(r),
                        "page_index", r.i("page_index"));
            }
            case "saveAnnotation": {
                M b = book(q.p("id_konten"));
                if (b == null) return err(400, "Buku tidak ditemukan");
                if (q.files.isEmpty()) return err(400, "Berkas anotasi tidak ditemukan");
                Part p = q.files.values().iterator().next();
                String file = uid + "-" + b.s("id_konten") + "-" + id() + ".xfdf";
                String url = store("anotasi/" + file, p.data, "application/vnd.adobe.xfdf");
                annots.removeIf(a -> a.s("id_user").equals(uid) && a.s("id_konten").equals(b.s("id_konten")));
                annots.add(M.of("id_user", uid, "id_konten", b.s("id_konten"), "filename", file, "url", url, "tgl", now()));
                return ok("Anotasi disimpan", "url", url, "filename", file);
            }
            // ---------------------------------------------------------- friends, quotes, history
            case "friendList": {
                List<M> all = new ArrayList<>();
                for (M f : friends) {
                    String other = f.s("a").equals(uid) ? f.s("b") : f.s("b").equals(uid) ? f.s("a") : null;
                    M o = other == null ? null : user(other);
                    if (o != null) all.add(M.of("nama", o.s("nama"), "url", photo(o), "id_friend", other, "qr", o.s("qr")));
                }
                List<M> pg = page(all, page, q.i("limit", 100));
                return ok(all.isEmpty() ? "Belum ada teman baca" : "Teman baca", "total", all.size(), "show", pg.size(), "data", pg);
            }
            case "addFriendList": {
                M o = find(users, "qr", q.p("qr"));
                if (o == null) return err(400, "Kode QR tidak dikenal");
                if (o == u) return err(400, "Itu kode QR Anda sendiri");
                if (friendship(uid, o.s("id_user")) != null) return err(400, o.s("nama") + " sudah menjadi teman baca Anda");
                friends.add(M.of("a", uid, "b", o.s("id_user"), "tgl", now()));
                push(o.s("id_user"), M.of("type", "BROADCAST_ADD_QR", "id_friend", uid, "nama", u.s("nama")));
                return ok(o.s("nama") + " ditambahkan sebagai teman baca");
            }
            case "deleteFriendlist": {
                M o = user(q.p("id_friend"));
                if (o == null) o = find(users, "qr", q.p("qr"));
                M f = o == null ? null : friendship(uid, o.s("id_user"));
                if (f == null) return err(400, "Bukan teman baca Anda");
                friends.remove(f);
                push(o.s("id_user"), M.of("type", "BROADCAST_FRIEND_REMOVE", "qr", u.s("qr")));
                return ok(o.s("nama") + " dihapus dari teman baca");
            }
            case "userSendAnnot": {
                M o = user(q.p("id_friend"));
                Part p = q.files.get("annot");
                if (o == null || friendship(uid, o.s("id_user")) == null) return err(400, "Penerima bukan teman baca Anda");
                if (p == null || p.data.length == 0) return err(400, "Berkas anotasi tidak ditemukan");
                if (book(q.p("id_content")) == null) return err(400, "Buku tidak ditemukan");
                String file = q.p("filename").isEmpty() ? p.filename : q.p("filename");
                file = file.replaceAll("[^A-Za-z0-9._-]", "_");
                String url = store("kiriman/" + id() + "-" + file, p.data, "application/json");
                sent.add(M.of("dari", uid, "ke", o.s("id_user"), "id_content", q.p("id_content"), "filename", file, "url", url, "tgl", now()));
                push(o.s("id_user"), M.of("type", "BROADCAST_NEW_ANNOTATION", "id_content", q.p("id_content"), "url", url, "filename", file));
                return ok("Anotasi terkirim ke " + o.s("nama"), "url", url, "filename", file);
            }
            case "copyTextInfo": {
                M b = book(q.p("id_konten"));
                if (b == null) return err(400, "Buku tidak ditemukan");
                if (!b.s("copyTextInfo").equals("1")) return err(400, "Buku ini tidak mengizinkan penyalinan teks");
                int pages = q.i("total", texts.get(b.s("id_konten")).size());
                int quota = Math.max(t.i("copy_min"), pages * t.i("copy_persen") / 100), used = 0;
                for (M x : quotes) if (x.s("id_user").equals(uid) && x.s("id_konten").equals(b.s("id_konten"))) used++;
                if (q.p("type").equals("input")) {
                    if (q.p("text").isEmpty()) return err(400, "Teks yang disalin kosong");
                    if (used >= quota) return err(400, "Kuota salin teks untuk buku ini sudah habis");
                    quotes.add(M.of("id_user", uid, "id_konten", b.s("id_konten"), "nomor_halaman", q.p("page"), "catatan", q.p("text"), "tgl", now()));
                    used++;
                    return ok("Kutipan disimpan", "sisa", quota - used, "halaman_copy", quota);
                }
                return ok(quota - used > 0 ? "Sisa kuota salin " + (quota - used) : "Kuota salin teks untuk buku ini sudah habis",
                        "sisa", quota - used, "halaman_copy", quota, "terpakai", used);
            }
            case "getCopyTextInfo": {
                Map<String, M> groups = new LinkedHashMap<>();
                List<M> mine = new ArrayList<>();
                for (M x : quotes) if (x.s("id_user").equals(uid)) mine.add(0, x);
                for (M x : mine) {
                    M b = book(x.s("id_konten"));
                    M g = groups.computeIfAbsent(b.s("id_konten"), k -> M.of("id_konten", b.s("id_konten"), "judul", b.s("judul"),
                            "penulis", b.s("penulis"), "penerbit", publisherName(b), "img_file", cover(b), "isbn", b.s("isbn"),
                            "tahun_terbit", b.s("tahun_terbit")));
                    g.<M>list("data").add(M.of("nomor_halaman", x.s("nomor_halaman"), "catatan", x.s("catatan"), "tgl", x.s("tgl")));
                    g.put("total", String.valueOf(g.list("data").size()));
                }
                List<M> all = new ArrayList<>(groups.values());
                List<M> pg = page(all, page, q.i("limit", 50));
                return ok(all.isEmpty() ? "Belum ada kutipan" : "Kutipan Anda", "count", all.size(), "total", pg.size(), "data", pg);
            }
            case "listLastRead": {
                List<M> all = readBooks(uid);
                List<M> pg = page(all, page, q.i("limit", 50));
                return ok(all.isEmpty() ? "Belum ada buku yang dibaca" : "Buku yang dibaca", "total", pg.size(), "count", all.size(), "data", pg);
            }
            // ---------------------------------------------------------- donations
            case "daftarDonasiPengguna": {
                List<M> all = donorCards();
                List<M> pg = page(all, page, q.i("limit", 10));
                return ok(all.isEmpty() ? "Donatur tidak ditemukan" : "Daftar donatur", "show", pg.size(), "total", all.size(), "data", pg);
            }
            case "detailDonasiPengguna": {
                M d = find(donors, "id", q.p("id"));
                return d == null ? err(400, "Profil donatur tidak ditemukan") : ok(d.s("nama"), "data", donorCard(d));
            }
            case "laporProfilDonasi": {
                M d = find(donors, "id", q.p("id_donatur"));
                if (d == null) return err(400, "Profil donatur tidak ditemukan");
                if (d.s("id_user").equals(uid)) return err(400, "Anda tidak dapat melaporkan profil Anda sendiri");
                if (q.p("laporan").length() < 5) return err(400, "Tuliskan alasan laporan Anda");
                reports.add(M.of("id", id(), "id_user", uid, "id_donatur", d.s("id"), "laporan", q.p("laporan"), "tgl", now()));
                return ok("Terima kasih, laporan Anda tentang profil " + d.s("nama") + " akan kami tinjau");
            }
            case "donationProfile": {
                M d = find(donors, "id_user", uid);
                if (d == null) return ok("Profil donasi belum dibuat", "total", 0, "data", M.of("nama", u.s("nama"), "jabatan", "",
                        "deskripsi", "", "foto", photo(u)));
                return ok("Profil donasi", "total", 1, "data", M.of("id", d.s("id"), "nama", d.s("nama"), "jabatan", d.s("jabatan"),
                        "deskripsi", d.s("deskripsi"), "foto", donorPhoto(d)));
            }
            case "setDonasiProfil": {
                if (q.p("nama").isEmpty()) return err(400, "Nama donatur wajib diisi");
                M d = donorOf(u);
                d.with("nama", q.p("nama"), "jabatan", q.p("jabatan"), "deskripsi", q.p("deskripsi"));
                Part p = q.files.get("foto");
                if (p != null && p.data.length > 0) d.put("foto", store("donatur/" + d.s("id") + "-" + id() + ".jpg", p.data, "image/jpeg"));
                return ok("Profil donasi disimpan", "foto", donorPhoto(d));
            }
            case "kontenNonKoleksi": {
                String kw = q.p("keyword").toLowerCase(Locale.ROOT);
                List<M> rows = new ArrayList<>();
                for (M b : books) {
                    if (forSale(b) && (b.s("judul") + " " + b.s("penulis") + " " + publisherName(b)).toLowerCase(Locale.ROOT).contains(kw)) rows.add(b);
                }
                sort(rows, q);
                List<M> pg = page(rows, page, q.i("limit", 100)), data = new ArrayList<>();
                for (M b : pg) {
                    data.add(M.of("id", b.s("id_konten"), "id_konten", b.s("id_konten"), "judul", b.s("judul"), "penulis", b.s("penulis"),
                            "penerbit", publisherName(b), "harga", b.i("harga"), "harga_desimal", rp(b.l("harga")), "img_file", cover(b)));
                }
                return ok(rows.isEmpty() ? "Judul tidak ditemukan" : "Katalog donasi", "total", rows.size(), "show", pg.size(), "data", data);
            }
            case "setTroli2": {
                M b = book(q.p("id_konten"));
                if (b == null || !forSale(b)) return err(400, "Buku ini tidak tersedia untuk didonasikan");
                int qty = Math.max(1, q.i("qty", 1));
                M c = null;
                for (M x : cart) if (x.s("id_user").equals(uid) && x.s("id_konten").equals(b.s("id_konten"))) c = x;
                if (c == null) cart.add(M.of("id_user", uid, "id_konten", b.s("id_konten"), "qty", qty));
                else c.put("qty", c.i("qty") + qty);
                return ok("\"" + b.s("judul") + "\" ditambahkan ke keranjang", "jumlah", cartOf(uid).size());
            }
            case "listTroli": {
                List<M> lines = cartOf(uid), data = new ArrayList<>();
                long sum = 0;
                for (M c : lines) {
                    M b = book(c.s("id_konten"));
                    sum += b.l("harga") * c.i("qty");
                    data.add(M.of("id_konten", b.s("id_konten"), "judul", b.s("judul"), "penulis", b.s("penulis"), "penerbit", publisherName(b),
                            "harga", b.i("harga"), "harga_desimal", rp(b.l("harga")), "qty", c.i("qty"), "img_file", cover(b),
                            "sub_total", b.l("harga") * c.i("qty")));
                }
                return ok(lines.isEmpty() ? "Keranjang kosong" : "Keranjang", "total", sum, "jumlah", lines.size(), "data", page(data, page, q.i("limit", 100)));
            }
            case "deleteTroli": {
                boolean gone = cart.removeIf(c -> c.s("id_user").equals(uid) && c.s("id_konten").equals(q.p("id_konten")));
                return gone ? ok("Buku dihapus dari keranjang", "jumlah", cartOf(uid).size()) : err(400, "Buku tidak ada di keranjang");
            }
            case "cekKodeVoucher2": {
                long sub = cartTotal(uid);
                if (sub == 0) return err(400, "Keranjang Anda kosong");
                return voucher(q.p("kode_voucher"), sub);
            }
            // ---------------------------------------------------------- payments and orders
            case "paymentMethod": {
                List<M> data = new ArrayList<>();
                for (M m : methods) data.add(M.of("id", m.s("id"), "name", m.s("name"), "provider", m.s("provider"), "type", m.s("type"),
                        "url_icon", m.s("url_icon"), "img_file", m.s("url_icon"), "fee", m.i("fee")));
                return ok("Metode pembayaran", "total", data.size(), "data", data);
            }
            case "createPO":
                return createOrder(q, u, uid);
            case "listPO": {
                List<M> all = new ArrayList<>();
                for (M o : orders) if (o.s("id_user").equals(uid) && (q.p("status").isEmpty() || o.s("sts").equals(q.p("status")))) all.add(0, o);
                List<M> pg = page(all, page, q.i("limit", 50)), data = new ArrayList<>();
                for (M o : pg) data.add(M.of("id", o.s("id"), "sts", o.s("sts"), "nomor_po", o.s("nomor_po"), "tgl_input", o.s("tgl_input"),
                        "jenis", o.s("jenis"), "total_harga", o.l("total_harga"), "diskon_rupiah", o.l("diskon_rupiah"),
                        "grand_total", o.l("grand_total"), "kode_unik", o.l("kode_unik")));
                return ok(all.isEmpty() ? "Belum ada transaksi" : "Transaksi", "show", pg.size(), "count", all.size(), "data", data);
            }
            case "listPODetail": {
                M o = find(orders, "id", q.p("id_po"));
                if (o == null || !o.s("id_user").equals(uid)) return err(400, "Transaksi tidak ditemukan");
                String type = o.s("type").toLowerCase(Locale.ROOT);
                M result = M.of("status_code", o.s("sts").equals("2") ? "200" : o.s("sts").equals("9") ? "407" : "201",
                        "transaction_status", o.s("status_midtrans"), "order_id", o.s("nomor_po"), "gross_amount", o.l("grand_total") + ".00",
                        "payment_type", type, "token", o.s("token"), "redirect_url", o.s("redirect_url"));
                M how = M.of("transaction_details", M.of("order_id", o.s("nomor_po"), "gross_amount", o.l("grand_total")), "payment_type", type);
                M pay = M.of("nomor_po", o.s("nomor_po"), "total_harga", o.l("total_harga"), "diskon_rupiah", o.l("diskon_rupiah"),
                        "grand_total", o.l("grand_total"), "fee", o.l("fee"), "date", o.s("tgl_input"), "result_midtrans", Json.write(result),
                        "provider", o.s("provider"), "name", o.s("name"), "status", o.i("sts"));
                return ok("Detail transaksi", "jenis", o.s("jenis"), "payment", pay, "cara_bayar", Json.write(how), "data", o.list("lines"));
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ home

    private M home(M u, String uid) {
        M r = ok("Beranda " + tenant.s("nama_mitra"));
        List<M> bs = new ArrayList<>();
        for (M b : banners) bs.add(M.of("url_banner", b.s("url_banner"), "url_link", b.s("url_link")));
        r.put("banner", M.of("total", bs.size(), "data", bs));
        List<M> ps = new ArrayList<>();
        for (M p : partners) {
            String st = p.obj("anggota").s(uid);
            int members = 0;
            for (Object v : p.obj("anggota").values()) if ("1".equals(v)) members++;
            ps.add(M.of("id_mitra", p.s("id_mitra"), "nama_mitra", p.s("nama_mitra"), "kode_mitra", p.s("kode_mitra"),
                    "logo_login", p.s("logo_login"), "koleksi", p.s("koleksi"), "users", String.valueOf(p.i("users") + members),
                    "terdaftar", st.isEmpty() ? "-" : st, "id_user", st.equals("1") ? uid : "-"));
        }
        r.put("mitra_anak", ps);
        Map<String, Long> time = new HashMap<>();
        for (M x : reads) time.merge(x.s("id_user"), seconds(x), Long::sum);
        List<Map.Entry<String, Long>> top = new ArrayList<>(time.entrySet());
        top.sort(Map.Entry.<String, Long>comparingByValue().reversed());
        List<M> tr = new ArrayList<>();
        for (Map.Entry<String, Long> e : top) {
            M w = user(e.getKey());
            if (w != null && e.getValue() >= 60 && tr.size() < 10) tr.add(M.of("id_user", e.getKey(), "nama", w.s("nama"),
                    "durasi", duration(e.getValue()), "photo", photo(w)));
        }
        r.put("top_reader", M.of("total", tr.size(), "data", tr));
        r.put("menu", M.of("data_departemen", departments));
        List<M> rec = new ArrayList<>();
        for (M b : books) if (b.i("qty") > 0) rec.add(b);
        rec.sort(Comparator.comparingDouble((M b) -> -stars(b)).thenComparingInt(b -> -timesReadAll(b)));
        List<M> recItems = new ArrayList<>();
        for (M b : rec.subList(0, Math.min(5, rec.size()))) {
            recItems.add(item(b).with("nama", b.s("penulis"), "sinopsis", b.s("sinopsis"), "nilai_rate", fmt1(stars(b))));
        }
        r.put("recommended", M.of("total", recItems.size(), "data", recItems));
        r.put("menu_integrasi", integrations);
        List<M> hs = new ArrayList<>();
        for (M s : sections) {
            List<M> rows = sectionBooks(s);
            if (!rows.isEmpty()) hs.add(M.of("id", s.s("id"), "judul_section", s.s("judul_section"), "rows", items(page(rows, 1, 10))));
        }
        r.put("homepage", M.of("total", hs.size(), "data", hs));
        List<M> sort = new ArrayList<>();
        for (Object o : tenant.list("urutan_beranda")) sort.add(M.of("type", o));
        r.put("sort", sort);
        return r;
    }

    private List<M> sectionBooks(M s) {
        String rule = s.s("aturan");
        List<M> rows = new ArrayList<>();
        for (M b : books) {
            if (b.i("qty") <= 0) continue;
            if (rule.startsWith("kategori:") && !b.s("id_kategori").equals(rule.substring(9))) continue;
            rows.add(b);
        }
        if (rule.equals("terbaru")) rows.sort(Comparator.comparing((M b) -> b.s("tgl_input")).reversed());
        if (rule.equals("populer")) rows.sort(Comparator.comparingInt((M b) -> -timesReadAll(b)).thenComparing(b -> b.s("judul")));
        return rows;
    }

    private String categoryName(String id) {
        for (M d : departments) {
            for (M k : d.<M>list("data_kategori")) {
                if (k.s("id_kategori").equals(id)) return k.s("nama_kategori");
                for (M s : k.<M>list("data_sub_kategori")) if (s.s("id_sub_kategori").equals(id)) return s.s("nama_sub_kategori");
            }
        }
        return null;
    }

    private static void sort(List<M> rows, Req q) {
        // Without sortby (PublisherContent sends only sorttype) the order is by title.
        String by = q.p("sortby").isEmpty() && !q.p("sorttype").isEmpty() ? "judul" : q.p("sortby");
        if (!by.equals("judul") && !by.equals("harga") && !by.equals("tahun_terbit") && !by.equals("penulis")) return;
        Comparator<M> c = by.equals("harga") ? Comparator.comparingLong((M b) -> b.l("harga")) : Comparator.comparing((M b) -> b.s(by).toLowerCase(Locale.ROOT));
        rows.sort(q.p("sorttype").equalsIgnoreCase("desc") ? c.reversed() : c);
    }

    private M newsItem(M n) {
        return M.of("id", n.s("id"), "type", n.s("type"), "title", n.s("title"), "tgl", n.s("tgl_tayang").substring(0, 10),
                "tgl_tayang", n.s("tgl_tayang"), "nama", n.s("nama"), "pic_header", n.s("pic_header"),
                "pic_thumbnail", n.s("pic_thumbnail"), "news", n.s("news"));
    }

    // ------------------------------------------------------------------ books

    private M book(String id) {
        return find(books, "id_konten", id);
    }

    private static boolean forSale(M b) {
        return b.i("qty") == 0 && b.i("harga") > 0;
    }

    private static String cover(M b) {
        return BASE + "/img/cover-" + b.s("id_konten") + ".png";
    }

    private String publisherName(M b) {
        M p = find(publishers, "id_penerbit", b.s("id_penerbit"));
        return p == null ? "" : p.s("nama_penerbit");
    }

    /** Copies on the shelf: all copies less active loans and open on-the-spot reading sessions. */
    private int stock(M b) {
        int used = 0;
        for (M l : loans) if (l.s("id_konten").equals(b.s("id_konten")) && l.s("status").equals("aktif")) used++;
        for (M r : reads) if (r.s("id_konten").equals(b.s("id_konten")) && r.s("selesai").isEmpty() && Boolean.TRUE.equals(r.get("pegang"))) used++;
        return Math.max(0, b.i("qty") - used);
    }

    private M item(M b) {
        return M.of("id_konten", b.s("id_konten"), "judul", b.s("judul"), "penulis", b.s("penulis"), "penerbit", publisherName(b),
                "img_file", cover(b), "stok", String.valueOf(stock(b)), "qty", b.s("qty"));
    }

    private List<M> items(List<M> bs) {
        List<M> out = new ArrayList<>();
        for (M b : bs) out.add(item(b));
        return out;
    }

    private double stars(M b) {
        double sum = 0;
        int n = 0;
        for (M r : ratings) if (r.s("id_konten").equals(b.s("id_konten"))) {
            sum += ((Number) r.get("rate")).doubleValue() / 10;
            n++;
        }
        return n == 0 ? 0 : sum / n;
    }

    private M ownRating(String uid, M b) {
        for (M r : ratings) if (r.s("id_user").equals(uid) && r.s("id_konten").equals(b.s("id_konten"))) return r;
        return null;
    }

    private int timesRead(String uid, String bookId) {
        int n = 0;
        for (M r : reads) if (r.s("id_user").equals(uid) && r.s("id_konten").equals(bookId)) n++;
        for (M l : loans) if (l.s("id_user").equals(uid) && l.s("id_konten").equals(bookId)) n++;
        return n;
    }

    private int timesReadAll(M b) {
        return count(reads, "id_konten", b.s("id_konten"));
    }

    private String pageLabel(M b, int idx) {
        int front = b.i("halaman_romawi");
        return idx < front ? roman(idx + 1) : String.valueOf(idx - front + 1);
    }

    private static String roman(int n) {
        String[] r = {"m", "cm", "d", "cd", "c", "xc", "l", "xl", "x", "ix", "v", "iv", "i"};
        int[] v = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < v.length; i++) while (n >= v[i]) {
            sb.append(r[i]);
            n -= v[i];
        }
        return sb.toString();
    }

    /** Citations in the six styles the reader offers, built from the book's data. */
    private M styles(M b) {
        String author = b.s("penulis"), title = b.s("judul"), pub = publisherName(b), year = b.s("tahun_terbit");
        String[] w = author.trim().split("\\s+");
        String last = w[w.length - 1], first = author.substring(0, Math.max(0, author.length() - last.length())).trim();
        String inverted = first.isEmpty() ? last : last + ", " + first, initial = first.isEmpty() ? "" : first.charAt(0) + ". ";
        String abbrev = first.isEmpty() ? last : last + ", " + first.charAt(0) + ".";
        return M.of("mla_style", inverted + ". <i>" + title + "</i>. " + pub + ", " + year + ".",
                "apa_style", abbrev + " (" + year + "). <i>" + title + "</i>. " + pub + ".",
                "chicago_style", inverted + ". <i>" + title + "</i>. " + pub + ", " + year + ".",
                "harvard_style", abbrev + " (" + year + ") <i>" + title + "</i>. " + pub + ".",
                "ieee_style", initial + last + ", <i>" + title + "</i>. " + pub + ", " + year + ".",
                "turabian_style", inverted + ". <i>" + title + "</i>. " + pub + ", " + year + ".");
    }

    private M annotation(String uid, String bookId) {
        for (M a : annots) if (a.s("id_user").equals(uid) && a.s("id_konten").equals(bookId)) return a;
        return null;
    }

    /** detailKonten's data: what DetailBook shows plus everything the Reader takes from it. */
    private M detail(M b, String uid) {
        M own = ownRating(uid, b), a = annotation(uid, b.s("id_konten")), l = loanOf(uid, b.s("id_konten"));
        M d = M.of("id", b.s("id_konten"), "id_konten", b.s("id_konten"), "id_penerbit", b.s("id_penerbit"), "penerbit", publisherName(b),
                "judul", b.s("judul"), "penulis", b.s("penulis"), "cover_file", cover(b), "img_file", cover(b), "isbn", b.s("isbn"),
                "tahun_terbit", b.s("tahun_terbit"), "bahasa", b.s("bahasa"), "nilai_rate", fmt1(stars(b)),
                "stok", String.valueOf(stock(b)), "qty", b.s("qty"), "halaman_total", String.valueOf(texts.get(b.s("id_konten")).size()),
                "halaman_romawi", b.s("halaman_romawi"), "sinopsis", b.s("sinopsis"), "user_rate", own == null ? 0 : (int) own.l("rate"),
                "nama_android_file", FILES + "konten-" + b.s("id_konten") + ".pdf", "copyTextInfo", b.s("copyTextInfo"),
                "bacakan", b.s("bacakan"), "copyDaftarPustaka", b.s("copyDaftarPustaka"),
                "nama_anotasi", a == null ? "-" : a.s("filename"), "file_anotasi", a == null ? "-" : a.s("url"),
                "id_pinjam", l == null ? "-" : l.s("id_pinjam"), "tgl_kembali", l == null ? "-" : l.s("tgl_kembali"));
        d.putAll(styles(b));
        return d;
    }

    // ------------------------------------------------------------------ loans and reading

    private List<M> activeLoans(String uid) {
        List<M> out = new ArrayList<>();
        for (M l : loans) if (l.s("id_user").equals(uid) && l.s("status").equals("aktif")) out.add(0, l);
        return out;
    }

    private M loanOf(String uid, String bookId) {
        for (M l : activeLoans(uid)) if (l.s("id_konten").equals(bookId)) return l;
        return null;
    }

    private static long daysLeft(M l) {
        return Math.max(0, Duration.between(LocalDateTime.now(), ts(l.s("tgl_kembali"))).toHours() / 24);
    }

    private M shelfItem(M l, String uid) {
        M b = book(l.s("id_konten")), a = annotation(uid, b.s("id_konten"));
        M s = M.of("id", b.s("id_konten"), "id_pinjam", l.s("id_pinjam"), "judul_buku", b.s("judul"), "nama_penulis", b.s("penulis"),
                "nama_penerbit", publisherName(b), "cover", cover(b), "tahun_terbit", b.s("tahun_terbit"), "isbn", b.s("isbn"),
                "filename", FILES + "konten-" + b.s("id_konten") + ".pdf", "halaman_romawi", b.s("halaman_romawi"),
                "bahasa", b.s("bahasa"), "copyTextInfo", b.s("copyTextInfo"), "bacakan", b.s("bacakan"),
                "copyDaftarPustaka", b.s("copyDaftarPustaka"), "anotasi", a == null ? "-" : a.s("filename"),
                "url_anotasi", a == null ? "-" : a.s("url"), "tgl_pinjam", l.s("tgl_pinjam"), "tgl_kembali", l.s("tgl_kembali"),
                "sisa_hari", String.valueOf(daysLeft(l)));
        s.putAll(styles(b));
        return s;
    }

    private M opened(M r, M b, String uid) {
        M a = annotation(uid, b.s("id_konten"));
        return ok("Selamat membaca \"" + b.s("judul") + "\"", "id_baca", r.s("id_baca"), "id_konten", b.s("id_konten"),
                "page_index", r.i("page_index"), "nama_android_file", FILES + "konten-" + b.s("id_konten") + ".pdf",
                "id_pinjam", r.s("id_pinjam").isEmpty() ? "-" : r.s("id_pinjam"),
                "nama_anotasi", a == null ? "-" : a.s("filename"), "file_anotasi", a == null ? "-" : a.s("url"));
    }

    private int lastPage(String uid, String bookId) {
        int p = 0;
        for (M r : reads) if (r.s("id_user").equals(uid) && r.s("id_konten").equals(bookId)) p = r.i("page_index");
        return p;
    }

    private static long seconds(M r) {
        String end = r.s("selesai").isEmpty() ? r.s("ping") : r.s("selesai");
        return Math.max(0, Duration.between(ts(r.s("mulai")), ts(end)).getSeconds());
    }

    private static String duration(long s) {
        long h = s / 3600, m = (s % 3600) / 60;
        return h > 0 ? h + " jam " + m + " menit" : m + " menit";
    }

    /** Distinct books the user has read, most recent first, as list items with the time of the last read. */
    private List<M> readBooks(String uid) {
        Map<String, String> last = new LinkedHashMap<>();
        List<M> mine = new ArrayList<>();
        for (M r : reads) if (r.s("id_user").equals(uid)) mine.add(r);
        mine.sort(Comparator.comparing((M r) -> r.s("mulai")).reversed());
        for (M r : mine) last.putIfAbsent(r.s("id_konten"), r.s("mulai"));
        List<M> out = new ArrayList<>();
        for (Map.Entry<String, String> e : last.entrySet()) out.add(item(book(e.getKey())).with("terakhir_dibaca", e.getValue()));
        return out;
    }

    /** Ends what time has ended: overdue loans, reading sessions without pings for 35 minutes, orders unpaid for a day. */
    private void tidy() {
        LocalDateTime n = LocalDateTime.now();
        for (M l : loans) if (l.s("status").equals("aktif") && ts(l.s("tgl_kembali")).isBefore(n)) l.with("status", "habis", "tgl_selesai", now());
        for (M r : reads) if (r.s("selesai").isEmpty() && ts(r.s("ping")).plusMinutes(35).isBefore(n)) r.put("selesai", r.s("ping"));
        for (M o : orders) if (o.s("sts").equals("0") && ts(o.s("tgl_input")).plusHours(24).isBefore(n)) o.with("sts", "9", "status_midtrans", "expire");
    }

    // ------------------------------------------------------------------ friends and pushes

    private M friendship(String a, String b) {
        for (M f : friends) if ((f.s("a").equals(a) && f.s("b").equals(b)) || (f.s("a").equals(b) && f.s("b").equals(a))) return f;
        return null;
    }

    private void push(String uid, M data) {
        M u = user(uid);
        pushes.add(M.of("id_user", uid, "fcm_token", u == null ? "" : u.s("fcm_token"), "data", data, "tgl", now()));
        if (log) System.out.println("[stand-in] push to user " + uid + ": " + Json.write(data));
    }

    // ------------------------------------------------------------------ donors, cart, orders

    private Map<String, Integer> donatedBy(String bookId) {
        Map<String, Integer> per = new LinkedHashMap<>();
        for (M d : donations) if (d.s("id_konten").equals(bookId)) per.merge(d.s("id_donatur"), d.i("qty"), Integer::sum);
        return per;
    }

    private String donorPhoto(M d) {
        if (!d.s("foto").isEmpty()) return d.s("foto");
        M u = user(d.s("id_user"));
        return u == null ? DEFAULT_PHOTO : photo(u);
    }

    private M donorCard(M d) {
        Map<String, Integer> per = new LinkedHashMap<>();
        long money = 0;
        for (M g : donations) {
            if (!g.s("id_donatur").equals(d.s("id"))) continue;
            if (g.s("id_konten").isEmpty()) money += g.l("nominal");
            else per.merge(g.s("id_konten"), g.i("qty"), Integer::sum);
        }
        List<M> items = new ArrayList<>();
        int total = 0;
        for (Map.Entry<String, Integer> e : per.entrySet()) {
            M b = book(e.getKey());
            if (b == null) continue;
            items.add(item(b).with("total", String.valueOf(e.getValue())));
            total += e.getValue();
        }
        return M.of("id", d.s("id"), "nama", d.s("nama"), "jabatan", d.s("jabatan"), "foto", donorPhoto(d), "deskripsi", d.s("deskripsi"),
                "prioritas", d.s("prioritas").isEmpty() ? "4" : d.s("prioritas"), "total", String.valueOf(total),
                "total_nominal", String.valueOf(money), "data", items);
    }

    private List<M> donorCards() {
        List<M> cards = new ArrayList<>();
        for (M d : donors) cards.add(donorCard(d));
        cards.sort(Comparator.comparingInt((M c) -> c.i("prioritas")).thenComparingInt(c -> -c.i("total")));
        return cards;
    }

    private M donorOf(M u) {
        M d = find(donors, "id_user", u.s("id_user"));
        if (d == null) {
            d = M.of("id", id(), "id_user", u.s("id_user"), "nama", u.s("nama"), "jabatan", "", "deskripsi", "", "prioritas", "4", "foto", "");
            donors.add(d);
        }
        return d;
    }

    private int donationCount(String uid) {
        M d = find(donors, "id_user", uid);
        return d == null ? 0 : count(donations, "id_donatur", d.s("id"));
    }

    private List<M> cartOf(String uid) {
        List<M> out = new ArrayList<>();
        for (M c : cart) if (c.s("id_user").equals(uid)) out.add(c);
        return out;
    }

    private long cartTotal(String uid) {
        long sum = 0;
        for (M c : cartOf(uid)) sum += book(c.s("id_konten")).l("harga") * c.i("qty");
        return sum;
    }

    private M voucher(String code, long sub) {
        M v = null;
        for (M x : vouchers) if (x.s("kode").equalsIgnoreCase(code.trim())) v = x;
        if (v == null) return err(400, "Kode voucher " + code + " tidak ditemukan");
        if (LocalDate.parse(v.s("berlaku_sampai")).isBefore(LocalDate.now())) return err(400, "Kode voucher " + v.s("kode") + " sudah kedaluwarsa");
        if (v.i("kuota") <= 0) return err(400, "Kuota voucher " + v.s("kode") + " sudah habis");
        if (sub < v.l("min_belanja")) return err(400, "Voucher " + v.s("kode") + " berlaku untuk belanja minimal " + rp(v.l("min_belanja")));
        long disc = v.l("persen") > 0 ? sub * v.l("persen") / 100 : v.l("nominal");
        if (v.l("maks") > 0) disc = Math.min(disc, v.l("maks"));
        disc = Math.min(disc, sub);
        return ok("Voucher " + v.s("kode") + " dipakai: potongan " + rp(disc), "kode_voucher", v.s("kode"), "diskon", disc,
                "total", sub, "total_diskon", disc, "grand_total", sub - disc);
    }

    private M createOrder(Req q, M u, String uid) {
        // PaymentMethods sends type, id_payment, provider and data (the JSON it was opened with).
        M m = find(methods, "id", q.p("id_payment"));
        if (m == null) return err(400, "Pilih metode pembayaran");
        if (!q.p("provider").isEmpty() && !q.p("provider").equals(m.s("provider"))) return err(400, "Penyedia pembayaran tidak sesuai");
        M data = q.p("data").startsWith("{") ? (M) Json.parse(q.p("data")) : new M();
        int type = q.i("type", 0);
        long total, disc = 0;
        String kode = data.s("kode_voucher");
        List<M> lines = new ArrayList<>();
        M v = null;
        if (type == 0) {
            List<M> items = cartOf(uid);
            if (items.isEmpty()) return err(400, "Keranjang Anda kosong");
            total = cartTotal(uid);
            if (!kode.isEmpty() && !kode.equals("-")) {
                M priced = voucher(kode, total);
                if (priced.i("code") != 200) return priced;
                disc = priced.l("diskon");
                v = find(vouchers, "kode", priced.s("kode_voucher"));
            }
            for (M c : items) {
                M b = book(c.s("id_konten"));
                lines.add(M.of("id_konten", b.s("id_konten"), "judul", b.s("judul"), "penulis", b.s("penulis"), "penerbit", publisherName(b),
                        "harga_satuan", b.i("harga"), "qty", c.i("qty"), "img_file", cover(b)));
            }
        } else {
            total = data.l("total");
            boolean offered = false;
            for (int i = 1; i <= 5; i++) offered |= total > 0 && tenant.l("poin" + i) == total;
            if (!offered) return err(400, "Nominal donasi " + rp(total) + " tidak tersedia");
            lines.add(M.of("sub_total", total));
        }
        String id = id(), token = randomText(32), url = BASE + "/api/wl/payPage/" + id;
        long fee = m.l("fee");
        M o = M.of("id", id, "id_user", uid, "nomor_po", "INV/" + LocalDate.now().toString().replace("-", "") + "/" + id,
                "jenis", type == 0 ? "DONASI_BELI" : "DONASI_POIN", "sts", "0", "status_midtrans", "pending", "tgl_input", now(),
                "total_harga", total, "diskon_rupiah", disc, "fee", fee, "kode_unik", fee, "grand_total", total - disc + fee,
                "kode_voucher", v == null ? "-" : v.s("kode"), "id_metode", m.s("id"), "name", m.s("name"), "provider", m.s("provider"),
                "type", m.s("type"), "token", token, "redirect_url", url, "lines", lines);
        orders.add(o);
        if (v != null) v.put("kuota", v.i("kuota") - 1);
        if (type == 0) cart.removeIf(c -> c.s("id_user").equals(uid));
        return ok("Pesanan " + o.s("nomor_po") + " dibuat, selesaikan pembayaran " + rp(o.l("grand_total")), "id_po", id,
                "nomor_po", o.s("nomor_po"), "token", token, "url", url, "redirect_url", url, "grand_total", o.l("grand_total"),
                "provider", m.s("provider"));
    }

    /**
     * Takes only the order id and the status. A Midtrans notification also carries gross_amount
     * and signature_key, and neither is read or checked here. The order is looked up by nomor_po
     * first and then by its bare id.
     */
    private M paymentNotice(String orderId, String status) {
        M o = find(orders, "nomor_po", orderId);
        if (o == null) o = find(orders, "id", orderId);
        if (o == null) return err(404, "Pesanan " + orderId + " tidak ditemukan");
        if (!o.s("sts").equals("0")) return err(400, "Pesanan " + o.s("nomor_po") + " sudah " + (o.s("sts").equals("2") ? "lunas" : "dibatalkan"));
        switch (status) {
            case "settlement":
            case "capture": {
                o.with("sts", "2", "status_midtrans", status, "tgl_bayar", now());
                M u = user(o.s("id_user"));
                M d = donorOf(u);
                for (M line : o.<M>list("lines")) {
                    if (o.s("jenis").equals("DONASI_BELI")) {
                        M b = book(line.s("id_konten"));
                        b.put("qty", b.i("qty") + line.i("qty"));
                        donations.add(M.of("id_donatur", d.s("id"), "id_konten", b.s("id_konten"), "qty", line.i("qty"), "nominal", 0,
                                "tgl", now(), "id_po", o.s("id")));
                    } else {
                        donations.add(M.of("id_donatur", d.s("id"), "id_konten", "", "qty", 0, "nominal", line.l("sub_total"),
                                "tgl", now(), "id_po", o.s("id")));
                    }
                }
                push(u.s("id_user"), M.of("id_notification", id(), "title", "Pembayaran diterima",
                        "body", "Terima kasih, donasi " + o.s("nomor_po") + " sudah lunas", "android_uri", ""));
                return ok("Pesanan " + o.s("nomor_po") + " lunas", "status", 2);
            }
            case "expire":
            case "cancel":
            case "deny":
            case "failure":
                o.with("sts", "9", "status_midtrans", status);
                return ok("Pesanan " + o.s("nomor_po") + " dibatalkan", "status", 9);
            case "pending":
                return ok("Pesanan " + o.s("nomor_po") + " menunggu pembayaran", "status", 0);
            // Other Midtrans transaction statuses, such as refund, partial_refund and authorize,
            // get code 400 here and leave the order as it was.
            default:
                return err(400, "Status transaksi " + status + " tidak dikenal");
        }
    }

    /** The merchant-server call of the Midtrans SDK (merchantServerUrl + "charge"): the order's token. */
    private M charge(Req q) {
        // Reads only transaction_details.order_id from the Midtrans SDK's JSON body. It hands back
        // the token stored when createPO made the order, where a merchant server would ask
        // Midtrans for a new Snap token.
        String orderId = q.json == null ? q.p("order_id") : q.json.obj("transaction_details").s("order_id");
        M o = find(orders, "nomor_po", orderId);
        if (o == null) return err(404, "Pesanan " + orderId + " tidak ditemukan");
        return ok("Token pembayaran", "token", o.s("token"), "redirect_url", o.s("redirect_url"));
    }

    // ------------------------------------------------------------------ users

    private M user(String id) {
        return find(users, "id_user", id);
    }

    private M userByEmail(String email) {
        for (M u : users) if (u.s("username").equalsIgnoreCase(email)) return u;
        return null;
    }

    private M newUser(String email, String pass, String name, String gender, String phone) {
        String id = id();
        M u = M.of("id_user", id, "username", email, "password", pass, "nama", name, "gender", gender, "no_telepon", phone,
                "level", "0", "tgl_berakhir", LocalDate.now().plusDays(tenant.i("masa_anggota_hari")).toString(), "url_foto", "",
                "qr", "WL" + tenant.s("clientid") + "-" + id + "-" + randomText(6).toUpperCase(Locale.ROOT));
        users.add(u);
        return u;
    }

    private static boolean expired(M u) {
        return !u.s("tgl_berakhir").isEmpty() && LocalDate.parse(u.s("tgl_berakhir")).isBefore(LocalDate.now());
    }

    private static boolean complete(M u) {
        return !u.s("nama").isEmpty() && !u.s("gender").isEmpty() && !u.s("no_telepon").isEmpty();
    }

    private static String photo(M u) {
        return u == null || u.s("url_foto").isEmpty() ? DEFAULT_PHOTO : u.s("url_foto");
    }

    /** A new session for u: the login profile with a fresh token. */
    private M login(M u) {
        String token = randomText(40);
        tokens.put(token, u.s("id_user"));
        return M.of("id_user", u.s("id_user"), "username", u.s("username"), "nama", u.s("nama"), "level", u.s("level"),
                "tgl_berakhir", u.s("tgl_berakhir"), "url_foto", photo(u), "token", token, "profile_complete", complete(u) ? "1" : "0",
                "email", u.s("username"));
    }

    // ------------------------------------------------------------------ small helpers

    private static M ok(String msg, Object... kv) {
        return M.of("code", 200, "msg", msg).with(kv);
    }

    private static M err(int code, String msg) {
        return M.of("code", code, "msg", msg);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title + "</h2><p>"
                + body + "</p></body></html>";
    }

    private static <T> List<T> page(List<T> all, int page, int limit) {
        if (limit <= 0) limit = 50;
        int from = (page - 1) * limit;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    private static M find(List<M> list, String key, String value) {
        for (M m : list) if (m.s(key).equals(value)) return m;
        return null;
    }

    private static int count(List<M> list, String key, String value) {
        int n = 0;
        for (M m : list) if (m.s(key).equals(value)) n++;
        return n;
    }

    private String store(String name, byte[] data, String type) {
        files.put(name, data);
        fileTypes.put(name, type);
        return FILES + name;
    }

    private String id() {
        return String.valueOf(++seq);
    }

    private String randomText(int n) {
        String abc = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(abc.charAt(random.nextInt(abc.length())));
        return sb.toString();
    }

    private static boolean validEmail(String e) {
        return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String now() {
        return LocalDateTime.now().format(TS);
    }

    private static LocalDateTime ts(String s) {
        try {
            return LocalDateTime.parse(s, TS);
        } catch (RuntimeException e) {
            return LocalDateTime.of(1970, 1, 1, 0, 0);
        }
    }

    private static String rp(long v) {
        return "Rp. " + String.format(Locale.ROOT, "%,d", v).replace(',', '.');
    }

    private static String fmt1(double d) {
        return String.format(Locale.ROOT, "%.1f", d);
    }
}
