/*
 * Stands in for every web service the app calls (issue 9), as one HTTP proxy:
 *   java -cp obrora-stubs-1.0.jar stubs.ContentServer <port> <dataDir>
 * and start the phone with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>. A proxy gets the
 * absolute URL (http://host/path) in the request line, so requests are routed on host + path:
 *   widgets.example      /data?type=post&...  the subscription API (billing): unpaid unless setBilling is called
 *   ads.example          /ad?type=get|redirect  the ad server
 *   maps.google.com      /staticmap?center=lat,lon&zoom=..&size=WxH  a drawn map (PNG)
 *   apps.example         /m/onestop/api/<register|login|profile|post>  the accounts behind the forms
 *   any host             a file <dataDir>/<host>/<path>: feeds, text, HTML, templates, version file;
 *                        a missing .png/.jpg/.gif is drawn on the fly.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ContentServer {

    private final File dataDir;
    /** user -> password; user -> profile fields; user -> posts made. */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();
    private final Map<String, Integer> posts = new ConcurrentHashMap<>();
    /** Billing set by setBilling: key "user" or "*" -> "status". */
    private static final Map<String, Map<String, String>> billing = new ConcurrentHashMap<>();

    /**
     * Sets the subscription status a user ("" for every user) is answered with. Only a test calls this,
     * in its own JVM: nothing that reaches the server over HTTP can change what it answers.
     */
    public static void setBilling(String user, String status) {
        billing.computeIfAbsent(user.isEmpty() ? "*" : user, k -> new ConcurrentHashMap<>()).put("status", status);
    }

    public ContentServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        HttpServer server = start(port, data);
        System.out.println("ContentServer on port " + server.getAddress().getPort() + ", data " + data.getAbsolutePath());
    }

    /** Starts a server (port 0 picks a free one); tests may call this directly. */
    public static HttpServer start(int port, File dataDir) throws IOException {
        final ContentServer cs = new ContentServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                cs.handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                reply(ex, 500, "text/plain", ("Error: " + e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        }
        host = host.toLowerCase();
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        Map<String, String> q = params(uri.getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 0) {
            for (Map.Entry<String, String> e : params(new String(body, StandardCharsets.ISO_8859_1)).entrySet()) {
                q.putIfAbsent(e.getKey(), e.getValue());
            }
        }
        System.out.println(ex.getRequestMethod() + " http://" + host + (uri.getPort() > 0 ? ":" + uri.getPort() : "") + uri.getRawPath()
                + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));

        if (host.equals("widgets.example")) {
            billing(ex, path, q);
        } else if (host.equals("ads.example") && path.equals("/ad")) {
            ad(ex, q);
        } else if (host.equals("maps.google.com") && path.startsWith("/staticmap")) {
            staticMap(ex, q);
        } else if (host.equals("apps.example") && path.startsWith("/m/onestop/api/")) {
            account(ex, path.substring("/m/onestop/api/".length()), q);
        } else {
            file(ex, host, path, q);
        }
    }

    // ---- the subscription API (billing) ----

    private void billing(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String user = q.getOrDefault("q", "");
        String widget = q.getOrDefault("widget", "");
        String category = q.getOrDefault("category", "");
        if (category.equals("Subscription")) {
            text(ex, billingValue(user, widget, "status", "Not Subscribed"));
        } else if (category.equals("SubscriptionFee")) {
            text(ex, billingValue(user, widget, "limit", "3"));
        } else if (category.isEmpty() && widget.equals("Credits")) {
            text(ex, String.valueOf(posts.getOrDefault(user, 0)));
        } else if (category.equals("Subscribe")) {
            // asking to subscribe starts a payment elsewhere; the status stays unpaid
            text(ex, "Subscription requested.");
        } else {
            text(ex, "OK");
        }
    }

    private String billingValue(String user, String widget, String name, String def) {
        for (String key : new String[] {user + "|" + widget, user, "*"}) {
            Map<String, String> b = billing.get(key);
            if (b != null && b.containsKey(name)) {
                return b.get(name);
            }
        }
        return def;
    }

    // ---- the ad server ----

    private void ad(HttpExchange ex, Map<String, String> q) throws IOException {
        String widget = q.getOrDefault("widget", "");
        if ("redirect".equals(q.get("type"))) {
            reply(ex, 200, "text/html", ("<html><head><title>Sponsor</title></head><body><h1>Sponsor of item " + widget
                    + "</h1><p>Thank you for visiting our sponsor.</p></body></html>").getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        int w = intParam(q, "width", 240), h = intParam(q, "height", 40);
        reply(ex, 200, "image/png", Pictures.png(Pictures.label(clamp(w), clamp(h), "Ad " + widget)));
    }

    // ---- Google's static map ----

    private void staticMap(HttpExchange ex, Map<String, String> q) throws IOException {
        // Only a numeric lat,lon centre is read: a place name or an empty centre fails parseDouble
        // and is answered with a 500 by the handler in start, where Google's Static Maps API also
        // accepts an address or place name as the centre.
        String[] c = q.getOrDefault("center", "0,0").split(",");
        double lat = Double.parseDouble(c[0].trim());
        double lon = c.length > 1 ? Double.parseDouble(c[1].trim()) : 0;
        int zoom = Math.max(0, Math.min(21, intParam(q, "zoom", 13)));
        String[] size = q.getOrDefault("size", "240x240").split("x");
        int w = clamp(Integer.parseInt(size[0].trim())), h = clamp(size.length > 1 ? Integer.parseInt(size[1].trim()) : w);
        // Every map here gets a marker and a caption at its centre, and parameters such as
        // markers, maptype and scale are ignored, where Google's Static Maps API draws markers
        // only from a markers parameter.
        reply(ex, 200, "image/png", Pictures.png(Pictures.map(lat, lon, zoom, w, h)));
    }

    // ---- the accounts behind the forms (register, login, profile, post) ----

    /*
     * Parameters: user (also phone, phonenumber, username, uname), password (also passwd, pin, z:
     * TemplateScreen fills {Username} as "<user>&z=<password>");
     * every other parameter (but isnew and response) is a profile field. Without a user parameter
     * the Basic credentials HttpFetcher sends name the user.
     */
    private void account(HttpExchange ex, String action, Map<String, String> q) throws IOException {
        String user = first(q, "user", "phone", "phonenumber", "username", "uname");
        String password = first(q, "password", "passwd", "pin", "z");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.ISO_8859_1).split(":", 2);
            if (user == null) {
                user = up[0];
                if (password == null && up.length > 1) {
                    password = up[1];
                }
            }
        }
        Map<String, String> fields = new LinkedHashMap<>(q);
        for (String k : new String[] {"user", "phone", "phonenumber", "username", "uname", "password", "passwd", "pin", "z", "isnew", "response"}) {
            fields.remove(k);
        }
        if (user == null || user.isEmpty()) {
            text(ex, "Sorry, could not login: no user name given.");
            return;
        }
        if (action.equals("register")) {
            if (passwords.containsKey(user)) {
                text(ex, "Sorry, " + user + " is already registered.");
                return;
            }
            passwords.put(user, password == null ? "" : password);
            profiles.put(user, new ConcurrentHashMap<>(fields));
            text(ex, "Registration successful. Welcome " + user + "!");
        } else if (action.equals("login")) {
            if (password != null && password.equals(passwords.get(user))) {
                text(ex, "Login successful. Welcome back " + user + ".");
            } else {
                text(ex, "Sorry, could not login: wrong number or password.");
            }
        } else if (action.equals("profile")) {
            String known = passwords.get(user);
            if (password != null && known != null && !known.isEmpty() && !known.equals(password)) {
                text(ex, "Sorry, could not login: wrong number or password.");
                return;
            }
            if (!profiles.containsKey(user)) {
                if (!"1".equals(q.get("isnew")) && fields.isEmpty()) {
                    text(ex, "Sorry, could not login: " + user + " is not registered.");
                    return;
                }
                profiles.put(user, new ConcurrentHashMap<>());
                passwords.putIfAbsent(user, password == null ? "" : password);
            }
            Map<String, String> profile = profiles.get(user);
            profile.putAll(fields);
            if ("xml".equals(q.get("response"))) {
                StringBuilder d = new StringBuilder();
                for (Map.Entry<String, String> e : profile.entrySet()) {
                    d.append(d.length() > 0 ? "\n" : "").append(e.getKey()).append(": ").append(e.getValue());
                }
                reply(ex, 200, "text/xml", ("<rss version=\"2.0\"><channel><title>Profile</title><item><title>" + xml(user)
                        + "</title><description>" + xml(d.toString()) + "</description><guid>" + posts.getOrDefault(user, 0)
                        + "</guid></item></channel></rss>").getBytes(StandardCharsets.ISO_8859_1));
            } else if (!fields.isEmpty()) {
                text(ex, "Profile saved successfully.");
            } else {
                StringBuilder d = new StringBuilder(user);
                for (Map.Entry<String, String> e : profile.entrySet()) {
                    d.append("\n").append(e.getKey()).append(": ").append(e.getValue());
                }
                text(ex, d.toString());
            }
        } else if (action.equals("post")) {
            posts.merge(user, 1, Integer::sum);
            text(ex, "Posted successfully.");
        } else {
            reply(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    // ---- files from the data folder ----

    private void file(HttpExchange ex, String host, String path, Map<String, String> q) throws IOException {
        File root = new File(dataDir, host).getCanonicalFile();
        File f = new File(root, path.endsWith("/") ? path + "index.html" : path).getCanonicalFile();
        if (!f.getPath().startsWith(root.getPath())) {
            reply(ex, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        String name = f.getName();
        if (!f.isFile()) {
            // feeds kept for one locale serve every locale (res/<locale>/data/...)
            Matcher m = Pattern.compile("/res/[^/]+/data/").matcher(path);
            if (m.find()) {
                f = new File(root, m.replaceFirst("/res/en_US/data/"));
            }
        }
        if (!f.isFile() && name.startsWith("default") && name.endsWith(".xml")) {
            // one search feed serves every page (res/<locale>/data/default<Page>.xml)
            File alt = new File(f.getParentFile(), "default.xml");
            f = alt.isFile() ? alt : f;
        }
        if (!f.isFile() && name.endsWith("Login.xml")) {
            // one sign-in form serves every <Page>Login template
            f = new File(f.getParentFile(), "Login.xml");
        }
        if (!f.isFile()) {
            Matcher img = Pattern.compile("(?i)(.*?)(?:_(\\d+)x(\\d+))?\\.(png|jpe?g|gif)$").matcher(name);
            if (img.matches()) {
                // images are drawn: <name>[_<w>x<h>].png, default 64x64
                int w = img.group(2) != null ? clamp(Integer.parseInt(img.group(2))) : 64;
                int h = img.group(3) != null ? clamp(Integer.parseInt(img.group(3))) : 64;
                reply(ex, 200, "image/png", Pictures.png(Pictures.label(w, h, img.group(1))));
            } else {
                reply(ex, 404, "text/plain", ("Not found: http://" + host + path).getBytes(StandardCharsets.ISO_8859_1));
            }
            return;
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        String type = contentType(f.getName());
        String search = first(q, "q", "search");
        if (type.equals("text/xml") && search != null) {
            bytes = filterFeed(new String(bytes, StandardCharsets.ISO_8859_1), search).getBytes(StandardCharsets.ISO_8859_1);
        }
        reply(ex, 200, type, bytes);
    }

    /** A feed asked for with ?q=term keeps only the items that name the term. */
    static String filterFeed(String feed, String term) {
        Matcher m = Pattern.compile("(?s)<item>.*?</item>\\s*").matcher(feed);
        StringBuffer out = new StringBuffer();
        String t = term.toLowerCase();
        while (m.find()) {
            m.appendReplacement(out, m.group().toLowerCase().contains(t) ? Matcher.quoteReplacement(m.group()) : "");
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".xml") || n.endsWith(".rss")) {
            return "text/xml";
        }
        if (n.endsWith(".html") || n.endsWith(".htm")) {
            return "text/html";
        }
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "text/plain";
    }

    // ---- helpers ----

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq >= 0 ? pair.substring(0, eq) : pair;
            String v = eq >= 0 ? pair.substring(eq + 1) : "";
            try {
                map.put(URLDecoder.decode(k, "ISO-8859-1"), URLDecoder.decode(v, "ISO-8859-1"));
            } catch (IllegalArgumentException | IOException e) {
                map.put(k, v);
            }
        }
        return map;
    }

    private static String first(Map<String, String> q, String... names) {
        for (String n : names) {
            if (q.containsKey(n)) {
                return q.get(n);
            }
        }
        return null;
    }

    private static int intParam(Map<String, String> q, String name, int def) {
        try {
            return Integer.parseInt(q.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static int clamp(int v) {
        return Math.max(1, Math.min(640, v));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void text(HttpExchange ex, String s) throws IOException {
        reply(ex, 200, "text/plain", s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
