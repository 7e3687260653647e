/*
 * Stand-in for the agency's FileMaker Data API server, the login API and the app store's page,
 * for the tests and the start command. It holds records in memory, loaded from the classpath
 * resource /standin/seed.json, and really finds, creates and patches them. One port serves:
 *
 *   POST   /login                                        form body username=&password=&os=Android ->
 *                                                         one line {"StaffID","OrgID","Key"}, or 401
 *   POST   /fmi/data/v1/databases/<db>/sessions          "Authorization: Basic <Key>" -> token
 *   DELETE /fmi/data/v1/databases/<db>/sessions/<token>  ends the session
 *   POST   .../layouts/<layout>/_find                    {"query":[..],"sort":[..],"limit":".."}
 *   POST   .../layouts/<layout>/records                  {"fieldData":{..}} creates a record
 *   PATCH  .../layouts/<layout>/records/<recordId>       {"fieldData":{..}} changes its fields
 *   GET    /store/apps/details?id=<package>              page with the store's current version
 *   GET    /reset-password                               the forgot-password page
 *
 * Layout calls need "Authorization: Bearer <live token>" (else 401, code 952). The database name
 * in the path is not checked. Layout names are the seed's "layouts" keys. Every layout field
 * (seed "fields") is present in each record ("" when empty); fields not on the layout are refused
 * with code 102, as FileMaker does. Values are kept and answered as text, so the app's getString
 * and getInt both work. Find: fields of one query object must all match, any object may match;
 * "=" matches an empty field, any other value must equal the field (numbers compare by value).
 * Sort compares MM/dd/yyyy dates as dates, numbers as numbers, other text as text. No match is
 * HTTP 500 with code 401; an unknown record id is HTTP 500 with code 101.
 * On the shifts layout, zzTimesheetAvailable reads "1" when a TSTimesheets record has the
 * shift's ShiftID, else what the record holds.
 *
 * Seed dates are relative to the day the server starts: a field "<Name>Offset": n becomes
 * "<Name>": today plus n days as MM/dd/yyyy (e.g. ShiftDateOffset, DateOffset, FinishedOffset).
 *
 * records(layout) gives the live fieldData objects; each also holds "recordId" and "modId" (text),
 * which are not sent inside fieldData.
 *
 * answer(method, pathPart, status, body) makes the stand-in answer each such request whose path
 * contains pathPart with that status and body instead (a status below 0 closes the connection
 * unanswered), until the stand-in restarts: a server error or a dropped connection for the tests.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
    public static final String PACKAGE = "nz.co.ralledor.novait.timesimple";
    private static final DateTimeFormatter FM_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final String FM = "/fmi/data/v1/databases/";
    private static StandInServer running;

    private final HttpServer http;
    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    private final Map<String, Set<String>> fields = new HashMap<>();
    private final JSONArray users;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, Reply> answers = new LinkedHashMap<>();
    private String storeVersion;
    private int nextId = 1;

    /** Starts the stand-in on 127.0.0.1:port, or returns the one already running. */
    public static synchronized StandInServer start(int port) {
        if (running == null) {
            try {
                running = new StandInServer(port);
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("stand-in server did not start: " + e, e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (StandInServer.class) {
            http.stop(0);
            if (running == this) running = null;
        }
    }

    /** The live records of a layout (see the file comment for "recordId" and "modId"). */
    public synchronized List<JSONObject> records(String layout) {
        return new ArrayList<>(table(layout));
    }

    public synchronized void setStoreVersion(String v) {
        storeVersion = v;
    }

    /** The number of open sessions. */
    public synchronized int sessions() {
        return tokens.size();
    }

    /** See the file comment. */
    public synchronized void answer(String method, String pathPart, int status, String body) {
        answers.put(method + " " + pathPart, new Reply(status, "application/json", body));
    }

    private StandInServer(int port) throws IOException, JSONException {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/seed.json");
        if (in == null) throw new IOException("resource /standin/seed.json not found");
        JSONObject seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        storeVersion = seed.getString("storeVersion");
        users = seed.getJSONArray("users");
        JSONObject fieldLists = seed.getJSONObject("fields");
        JSONObject layouts = seed.getJSONObject("layouts");
        for (Iterator<String> it = layouts.keys(); it.hasNext(); ) {
            String layout = it.next();
            Set<String> names = new HashSet<>();
            JSONArray list = fieldLists.getJSONArray(layout);
            for (int i = 0; i < list.length(); i++) names.add(list.getString(i));
            fields.put(layout, names);
            tables.put(layout, new ArrayList<>());
            JSONArray recs = layouts.getJSONArray(layout);
            for (int i = 0; i < recs.length(); i++) {
                JSONObject src = recs.getJSONObject(i), data = new JSONObject();
                for (Iterator<String> k = src.keys(); k.hasNext(); ) {
                    String key = k.next();
                    if (key.endsWith("Offset")) {
                        data.put(key.substring(0, key.length() - 6), LocalDate.now().plusDays(src.getLong(key)).format(FM_DATE));
                    } else {
                        data.put(key, src.get(key));
                    }
                }
                create(layout, data);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int status;
        final String type;
        final String body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()),
                        ex.getRequestHeaders().getFirst("Authorization"), body);
            }
        } catch (JSONException e) {
            r = fmError(500, "1708", "Parameter value is invalid: " + e.getMessage());
        } catch (RuntimeException e) {
            r = fmError(500, "-1", "Unknown error: " + e);
        }
        if (r.status < 0) {
            ex.close();
            return;
        }
        byte[] out = r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type + "; charset=utf-8");
        ex.sendResponseHeaders(r.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply route(String method, String path, Map<String, String> q, String auth, String body) throws JSONException {
        for (Map.Entry<String, Reply> a : answers.entrySet()) {
            String[] methodAndPart = a.getKey().split(" ", 2);
            if (methodAndPart[0].equals(method) && path.contains(methodAndPart[1])) return a.getValue();
        }
        if (method.equals("POST") && path.equals("/login")) return login(query(body));
        if (method.equals("GET") && path.equals("/store/apps/details")) {
            if (!PACKAGE.equals(q.get("id"))) return new Reply(404, "text/html", "<html><body>Not found</body></html>");
            return new Reply(200, "text/html", "<html><head><title>Store</title></head><body><h1>App</h1>"
                    + "<div>Current Version</div><span>" + storeVersion + "</span></body></html>");
        }
        if (method.equals("GET") && path.equals("/reset-password")) {
            return new Reply(200, "text/html", "<html><head><title>Reset password</title></head><body>"
                    + "<h1>Reset your password</h1><p>Ask the office to reset your password.</p></body></html>");
        }
        if (!path.startsWith(FM)) return new Reply(404, "text/plain", "Not found");
        List<String> p = new ArrayList<>();
        for (String s : path.substring(FM.length()).split("/")) if (!s.isEmpty()) p.add(s);
        if (p.size() >= 2 && p.get(1).equals("sessions")) return session(method, p, auth);
        if (p.size() < 4 || !p.get(1).equals("layouts")) return fmError(404, "3", "Command is unavailable");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7).trim())) {
            return fmError(401, "952", "Invalid FileMaker Data API token (*)");
        }
        String layout = p.get(2);
        if (!tables.containsKey(layout)) return fmError(500, "105", "Layout is missing");
        String op = p.get(3);
        if (method.equals("POST") && op.equals("_find") && p.size() == 4) return find(p.get(0), layout, new JSONObject(body));
        if (method.equals("POST") && op.equals("records") && p.size() == 4) {
            JSONObject fd = new JSONObject(body).getJSONObject("fieldData");
            String bad = unknownField(layout, fd);
            if (bad != null) return fmError(500, "102", "Field is missing: " + bad);
            JSONObject rec = create(layout, fd);
            return ok(new JSONObject().put("recordId", rec.getString("recordId")).put("modId", "0"));
        }
        if (method.equals("PATCH") && op.equals("records") && p.size() == 5) return patch(layout, p.get(4), new JSONObject(body));
        return fmError(404, "3", "Command is unavailable");
    }

    private Reply login(Map<String, String> q) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("username").equalsIgnoreCase(q.getOrDefault("username", ""))
                    && u.getString("password").equals(q.get("password"))) {
                return new Reply(200, "application/json", new JSONObject().put("StaffID", u.getString("StaffID"))
                        .put("OrgID", u.getString("OrgID")).put("Key", u.getString("Key")).toString() + "\n");
            }
        }
        return new Reply(401, "application/json", "{\"error\":\"Invalid username or password\"}\n");
    }

    private Reply session(String method, List<String> p, String auth) throws JSONException {
        if (method.equals("POST") && p.size() == 2) {
            String key = auth != null && auth.startsWith("Basic ") ? auth.substring(6).trim() : "";
            for (int i = 0; i < users.length(); i++) {
                if (users.getJSONObject(i).getString("Key").equals(key)) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.add(token);
                    return ok(new JSONObject().put("token", token));
                }
            }
            return fmError(401, "212", "Invalid user account and/or password; please try again");
        }
        if (method.equals("DELETE") && p.size() == 3) {
            return tokens.remove(p.get(2)) ? ok(new JSONObject()) : fmError(401, "952", "Invalid FileMaker Data API token (*)");
        }
        return fmError(404, "3", "Command is unavailable");
    }

    // ---------------------------------------------------------------- Data API

    private Reply find(String db, String layout, JSONObject req) throws JSONException {
        JSONArray query = req.getJSONArray("query");
        for (int i = 0; i < query.length(); i++) {
            String bad = unknownField(layout, query.getJSONObject(i));
            if (bad != null) return fmError(500, "102", "Field is missing: " + bad);
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject rec : table(layout)) {
            JSONObject view = view(layout, rec);
            for (int i = 0; i < query.length(); i++) {
                if (matches(query.getJSONObject(i), view)) {
                    found.add(view);
                    break;
                }
            }
        }
        if (found.isEmpty()) return fmError(500, "401", "No records match the request");
        JSONArray sort = req.optJSONArray("sort");
        if (sort != null) {
            found.sort((a, b) -> {
                for (int i = 0; i < sort.length(); i++) {
                    JSONObject s = sort.optJSONObject(i);
                    String f = s.optString("fieldName");
                    int c = compare(a.optString(f, ""), b.optString(f, ""));
                    if (c != 0) return s.optString("sortOrder", "ascend").equals("descend") ? -c : c;
                }
                return 0;
            });
        }
        int limit = Integer.parseInt(req.optString("limit", "100"));
        JSONArray data = new JSONArray();
        for (JSONObject v : found.subList(0, Math.min(limit, found.size()))) {
            JSONObject fd = new JSONObject(v.toString());
            fd.remove("recordId");
            fd.remove("modId");
            data.put(new JSONObject().put("fieldData", fd).put("portalData", new JSONObject())
                    .put("recordId", v.getString("recordId")).put("modId", v.getString("modId")));
        }
        JSONObject info = new JSONObject().put("database", db).put("layout", layout).put("table", layout)
                .put("totalRecordCount", table(layout).size()).put("foundCount", found.size())
                .put("returnedCount", data.length());
        return ok(new JSONObject().put("dataInfo", info).put("data", data));
    }

    private Reply patch(String layout, String id, JSONObject req) throws JSONException {
        JSONObject fd = req.getJSONObject("fieldData");
        String bad = unknownField(layout, fd);
        if (bad != null) return fmError(500, "102", "Field is missing: " + bad);
        for (JSONObject rec : table(layout)) {
            if (rec.getString("recordId").equals(id)) {
                for (Iterator<String> k = fd.keys(); k.hasNext(); ) {
                    String key = k.next();
                    rec.put(key, text(fd.get(key)));
                }
                String mod = String.valueOf(Integer.parseInt(rec.getString("modId")) + 1);
                rec.put("modId", mod);
                return ok(new JSONObject().put("modId", mod));
            }
        }
        return fmError(500, "101", "Record is missing");
    }

    /** Adds a record with every layout field ("" unless given) and a new recordId. */
    private JSONObject create(String layout, JSONObject fd) throws JSONException {
        JSONObject rec = new JSONObject();
        for (String f : fields.get(layout)) rec.put(f, "");
        for (Iterator<String> k = fd.keys(); k.hasNext(); ) {
            String key = k.next();
            rec.put(key, text(fd.get(key)));
        }
        rec.put("recordId", String.valueOf(nextId++)).put("modId", "0");
        table(layout).add(rec);
        return rec;
    }

    /** A copy of the record as a find sees it: derived fields filled in. */
    private JSONObject view(String layout, JSONObject rec) throws JSONException {
        JSONObject v = new JSONObject(rec.toString());
        if (layout.equals("shifts") && tables.containsKey("TSTimesheets")) {
            for (JSONObject ts : table("TSTimesheets")) {
                if (same(ts.optString("ShiftID"), v.optString("ShiftID"))) v.put("zzTimesheetAvailable", "1");
            }
        }
        return v;
    }

    private static boolean matches(JSONObject query, JSONObject rec) throws JSONException {
        for (Iterator<String> k = query.keys(); k.hasNext(); ) {
            String f = k.next(), want = text(query.get(f)), have = rec.optString(f, "");
            if (want.equals("=") ? !have.isEmpty() : !same(have, want)) return false;
        }
        return true;
    }

    private String unknownField(String layout, JSONObject fd) {
        for (Iterator<String> k = fd.keys(); k.hasNext(); ) {
            String f = k.next();
            if (!fields.get(layout).contains(f)) return f;
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private List<JSONObject> table(String layout) {
        List<JSONObject> t = tables.get(layout);
        if (t == null) throw new IllegalArgumentException("no layout " + layout);
        return t;
    }

    private static boolean same(String a, String b) {
        BigDecimal x = number(a), y = number(b);
        return x != null && y != null ? x.compareTo(y) == 0 : a.trim().equals(b.trim());
    }

    private static int compare(String a, String b) {
        String da = sortableDate(a), db = sortableDate(b);
        if (da != null && db != null) return da.compareTo(db);
        BigDecimal x = number(a), y = number(b);
        return x != null && y != null ? x.compareTo(y) : a.compareTo(b);
    }

    private static String sortableDate(String s) {
        return s.matches("\\d{2}/\\d{2}/\\d{4}") ? s.substring(6) + s.substring(0, 2) + s.substring(3, 5) : null;
    }

    private static BigDecimal number(String s) {
        try {
            return s.trim().isEmpty() ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Field values are kept as text: 42 and "42" both become "42", null becomes "". */
    private static String text(Object o) {
        if (o == null || o == JSONObject.NULL) return "";
        if (o instanceof Number) {
            BigDecimal d = new BigDecimal(o.toString());
            return d.stripTrailingZeros().scale() <= 0 ? d.toBigInteger().toString() : o.toString();
        }
        return o.toString();
    }

    private static Reply ok(JSONObject response) {
        return new Reply(200, "application/json", "{\"response\":" + response + ",\"messages\":[{\"code\":\"0\",\"message\":\"OK\"}]}");
    }

    private static Reply fmError(int status, String code, String message) {
        return new Reply(status, "application/json", "{\"response\":{},\"messages\":[{\"code\":" + JSONObject.quote(code)
                + ",\"message\":" + JSONObject.quote(message) + "}]}");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
