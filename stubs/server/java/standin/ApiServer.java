/*
 * Stand-in for the app's API server (which can't be had): a small HTTP server on 127.0.0.1 that
 * serves the sample data in stubs/server/data (retailers, categories, folders, stores, places,
 * notifications) and computes every answer from it at request time: the update and all files,
 * nearby stores with regional folder versions, products, real JPEG/PNG images, the stats and
 * error-log POSTs, the fingerprint and Google-style geocoding. Hosts named in the app's code reach
 * it through Redirect. Plain JDK (Java 8), used in-process by the tests and the launcher.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ApiServer {
    public static final int DEFAULT_PORT = 18765;
    private static final List<String> PREFIXES = Arrays.asList("lq", "mq", "hq", "retina");
    private static final int STRIP = 20; // thumbnails per thumbs_merged_<k> strip

    // Switches for error paths.
    public volatile boolean omitUpdateTime; // the update answer lacks "u"
    public volatile boolean emptyFolders;   // the all answer has "f": []
    public volatile boolean nullDirs;       // regional folders carry "l": null instead of no "l"
    public volatile String failPath;        // a request whose path+query holds it answers 500
    public volatile String lastChanged = stamp(System.currentTimeMillis() - 60000L);

    // Records.
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    public final List<String> statsPosts = new CopyOnWriteArrayList<String>();
    public final List<String> errorLogPosts = new CopyOnWriteArrayList<String>();
    public final List<String> fingerprints = new CopyOnWriteArrayList<String>();

    private final HttpServer server;
    private final ExecutorService pool;
    private final String base;
    private final List<String[]> retailers, categories, folders, stores, places, notifications;

    private ApiServer(int port) throws IOException {
        File dir = dataDir();
        retailers = rows(dir, "retailers.csv");
        categories = rows(dir, "categories.csv");
        folders = rows(dir, "folders.csv");
        stores = rows(dir, "stores.csv");
        places = rows(dir, "places.csv");
        notifications = rows(dir, "notifications.csv");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-api");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    public static ApiServer start(int port) {
        try {
            ApiServer s = new ApiServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in could not start on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    // ---- dispatch ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String uri = ex.getRequestURI().toString(); // raw path + query
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            boolean post = "POST".equals(ex.getRequestMethod());
            requests.add(uri);
            String fail = failPath;
            if (fail != null && uri.contains(fail)) {
                send(ex, 500, "text/plain", "failure asked for (failPath)");
                return;
            }
            String type = q.get("type");
            if (path.startsWith("/api") && "update".equals(type)) {
                json(ex, update());
            } else if (path.startsWith("/api") && "all".equals(type)) {
                json(ex, all());
            } else if (path.startsWith("/api") && "shopgps".equals(type)) {
                json(ex, shopgps(num(q.get("lat")), num(q.get("lng")), num(q.get("rad"))));
            } else if (path.equals("/products") && folder(q.get("folder")) != null) {
                json(ex, products(folder(q.get("folder")), q.get("folder_version_id")));
            } else if (path.equals("/stats") && post) {
                statsPosts.add(body);
                send(ex, 200, "text/plain", "OK");
            } else if (path.equals("/log") && post) {
                errorLogPosts.add("auth: " + ex.getRequestHeaders().getFirst("Authorization") + "\n" + body);
                send(ex, 200, "application/json", "{\"ok\":true}");
            } else if (path.equals("/") && "android".equals(type)) {
                fingerprints.add(q.get("fingerprint"));
                send(ex, 200, "text/plain", "OK");
            } else if (path.equals("/maps/api/geocode/json")) {
                json(ex, geocode(q.get("address"), q.get("latlng")));
            } else {
                byte[] img = path.startsWith("/img/") ? image(path) : null;
                if (img == null) {
                    send(ex, 404, "text/plain", "not found: " + uri);
                } else {
                    String ct = path.endsWith(".png") ? "image/png" : "image/jpeg";
                    ex.getResponseHeaders().set("Content-Type", ct);
                    ex.sendResponseHeaders(200, img.length);
                    ex.getResponseBody().write(img);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", "stand-in error: " + e);
            } catch (IOException ignored) {
                // the answer had already begun
            }
        } finally {
            ex.close();
        }
    }

    // ---- the API answers ----

    private Map<String, Object> update() {
        Map<String, Object> m = obj("t", stamp(System.currentTimeMillis()));
        if (!omitUpdateTime) m.put("u", lastChanged);
        String first = folders.get(0)[0];
        m.put("b", obj("i", 1, "l", base + "/img/banner/", "d", 3, "f", Integer.parseInt(first), "p", 1));
        return m;
    }

    private Map<String, Object> all() {
        List<Object> r = new ArrayList<Object>();
        for (String[] x : retailers) {
            Map<String, Object> o = obj("i", Integer.parseInt(x[0]), "n", x[1], "u", x[2],
                    "l", base + "/img/logo/" + x[0] + ".png", "d", x[5], "c", x[3], "p", false);
            if ("y".equals(x[4])) o.put("lm", base + "/img/pin/" + x[0] + ".png");
            r.add(o);
        }
        List<Object> c = new ArrayList<Object>();
        for (String[] x : categories) {
            List<Object> ids = new ArrayList<Object>();
            for (String id : x[2].trim().split("\\s+")) ids.add(Integer.parseInt(id));
            c.add(obj("i", Integer.parseInt(x[0]), "n", x[1], "r", ids));
        }
        List<Object> f = new ArrayList<Object>();
        long now = System.currentTimeMillis();
        for (String[] x : emptyFolders ? Collections.<String[]>emptyList() : folders) {
            Map<String, Object> o = obj("i", Integer.parseInt(x[0]), "vi", Integer.parseInt(x[1]),
                    "n", x[3], "r", Integer.parseInt(x[2]), "k", x[4], "h", base + "/products?folder=" + x[0],
                    "p", Integer.parseInt(x[5]), "u", stamp(now - Long.parseLong(x[8]) * 3600000L),
                    "s", day(Integer.parseInt(x[6])), "e", day(Integer.parseInt(x[7])),
                    "o", Arrays.asList(Integer.parseInt(x[9]), Integer.parseInt(x[10]),
                            Integer.parseInt(x[11]), Integer.parseInt(x[12])));
            if (!"regional".equals(x[14])) o.put("l", base + "/img/folder/" + x[0] + "/");
            else if (nullDirs) o.put("l", null);
            f.add(o);
        }
        List<Object> n = new ArrayList<Object>();
        for (String[] x : notifications)
            n.add(obj("m", x[1], "s", now / 1000 + Long.parseLong(x[0])));
        return obj("s", base + "/stats", "r", r, "c", obj("i", c, "l", base + "/img/cat/"), "f", f, "n", n);
    }

    /** Stores within rad km, and for each per-region folder the version of the region, or false. */
    private Map<String, Object> shopgps(double lat, double lng, double rad) {
        List<Object> s = new ArrayList<Object>();
        for (String[] x : stores) {
            if (km(lat, lng, num(x[6]), num(x[7])) > rad) continue;
            s.add(obj("i", Integer.parseInt(x[0]), "ri", Integer.parseInt(x[1]), "a", x[2], "z", x[3],
                    "c", x[4], "p", x[5], "ga", num(x[6]), "gn", num(x[7])));
        }
        Map<String, Object> fv = new LinkedHashMap<String, Object>();
        for (String[] f : folders) {
            if ("national".equals(f[14])) continue;
            String[] nearest = null;
            for (String[] x : stores)
                if (x[1].equals(f[2]) && km(lat, lng, num(x[6]), num(x[7])) <= rad
                        && (nearest == null || km(lat, lng, num(x[6]), num(x[7])) < km(lat, lng, num(nearest[6]), num(nearest[7]))))
                    nearest = x;
            if (nearest == null) {
                fv.put(f[0], false);
            } else {
                int vi = Integer.parseInt(f[1]) * 100 + placeIndex(nearest[4]) + 1;
                fv.put(f[0], obj("vi", vi, "l", base + "/img/folder/" + f[0] + "/v" + vi + "/", "p", pages(f, vi)));
            }
        }
        return obj("s", s, "fv", fv);
    }

    /** Two products on each of the first three pages of the folder (version). */
    private Map<String, Object> products(String[] f, String versionId) {
        int vi = versionId == null ? Integer.parseInt(f[1]) : Integer.parseInt(versionId);
        List<Object> l = new ArrayList<Object>();
        for (int p = 1; p <= Math.min(3, pages(f, vi)); p++) {
            for (int j = 0; j < 2; j++) {
                double x1 = 0.08 + 0.46 * j, y1 = 0.12 + 0.1 * p, x2 = x1 + 0.38, y2 = y1 + 0.3;
                String c = String.format(Locale.US, "%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f",
                        x1, y1, x2, y1, x2, y2, x1, y2);
                l.add(obj("c", c, "t", f[3] + " - artikel " + p + "." + (j + 1),
                        "u", "http://shop.example/folder/" + f[0] + "/" + vi + "/" + p + "-" + (j + 1), "p", p));
            }
        }
        return obj("l", l);
    }

    /**
     * Imitates Google's Geocoding API, but it only searches places.csv. An address matches a place
     * when it contains the place name (case ignored) or the first four characters of the place's
     * postal code. Addresses outside the sample data therefore find nothing, where Google would
     * resolve them. Any key parameter is ignored, whereas Google answers REQUEST_DENIED without a
     * valid key.
     */
    private Map<String, Object> geocode(String address, String latlng) {
        List<String[]> found = new ArrayList<String[]>();
        if (address != null) {
            String a = address.toLowerCase(Locale.ROOT);
            for (String[] p : places)
                if (a.contains(p[0].toLowerCase(Locale.ROOT)) || a.contains(p[1].substring(0, 4))) found.add(p);
        } else if (latlng != null && latlng.contains(",")) {
            String[] ll = latlng.split(",");
            String[] best = null;
            // Reverse geocoding here yields at most one result: the nearest sample place, however
            // far away it is. Google returns several results of different types for one
            // coordinate.
            for (String[] p : places)
                if (best == null || km(num(ll[0]), num(ll[1]), num(p[2]), num(p[3]))
                        < km(num(ll[0]), num(ll[1]), num(best[2]), num(best[3]))) best = p;
            if (best != null) found.add(best);
        }
        List<Object> results = new ArrayList<Object>();
        for (String[] p : found) {
            List<String> locality = Arrays.asList("locality", "political");
            // Each result carries only a locality, a postal code and a fixed Dutch country
            // component, and its geometry is always APPROXIMATE with no viewport. Google's results
            // also include a viewport and richer address components.
            results.add(obj("address_components", Arrays.asList(
                    obj("long_name", p[0], "short_name", p[0], "types", locality),
                    obj("long_name", p[1], "short_name", p[1], "types", Arrays.asList("postal_code")),
                    obj("long_name", "Nederland", "short_name", "NL", "types", Arrays.asList("country", "political"))),
                    "formatted_address", p[1] + " " + p[0] + ", Nederland",
                    "geometry", obj("location", obj("lat", num(p[2]), "lng", num(p[3])), "location_type", "APPROXIMATE"),
                    "types", locality));
        }
        // Only OK and ZERO_RESULTS occur here. A request with neither address nor latlng gets
        // ZERO_RESULTS, where Google answers INVALID_REQUEST.
        return obj("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
    }

    // ---- images: one solid colour per folder (darker for a regional version), a shade per page ----

    private static final Pattern FOLDER_IMG =
            Pattern.compile("/img/folder/(\\d+)/(?:v(\\d+)/)?(\\w+)/(thumb|page_(\\d+)|thumbs_merged_(\\d+))\\.jpg");
    private static final Pattern SMALL_IMG = Pattern.compile("/img/(logo|pin|cat)/(\\d+)(-hq)?\\.png");

    private byte[] image(String path) throws IOException {
        Matcher m = Pattern.compile("/img/banner/(\\w+)\\.jpg").matcher(path);
        if (m.matches())
            return PREFIXES.contains(m.group(1)) ? encode(solid(480, 720, new Color(0x3949AB)), "jpg") : null;
        m = SMALL_IMG.matcher(path);
        if (m.matches()) {
            boolean cat = m.group(1).equals("cat");
            if (cat != (m.group(3) != null)) return null;
            String[] row = find(cat ? categories : retailers, m.group(2));
            if (row == null || m.group(1).equals("pin") && !"y".equals(row[4])) return null;
            Color c = new Color(Integer.parseInt(row[3], 16));
            BufferedImage img = m.group(1).equals("logo") ? solid(120, 60, c)
                    : m.group(1).equals("pin") ? solid(32, 40, c) : solid(48, 48, c);
            return encode(img, "png");
        }
        m = FOLDER_IMG.matcher(path);
        if (!m.matches() || !PREFIXES.contains(m.group(3))) return null;
        String[] f = folder(m.group(1));
        if (f == null) return null;
        int vi = m.group(2) == null ? Integer.parseInt(f[1]) : Integer.parseInt(m.group(2));
        if (m.group(2) == null ? "regional".equals(f[14]) : vi / 100 != Integer.parseInt(f[1])) return null;
        int pages = pages(f, vi);
        Color c = new Color(Integer.parseInt(f[13], 16));
        if (m.group(2) != null) c = mix(c, Color.BLACK, 0.35);
        if (m.group(4).equals("thumb")) return encode(solid(200, 300, shade(c, 1)), "jpg");
        if (m.group(5) != null) {
            int n = Integer.parseInt(m.group(5));
            return n >= 1 && n <= pages ? encode(solid(600, 900, shade(c, n)), "jpg") : null;
        }
        int k = Integer.parseInt(m.group(6)), count = Math.min(STRIP, pages - k * STRIP);
        if (count <= 0) return null;
        BufferedImage strip = new BufferedImage(60 * count, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = strip.createGraphics();
        for (int i = 0; i < count; i++) {
            g.setColor(shade(c, k * STRIP + i + 1));
            g.fillRect(60 * i, 0, 60, 90);
        }
        g.dispose();
        return encode(strip, "jpg");
    }

    private static Color shade(Color c, int page) {
        return mix(c, Color.WHITE, ((page - 1) % 8) * 0.09);
    }

    private static Color mix(Color a, Color b, double t) {
        return new Color((int) Math.round(a.getRed() * (1 - t) + b.getRed() * t),
                (int) Math.round(a.getGreen() * (1 - t) + b.getGreen() * t),
                (int) Math.round(a.getBlue() * (1 - t) + b.getBlue() * t));
    }

    private static BufferedImage solid(int w, int h, Color c) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    private static byte[] encode(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, format, out)) throw new IOException("no ImageIO writer for " + format);
        return out.toByteArray();
    }

    // ---- data helpers ----

    private String[] folder(String edition) {
        return find(folders, edition);
    }

    private static String[] find(List<String[]> rows, String id) {
        for (String[] r : rows) if (r[0].equals(id)) return r;
        return null;
    }

    /** Page count of a folder version: the folder's own, or computed from the region's index. */
    private static int pages(String[] f, int vi) {
        if (vi == Integer.parseInt(f[1])) return Integer.parseInt(f[5]);
        return 4 + ((vi % 100) * 3 + Integer.parseInt(f[0])) % 7;
    }

    private int placeIndex(String city) {
        for (int i = 0; i < places.size(); i++) if (places.get(i)[0].equalsIgnoreCase(city)) return i;
        return places.size();
    }

    /** Great-circle distance in km (haversine). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double num(String s) {
        return s == null || s.isEmpty() ? 0 : Double.parseDouble(s.trim());
    }

    private static String stamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private static String day(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** stubs/server/data, looked for from the working directory upwards (or -Dstandin.data). */
    private static File dataDir() throws IOException {
        if (System.getProperty("standin.data") != null) return new File(System.getProperty("standin.data"));
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File data = new File(d, "stubs/server/data");
            if (new File(data, "folders.csv").isFile()) return data;
        }
        throw new IOException("stubs/server/data not found from " + System.getProperty("user.dir"));
    }

    /** Lines split at ';' (empty fields kept), '#' comments and blank lines skipped. */
    private static List<String[]> rows(File dir, String name) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8))
            if (!line.trim().isEmpty() && !line.startsWith("#")) rows.add(line.split(";", -1));
        return rows;
    }

    // ---- HTTP and JSON helpers ----

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json(value));
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A tiny JSON writer for maps, lists, strings, numbers and booleans; non-ASCII as \\uXXXX. */
    static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            return sb.append('}').toString();
        }
        if (v instanceof List) {
            sb.append('[');
            for (Object o : (List<?>) v) sb.append(sb.length() > 1 ? "," : "").append(json(o));
            return sb.append(']').toString();
        }
        sb.append('"');
        for (char ch : v.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20 || ch > 0x7e) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
