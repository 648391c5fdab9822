// Plain stand-in for the school's servers (message, file, OAuth, hub and the literal hosts): one
// in-memory backend on 127.0.0.1:80, seeded from stubs/school.json (or -Dbackend.data).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class Backend {

    interface Route {
        Object run(Req r) throws Exception;
    }

    static class Reply {
        int status;
        String type;
        byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static class Req {
        HttpExchange ex;
        String path;
        Map<String, String> p = new HashMap<>();
        Map<String, Object[]> files = new HashMap<>();
        byte[] body;
        JSONObject user;

        String p(String k) {
            return p.get(k);
        }

        String p(String k, String d) {
            String v = p.get(k);
            return v == null || v.isEmpty() ? d : v;
        }

        int i(String k, int d) {
            try {
                return Integer.parseInt(p.get(k));
            } catch (Exception e) {
                return d;
            }
        }

        JSONObject json() {
            return JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        }

        String uid() {
            return user.getString("id");
        }
    }

    static final Object LOCK = new Object();
    static final Map<String, Route> routes = new HashMap<>();
    static final Map<String, Boolean> open = new HashMap<>();
    static JSONObject data;
    static final Map<String, JSONObject> users = new LinkedHashMap<>();
    static final Map<String, String> tokens = new HashMap<>();
    static final Map<String, String> refreshTokens = new HashMap<>();
    static final Map<String, Object[]> files = new HashMap<>();
    static int nextId = 1000;
    private static Backend instance;
    HttpServer server;

    /** The loopback address it listens on: -Dbackend.host, 127.0.0.1 by default. */
    public static String host() {
        return System.getProperty("backend.host", "127.0.0.1");
    }

    public static String url() {
        return "http://" + host();
    }

    /** The state the replies read (e.g. "version", "shunt"), so a test can publish a new version. */
    public static JSONObject data() {
        return data;
    }

    /** A seeded app (stubs/school.json "apps") sends the user a message, as its server would. */
    public static void appMessage(String appId, String to, String t, String c) {
        synchronized (LOCK) {
            for (JSONObject app : list(data, "apps")) {
                if (app.getString("id").equals(appId)) {
                    Messages.app(app, to, t, c);
                }
            }
        }
    }

    public static synchronized Backend start() throws Exception {
        if (instance == null) {
            data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(System.getProperty("backend.data", "stubs/school.json"))), StandardCharsets.UTF_8));
            for (Object o : data.getJSONArray("users")) {
                users.put(((JSONObject) o).getString("id"), (JSONObject) o);
            }
            synchronized (LOCK) {
                routesOAuth();
                Messages.init();
                Circle.init();
                Apps.init();
            }
            Backend b = new Backend();
            b.server = HttpServer.create(new InetSocketAddress(host(), 80), 0);
            b.server.createContext("/", b::handle);
            b.server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }));
            b.server.start();
            instance = b;
            System.out.println("backend listening on " + url());
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    static void on(String path, boolean auth, Route r) {
        routes.put(path.toLowerCase(), r);
        open.put(path.toLowerCase(), !auth);
    }

    void handle(HttpExchange ex) {
        Reply out;
        try {
            Req r = read(ex);
            Route route = routes.get(r.path.toLowerCase());
            if (route == null && r.path.toLowerCase().startsWith("/fs/")) {
                route = Backend::download;
            }
            if (route == null) {
                out = new Reply(404, "text/plain", "not found".getBytes());
            } else {
                synchronized (LOCK) {
                    if (open.get(r.path.toLowerCase()) == Boolean.FALSE && r.user == null) {
                        out = new Reply(401, "application/json", "{\"Message\":\"Authorization has been denied for this request.\"}".getBytes());
                    } else {
                        out = reply(route.run(r));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = new Reply(500, "text/plain", String.valueOf(e).getBytes());
        }
        try {
            ex.getResponseHeaders().set("Content-Type", out.type + "; charset=utf-8");
            ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
            OutputStream os = ex.getResponseBody();
            os.write(out.body);
            os.close();
        } catch (Exception e) {
            ex.close();
        }
    }

    static Reply reply(Object o) {
        if (o instanceof Reply) {
            return (Reply) o;
        }
        if (o instanceof String && ((String) o).startsWith("<")) {
            return new Reply(200, "text/html", ((String) o).getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "application/json", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    static Req read(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.ex = ex;
        r.path = ex.getRequestURI().getPath();
        if (r.path.length() > 1 && r.path.endsWith("/")) {
            r.path = r.path.substring(0, r.path.length() - 1);
        }
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        in.transferTo(bo);
        r.body = bo.toByteArray();
        form(r, ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(r, new String(r.body, StandardCharsets.ISO_8859_1));
        } else if (type.startsWith("multipart/form-data")) {
            multipart(r, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
        String auth = ex.getRequestHeaders().getFirst("authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : r.p("access_token", ex.getRequestHeaders().getFirst("token"));
        r.user = token == null ? null : users.get(tokens.get(token));
        return r;
    }

    static void form(Req r, String s) {
        if (s == null) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                r.p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
        }
    }

    static String decode(String s) {
        s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void multipart(Req r, String boundary) {
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            if (fileName == null) {
                r.p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                int t = headers.toLowerCase().indexOf("content-type:");
                String ct = t < 0 ? "" : headers.substring(t + 13).split("\r\n")[0].trim();
                r.files.put(name, new Object[]{fileName, ct, content.getBytes(StandardCharsets.ISO_8859_1)});
            }
        }
    }

    static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String newId() {
        return String.valueOf(nextId++);
    }

    static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = o.getJSONArray(key);
        if (a != null) {
            for (Object x : a) {
                l.add((JSONObject) x);
            }
        }
        return l;
    }

    static List<String> strings(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        return a == null ? new ArrayList<>() : a.toJavaList(String.class);
    }

    static JSONObject person(String id) {
        JSONObject u = users.get(id);
        JSONObject p = new JSONObject(true);
        p.put("id", id);
        p.put("name", u.getString("name"));
        p.put("gender", u.getString("gender"));
        p.put("avatar", u.getString("avatar") == null ? "" : u.getString("avatar"));
        return p;
    }

    static JSONObject contact(String id) {
        JSONObject p = person(id);
        p.put("online", Messages.online(id));
        p.put("rname", p.getString("name"));
        return p;
    }

    static List<JSONObject> page(List<JSONObject> l, int offset, int count) {
        int from = Math.min(Math.max(offset, 0), l.size());
        return new ArrayList<>(l.subList(from, count <= 0 ? l.size() : Math.min(l.size(), from + count)));
    }

    /** One page (1-based index) in the paging wrapper the school's list APIs use. */
    static JSONObject pageOf(List<JSONObject> all, int index, int size) {
        JSONObject p = new JSONObject(true);
        p.put("PageIndex", index);
        p.put("PageSize", size);
        p.put("TotalItemCount", all.size());
        p.put("TotalPageCount", (all.size() + size - 1) / size);
        p.put("PageData", page(all, (index - 1) * size, size));
        return p;
    }

    static String upload(Object[] f, String owner, String bizKey) {
        String id = newId();
        files.put(id, new Object[]{f[0], f[1], f[2], owner, bizKey});
        return id;
    }

    static Object download(Req r) {
        String[] seg = r.path.split("/");
        String id = seg[seg.length - 1];
        if (seg[2].equalsIgnoreCase("PlatformAvatar") && users.containsKey(id)) {
            id = r.p("r", users.get(id).getString("avatar"));
        } else if (seg[2].equalsIgnoreCase("GroupAvatar")) {
            id = r.p("r");
        }
        Object[] f = id == null ? null : files.get(id);
        if (f == null) {
            return new Reply(404, "text/plain", "no such file".getBytes());
        }
        if ("true".equals(r.p("dl"))) {
            r.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f[0] + "\"");
        }
        String type = String.valueOf(f[1]);
        return new Reply(200, type.isEmpty() ? "application/octet-stream" : type, (byte[]) f[2]);
    }

    /**
     * Tokens issued here never expire and are lost on restart, and the reply has no token_type or
     * expires_in, which an OAuth 2.0 token response carries.
     */
    static JSONObject issue(String uid) {
        JSONObject t = new JSONObject(true);
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        tokens.put(access, uid);
        refreshTokens.put(refresh, uid);
        users.get(uid).put("lastLogin", System.currentTimeMillis());
        t.put("access_token", access);
        t.put("refresh_token", refresh);
        return t;
    }

    static Object error(int status, String error, String text) {
        JSONObject e = new JSONObject(true);
        e.put("error", error);
        e.put("error_description", text);
        return new Reply(status, "application/json", e.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    static void routesOAuth() {
        on("/oauth/token", false, r -> {
            if ("refresh_token".equals(r.p("grant_type"))) {
                String uid = refreshTokens.remove(r.p("refresh_token", ""));
                return uid == null ? error(400, "invalid_grant", "refresh token invalid") : issue(uid);
            }
            for (JSONObject u : users.values()) {
                if ((u.getString("login").equals(r.p("username")) || u.getString("id").equals(r.p("username")))
                        && u.getString("password").equals(r.p("password"))) {
                    return issue(u.getString("id"));
                }
            }
            return error(400, "invalid_grant", "用户名或密码错误");
        });
        on("/users/detail", true, r -> {
            JSONObject u = users.get(r.p("Id", r.uid()));
            JSONObject d = new JSONObject(true);
            d.put("userId", u.getString("id"));
            d.put("userName", u.getString("login"));
            d.put("name", u.getString("name"));
            d.put("userType", u.getString("type"));
            d.put("genderCode", u.getString("gender"));
            d.put("mobile", u.getString("mobile"));
            d.put("email", u.getString("email"));
            d.put("photoUrl", u.getString("avatar"));
            boolean master = false;
            for (JSONObject c : list(data, "classes")) {
                master |= u.getString("id").equals(strings(c, "teachers").get(0));
            }
            d.put("isMaster", master);
            JSONObject org = new JSONObject(true);
            org.put("orgName", data.getJSONObject("school").getString("name"));
            org.put("orgCode", data.getJSONObject("school").getString("code"));
            d.put("org", org);
            JSONArray children = new JSONArray();
            for (JSONObject s : users.values()) {
                if (strings(s, "parents").contains(u.getString("id"))) {
                    JSONObject c = new JSONObject(true);
                    c.put("name", s.getString("name"));
                    c.put("orgName", org.getString("orgName"));
                    children.add(c);
                }
            }
            d.put("childrenInfo", children);
            d.put("parents", String.join(",", strings(u, "parents")));
            d.put("roles", u.getJSONArray("roles"));
            d.put("lastLogin", u.getLong("lastLogin"));
            return d;
        });
        on("/users/changepwd", true, r -> {
            JSONObject b = r.json();
            JSONObject u = users.get(b.getString("userid"));
            boolean check = u != null && u.getString("password").equals(b.getString("oldpwd"));
            if (check) {
                u.put("password", b.getString("newpwd"));
            }
            JSONObject res = new JSONObject(true);
            res.put("Check", check);
            res.put("ChangeState", check);
            return res;
        });
        on("/users/saveavator", true, r -> {
            String id = upload(r.files.get("file"), r.uid(), "PlatformAvatar");
            r.user.put("avatar", id);
            r.user.computeIfAbsent("avatars", k -> new JSONArray());
            r.user.getJSONArray("avatars").add(id);
            JSONObject res = new JSONObject();
            res.put("avatorid", id);
            return res;
        });
        on("/fs/api/upload", false, r -> {
            String owner = r.p("owner", r.user == null ? tokens.get(r.p("token", "")) : r.uid());
            JSONObject res = new JSONObject();
            res.put("id", upload(r.files.get("file"), owner, r.p("bizKey")));
            return res;
        });
        on("/fs/api/file/remove", false, r -> {
            JSONObject res = new JSONObject();
            res.put("result", files.remove(r.p("id", "")) != null);
            return res;
        });
        on("/File/GetToken", true, r -> {
            String t = UUID.randomUUID().toString().replace("-", "");
            tokens.put(t, r.uid());
            return t;
        });
    }
}
