package me.meia.standin;

import static me.meia.standin.BackEndAccounts.text;
import static me.meia.standin.BackEndHome.nextId;
import static me.meia.standin.BackEndHome.rows;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The back-end stand-in's course detail: the detail, what to play for a period, study, the
 * collect check, questions and answers, orders and rewards. On a course row: description,
 * duration, intro and introvideo, hasquestion, isMemberCourse (1: the team's members watch it,
 * others get a trial), clist {id, title, name} and plist {id, chapterid, title, name, vid,
 * isfree (1 plays without buying), permit (2 plays for everyone), trial (1: a 3-minute trial
 * where it would be refused)}; a course without plist has one chapter and one period of its own
 * name. A live course's periods are its rows in "lives", in one chapter: with room and uid when
 * streamed live, else played from its vid (a recorded live, from the time it has run; the
 * replay once it ended with video "1"). Memberships are BackEndTeams'; a member course counts
 * as bought (hasPay) while the user's membership runs. Tables: orders {id, userid, courseid,
 * type ("course" or "reward"), price, paystatus ("1" unpaid, "2" paid), addtime, and paytype
 * and orderno once paying starts (BackEndPay)}; questions {id, courseid, userid, pid (0 for a
 * question, else the question it answers or the answer it replies under), atid (the reply it
 * answers), content, addtime}; questionlikes {userid, questionid}. A user row's speakerid makes
 * it that speaker's account: it answers its courses' questions (type 2). Times are
 * "yyyy-MM-dd HH:mm:ss".
 */
final class BackEndCourse {

    private static final int PAGE_SIZE = 10;
    private static final Comparator<JsonObject> NEWEST = Comparator.comparing((JsonObject q) -> text(q, "addtime"))
            .thenComparing(q -> q.get("id").getAsInt()).reversed();

