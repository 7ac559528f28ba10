package me.meia.standin;

import static me.meia.standin.BackEndAccounts.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The back-end stand-in's home side: categories, interests, hot keys, the banner and the home
 * feed, course lists by category, cost and order, search, study history and collections. The
 * catalogue tables, keyed by "id": categories {parentid (0 at the top), name, icon}; courses
 * {name, type ("录播课程" or "直播课程"), firstimg, cid (a category), speakerid, eduteamid, price,
 * originprice (0 without a discount), hits, addtime}; speakers {cnname, head, company, position,
 * eduteamid}; teams {name, logo, isopen}; lives, the live periods {courseid, name, starttime,
 * endtime, video}; events {name, firstimg, starttime, endtime, price, city}. The home: banners
 * {img, coursetype, courseid, link, title}, articles {id, title}, hotkeys {name} and homesections
 * {type, name, more, morejump, size}, the feed's sections in order. Per user: collects and
 * studyhistory {id, userid, courseid, addtime}; saved interests, category ids joined with ",", are
 * "interest" on the user row. Times are "yyyy-MM-dd HH:mm:ss".
 */
final class BackEndHome {

    private static final int PAGE_SIZE = 10;

    static void register(BackEnd be) {
        be.route("api/app/categories", req -> BackEnd.ok(categoryTree(be, null)));
        be.route("api/app/interestAll", req -> BackEnd.ok(categoryTree(be, saved(be, req.str("userid")))));
        be.route("api/app/interestSave", req -> {
            JsonObject user = be.find("users", "userid", req.str("userid"));
            if (user == null) {
                return BackEnd.fail(-3, "请先登录");
            }
            user.addProperty("interest", req.str("idJson"));
            return BackEnd.ok(null);
        });
        be.route("api/app/hotKey", req -> BackEnd.ok(be.table("hotkeys")));
        be.route("api/course/getSlideList", req -> BackEnd.ok(be.table("banners")));
        be.route("api/indexdata", req -> feed(be, req));
        be.route("api/course/list", req -> {
            String cid = req.str("cid");
            boolean video = "video".equals(req.str("type"));
            List<JsonObject> found = courses(be, c -> (!video || isVideo(c))
                    && (cid.isEmpty() || "0".equals(cid) || inCategories(be, c, Arrays.asList(cid)))
                    && (!"1".equals(req.str("free")) || price(c) <= 0)
                    && (!"1".equals(req.str("bestseller")) || price(c) > 0));
            found.sort(req.num("flag", 1) == 2 ? BY_HITS : BY_TIME);
            return page(be, req, found, req.num("page", 1));
        });
        be.route("api/course/search", req -> {
            String key = req.str("key").trim();
            List<JsonObject> found = courses(be, c -> !key.isEmpty() && text(c, "name").contains(key));
            found.sort(BY_HITS);
            return page(be, req, found, req.num("p", 1));
        });
        be.route("api/course/studyhistory", req -> userCourses(be, req, "studyhistory"));
        be.route("api/course/mycollect", req -> userCourses(be, req, "collects"));
        be.route("api/course/collect", req -> {
            if (be.find("users", "userid", req.str("userid")) == null) {
                return BackEnd.fail(-3, "请先登录");
            }
            if (be.find("courses", "id", req.str("courseid")) == null) {
                return BackEnd.fail(-2, "课程不存在");
            }
            JsonObject row = collect(be, req.str("userid"), req.str("courseid"));
            if ("1".equals(req.str("type")) && row == null) {
                row = new JsonObject();
                row.addProperty("id", nextId(be, "collects"));
                row.addProperty("userid", req.str("userid"));
                row.addProperty("courseid", req.num("courseid", 0));
                row.addProperty("addtime", BackEnd.now());
                be.table("collects").add(row);
            } else if ("0".equals(req.str("type")) && row != null) {
                be.table("collects").remove(row);
            }
            return BackEnd.ok(null);
        });
    }

    private static final Comparator<JsonObject> BY_HITS =
            Comparator.comparingInt((JsonObject c) -> c.get("hits").getAsInt()).reversed();
    static final Comparator<JsonObject> BY_TIME =
            Comparator.comparing((JsonObject c) -> text(c, "addtime")).reversed();

    /**
     * The sections of homesections with their items: course sections hold the free ("free"), the
     * paid ("bestseller") or the courses of the interests sent or saved (any other morejump; all
     * without interests), hottest first; live sections the live courses with their current and
     * next period; speaker, eduteam and article sections their tables. A bare array, as the app
     * reads it.
     */
    private static JsonArray feed(BackEnd be, BackEnd.Req req) {
        String userid = req.str("userid");
        Set<String> interests = req.str("interest").isEmpty() ? saved(be, userid)
                : new HashSet<>(Arrays.asList(req.str("interest").split(",")));
        String now = BackEnd.now();
        JsonArray feed = new JsonArray();
        for (JsonElement e : be.table("homesections")) {
            JsonObject section = e.getAsJsonObject().deepCopy();
            int size = section.remove("size").getAsInt();
            String jump = text(section, "morejump");
            List<JsonObject> items = new ArrayList<>();
            switch (text(section, "type")) {
                case "course":
                    items = courses(be, c -> isVideo(c) && ("free".equals(jump) ? price(c) <= 0
                            : "bestseller".equals(jump) ? price(c) > 0
                            : interests.isEmpty() || inCategories(be, c, interests)));
                    items.sort(BY_HITS);
                    break;
                case "live":
                    for (JsonObject c : courses(be, c -> !isVideo(c))) {
                        items.add(withPeriods(be, c, now));
                    }
                    break;
                case "speaker":
                    items = rows(be, "speakers");
                    break;
                case "eduteam":
                    items = rows(be, "teams");
                    break;
                case "article":
                    items = rows(be, "articles");
                    break;
            }
            JsonArray data = new JsonArray();
            for (JsonObject item : items.subList(0, Math.min(size, items.size()))) {
                data.add(item.has("cid") ? view(be, item, userid) : item);
            }
            section.add("data", data);
            feed.add(section);
        }
        return feed;
    }

