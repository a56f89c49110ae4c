/*
 * Stand-in for the app's remote API server (base https://api.service.example, the paths of
 * app/net/ApiService.kt), which can't be had here. A small HTTP server on 127.0.0.1 that checks the
 * X-Up-Signature the app's RetrofitClient computes and answers from the request's own input: the
 * calendar month data and the holiday config computed with cn.6tail:lunar, the app record and white
 * list from the data file /apiserver/app.json, activations and set-ups from what earlier requests
 * stored. It also answers /get_client_ip with the caller's address.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nlf.calendar.Holiday;
import com.nlf.calendar.JieQi;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.HolidayUtil;
import com.nlf.calendar.util.SolarUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public final class ApiServer {
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String BASE_PROP = "app.api.base_url";
    private static final String CLIENT_IP_PROP = "app.client_ip_url";

    private static ApiServer running;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer http;
    private final JsonObject app;
    private final Set<String> whiteList = new HashSet<>();
    // State, guarded by this: accepted requests, device key -> djId, id -> set/up body.
    private final List<String> requests = new ArrayList<>();
    private final Map<String, String> devices = new LinkedHashMap<>();
    private final Map<String, String> setUps = new LinkedHashMap<>();
    private int nextId = 1;

    private ApiServer(int port) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/apiserver/app.json")) {
            if (in == null) throw new IllegalStateException("/apiserver/app.json not on the classpath");
            JsonObject file = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            app = file.getAsJsonObject("app");
            file.getAsJsonArray("whiteList").forEach(e -> whiteList.add(e.getAsString()));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts the server once per JVM (or finds it running) and points the app's settings at it. */
    public static synchronized String startForTests() {
        String base = System.getProperty(BASE_PROP);
        if (running == null && (base == null || !base.startsWith("http://127.0.0.1:"))) {
            try {
                running = new ApiServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        if (running != null) base = running.baseUrl();
        System.setProperty(BASE_PROP, base);
        System.setProperty(CLIENT_IP_PROP, base + "/get_client_ip");
        return base;
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---- what tests can see; read over HTTP when the server runs in another classloader ----

    /** "METHOD /path?rawQuery" of each request answered with code 200, oldest first. */
    public static List<String> requests() {
        List<String> out = new ArrayList<>();
        state().getAsJsonArray("requests").forEach(e -> out.add(e.getAsString()));
        return out;
    }

    /** Activated devices: "appId|openUdid|imei|meid" -> djId. */
    public static Map<String, String> devices() {
        return stringMap(state().getAsJsonObject("devices"));
    }

    /** The last /app/set/up body (JSON text) stored per djId, or per appId when it had no djId. */
    public static Map<String, String> setUps() {
        return stringMap(state().getAsJsonObject("setUps"));
    }

    /** Forgets the requests, devices and set-ups seen so far. */
    public static void reset() {
        ApiServer s = current();
        if (s != null) s.clear();
        else fetch("/_stub/reset");
    }

    private static synchronized ApiServer current() {
        return running;
    }

    private static JsonObject state() {
        ApiServer s = current();
        return s != null ? s.snapshot() : JsonParser.parseString(fetch("/_stub/state")).getAsJsonObject();
    }

    private static String fetch(String path) {
        String base = System.getProperty(BASE_PROP);
        if (base == null) throw new IllegalStateException("API server stand-in not started");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> stringMap(JsonObject o) {
        Map<String, String> out = new LinkedHashMap<>();
        o.entrySet().forEach(e -> out.put(e.getKey(), e.getValue().getAsString()));
        return out;
    }

    private synchronized JsonObject snapshot() {
        JsonObject o = new JsonObject();
        o.add("requests", gson.toJsonTree(requests));
        o.add("devices", gson.toJsonTree(devices));
        o.add("setUps", gson.toJsonTree(setUps));
        return o;
    }

    private synchronized void clear() {
        requests.clear();
        devices.clear();
        setUps.clear();
    }

    // ---- request handling ----

    /** A request refused with this code and no data. */
    private static final class Reject extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Reject(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            String line = method + " " + path + (rawQuery == null ? "" : "?" + rawQuery);
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> query = parseQuery(rawQuery);

            switch (path) {
                case "/get_client_ip":
                    record(line);
                    send(ex, 200, "text/plain; charset=utf-8", ex.getRemoteAddress().getAddress().getHostAddress());
                    return;
                case "/_stub/state":
                    send(ex, 200, JSON_TYPE, gson.toJson(snapshot()));
                    return;
                case "/_stub/reset":
                    clear();
                    send(ex, 200, JSON_TYPE, "{}");
                    return;
                default:
            }

            String bodyText = new String(body, StandardCharsets.UTF_8);
            Object data;
            try {
                String route = method + " " + path;
                if (!isKnown(route)) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                if (!signatureOk(ex, body)) throw new Reject(401);
                data = answer(route, query, bodyText);
            } catch (Reject r) {
                send(ex, 200, JSON_TYPE, "{\"code\":" + r.code + "}");
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 200, JSON_TYPE, "{\"code\":500}");
                return;
            }
            record(line);
            Map<String, Object> response = new LinkedHashMap<>();
            response.put("code", 200);
            response.put("data", data);
            send(ex, 200, JSON_TYPE, gson.toJson(response));
        } finally {
            ex.close();
        }
    }

    private static boolean isKnown(String route) {
        switch (route) {
            case "GET /dj-tools-api/calendar/json/pc_wnl":
            case "GET /dj-tools-api/calendar/config":
            case "GET /dj-tools-api/app/config":
            case "GET /dj-tools-api/app/whiteList":
            case "POST /dj-tools-api/app/install":
            case "POST /dj-tools-api/app/activate":
            case "POST /dj-tools-api/app/set/up":
                return true;
            default:
                return false;
        }
    }

    private Object answer(String route, Map<String, String> query, String body) {
        switch (route) {
            case "GET /dj-tools-api/calendar/json/pc_wnl":
                return monthData(query.get("year"), query.get("month"));
            case "GET /dj-tools-api/calendar/config":
                return calendarConfig();
            case "GET /dj-tools-api/app/config":
                // The record of the asked package; an unknown one gets an error code and no data.
                if (!app.get("pkg_name").getAsString().equals(query.get("pkgName"))) throw new Reject(404);
                return app;
            case "POST /dj-tools-api/app/install":
                jsonObject(body);
                return app;
            case "POST /dj-tools-api/app/activate":
                return activate(jsonObject(body));
            case "POST /dj-tools-api/app/set/up":
                return setUp(jsonObject(body));
            default: // GET /dj-tools-api/app/whiteList
                return whiteListAnswer(query.get("appId"), query.get("djId"));
        }
    }

    /** What RetrofitClient signs: see its interceptor. Missing headers read as "null" there too. */
    private static boolean signatureOk(HttpExchange ex, byte[] body) {
        String method = ex.getRequestMethod();
        StringBuilder text = new StringBuilder(method).append('\n');
        if ("POST".equals(method)) text.append(md5(body).toUpperCase()).append('\n');
        text.append(JSON_TYPE).append('\n')
                .append("X-Up-Key:").append(ex.getRequestHeaders().getFirst("X-Up-Key")).append('\n')
                .append("X-Up-Timestamp:").append(ex.getRequestHeaders().getFirst("X-Up-Timestamp")).append('\n')
                .append("X-Up-UA:").append(ex.getRequestHeaders().getFirst("X-Up-UA")).append('\n')
                .append("http://").append(ex.getRequestHeaders().getFirst("Host"))
                .append(ex.getRequestURI().toString());
        String expected = md5(text.toString().getBytes(StandardCharsets.UTF_8));
        return expected.equals(ex.getRequestHeaders().getFirst("X-Up-Signature"));
    }

    // ---- calendar ----

    private Map<String, Object> monthData(String yearText, String monthText) {
        int year;
        int month;
        try {
            year = Integer.parseInt(yearText);
            month = Integer.parseInt(monthText);
        } catch (NumberFormatException e) {
            throw new Reject(400);
        }
        if (year < 1 || year > 9999 || month < 1 || month > 12) throw new Reject(400);
        List<Map<String, Object>> days = new ArrayList<>();
        for (int d = 1; d <= SolarUtil.getDaysOfMonth(year, month); d++) {
            days.add(day(Solar.fromYmd(year, month, d)));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data", days);
        return data;
    }

    private static Map<String, Object> day(Solar solar) {
        Lunar lunar = solar.getLunar();
        // The last term on or before this day, and the first one after it.
        JieQi prev = lunar.getPrevJieQi(true);
        JieQi next = solar.next(1).getLunar().getNextJieQi(true);
        List<String> festivals = new ArrayList<>(lunar.getFestivals());
        festivals.addAll(solar.getFestivals());
        festivals.addAll(lunar.getOtherFestivals());

        Map<String, Object> m = new LinkedHashMap<>();
        m.put("nian", solar.getYear());
        m.put("yue", solar.getMonth());
        m.put("ri", solar.getDay());
        m.put("nYueri", lunar.getMonthInChinese() + "月" + lunar.getDayInChinese());
        m.put("gzNian", lunar.getYearInGanZhi());
        m.put("gzYue", lunar.getMonthInGanZhi());
        m.put("gzRi", lunar.getDayInGanZhi());
        m.put("shengxiao", lunar.getYearShengXiao());
        m.put("dddd", "星期" + solar.getWeekInChinese());
        m.put("yi", lunar.getDayYi());
        m.put("ji", lunar.getDayJi());
        m.put("wxNian", lunar.getYearNaYin());
        m.put("wxYue", lunar.getMonthNaYin());
        m.put("wxRi", lunar.getDayNaYin());
        m.put("yuexiang", lunar.getYueXiang());
        m.put("xingxiu", lunar.getXiu() + lunar.getZheng() + lunar.getAnimal());
        m.put("jieri", String.join(" ", festivals));
        m.put("jieqiLink", prev.getName());
        m.put("jieqiPass", solar.subtract(prev.getSolar()) + 1); // the term's own day is day 1
        m.put("jieqiNextLink", next.getName());
        m.put("jieqiNext", next.getSolar().subtract(solar));
        return m;
    }

    /**
     * Rest days and adjusted work days ("yyyyMMdd") of the previous, this and the next year, and of
     * every other year that cn.6tail's holiday data holds (1.6.3 holds them up to 2023).
     */
    private static Map<String, Object> calendarConfig() {
        int thisYear = LocalDate.now().getYear();
        List<Map<String, Object>> years = new ArrayList<>();
        for (int y = 2000; y <= thisYear + 1; y++) {
            List<Holiday> holidays = HolidayUtil.getHolidays(y);
            if (holidays.isEmpty() && y < thisYear - 1) continue;
            List<String> rest = new ArrayList<>();
            List<String> work = new ArrayList<>();
            for (Holiday h : holidays) {
                (h.isWork() ? work : rest).add(h.getDay().replace("-", ""));
            }
            Map<String, Object> vo = new LinkedHashMap<>();
            vo.put("year", y);
            vo.put("restList", rest);
            vo.put("workList", work);
            years.add(vo);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("calendarCfgVOList", years);
        return data;
    }

    // ---- app ----

    private synchronized Map<String, Object> activate(JsonObject body) {
        String appId = text(body, "appId");
        if (appId == null) throw new Reject(400);
        String device = appId + "|" + text(body, "openUdid") + "|" + text(body, "imei") + "|" + text(body, "meid");
        String sent = text(body, "djId");
        String id;
        if (sent != null && (devices.containsValue(sent) || whiteList.contains(sent))) {
            id = sent;
        } else {
            id = devices.get(device);
            if (id == null) id = String.format("DJ%06d", nextId++);
        }
        devices.put(device, id);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("djId", id);
        return data;
    }

    private synchronized Map<String, Object> setUp(JsonObject body) {
        String djId = text(body, "djId");
        String key = djId != null ? djId : text(body, "appId");
        if (key == null) throw new Reject(400);
        setUps.put(key, gson.toJson(body));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("djId", djId);
        return data;
    }

    private Map<String, Object> whiteListAnswer(String appId, String djId) {
        if (appId == null || appId.isEmpty()) throw new Reject(400);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appId", appId);
        data.put("djId", djId);
        data.put("white", djId != null && whiteList.contains(djId));
        return data;
    }

    // ---- helpers ----

    private synchronized void record(String line) {
        requests.add(line);
    }

    private static JsonObject jsonObject(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // not JSON: rejected below
        }
        throw new Reject(400);
    }

    /** The member as text; null when missing, JSON null or empty. */
    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) return null;
        String s = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return s.isEmpty() ? null : s;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