    static void register(BackEnd be) {
        be.route("api/course/detail", req -> {
            JsonObject course = be.find("courses", "id", req.str("id"));
            return course == null ? BackEnd.fail(-1, "课程不存在") : detail(be, course, req.str("userid"));
        });
        be.route("api/course/play", req -> play(be, req));
        be.route("api/course/study", req -> {
            JsonObject course = be.find("courses", "id", req.str("courseid"));
            if (be.find("users", "userid", req.str("userid")) == null || course == null) {
                return BackEnd.fail(-1, "请先登录");
            }
            JsonObject row = null;
            for (JsonObject studied : rows(be, "studyhistory")) {
                if (text(studied, "userid").equals(req.str("userid")) && text(studied, "courseid").equals(req.str("courseid"))) {
                    row = studied;
                }
            }
            if (row == null) {
                row = newRow(be, "studyhistory", req.str("userid"), course);
            }
            row.addProperty("periodid", req.num("periodid", 0));
            row.addProperty("addtime", BackEnd.now());
            return BackEnd.ok(null);
        });
        be.route("api/course/chkcollect", req -> BackEndHome.collect(be, req.str("userid"), req.str("courseid")) == null
                ? BackEnd.fail(-1, "未收藏") : BackEnd.ok(null));
        be.route("api/question/list", req -> questions(be, req));
        be.route("api/question/replylist", req -> {
            JsonObject answer = be.find("questions", "id", req.str("pid"));
            List<JsonObject> replies = answer == null ? new ArrayList<>() : under(be, answer);
            JsonArray data = new JsonArray();
            for (JsonObject reply : BackEnd.page(replies, req.num("p", 1), PAGE_SIZE)) {
                JsonObject at = be.find("questions", "id", text(reply, "atid"));
                JsonObject view = post(be, reply, req.str("userid"));
                view.add("pid", reply.get("pid"));
                view.addProperty("atusername", at == null ? "" : text(user(be, at), "nickname"));
                data.add(view);
            }
            Map<String, Object> reply = BackEnd.ok(data);
            reply.put("total", replies.size());
            return reply;
        });
        be.route("api/question/reply", req -> ask(be, req));
        be.route("api/question/like", req -> {
            JsonObject liked = null;
            for (JsonObject like : rows(be, "questionlikes")) {
                if (text(like, "userid").equals(req.str("userid")) && text(like, "questionid").equals(req.str("questionid"))) {
                    liked = like;
                }
            }
            if (be.find("users", "userid", req.str("userid")) == null) {
                return BackEnd.fail(-3, "请先登录");
            }
            if (be.find("questions", "id", req.str("questionid")) == null) {
                return BackEnd.fail(-2, "内容不存在");
            }
            if ("like".equals(req.str("type")) && liked == null) {
                JsonObject like = new JsonObject();
                like.addProperty("userid", req.str("userid"));
                like.addProperty("questionid", req.num("questionid", 0));
                be.table("questionlikes").add(like);
            } else if ("unlike".equals(req.str("type")) && liked != null) {
                be.table("questionlikes").remove(liked);
            }
            return BackEnd.ok(null);
        });
        be.route("api/order/submit", req -> {
            if (req.params.containsKey("name1")) { // an event's sign-up
                return BackEndEvents.signUp(be, req);
            }
            JsonObject course = be.find("courses", "id", req.str("courseid"));
            if (be.find("users", "userid", req.str("userid")) == null) {
                return BackEnd.fail(-1, "请先登录");
            }
            if (course == null || course.get("price").getAsDouble() <= 0) {
                return BackEnd.fail(-2, course == null ? "课程不存在" : "免费课程无需购买");
            }
            if (paid(be, req.str("userid"), course)) {
                return BackEnd.fail(-3, "您已购买该课程");
            }
            JsonObject order = null;
            for (JsonObject row : rows(be, "orders")) {
                if (isOrder(row, req.str("userid"), course, "1")) {
                    order = row;
                }
            }
            if (order == null) {
                order = newOrder(be, req.str("userid"), course, "course", course.get("price").getAsDouble());
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", order.get("id").getAsInt());
            return BackEnd.ok(data);
        });
        be.route("api/order/reward", req -> {
            JsonObject course = be.find("courses", "id", req.str("courseid"));
            double money;
            try {
                money = Double.parseDouble(req.str("money"));
            } catch (NumberFormatException e) {
                money = 0;
            }
            if (be.find("users", "userid", req.str("userid")) == null || course == null) {
                return BackEnd.fail(-1, "请先登录");
            }
            boolean wx = "wxpay".equals(req.str("paytype"));
            if (money <= 0 || !wx && !"alipay".equals(req.str("paytype"))) {
                return BackEnd.fail(-2, "打赏金额错误");
            }
            JsonObject order = newOrder(be, req.str("userid"), course, "reward", money);
            return BackEnd.ok(BackEndPay.payFields(order, wx, text(course, "name") + "打赏", money));
        });
    }

    /** The course's detail as the user sees it: bought, member, who studied it, its periods. */
    private static Map<String, Object> detail(BackEnd be, JsonObject course, String userid) {
        JsonObject data = course.deepCopy();
        data.remove("clist");
        data.remove("plist");
        List<JsonObject> periods = periods(be, course);
        String now = BackEnd.now();
        JsonObject nowPeriod = null;
        JsonObject nextPeriod = null;
        for (JsonObject period : periods) {
            if (isLive(course) && text(period, "starttime").compareTo(now) <= 0 && text(period, "endtime").compareTo(now) > 0) {
                nowPeriod = period;
            } else if (isLive(course) && text(period, "starttime").compareTo(now) > 0 && nextPeriod == null) {
                nextPeriod = period;
            }
        }
        // a live course's time: the period on now, else the next one, else the last one
        JsonObject shown = nowPeriod != null ? nowPeriod : nextPeriod;
        shown = shown == null && !periods.isEmpty() ? periods.get(periods.size() - 1) : shown;
        if (isLive(course) && shown != null) {
            data.add("starttime", shown.get("starttime"));
            data.add("endtime", shown.get("endtime"));
        }
        JsonObject info = new JsonObject();
        info.addProperty("intro", text(course, "intro"));
        info.addProperty("introvideo", text(course, "introvideo"));
        JsonArray users = new JsonArray();
        for (JsonObject row : rows(be, "studyhistory")) {
            JsonObject user = be.find("users", "userid", text(row, "userid"));
            if (text(row, "courseid").equals(text(course, "id")) && user != null) {
                JsonObject head = new JsonObject();
                head.addProperty("head", text(user, "head"));
                users.add(head);
            }
        }
        List<JsonObject> speakers = new ArrayList<>();
        JsonObject speaker = be.find("speakers", "id", text(course, "speakerid"));
        if (speaker != null) {
            speakers.add(speaker);
        }
        Map<String, Object> reply = BackEnd.ok(data);
        reply.put("team", be.find("teams", "id", text(course, "eduteamid")));
        reply.put("info", info);
        reply.put("memberuser", BackEndTeams.member(be, userid, text(course, "eduteamid")));
        reply.put("clist", course.has("clist") ? course.get("clist") : chapterOf(course));
        reply.put("plist", periods);
        reply.put("speakerList", speakers);
        reply.put("uList", users);
        reply.put("uNum", users.size());
        reply.put("hasPay", paid(be, userid, course) ? 1 : 0);
        reply.put("isMemberCourse", "1".equals(text(course, "isMemberCourse")) ? 1 : 0);
        reply.put("curtime", System.currentTimeMillis());
        reply.put("nowPeriod", nowPeriod);
        reply.put("nextPeriod", nextPeriod);
        return reply;
    }

    /**
     * What the user may play of the period: all of it, a 3-minute trial ("trial"), or a refusal
     * (-4 buy, -5 sign in, -6 unknown user); a live period is refused before it starts (-2) and
     * after it ended without a replay (-3).
     */
    private static Map<String, Object> play(BackEnd be, BackEnd.Req req) {
        JsonObject course = be.find("courses", "id", req.str("courseid"));
        JsonObject period = null;
        for (JsonObject row : course == null ? new ArrayList<JsonObject>() : periods(be, course)) {
            if (text(row, "id").equals(req.str("periodid"))) {
                period = row;
            }
        }
        String userid = req.str("userid");
        JsonObject user = be.find("users", "userid", userid);
        if (period == null) {
            return refuse(-1, "课程不存在");
        }
        if (!userid.isEmpty() && user == null) {
            return refuse(-6, "登录已失效，请重新登录");
        }
        boolean member = "1".equals(text(course, "isMemberCourse"));
        boolean open = "2".equals(text(period, "permit")) || user != null && (paid(be, userid, course)
                || !member && (course.get("price").getAsDouble() <= 0 || "1".equals(text(period, "isfree"))));
        Map<String, Object> reply = BackEnd.ok(null);
        if (!open && !member && !"1".equals(text(period, "trial"))) {
            return user == null ? refuse(-5, "本课程登录后才能观看") : refuse(-4, "本课程购买后才能观看");
        }
        reply.put("action", open ? "" : "trial");
        reply.put("periodid", period.get("id").getAsInt());
        reply.put("vid", text(period, "vid"));
        reply.put("type", "video");
        if (isLive(course)) {
            String now = BackEnd.now();
            if (text(period, "starttime").compareTo(now) > 0) {
                return refuse(-2, "直播尚未开始");
            }
            if (text(period, "endtime").compareTo(now) > 0) {
                reply.put("type", text(period, "room").isEmpty() ? "live_fake" : "live");
                reply.put("uid", text(period, "uid"));
                reply.put("room", text(period, "room"));
            } else if (!"1".equals(text(period, "video"))) {
                return refuse(-3, "回放视频上传中");
            }
        }
        return reply;
    }

    private static Map<String, Object> refuse(int code, String msg) {
        Map<String, Object> reply = BackEnd.fail(code, msg);
        reply.put("msg_content", msg);
        return reply;
    }

    /**
     * A page of the course's questions, newest first: the user's own (ismine 1) or the others',
     * older than maxtime (seconds, 0 for the newest) when given; the total counts all of them,
     * maxtime is the last one's time.
     */
    private static Map<String, Object> questions(BackEnd be, BackEnd.Req req) {
        String userid = req.str("userid");
        long maxtime = (long) Double.parseDouble(req.str("maxtime").isEmpty() ? "0" : req.str("maxtime"));
        List<JsonObject> all = new ArrayList<>();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject q : rows(be, "questions")) {
            if (text(q, "courseid").equals(req.str("courseid")) && "0".equals(text(q, "pid"))) {
                all.add(q);
                if (userid.equals(text(q, "userid")) == (req.num("ismine", 0) == 1)
                        && (maxtime <= 0 || seconds(text(q, "addtime")) < maxtime)) {
                    found.add(q);
                }
            }
        }
        found.sort(NEWEST);
        JsonArray data = new JsonArray();
        for (JsonObject q : BackEnd.page(found, 1, PAGE_SIZE)) {
            JsonObject view = post(be, q, userid);
            view.addProperty("userid", text(q, "userid"));
            JsonArray answers = new JsonArray();
            for (JsonObject answer : under(be, q)) {
                JsonObject answerView = post(be, answer, userid);
                answerView.add("courseid", q.get("courseid"));
                answerView.addProperty("replynum", under(be, answer).size());
                answers.add(answerView);
            }
            view.add("answerList", answers);
            data.add(view);
            maxtime = seconds(text(q, "addtime"));
        }
        JsonObject course = be.find("courses", "id", req.str("courseid"));
        JsonObject user = be.find("users", "userid", userid);
        Map<String, Object> reply = BackEnd.ok(data);
        reply.put("total", all.size());
        reply.put("maxtime", maxtime);
        reply.put("isspeaker", course != null && user != null && speaks(user, course) ? 1 : 0);
        return reply;
    }

