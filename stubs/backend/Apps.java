// Plain stand-in for the literal hosts: shunt, shop page, activities and online lessons, reading
// library, homework papers, micro-video API, office viewer and the forgotten-password page.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static backend.Backend.*;

class Apps {

    static final Set<String> liked = new HashSet<>();
    static final Set<String> collected = new HashSet<>();

    static JSONObject video(JSONObject v, String uid) {
        JSONObject o = (JSONObject) v.clone();
        String key = uid + ":" + v.getString("id");
        o.put("liked", liked.contains(key));
        o.put("collected", collected.contains(key));
        o.put("likeCount", count(liked, v.getString("id")));
        o.put("collectionCount", count(collected, v.getString("id")));
        o.put("playCount", v.getIntValue("playCount"));
        for (JSONObject s : list(data, "subjects")) {
            if (s.getString("scode").equals(v.getString("subjectId"))) {
                o.put("subjectName", s.getString("sname"));
            }
        }
        for (JSONObject g : list(data, "grades")) {
            if (g.getString("gradeId").equals(v.getString("gradeId"))) {
                o.put("gradeName", g.getString("gradeName"));
            }
        }
        for (JSONObject s : list(data, "versions")) {
            if (s.getString("id").equals(v.getString("versionId"))) {
                o.put("versionName", s.getString("text"));
            }
        }
        o.put("schoolName", data.getJSONObject("school").getString("name"));
        return o;
    }

    static List<JSONObject> by(List<JSONObject> l, String key) {
        List<JSONObject> o = new ArrayList<>(l);
        o.sort(Comparator.comparing((JSONObject v) -> v.getString(key).length() + v.getString(key)).reversed());
        return o;
    }

    static int count(Set<String> set, String id) {
        int n = 0;
        for (String k : set) {
            n += k.endsWith(":" + id) ? 1 : 0;
        }
        return n;
    }

    static JSONObject videoById(String id) {
        for (JSONObject v : list(data, "videos")) {
            if (v.getString("id").equals(id)) {
                return v;
            }
        }
        return null;
    }

    static String who(Req r) {
        return r.p("userId", r.user == null ? "" : r.uid());
    }

    static void mark(String path, Set<String> set, boolean add) {
        on(path, false, r -> {
            String key = who(r) + ":" + r.p("videoId");
            JSONObject res = new JSONObject();
            res.put("result", add ? set.add(key) : set.remove(key));
            return res;
        });
    }

