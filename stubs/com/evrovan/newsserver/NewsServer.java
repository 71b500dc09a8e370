// Stand-in for the app's remote servers (API, search pages, accounts, update check, articles and images):
// a small HTTP server that the JVM reaches as its http proxy, answering from the data files beside it.
package com.evrovan.newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class NewsServer {

    public static final String DATA_DIR_PROPERTY = "newsserver.data";
    static final String DEFAULT_DATA_DIR = "stubs/com/evrovan/newsserver/data";
    static final int LATEST_VERSION_CODE = 2;
    static final String MIN_SUPPORTED_VERSION = "1.0";

    private static NewsServer proxyServer;

    private final NewsData data;
    private final NewsApi api;
    private final Map<String, String> tinyUrls = new ConcurrentHashMap<>();
    private final Map<String, String> tinyCodes = new ConcurrentHashMap<>();
    private final AtomicInteger tinyCounter = new AtomicInteger();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public NewsServer() throws IOException {
        this(Paths.get(System.getProperty(DATA_DIR_PROPERTY, DEFAULT_DATA_DIR)));
    }

    public NewsServer(Path dataDir) throws IOException {
        data = new NewsData(dataDir);
        api = new NewsApi(data);
    }

    public int start() throws IOException {
        return start(0);
    }

    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "news-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
        synchronized (NewsServer.class) {
            if (proxyServer == this) {
                proxyServer = null;
            }
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    // An article published now in a channel; returns its stream id.
    public int publish(int channel, String title, String source) {
        return data.publish(channel, title, source).streamId;
    }

    // An article an account publishes now in a channel; returns its stream id.
    public int publish(String openid, int channel, String title) {
        return data.publish(channel, title, data.accountById.get(openid)).streamId;
    }

    public void withdraw(int streamId) {
        data.withdraw(streamId);
    }

    // What the app reported for one mid (shares, follows, reads ...), oldest first.
    public List<String> events(String mid) {
        NewsData.User user = data.user(mid);
        synchronized (user) {
            return new ArrayList<>(user.events);
        }
    }

    // Starts one shared server and points the JVM's http proxy at it. Loopback targets keep bypassing the
    // proxy (the app's own local page server runs on localhost), whatever the environment had set.
    public static synchronized NewsServer startAsProxy() throws IOException {
        if (proxyServer == null) {
            NewsServer s = new NewsServer();
            s.start();
            proxyServer = s;
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxyServer.getPort()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        return proxyServer;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        if (args.length > 1) {
            System.setProperty(DATA_DIR_PROPERTY, args[1]);
        }
        NewsServer s = new NewsServer();
        System.out.println(s.start(port));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) {
                    host = "";
                }
                int colon = host.indexOf(':');
                if (colon >= 0) {
                    host = host.substring(0, colon);
                }
            }
            host = host.toLowerCase();
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            switch (host) {
                case "top.news.example":
                    String reply = api.handle(path.substring(1), query.get("mid"), new String(body, StandardCharsets.UTF_8));
                    if (reply == null) {
                        send(ex, 404, "application/json", NewsData.map("status", 0, "msg", "unknown endpoint " + path));
                    } else {
                        send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
                    }
                    break;
                case "search.news.example":
                    handleSearchHost(ex, path, query);
                    break;
                case "accounts.news.example":
                    NewsData.Account account = path.equals("/gzhwap") ? data.accountById.get(query.get("openid")) : null;
                    if (account != null) {
                        sendHtml(ex, Pages.accountPage(account));
                    } else {
                        notFound(ex);
                    }
                    break;
                case "comments.news.example":
                    handleComments(ex, path, path.equals("/comment/submit") ? parseQuery(new String(body, StandardCharsets.UTF_8)) : query);
                    break;
                case "update.example":
                    handleUpdate(ex, path, query);
                    break;
                case "mp.news.example":
                    NewsData.Article a = path.startsWith("/s/") ? data.articleByLink(NewsData.ARTICLE_HOST + path) : null;
                    if (a == null) {
                        notFound(ex);
                    } else {
                        sendHtml(ex, Pages.articlePage(a));
                    }
                    break;
                case "img.news.example":
                    if (path.endsWith(".png")) {
                        send(ex, 200, "image/png", images.computeIfAbsent(path, NewsServer::png));
                    } else {
                        notFound(ex);
                    }
                    break;
                default:
                    notFound(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void handleSearchHost(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        String q = query.getOrDefault("query", "").trim();
        if (path.equals("/sugg")) {
            List<Object> list = new ArrayList<>();
            for (String s : data.suggestions(q)) {
                list.add(NewsData.map("type", 0, "sugg", s));
            }
            send(ex, 200, "application/json; charset=utf-8", NewsData.map("key", q, "data", list));
        } else if (path.equals("/gettiny")) {
            String url = query.get("url");
            if (url == null || url.isEmpty()) {
                send(ex, 400, "text/plain; charset=utf-8", "missing url".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String code = tinyCodes.computeIfAbsent(url, u -> {
                String c = Integer.toString(tinyCounter.incrementAndGet() + 1295, 36);
                tinyUrls.put(c, u);
                return c;
            });
            send(ex, 200, "text/plain; charset=utf-8", (NewsData.SEARCH_HOST + "/t/" + code).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/t/")) {
            String url = tinyUrls.get(path.substring(3));
            if (url == null) {
                notFound(ex);
            } else {
                ex.getResponseHeaders().set("Location", url);
                ex.sendResponseHeaders(302, -1);
            }
        } else if (path.equals("/wxpage/hot.php")) {
            sendHtml(ex, Pages.hotPage(data));
        } else if (path.equals("/wxpage/search.php")) {
            boolean gzh = "gzh".equals(query.get("module"));
            sendHtml(ex, gzh ? Pages.accountResults(q, data.searchAccounts(q)) : Pages.articleResults(q, data.search(q)));
        } else if (path.equals("/wxpage/feedback.php")) {
            sendHtml(ex, Pages.feedbackPage(ex.getRequestMethod().equals("POST")));
        } else if (path.equals("/wxpage/report-nil.html")) {
            sendHtml(ex, Pages.reportPage());
        } else if (path.equals("/wxpage/act.html")) {
            sendHtml(ex, Pages.textPage("活动", "夏日阅读季：每天读一篇好文章。"));
        } else if (path.equals("/wxpage/ad.html")) {
            sendHtml(ex, Pages.textPage("推广", "这是一条推广内容。"));
        } else if (path.equals("/wxpage/all-comments.php")) {
            String sid = query.getOrDefault("sid", "");
            String html;
            synchronized (data.topics) {
                html = Pages.commentsPage(sid, data.topics.get(sid));
            }
            sendHtml(ex, html);
        } else if (path.equals("/wxpage/tc.php")) {
            NewsData.Article a = data.articleByLink(query.get("url"));
            if (a == null) {
                notFound(ex);
            } else {
                sendHtml(ex, Pages.articlePage(a));
            }
        } else if (path.startsWith("/wxpage/api")) {
            send(ex, 200, "application/json; charset=utf-8", NewsData.map("status", 1, "msg", "ok", "path", path));
        } else {
            notFound(ex);
        }
    }

    // The comments service: an article's comment count, and a new comment on it or a reply to one of them.
    private void handleComments(HttpExchange ex, String path, Map<String, String> params) throws IOException {
        String sid = params.getOrDefault("sid", "");
        String content = params.getOrDefault("content", "").trim();
        Object reply = null;
        synchronized (data.topics) {
            NewsData.Topic topic = data.topics.get(sid);
            if (path.equals("/topic/count")) {
                reply = NewsData.map("count", topic == null ? 0 : topic.comments.size());
            } else if (path.equals("/comment/submit") && !sid.isEmpty() && !content.isEmpty()) {
                if (topic == null) {
                    topic = new NewsData.Topic();
                    topic.id = data.topics.size() + 1;
                    data.topics.put(sid, topic);
                }
                NewsData.Comment c = new NewsData.Comment();
                c.id = ++data.lastCommentId;
                c.replyId = Json.asLong(params.get("reply_id"), 0);
                c.content = content;
                topic.comments.add(c);
                reply = NewsData.map("id", c.id);
            }
        }
        if (reply == null) {
            send(ex, 400, "text/plain; charset=utf-8", "bad comment request".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json", reply);
        }
    }

    private void handleUpdate(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        if (path.equals("/update_platform/update.php")) {
            // control 1 asks the app to run its signature check (DefenseChecker.needsCheck). A client
            // older than the oldest supported version must upgrade.
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<version>"
                    + "<versioncode>" + LATEST_VERSION_CODE + "</versioncode>"
                    + "<appversion>1.1</appversion>"
                    + "<content>修复了已知问题，提升了阅读页的加载速度。</content>"
                    + "<updateurl>http://update.example/update_platform/wxhline-1.1.apk</updateurl>"
                    + "<control>1</control>"
                    + "<updatetime>2024-06-01</updatetime>"
                    + "<filesize>64</filesize>"
                    + "<isforceupgrade>" + (compareVersions(query.getOrDefault("v", ""), MIN_SUPPORTED_VERSION) < 0) + "</isforceupgrade>"
                    + "<is_download_background>false</is_download_background>"
                    + "<is_no_download_background_channel></is_no_download_background_channel>"
                    + "</version>";
            send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".apk")) {
            // Not an installable package: a small placeholder body for the download path.
            send(ex, 200, "application/vnd.android.package-archive", new byte[64]);
        } else {
            notFound(ex);
        }
    }

    // Dotted versions compared part by part as numbers; a missing or non-numeric part counts as 0.
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int d = Long.compare(Json.asLong(i < pa.length ? pa[i] : "", 0), Json.asLong(i < pb.length ? pb[i] : "", 0));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, Object json) throws IOException {
        send(ex, code, type.contains("charset") ? type : type + "; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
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

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(urlDecode(key), urlDecode(value));
        }
        return map;
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // The req= body: URL-safe Base64 of the UTF-8 JSON (utils.Encryptor), possibly form-encoded on the way.
    static String decodeReq(String body) {
        String s = body.trim();
        if (s.startsWith("req=")) {
            s = s.substring(4);
        }
        if (s.indexOf('%') >= 0) {
            s = urlDecode(s);
        }
        s = s.replace('+', '-').replace('/', '_').replaceAll("\\s", "");
        return new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8);
    }

    // A solid-colour RGB PNG, its colour taken from the path: icons 96x96, the splash 360x640, the banner
    // ad 360x120, article pictures 160x120.
    static byte[] png(String path) {
        int w = path.startsWith("/icon/") ? 96 : path.startsWith("/a/") ? 160 : 360;
        int h = path.startsWith("/icon/") ? 96 : path.startsWith("/splash/") ? 640 : 120;
        int hash = path.hashCode();
        byte r = (byte) (0x60 + (hash & 0x7f)), g = (byte) (0x60 + ((hash >> 8) & 0x7f)), b = (byte) (0x60 + ((hash >> 16) & 0x7f));
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            int row = y * (1 + w * 3);
            for (int x = 0; x < w; x++) {
                raw[row + 1 + x * 3] = r;
                raw[row + 2 + x * 3] = g;
                raw[row + 3 + x * 3] = b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            deflated.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", deflated.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] payload) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(payload);
        out.write(ByteBuffer.allocate(4).putInt(payload.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(payload, 0, payload.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