    /** A question (pid ""), a speaker's answer (pid a question) or a reply (pid an answer, atid a reply). */
    static Map<String, Object> ask(BackEnd be, BackEnd.Req req) {
        JsonObject user = be.find("users", "userid", req.str("userid"));
        JsonObject course = be.find("courses", "id", req.str("courseid"));
        JsonObject parent = be.find("questions", "id", req.str("pid"));
        if (user == null || course == null) {
            return BackEnd.fail(-3, "请先登录");
        }
        if (req.str("content").trim().isEmpty()) {
            return BackEnd.fail(-1, "内容不能为空");
        }
        if (!req.str("pid").isEmpty() && (parent == null || !text(parent, "courseid").equals(text(course, "id")))) {
            return BackEnd.fail(-2, "问题不存在");
        }
        if (parent != null && "0".equals(text(parent, "pid")) && !speaks(user, course)) {
            return BackEnd.fail(-4, "只有讲师可以回答问题");
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", nextId(be, "questions"));
        row.add("courseid", course.get("id"));
        row.addProperty("userid", text(user, "userid"));
        row.addProperty("pid", parent == null ? 0 : parent.get("id").getAsInt());
        if (be.find("questions", "id", req.str("atid")) != null) {
            row.addProperty("atid", req.num("atid", 0));
        }
        row.addProperty("content", req.str("content").trim());
        row.addProperty("addtime", BackEnd.now());
        be.table("questions").add(row);
        Map<String, Object> reply = BackEnd.ok(null);
        reply.put("msg", parent == null ? "提问成功" : "回复成功");
        return reply;
    }

    /** The rows under a question or an answer, newest first. */
    private static List<JsonObject> under(BackEnd be, JsonObject parent) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject q : rows(be, "questions")) {
            if (text(q, "pid").equals(text(parent, "id"))) {
                found.add(q);
            }
        }
        found.sort(NEWEST);
        return found;
    }

    /** A question, answer or reply as the lists show it, with its likes as the user sees them. */
    private static JsonObject post(BackEnd be, JsonObject q, String userid) {
        JsonObject user = user(be, q);
        JsonObject course = be.find("courses", "id", text(q, "courseid"));
        int likes = 0;
        int liked = 0;
        for (JsonObject like : rows(be, "questionlikes")) {
            if (text(like, "questionid").equals(text(q, "id"))) {
                likes++;
                liked |= text(like, "userid").equals(userid) ? 1 : 0;
            }
        }
        JsonObject view = new JsonObject();
        view.add("id", q.get("id"));
        view.addProperty("username", text(user, "nickname"));
        view.addProperty("userhead", text(user, "head"));
        view.add("content", q.get("content"));
        view.add("addtime", q.get("addtime"));
        view.addProperty("type", course != null && speaks(user, course) ? 2 : 1);
        view.addProperty("likenum", likes);
        view.addProperty("hasliked", liked);
        return view;
    }

    private static JsonObject user(BackEnd be, JsonObject row) {
        JsonObject user = be.find("users", "userid", text(row, "userid"));
        return user == null ? new JsonObject() : user;
    }

    /** Whether the user is the account of the course's speaker. */
    private static boolean speaks(JsonObject user, JsonObject course) {
        return !text(user, "speakerid").isEmpty() && text(user, "speakerid").equals(text(course, "speakerid"));
    }

    /** The periods: a live course's lives by start, else plist, else one of the course's name. */
    private static List<JsonObject> periods(BackEnd be, JsonObject course) {
        List<JsonObject> periods = new ArrayList<>();
        if (isLive(course)) {
            for (JsonObject live : rows(be, "lives")) {
                if (text(live, "courseid").equals(text(course, "id"))) {
                    periods.add(live.deepCopy());
                }
            }
            periods.sort(Comparator.comparing((JsonObject p) -> text(p, "starttime")));
            // one chapter of the course's lives; a replay without a vid of its own plays its recording
            for (JsonObject period : periods) {
                period.addProperty("chapterid", course.get("id").getAsInt() * 100);
                period.addProperty("title", "第" + (periods.indexOf(period) + 1) + "场");
                if (!period.has("vid")) {
                    period.addProperty("vid", "vid_live_" + period.get("id").getAsInt());
                }
            }
        } else if (course.has("plist")) {
            for (JsonElement e : course.getAsJsonArray("plist")) {
                periods.add(e.getAsJsonObject());
            }
        } else {
            JsonObject period = new JsonObject();
            period.addProperty("id", course.get("id").getAsInt() * 100 + 1);
            period.addProperty("chapterid", course.get("id").getAsInt() * 100);
            period.addProperty("title", "第1节");
            period.add("name", course.get("name"));
            period.addProperty("vid", "vid" + period.get("id").getAsInt());
            periods.add(period);
        }
        return periods;
    }

    private static JsonArray chapterOf(JsonObject course) {
        JsonObject chapter = new JsonObject();
        chapter.addProperty("id", course.get("id").getAsInt() * 100);
        chapter.addProperty("title", "第1章");
        chapter.add("name", course.get("name"));
        JsonArray clist = new JsonArray();
        clist.add(chapter);
        return clist;
    }

    private static boolean isLive(JsonObject course) {
        return "直播课程".equals(text(course, "type"));
    }

    /** Whether the user has a paid order for the course; for a member course, a membership on now. */
    private static boolean paid(BackEnd be, String userid, JsonObject course) {
        if ("1".equals(text(course, "isMemberCourse"))) {
            JsonObject membership = BackEndTeams.member(be, userid, text(course, "eduteamid"));
            return membership != null && text(membership, "endtime").compareTo(BackEnd.now()) > 0;
        }
        for (JsonObject row : rows(be, "orders")) {
            if (isOrder(row, userid, course, "2")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOrder(JsonObject row, String userid, JsonObject course, String paystatus) {
        return "course".equals(text(row, "type")) && text(row, "userid").equals(userid)
                && text(row, "courseid").equals(text(course, "id")) && paystatus.equals(text(row, "paystatus"));
    }

    private static JsonObject newOrder(BackEnd be, String userid, JsonObject course, String type, double price) {
        JsonObject order = BackEndPay.newOrder(be, userid, type, price);
        order.add("courseid", course.get("id"));
        return order;
    }

    /** A new row {id, userid, courseid} of the table. */
    private static JsonObject newRow(BackEnd be, String table, String userid, JsonObject course) {
        JsonObject row = new JsonObject();
        row.addProperty("id", nextId(be, table));
        row.addProperty("userid", userid);
        row.add("courseid", course.get("id"));
        be.table(table).add(row);
        return row;
    }

    private static long seconds(String time) {
        return LocalDateTime.parse(time, BackEnd.TIME).atZone(ZoneId.systemDefault()).toEpochSecond();
    }
}
