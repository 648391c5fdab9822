// Plain stand-in for the message server and its real-time hub: sessions, chat logs, notices,
// contacts, praise types, and the polling hub (/signalr/connect, poll, send, abort).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.*;

/**
 * Messages, sessions and connections are held in static maps shared by every handler that init
 * registers. logs maps a session id to its messages, sessions maps a user to their sessions by sid
 * with an unread count, and conns maps a connection id to {uid, queued frames, last-seen millis}.
 * msg appends to a log, then deliver updates each recipient's session and, for recipients other
 * than the sender, push queues a frame and wakes pollers on LOCK. A poll waits up to 15 seconds,
 * and online drops connections unseen for 60 seconds. Session ids begin with U (larger user id
 * first), G, A or F.
 */
class Messages {

    static final Map<String, List<JSONObject>> logs = new HashMap<>();
    static final Map<String, Map<String, JSONObject>> sessions = new HashMap<>();
    static final Map<String, Object[]> conns = new HashMap<>();
    static final List<JSONObject> praiseTypes = new ArrayList<>();
    static final List<JSONObject> errors = new ArrayList<>();
    static final String[] TITLES = {"", "通知", "作业", "成绩", "评语", "表扬"};

    static boolean online(String uid) {
        long now = System.currentTimeMillis();
        conns.values().removeIf(c -> now - (Long) c[2] > 60000);
        for (Object[] c : conns.values()) {
            if (c[0].equals(uid)) {
                return true;
            }
        }
        return false;
    }

    static void push(String uid, String method, Object arg) {
        JSONObject frame = new JSONObject(true);
        frame.put("M", method);
        frame.put("A", new JSONArray(List.of(arg)));
        for (Object[] c : conns.values()) {
            if (c[0].equals(uid)) {
                ((List<JSONObject>) c[1]).add(frame);
            }
        }
        LOCK.notifyAll();
    }

    static void notifyOnline(String uid, boolean ct) {
        JSONObject n = new JSONObject(true);
        n.put("uid", uid);
        n.put("ct", ct);
        for (String other : users.keySet()) {
            if (!other.equals(uid)) {
                push(other, "sr_ConnectNotify", n);
            }
        }
    }

    static JSONObject msg(String sid, String from, String mt, String type, String c, String media) {
        JSONObject m = new JSONObject(true);
        m.put("sid", sid);
        m.put("uid", from);
        m.put("c", c);
        m.put("mt", mt);
        m.put("mf", mt.equals("000") ? "0" : "1");
        m.put("type", type);
        m.put("media", media == null ? "" : media);
        m.put("time", now());
        m.put("cid", newId());
        m.put("user", person(from));
        logs.computeIfAbsent(sid, k -> new ArrayList<>()).add(m);
        return m;
    }

    static void deliver(String to, JSONObject m, String other) {
        JSONObject s = sessions.computeIfAbsent(to, k -> new LinkedHashMap<>()).computeIfAbsent(m.getString("sid"), k -> new JSONObject(true));
        boolean own = to.equals(m.getString("uid"));
        s.put("sid", m.getString("sid"));
        s.put("num", own ? s.getString("num") == null ? "0" : s.getString("num") : String.valueOf(Integer.parseInt(s.getString("num") == null ? "0" : s.getString("num")) + 1));
        s.put("msg", m);
        s.put("suser", other.startsWith("app:") ? new JSONObject() : person(other));
        if (!own) {
            push(to, "sr_Receive", s.clone());
        }
    }

    static List<String> members(JSONObject g) {
        return strings(g, "members");
    }

    static JSONObject group(String no) {
        for (JSONObject g : list(data, "groups")) {
            if (g.getString("no").equals(no)) {
                return g;
            }
        }
        return null;
    }

    static JSONObject groupRow(JSONObject g) {
        JSONObject row = new JSONObject(true);
        row.put("no", g.getString("no"));
        row.put("name", g.getString("name"));
        row.put("avatar", g.getString("avatar") == null ? "" : g.getString("avatar"));
        return row;
    }

