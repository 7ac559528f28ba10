package me.meia.standin;

import static me.meia.standin.BackEndAccounts.text;
import static me.meia.standin.BackEndHome.rows;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The back-end stand-in's "my" lists: the user's notices, orders and memberships. Notices are the
 * table "notices" {id, userid (whom it tells), type, objid, see (1 unread, 2 read), addtime}: a
 * "question" notice names a question on a course of the user's (a speaker's account), a "reply"
 * the answer or reply to the user's post, a "like" the user's post that "fromid" liked, all rows of
 * BackEndCourse's questions; a "system" notice holds its content and what it opens: objtype
 * "course" or "team" with objid, or a page's url. Listing question, reply and like notices reads
 * them; a system notice is read when it is opened. Answering a question notice, or replying from a
 * reply notice, posts to the course's questions as its Q&A does; an answered notice is removed.
 * Orders are BackEndCourse's table (paystatus "3": paid, awaiting confirmation), listed by the
 * type asked for ("course", "activity", ...): each row's own fields, its id as text, and the name,
 * firstimg and type of its course (of its event, for an "activity" order). Memberships are
 * BackEndTeams': each team's latest one, latest end first (whatever the type asked for).
 */
final class BackEndMy {

    private static final String[] TYPES = {"question", "reply", "like", "system"};
    private static final Comparator<JsonObject> NEWEST = Comparator.comparing((JsonObject row) -> text(row, "addtime"))
            .thenComparing(row -> row.get("id").getAsInt()).reversed();