    /** The course with nowPeriod (the live period under way) and nextPeriod (the next to start). */
    private static JsonObject withPeriods(BackEnd be, JsonObject course, String now) {
        JsonObject live = course.deepCopy();
        for (JsonObject period : rows(be, "lives")) {
            if (!text(period, "courseid").equals(text(course, "id"))) {
                continue;
            }
            if (text(period, "starttime").compareTo(now) <= 0 && text(period, "endtime").compareTo(now) > 0) {
                live.add("nowPeriod", period);
            } else if (text(period, "starttime").compareTo(now) > 0 && (!live.has("nextPeriod")
                    || text(period, "starttime").compareTo(text(live.getAsJsonObject("nextPeriod"), "starttime")) < 0)) {
                live.add("nextPeriod", period);
            }
        }
        return live;
    }

    /** The user's study history or collections, newest first: each course with its row's id. */
    private static Map<String, Object> userCourses(BackEnd be, BackEnd.Req req, String table) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject row : rows(be, table)) {
            JsonObject course = be.find("courses", "id", text(row, "courseid"));
            if (text(row, "userid").equals(req.str("userid")) && course != null) {
                JsonObject item = course.deepCopy();
                item.add("courseid", course.get("id"));
                item.add("id", row.get("id"));
                item.add("addtime", row.get("addtime"));
                mine.add(item);
            }
        }
        mine.sort(BY_TIME);
        return page(be, req, mine, req.num("page", 1));
    }

    /** One page (of "size", 10 by default) of the rows as the user sees them, with the total. */
    static Map<String, Object> page(BackEnd be, BackEnd.Req req, List<JsonObject> all, int page) {
        JsonArray data = new JsonArray();
        for (JsonObject row : BackEnd.page(all, page, Math.max(1, req.num("size", PAGE_SIZE)))) {
            data.add(view(be, row, req.str("userid")));
        }
        Map<String, Object> reply = BackEnd.ok(data);
        reply.put("total", all.size());
        return reply;
    }

    /** The course as the lists show it: its speaker's and team's names and whether it is collected. */
    static JsonObject view(BackEnd be, JsonObject course, String userid) {
        JsonObject view = course.deepCopy();
        JsonObject speaker = be.find("speakers", "id", text(course, "speakerid"));
        if (speaker != null) {
            view.addProperty("speakername", text(speaker, "cnname"));
            view.addProperty("speakercompany", text(speaker, "company"));
            view.addProperty("speakerposition", text(speaker, "position"));
        }
        JsonObject team = be.find("teams", "id", text(course, "eduteamid"));
        if (team != null) {
            view.addProperty("eduteamname", text(team, "name"));
        }
        String courseid = text(course, view.has("courseid") ? "courseid" : "id");
        view.addProperty("iscollect", collect(be, userid, courseid) == null ? "0" : "1");
        return view;
    }

    /** The categories at the top, each with its subcategories as categoryList; isFollow marks the followed. */
    private static JsonArray categoryTree(BackEnd be, Set<String> followed) {
        JsonArray tree = new JsonArray();
        for (JsonObject top : rows(be, "categories")) {
            if (!"0".equals(text(top, "parentid"))) {
                continue;
            }
            JsonObject node = top.deepCopy();
            JsonArray children = new JsonArray();
            for (JsonObject sub : rows(be, "categories")) {
                if (text(sub, "parentid").equals(text(top, "id"))) {
                    JsonObject child = sub.deepCopy();
                    if (followed != null) {
                        child.addProperty("isFollow", followed.contains(text(sub, "id")) ? 1 : 0);
                    }
                    children.add(child);
                }
            }
            node.add("categoryList", children);
            tree.add(node);
        }
        return tree;
    }

    /** The category ids the user saved as interests (none when signed out). */
    private static Set<String> saved(BackEnd be, String userid) {
        JsonObject user = be.find("users", "userid", userid);
        Set<String> ids = new HashSet<>();
        if (user != null && !text(user, "interest").isEmpty()) {
            ids.addAll(Arrays.asList(text(user, "interest").split(",")));
        }
        return ids;
    }

    /** Whether the course's category, or the category above it, is one of the ids. */
    private static boolean inCategories(BackEnd be, JsonObject course, Collection<String> ids) {
        JsonObject category = be.find("categories", "id", text(course, "cid"));
        return ids.contains(text(course, "cid")) || category != null && ids.contains(text(category, "parentid"));
    }

    static JsonObject collect(BackEnd be, String userid, String courseid) {
        for (JsonObject row : rows(be, "collects")) {
            if (text(row, "userid").equals(userid) && text(row, "courseid").equals(courseid)) {
                return row;
            }
        }
        return null;
    }

    private static List<JsonObject> courses(BackEnd be, Predicate<JsonObject> filter) {
        List<JsonObject> found = rows(be, "courses");
        found.removeIf(filter.negate());
        return found;
    }

    private static boolean isVideo(JsonObject course) {
        return "录播课程".equals(text(course, "type"));
    }

    private static double price(JsonObject course) {
        return course.get("price").getAsDouble();
    }

    static List<JsonObject> rows(BackEnd be, String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : be.table(table)) {
            rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    static int nextId(BackEnd be, String table) {
        int last = 0;
        for (JsonObject row : rows(be, table)) {
            last = Math.max(last, row.get("id").getAsInt());
        }
        return last + 1;
    }

}
