// Plain stand-in for the message server's circle part (/Blog/*): posts, likes, comments,
// categories, photo wall and albums.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static backend.Backend.*;

class Circle {

    static final List<JSONObject> blogs = new ArrayList<>();
    static final List<JSONObject> cats = new ArrayList<>();

    static JSONObject blog(String id) {
        for (JSONObject b : blogs) {
            if (b.getString("id").equals(id)) {
                return b;
            }
        }
        return null;
    }

    static JSONObject author(String uid) {
        JSONObject u = users.get(uid);
        JSONObject a = new JSONObject(true);
        a.put("avatar", u.getString("avatar") == null ? "" : u.getString("avatar"));
        a.put("id", Integer.parseInt(uid));
        a.put("name", u.getString("name"));
        a.put("rname", u.getString("name"));
        a.put("gender", u.getIntValue("gender"));
        return a;
    }

    static JSONObject view(JSONObject b, String me) {
        JSONObject v = new JSONObject(true);
        JSONObject a = author(me);
        v.put("top_gendercode", a.get("gender"));
        v.put("top_photourl", a.get("avatar"));
        v.put("top_name", a.get("name"));
        v.put("top_scname", data.getJSONObject("school").getString("name"));
        v.put("top_userid", a.get("id"));
        for (String k : new String[]{"id", "t", "c", "media", "mtype", "scope", "state", "cat", "tags", "ut"}) {
            v.put(k, b.get(k));
        }
        v.put("album", "");
        JSONArray comm = new JSONArray();
        for (JSONObject c : list(b, "comm")) {
            JSONObject cv = new JSONObject(true);
            cv.put("cid", c.get("cid"));
            cv.put("c", c.get("c"));
            cv.put("ctime", c.get("ctime"));
            cv.put("cuser", author(c.getString("uid")));
            comm.add(cv);
        }
        v.put("comm", comm);
        v.put("cc", comm.size());
        v.put("pc", b.getJSONArray("praises").size());
        v.put("pid", b.getJSONArray("praises").contains(me) ? 1 : 0);
        v.put("user", author(b.getString("uid")));
        return v;
    }