    static List<JSONObject> classesOf(String uid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : list(data, "classes")) {
            if (strings(c, "teachers").contains(uid)) {
                l.add(c);
            }
        }
        return l;
    }

    static List<String> students(String ccode) {
        List<String> l = new ArrayList<>();
        for (JSONObject u : users.values()) {
            if (ccode.equals(u.getString("class"))) {
                l.add(u.getString("id"));
            }
        }
        return l;
    }

    static JSONObject classRow(JSONObject c) {
        JSONObject row = new JSONObject(true);
        row.put("cname", c.getString("cname"));
        row.put("ccode", c.getString("ccode"));
        JSONArray teachers = new JSONArray(), parents = new JSONArray(), cmate = new JSONArray();
        Set<String> ps = new LinkedHashSet<>();
        for (String t : strings(c, "teachers")) {
            teachers.add(contact(t));
        }
        for (String s : students(c.getString("ccode"))) {
            cmate.add(contact(s));
            ps.addAll(strings(users.get(s), "parents"));
        }
        for (String p : ps) {
            parents.add(contact(p));
        }
        row.put("teachers", teachers);
        row.put("parents", parents);
        row.put("cmate", cmate);
        return row;
    }

    static void send(String from, JSONObject s) {
        String sid = s.getString("sid");
        String bid = s.getString("bid");
        boolean isGroup = s.getBooleanValue("group");
        if (sid == null || sid.isEmpty()) {
            int a = Integer.parseInt(from), b = Integer.parseInt(bid);
            sid = isGroup ? "G" + bid : "U" + Math.max(a, b) + ":" + Math.min(a, b);
        }
        JSONObject m = msg(sid, from, "000", s.getString("type"), s.getString("c"), s.getString("media"));
        if (isGroup) {
            JSONObject g = group(bid);
            m.put("group", groupRow(g));
            for (String u : members(g)) {
                deliver(u, m, from);
            }
        } else {
            deliver(from, m, bid);
            deliver(bid, m, from);
        }
    }

    /** An app's message (title t, text c) into the user's session with that app. */
    static void app(JSONObject app, String to, String t, String c) {
        JSONObject m = msg("A" + app.getString("id") + ":" + to, "101", "900", "0", c, "");
        m.put("t", t);
        JSONObject a = new JSONObject(true);
        a.put("name", app.getString("name"));
        a.put("url", app.getString("id") + "," + app.getString("icon"));
        m.put("app", a);
        deliver(to, m, "app:" + app.getString("id"));
    }

    /** A praise whose award (d's first "c") is a term award (pstyle 1). */
    static boolean termAward(String d) {
        JSONArray a = d == null ? null : JSON.parseArray(d);
        String name = a == null || a.isEmpty() ? null : a.getJSONObject(0).getString("c");
        return praiseTypes.stream().anyMatch(p -> p.getString("pname").equals(name) && "1".equals(p.getString("pstyle")));
    }

    /** The school term of a "yyyy-MM-dd ..." time: February to July, or August to January. */
    static String term(String time) {
        int year = Integer.parseInt(time.substring(0, 4)), month = Integer.parseInt(time.substring(5, 7));
        return month == 1 ? (year - 1) + "b" : month < 8 ? year + "a" : year + "b";
    }

    static void init() {
        int pid = 1;
        for (JSONObject t : list(data, "praiseTypes")) {
            JSONObject p = new JSONObject(true);
            p.put("pid", String.valueOf(pid++));
            p.put("pname", t.getString("pname"));
            p.put("pstyle", t.getString("pstyle"));
            p.put("uid", "0");
            praiseTypes.add(p);
        }
        for (JSONObject app : list(data, "apps")) {
            for (String to : strings(app, "to")) {
                app(app, to, app.getString("t"), app.getString("c"));
            }
        }
        on("/Version/Latest", false, r -> data.getJSONObject("version"));
        on("/User/delClient", true, r -> new JSONObject());
        on("/Latest", true, r -> {
            List<JSONObject> l = new ArrayList<>(sessions.getOrDefault(r.uid(), new HashMap<>()).values());
            l.sort(Comparator.comparing((JSONObject s) -> s.getJSONObject("msg").getString("time")).reversed());
            return page(l, r.i("offset", 0), r.i("count", 0));
        });
        on("/Delete", true, r -> {
            Map<String, JSONObject> mine = sessions.getOrDefault(r.uid(), new HashMap<>());
            int n = 0;
            for (String sid : r.p("sids", r.p("sid", "")).split(",")) {
                n += mine.remove(sid) == null ? 0 : 1;
            }
            JSONObject res = new JSONObject();
            res.put("deleted", n);
            return res;
        });
        on("/Chat/List", true, r -> {
            List<JSONObject> log = new ArrayList<>(logs.getOrDefault(r.p("sid", ""), new ArrayList<>()));
            java.util.Collections.reverse(log);
            JSONObject s = sessions.getOrDefault(r.uid(), new HashMap<>()).get(r.p("sid", ""));
            if (s != null) {
                s.put("num", "0");
            }
            JSONObject res = new JSONObject(true);
            res.put("msgs", page(log, r.i("offset", 0), r.i("count", 20)));
            String sid = r.p("sid", "");
            if (sid.startsWith("U")) {
                JSONObject su = new JSONObject();
                for (String id : sid.substring(1).split(":")) {
                    if (!id.equals(r.uid())) {
                        su.put("online", online(id));
                    }
                }
                res.put("suser", su);
            }
            return res;
        });
        on("/Msg/Send", true, r -> {
            JSONObject n = r.json();
            String from = r.uid();
            String mt = n.getString("mt");
            int count = 0;
            for (JSONObject m : list(n, "msgs")) {
                Set<String> to = new LinkedHashSet<>();
                for (JSONObject u : list(m, "users")) {
                    int utype = u.getIntValue("utype");
                    String dno = u.getString("dno") == null ? u.getString("rid") : u.getString("dno");
                    List<String> people = u.getIntValue("type") == 5 ? students(dno) : List.of(dno);
                    for (String p : people) {
                        JSONObject pu = users.get(p);
                        if (pu == null) {
                            continue;
                        }
                        if (pu.getString("class") == null || utype == 4 || (utype & 8) != 0) {
                            to.add(p);
                        }
                        if ((utype & 16) != 0) {
                            to.addAll(strings(pu, "parents"));
                        }
                    }
                }
                for (String t : to) {
                    JSONObject e = msg("F" + from + ":" + t + ":" + mt, from, mt, m.getString("type") == null ? "0" : m.getString("type"), m.getString("c"), m.getString("media"));
                    e.put("d", m.getString("d"));
                    e.put("term", "005".equals(mt) && termAward(m.getString("d")));
                    e.put("t", TITLES[Math.min(5, Integer.parseInt(mt) % 6)]);
                    deliver(t, e, from);
                    count++;
                }
            }
            JSONObject res = new JSONObject();
            res.put("count", count);
            return res;
        });
        on("/Praise/GetPraiseTypes", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject p : praiseTypes) {
                if (p.getString("uid").equals("0") || p.getString("uid").equals(r.uid())) {
                    l.add(p);
                }
            }
            return l;
        });
        on("/Praise/AddPraiseType", true, r -> {
            JSONObject p = new JSONObject(true);
            p.put("pid", newId());
            p.put("pname", r.p("name"));
            p.put("pstyle", r.p("type", "0"));
            p.put("uid", r.uid());
            praiseTypes.add(p);
            return p;
        });
        on("/Praise/ModPraiseType", true, r -> {
            for (JSONObject p : praiseTypes) {
                if (p.getString("pid").equals(r.p("pid"))) {
                    p.put("pname", r.p("name"));
                    return p;
                }
            }
            return new JSONObject();
        });
        on("/Praise/DelPraiseType", true, r -> {
            JSONObject res = new JSONObject();
            res.put("result", praiseTypes.removeIf(p -> p.getString("pid").equals(r.p("pid"))));
            return res;
        });
        on("/user/praised", true, r -> {
            Set<String> ids = new LinkedHashSet<>();
            for (Map.Entry<String, List<JSONObject>> e : logs.entrySet()) {
                for (JSONObject m : e.getValue()) {
                    if (m.getBooleanValue("term") && term(m.getString("time")).equals(term(now()))) {
                        ids.add(e.getKey().split(":")[1]);
                    }
                }
            }
            return ids;
        });
        on("/contact/teachinclass", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : classesOf(r.uid())) {
                JSONObject row = classRow(c);
                row.remove("teachers");
                row.remove("parents");
                l.add(row);
            }
            return l;
        });
        on("/user/classes", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : classesOf(r.uid())) {
                JSONObject row = new JSONObject(true);
                row.put("cname", c.getString("cname"));
                row.put("ccode", c.getString("ccode"));
                l.add(row);
            }
            return l;
        });
        on("/user/subjects", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject s : list(data, "subjects")) {
                if (strings(r.user, "subjects").contains(s.getString("scode"))) {
                    l.add(s);
                }
            }
            return l;
        });
        on("/Contact/Recent", true, r -> {
            String me = r.uid();
            JSONObject c = new JSONObject(true);
            JSONArray recents = new JSONArray(), groups = new JSONArray(), school = new JSONArray(), classes = new JSONArray(), childs = new JSONArray();
            for (JSONObject s : sessions.getOrDefault(me, new HashMap<>()).values()) {
                String sid = s.getString("sid");
                if (sid.startsWith("U")) {
                    for (String id : sid.substring(1).split(":")) {
                        if (!id.equals(me)) {
                            JSONObject p = contact(id);
                            p.put("isgroup", false);
                            recents.add(p);
                        }
                    }
                } else if (sid.startsWith("G")) {
                    JSONObject p = new JSONObject(true);
                    p.put("id", sid.substring(1));
                    p.put("isgroup", true);
                    p.put("group", s.getJSONObject("msg").getJSONObject("group"));
                    recents.add(p);
                }
            }
            for (JSONObject g : list(data, "groups")) {
                if (members(g).contains(me)) {
                    groups.add(groupRow(g));
                }
            }
            for (JSONObject g : list(data, "schoolGroups")) {
                if (members(g).contains(me)) {
                    JSONObject p = new JSONObject(true);
                    p.put("gId", g.getString("gId"));
                    p.put("gName", g.getString("gName"));
                    p.put("orgCode", data.getJSONObject("school").getString("code"));
                    school.add(p);
                }
            }
            for (JSONObject cl : classesOf(me)) {
                classes.add(classRow(cl));
            }
            Set<String> own = new LinkedHashSet<>();
            for (JSONObject u : users.values()) {
                if (me.equals(u.getString("id")) || strings(u, "parents").contains(me)) {
                    if (u.getString("class") != null) {
                        own.add(u.getString("class"));
                    }
                }
            }
            for (JSONObject cl : list(data, "classes")) {
                if (own.contains(cl.getString("ccode"))) {
                    childs.add(classRow(cl));
                }
            }
            c.put("recents", recents);
            c.put("groups", groups);
            c.put("tchoolgroups", school);
            c.put("classes", classes);
            c.put("childs", childs);
            return c;
        });
        on("/signalr/connect", true, r -> {
            boolean was = online(r.uid());
            String id = newId();
            conns.put(id, new Object[]{r.uid(), new ArrayList<JSONObject>(), System.currentTimeMillis()});
            if (!was) {
                notifyOnline(r.uid(), true);
            }
            JSONObject res = new JSONObject();
            res.put("ConnectionId", id);
            return res;
        });
        on("/signalr/poll", false, r -> {
            long end = System.currentTimeMillis() + 15000;
            Object[] c = conns.get(r.p("connectionId", ""));
            while (c != null && ((List<?>) c[1]).isEmpty() && System.currentTimeMillis() < end) {
                c[2] = System.currentTimeMillis();
                LOCK.wait(Math.max(1, end - System.currentTimeMillis()));
                c = conns.get(r.p("connectionId", ""));
            }
            if (c == null) {
                return new Reply(404, "text/plain", "no connection".getBytes());
            }
            c[2] = System.currentTimeMillis();
            JSONArray frames = new JSONArray((List<Object>) c[1]);
            c[1] = new ArrayList<JSONObject>();
            return frames;
        });
        on("/signalr/send", false, r -> {
            Object[] c = conns.get(r.p("connectionId", ""));
            if (c == null) {
                return new Reply(404, "text/plain", "no connection".getBytes());
            }
            JSONObject inv = r.json();
            JSONArray a = inv.getJSONArray("A");
            String uid = (String) c[0];
            if ("Send".equals(inv.getString("M"))) {
                send(uid, a.getJSONObject(0));
            } else if ("SetReaded".equals(inv.getString("M"))) {
                JSONObject s = sessions.getOrDefault(uid, new HashMap<>()).get(a.getString(0));
                if (s != null) {
                    s.put("num", "0");
                }
            }
            JSONObject res = new JSONObject();
            res.put("I", inv.getString("I"));
            return res;
        });
        on("/signalr/abort", false, r -> {
            Object[] c = conns.remove(r.p("connectionId", ""));
            if (c != null && !online((String) c[0])) {
                notifyOnline((String) c[0], false);
            }
            LOCK.notifyAll();
            return new JSONObject();
        });
        on("/OnlineAPI/posterror", false, r -> {
            JSONObject e = new JSONObject(true);
            e.put("ErrMessage", r.p("ErrMessage"));
            e.put("ErrType", r.p("ErrType"));
            e.put("TelModel", r.p("TelModel"));
            e.put("time", now());
            errors.add(e);
            JSONObject res = new JSONObject();
            res.put("status", "1");
            res.put("count", errors.size());
            return res;
        });
    }
}