    static void register(BackEnd be) {
        be.route("api/notice/info", req -> {
            JsonObject user = be.find("users", "userid", req.str("userid"));
            if (user == null) {
                return BackEnd.fail(-1, "请先登录");
            }
            Map<String, Object> reply = BackEnd.ok(null);
            for (String type : TYPES) {
                int unread = 0;
                for (JsonObject notice : notices(be, req.str("userid"), type)) {
                    unread += "1".equals(text(notice, "see")) ? 1 : 0;
                }
                reply.put(type + "sum", unread);
            }
            if (text(user, "speakerid").isEmpty()) {
                reply.put("questionsum", -1);
            }
            return reply;
        });
        be.route("api/notice/list", req -> {
            if (be.find("users", "userid", req.str("userid")) == null) {
                return BackEnd.fail(-1, "请先登录");
            }
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject notice : notices(be, req.str("userid"), req.str("type"))) {
                views.add(view(be, notice));
            }
            Map<String, Object> reply = BackEndTeams.listed(req, views);
            for (Object shown : (List<?>) reply.get("data")) {
                JsonObject notice = be.find("notices", "id", text((JsonObject) shown, "id"));
                if (!"system".equals(text(notice, "type"))) {
                    notice.addProperty("see", 2);
                }
            }
            return reply;
        });
        be.route("api/notice/updateread", req -> {
            JsonObject notice = be.find("notices", "id", req.str("id"));
            if (notice == null) {
                return BackEnd.fail(-2, "消息不存在");
            }
            notice.addProperty("see", 2);
            return BackEnd.ok(null);
        });
        be.route("api/notice/del", req -> {
            JsonObject notice = notice(be, req, "id", null);
            if (notice == null) {
                return BackEnd.fail(-2, "消息不存在");
            }
            be.table("notices").remove(notice);
            return BackEnd.ok(null);
        });
        be.route("api/notice/answer", req -> post(be, req, "question"));
        be.route("api/notice/reply", req -> post(be, req, "reply"));
        be.route("api/order/myorder", req -> {
            if (be.find("users", "userid", req.str("userid")) == null) {
                return BackEnd.fail(-1, "请先登录");
            }
            List<JsonObject> orders = new ArrayList<>();
            for (JsonObject order : rows(be, "orders")) {
                if (text(order, "userid").equals(req.str("userid")) && text(order, "type").equals(req.str("type"))) {
                    orders.add(order(be, order));
                }
            }
            orders.sort(NEWEST);
            return BackEndTeams.listed(req, orders);
        });
        be.route("api/member/mymember", req -> {
            String userid = req.str("userid");
            if (be.find("users", "userid", userid) == null) {
                return BackEnd.fail(-1, "请先登录");
            }
            Set<String> teamids = new LinkedHashSet<>();
            for (JsonObject member : rows(be, "members")) {
                if (text(member, "userid").equals(userid)) {
                    teamids.add(text(member, "eduteamid"));
                }
            }
            List<JsonObject> members = new ArrayList<>();
            for (String teamid : teamids) {
                JsonObject team = found(be.find("teams", "id", teamid));
                JsonObject member = new JsonObject();
                member.addProperty("eduteamid", teamid);
                member.addProperty("eduteamname", text(team, "name"));
                member.addProperty("eduteamlogo", text(team, "logo"));
                member.add("endtime", BackEndTeams.member(be, userid, teamid).get("endtime"));
                members.add(member);
            }
            members.sort(Comparator.comparing((JsonObject m) -> text(m, "endtime")).reversed());
            return BackEndTeams.listed(req, members);
        });
    }

    /** The user's notices of the type, newest first. */
    private static List<JsonObject> notices(BackEnd be, String userid, String type) {
        List<JsonObject> found = rows(be, "notices");
        found.removeIf(n -> !text(n, "userid").equals(userid) || !text(n, "type").equals(type));
        found.sort(NEWEST);
        return found;
    }

    /** The user's notice that the request names under the key (of the type, when given), or null. */
    private static JsonObject notice(BackEnd be, BackEnd.Req req, String key, String type) {
        JsonObject notice = be.find("notices", "id", req.str(key));
        return notice == null || !text(notice, "userid").equals(req.str("userid"))
                || type != null && !type.equals(text(notice, "type")) ? null : notice;
    }

    /**
     * The answer to a question notice's question, or the reply to a reply notice's post: under the
     * answer, at the reply when the post is one; posted as the course's Q&A posts it.
     */
    private static Map<String, Object> post(BackEnd be, BackEnd.Req req, String type) {
        JsonObject notice = notice(be, req, "noticeid", type);
        JsonObject target = be.find("questions", "id", req.str("pid"));
        if (notice == null || target == null) {
            return BackEnd.fail(-2, "消息不存在");
        }
        Map<String, Object> params = new LinkedHashMap<>(req.params);
        JsonObject parent = be.find("questions", "id", text(target, "pid"));
        if ("reply".equals(type) && parent != null && !"0".equals(text(parent, "pid"))) {
            params.put("pid", text(target, "pid"));
            params.put("atid", text(target, "id"));
        }
        Map<String, Object> reply = BackEndCourse.ask(be, new BackEnd.Req(req.host, req.path, params));
        if ("question".equals(type) && Integer.valueOf(0).equals(reply.get("code"))) {
            be.table("notices").remove(notice);
        }
        return reply;
    }

    /** The notice as the list shows it: who did what to which post of which course, or its content. */
    private static JsonObject view(BackEnd be, JsonObject notice) {
        JsonObject view = new JsonObject();
        JsonObject json = new JsonObject();
        for (String key : new String[]{"id", "objid", "addtime", "see"}) {
            view.add(key, notice.get(key));
        }
        if ("system".equals(text(notice, "type"))) {
            for (String key : new String[]{"content", "objtype", "objid", "url"}) {
                json.addProperty(key, text(notice, key));
            }
            view.addProperty("courseid", 0);
            view.add("json", json);
            return view;
        }
        boolean like = "like".equals(text(notice, "type"));
        JsonObject post = found(be.find("questions", "id", text(notice, "objid")));
        JsonObject from = found(be.find("users", "userid", like ? text(notice, "fromid") : text(post, "userid")));
        JsonObject course = found(be.find("courses", "id", text(post, "courseid")));
        JsonObject target = found(be.find("questions", "id", text(post, post.has("atid") ? "atid" : "pid")));
        view.addProperty("courseid", post.has("courseid") ? post.get("courseid").getAsInt() : 0);
        json.addProperty("username", text(from, "nickname"));
        json.addProperty("userhead", text(from, "head"));
        json.addProperty("usertype", text(from, "speakerid").isEmpty() ? "user" : "speaker");
        json.addProperty("courseimg", text(course, "firstimg"));
        json.addProperty("coursename", text(course, "name"));
        json.addProperty("content", text(post, "content"));
        json.addProperty("liketype", "0".equals(text(post, "pid")) ? "question" : "reply");
        json.addProperty("replytype", post.has("atid") ? "at" : "rp");
        json.addProperty("targetcontent", text(like ? post : target, "content"));
        view.add("json", json);
        return view;
    }

    /** The order as the lists show it: its id as text, with its course's (event's) name, image and type. */
    private static JsonObject order(BackEnd be, JsonObject order) {
        JsonObject view = order.deepCopy();
        view.addProperty("id", text(order, "id"));
        JsonObject course = BackEndPay.item(be, order);
        if (course != null) {
            for (String key : new String[]{"name", "firstimg", "type"}) {
                view.add(key, course.get(key));
            }
        }
        return view;
    }

    private static JsonObject found(JsonObject row) {
        return row == null ? new JsonObject() : row;
    }
}
