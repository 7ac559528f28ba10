package me.meia.standin;

import static me.meia.standin.BackEndAccounts.text;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The back-end stand-in's speakers, teams and lives: the speaker list (of a team, or all), the
 * team list, a speaker's or a team's profile with its counts, courses and events (events name
 * their speakerid and eduteamid), a team's member packages and the user's membership, the team's
 * member courses (courses with isMemberCourse 1), and the live periods, coming (not yet ended,
 * soonest first) or past (latest first), each with its course. Speakers and teams hold their
 * "intro"; a team its "description", what its membership gives. Packages are the table "taocans"
 * {id, eduteamid, name, price ("99.00"), days (how long it lasts)}; memberships the table
 * "members" {userid, eduteamid, taocanid, endtime "yyyy-MM-dd HH:mm:ss"}, a user's latest one
 * counting.
 */
final class BackEndTeams {

    private static final int PAGE_SIZE = 10;

    static void register(BackEnd be) {
        be.route("api/speaker/list", req ->
                listed(req, of(be, "speakers", "eduteamid", req.str("eduteamid"))));
        be.route("api/eduteam/list", req -> listed(req, BackEndHome.rows(be, "teams")));
        be.route("api/speakerteam/detail", req -> {
            boolean speaker = !req.str("speakerid").isEmpty();
            String key = speaker ? "speakerid" : "eduteamid";
            JsonObject row = be.find(speaker ? "speakers" : "teams", "id", req.str(key));
            if (row == null) {
                return BackEnd.fail(-2, speaker ? "讲师不存在" : "机构不存在");
            }
            JsonObject data = new JsonObject();
            data.add("id", row.get("id"));
            data.addProperty("name", text(row, speaker ? "cnname" : "name"));
            data.addProperty("logo", text(row, speaker ? "head" : "logo"));
            data.addProperty("intro", text(row, "intro"));
            Map<String, Object> reply = BackEnd.ok(data);
            reply.put("coursenum", of(be, "courses", key, req.str(key)).size());
            reply.put("activitynum", of(be, "events", key, req.str(key)).size());
            reply.put("speakernum", speaker ? 0 : of(be, "speakers", key, req.str(key)).size());
            return reply;
        });
        be.route("api/speaker/course", req -> courses(be, req, "speakerid", false));
        be.route("api/eduteam/course", req -> courses(be, req, "eduteamid", false));
        be.route("api/member/course", req -> be.find("teams", "id", req.str("eduteamid")) == null
                ? BackEnd.fail(-2, "机构不存在") : courses(be, req, "eduteamid", true));
        be.route("api/activity/listby", req -> {
            String key = req.str("speakerid").isEmpty() ? "eduteamid" : "speakerid";
            List<JsonObject> events = new ArrayList<>();
            for (JsonObject event : of(be, "events", key, req.str(key))) {
                JsonObject view = event.deepCopy();
                view.addProperty("tocity", text(event, "city"));
                view.addProperty("price", String.valueOf(event.get("price").getAsDouble()));
                events.add(view);
            }
            events.sort(Comparator.comparing((JsonObject e) -> text(e, "starttime")).reversed());
            return listed(req, events);
        });
        be.route("api/member/taocan", req -> {
            JsonObject team = be.find("teams", "id", req.str("eduteamid"));
            List<JsonObject> taocans = of(be, "taocans", "eduteamid", req.str("eduteamid"));
            if (team == null || taocans.isEmpty()) {
                return BackEnd.fail(-1, "该机构暂未开通会员订阅");
            }
            JsonObject info = new JsonObject();
            info.addProperty("description", text(team, "description"));
            Map<String, Object> reply = BackEnd.ok(null);
            reply.put("info", info);
            reply.put("taocanList", taocans);
            reply.put("usermember", member(be, req.str("userid"), req.str("eduteamid")));
            return reply;
        });
        be.route("api/course/listperiod", req -> {
            boolean coming = req.num("type", 1) == 1;
            String now = BackEnd.now();
            List<JsonObject> lives = new ArrayList<>();
            for (JsonObject period : BackEndHome.rows(be, "lives")) {
                JsonObject course = be.find("courses", "id", text(period, "courseid"));
                if (course != null && (text(period, "endtime").compareTo(now) > 0) == coming) {
                    JsonObject live = period.deepCopy();
                    JsonObject view = BackEndHome.view(be, course, req.str("userid"));
                    JsonObject speaker = be.find("speakers", "id", text(course, "speakerid"));
                    JsonObject team = be.find("teams", "id", text(course, "eduteamid"));
                    view.addProperty("speakerheader", speaker == null ? "" : text(speaker, "head"));
                    view.addProperty("eduteamlogo", team == null ? "" : text(team, "logo"));
                    live.add("course", view);
                    lives.add(live);
                }
            }
            Comparator<JsonObject> byStart = Comparator.comparing((JsonObject l) -> text(l, "starttime"));
            lives.sort(coming ? byStart : byStart.reversed());
            return listed(req, lives);
        });
    }

    /** The speaker's or team's courses (only its member courses), newest first, a page of them. */
    private static Map<String, Object> courses(BackEnd be, BackEnd.Req req, String key, boolean member) {
        List<JsonObject> found = of(be, "courses", key, req.str(key));
        found.removeIf(c -> member && !"1".equals(text(c, "isMemberCourse")));
        found.sort(BackEndHome.BY_TIME);
        return BackEndHome.page(be, req, found, req.num("page", 1));
    }

    /** The user's latest membership of the team (also when it has ended), or null. */
    static JsonObject member(BackEnd be, String userid, String eduteamid) {
        JsonObject member = null;
        for (JsonObject row : of(be, "members", "eduteamid", eduteamid)) {
            if (text(row, "userid").equals(userid)
                    && (member == null || text(row, "endtime").compareTo(text(member, "endtime")) > 0)) {
                member = row;
            }
        }
        return member;
    }

    /** The rows of the table whose key has the value (all of them for no value). */
    private static List<JsonObject> of(BackEnd be, String table, String key, String value) {
        List<JsonObject> rows = BackEndHome.rows(be, table);
        rows.removeIf(row -> !value.isEmpty() && !text(row, key).equals(value));
        return rows;
    }

    /** One page ("page" or "p", of "size", 10 by default) of the rows, with the total. */
    static Map<String, Object> listed(BackEnd.Req req, List<JsonObject> rows) {
        int size = Math.max(1, req.num("size", PAGE_SIZE));
        Map<String, Object> reply = BackEnd.ok(BackEnd.page(rows, req.num("page", req.num("p", 1)), size));
        reply.put("total", rows.size());
        return reply;
    }
}