    static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    static void init() {
        on("/api/values/getshunturl", false, r -> data.getJSONObject("shunt"));
        on("/Order/explain", false, r -> {
            JSONObject u = users.get(r.p("userid", ""));
            return html("淘流量说明", "<p>" + (u == null ? "" : u.getString("name") + "，") + "流量订购由" + data.getJSONObject("school").getString("name") + "统一办理。</p>");
        });
        on("/account/RetrievePassword", false, r -> {
            StringBuilder admins = new StringBuilder();
            for (JSONObject u : users.values()) {
                if (strings(u, "roles").contains("管理员")) {
                    admins.append("<li>").append(u.getString("name")).append(" ").append(u.getString("mobile")).append("</li>");
                }
            }
            return html("找回密码", "<p>请联系学校管理员重置密码：</p><ul>" + admins + "</ul>");
        });
        on("/web/viewer.html", false, r -> html("文档", "<iframe src=\"" + r.p("furl", "") + "\" width=\"100%\" height=\"90%\"></iframe>"));
        on("/OnlineAPI/getaclist", true, r -> list(data, "activities"));
        on("/OnlineAPI/getadlist", true, r -> list(data, "ads"));
        on("/OnlineAPI/GetTraList", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject s : list(data, "lessons")) {
                String begin = s.getString("LiveBegin");
                int st = r.i("state", 0), ls = s.getIntValue("LiveState");
                // state: 1 正在直播, 2 未播, 3 已结束 (ended, transcoding or on demand)
                if ((st == 0 || (st == 1 ? ls == 1 : st == 2 ? ls == 0 : ls >= 2 && ls <= 4))
                        && (r.i("categoryId", 0) == 0 || s.getString("LiveCategory").equals(r.p("categoryId")))
                        && (r.i("year", 0) == 0 || Integer.parseInt(begin.substring(0, 4)) == r.i("year", 0))
                        && (r.i("month", 0) == 0 || Integer.parseInt(begin.substring(5, 7)) == r.i("month", 0))) {
                    l.add(s);
                }
            }
            return pageOf(l, r.i("pageIndex", 1), r.i("pageSize", 20));
        });
        on("/OnlineAPI/getliveinfo", true, r -> {
            for (JSONObject s : list(data, "lessons")) {
                if (s.getString("LiveId").equals(r.p("liveId"))) {
                    JSONObject d = (JSONObject) s.clone();
                    d.put("BeginTime", s.get("LiveBegin"));
                    d.put("EndTime", s.get("LiveEnd"));
                    return d;
                }
            }
            return new JSONObject();
        });
        on("/api/RSAPI/getcategory", true, r -> list(data, "readingCategories"));
        on("/api/RSAPI/getcontentlist", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : list(data, "readings")) {
                if (c.getString("code").startsWith(r.p("code", ""))) {
                    l.add(c);
                }
            }
            return pageOf(l, r.i("page", 1), r.i("pageSize", 10));
        });
        on("/homework/getPaperAndAnswer", false, r -> {
            JSONObject p = data.getJSONObject("papers").getJSONObject(r.p("homeworkClassId", ""));
            return p == null ? new JSONObject() : p;
        });
        on("/grade/getSchoolGrades", false, r -> list(data, "grades"));
        on("/subject/getSchoolSubjects", false, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject s : list(data, "subjects")) {
                JSONObject o = new JSONObject(true);
                o.put("subject_id", s.getString("scode"));
                o.put("subject_name", s.getString("sname"));
                l.add(o);
            }
            return l;
        });
        on("/select", false, r -> list(data, "versions"));
        on("/microvideo/moreMicroVideoPage", false, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject v : list(data, "videos")) {
                if (r.p("gradeId", v.getString("gradeId")).equals(v.getString("gradeId"))
                        && r.p("subjectId", v.getString("subjectId")).equals(v.getString("subjectId"))
                        && r.p("version", v.getString("versionId")).equals(v.getString("versionId"))
                        && r.p("term", v.getString("textbookMenuTerm")).equals(v.getString("textbookMenuTerm"))) {
                    l.add(video(v, who(r)));
                }
            }
            String sort = r.i("type2", 0) == 2 ? "playCount" : r.i("type2", 0) == 1 ? "likeCount" : "createdAt";
            l = by(l, sort);
            int size = r.i("pageShow", 20);
            int now = r.i("currentPage", 1);
            JSONObject p = new JSONObject(true);
            p.put("pageShow", size);
            p.put("nowPage", now);
            p.put("totalCount", l.size());
            p.put("totalPage", (l.size() + size - 1) / size);
            p.put("start", (now - 1) * size);
            p.put("result", page(l, (now - 1) * size, size));
            return p;
        });
        on("/microvideo/bestPad", false, r -> {
            List<JSONObject> all = new ArrayList<>();
            List<JSONObject> school = new ArrayList<>();
            for (JSONObject v : list(data, "videos")) {
                all.add(video(v, who(r)));
                if ("1".equals(v.getString("schoolFlag"))) {
                    school.add(all.get(all.size() - 1));
                }
            }
            JSONObject p = new JSONObject(true);
            p.put("newestMicroVideos", page(by(all, "createdAt"), 0, 3));
            p.put("recommendedMicroVideos", page(by(school, "likeCount"), 0, 3));
            p.put("popularMicroVideos", page(by(all, "playCount"), 0, 5));
            return p;
        });
        on("/microvideo/getVideoDetailById", false, r -> {
            JSONObject v = videoById(r.p("videoId", ""));
            return v == null ? new JSONObject() : video(v, who(r));
        });
        on("/microvideo/play", false, r -> {
            JSONObject v = videoById(r.p("videoId", ""));
            v.put("playCount", v.getIntValue("playCount") + 1);
            JSONObject res = new JSONObject();
            res.put("playCount", v.getIntValue("playCount"));
            return res;
        });
        mark("/microvideo/collect", collected, true);
        mark("/microvideo/nocollect", collected, false);
        mark("/microvideo/like", liked, true);
        mark("/microvideo/nolike", liked, false);
    }
}