    static List<JSONObject> views(String uid, String cat, String me) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = blogs.size() - 1; i >= 0; i--) {
            JSONObject b = blogs.get(i);
            if ((uid == null || uid.equals(b.getString("uid"))) && (cat == null || cat.equals(b.getString("cat"))) && (b.getIntValue("scope") == 0 || b.getString("uid").equals(me))) {
                l.add(view(b, me));
            }
        }
        return l;
    }

    static JSONObject save(JSONObject in, String uid) {
        JSONObject b = in.getString("id") == null || in.getIntValue("id") == 0 ? null : blog(in.getString("id"));
        if (b == null) {
            b = new JSONObject(true);
            b.put("id", Integer.parseInt(newId()));
            b.put("uid", uid);
            b.put("praises", new JSONArray());
            b.put("comm", new JSONArray());
            blogs.add(b);
        }
        b.put("t", in.getString("t"));
        b.put("c", in.getString("c"));
        b.put("media", in.getString("media") == null ? "" : in.getString("media"));
        b.put("mtype", in.getIntValue("mtype"));
        b.put("scope", in.getIntValue("scope"));
        b.put("state", in.containsKey("state") ? in.getIntValue("state") : 1);
        b.put("cat", in.getString("cat") == null || in.getString("cat").isEmpty() ? 0 : in.getIntValue("cat"));
        b.put("tags", new JSONArray());
        b.put("ut", now());
        return b;
    }

    static JSONObject cat(String uid, String name) {
        JSONObject c = new JSONObject(true);
        c.put("cid", Integer.parseInt(newId()));
        c.put("cname", name);
        c.put("uid", uid);
        cats.add(c);
        return c;
    }

    static List<JSONObject> catsOf(String uid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : cats) {
            if (c.getString("uid").equals(uid)) {
                l.add(c);
            }
        }
        return l;
    }

    static List<JSONObject> photos(String me, String actionType) {
        List<JSONObject> l = new ArrayList<>();
        if ("img_head".equals(actionType)) {
            for (String id : strings(users.get(me), "avatars")) {
                l.add(photo(id, 0, me));
            }
            return l;
        }
        for (JSONObject b : views(me, null, me)) {
            for (String id : b.getString("media").split(",")) {
                if (!id.isEmpty()) {
                    l.add(photo(id, b.getIntValue("id"), me));
                }
            }
        }
        return l;
    }

    static JSONObject photo(String id, int info, String me) {
        JSONObject p = new JSONObject(true);
        p.put("PhotoId", Integer.parseInt(id));
        p.put("InfoId", info);
        p.put("UserName", users.get(me).getString("name"));
        p.put("UpdateTime", now());
        return p;
    }

    static JSONObject ok() {
        JSONObject res = new JSONObject();
        res.put("result", true);
        return res;
    }

    static void init() {
        for (JSONObject c : list(data, "blogCategories")) {
            cat(c.getString("uid"), c.getString("cname"));
        }
        for (JSONObject b : list(data, "blogs")) {
            JSONObject in = (JSONObject) b.clone();
            in.put("cat", cats.get(b.getIntValue("cat") - 1).get("cid"));
            save(in, b.getString("uid"));
        }
        on("/Blog/List", true, r -> page(views("4".equals(r.p("type")) ? r.p("userId") : null, null, r.uid()), r.i("start", 0), r.i("count", 20)));
        on("/Blog/school", true, r -> {
            JSONObject res = new JSONObject();
            res.put("BlogInfos", page(data.getJSONObject("school").getString("code").equals(r.p("schoolCode")) ? views(null, null, r.uid()) : new ArrayList<>(), r.i("start", 0), r.i("count", 0)));
            return res;
        });
        on("/Blog/dynamics", true, r -> {
            JSONObject res = new JSONObject();
            res.put("PageData", page(views(r.p("userId"), r.p("cid"), r.uid()), r.i("pageIndex", 1) - 1, r.i("count", 20)));
            return res;
        });
        on("/Blog/Detail", true, r -> view(blog(r.p("id")), r.uid()));
        on("/Blog/Praise", true, r -> {
            JSONArray p = blog(r.p("id")).getJSONArray("praises");
            if (!p.contains(r.uid())) {
                p.add(r.uid());
            }
            return ok();
        });
        on("/Blog/DelPraise", true, r -> {
            blog(r.p("id")).getJSONArray("praises").remove(r.uid());
            return ok();
        });
        on("/Blog/SendComment", true, r -> {
            JSONObject c = new JSONObject(true);
            c.put("cid", Integer.parseInt(newId()));
            c.put("c", r.p("content"));
            c.put("ctime", now());
            c.put("uid", r.uid());
            blog(r.p("id")).getJSONArray("comm").add(c);
            return c;
        });
        on("/Blog/DelComment", true, r -> {
            list(blog(r.p("id")), "comm").forEach(c -> {
                if (c.getString("cid").equals(r.p("cid"))) {
                    blog(r.p("id")).getJSONArray("comm").remove(c);
                }
            });
            return ok();
        });
        on("/Blog/Delete", true, r -> {
            List<String> ids = Arrays.asList(r.p("ids", "").split(","));
            blogs.removeIf(b -> ids.contains(b.getString("id")) && b.getString("uid").equals(r.uid()));
            return ok();
        });
        on("/Blog/Publish", true, r -> view(save(r.json(), r.uid()), r.uid()));
        on("/Blog/catlist", true, r -> catsOf(r.p("userId", r.uid())));
        on("/Blog/Categorys", true, r -> catsOf(r.uid()));
        on("/Blog/saveCAT", true, r -> cat(r.uid(), r.json().getString("cname")));
        on("/Blog/GetPhoto", true, r -> pageOf(photos(r.uid(), r.p("actionType")), r.i("pageIndex", 1), r.i("pageSize", 20)));
        on("/Blog/MyAlbums", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            String[][] albums = {{"img_info", "动态相册"}, {"img_head", "头像相册"}};
            for (String[] a : albums) {
                List<JSONObject> ps = photos(r.uid(), a[0]);
                JSONObject al = new JSONObject(true);
                al.put("ActionType", a[0]);
                al.put("Id", ps.isEmpty() ? "" : ps.get(0).getString("PhotoId"));
                al.put("menuName", a[1]);
                al.put("Text", ps.size() + "张");
                l.add(al);
            }
            return l;
        });
        on("/Blog/DelPhoto", true, r -> {
            if ("img_head".equals(r.p("actionType"))) {
                users.get(r.uid()).getJSONArray("avatars").remove(r.p("photoId"));
            } else {
                JSONObject b = blog(r.p("articleId"));
                List<String> media = new ArrayList<>(Arrays.asList(b.getString("media").split(",")));
                media.remove(r.p("photoId"));
                b.put("media", String.join(",", media));
            }
            return ok();
        });
    }
}
