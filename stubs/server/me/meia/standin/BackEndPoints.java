package me.meia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The back-end stand-in's points: a user's balance (the user row's "point"), the point log (table
 * "pointlogs": userid, reason, num, addtime), and the daily and newcomer tasks with what each is
 * worth and how often the user has done it; a done task adds its points, at most maxtime times, to
 * the balance and the log.
 */
final class BackEndPoints {

    static void register(BackEnd be) {
        be.route("api/point/tasklist", req -> {
            if (!req.str("userid").isEmpty() && be.find("users", "userid", req.str("userid")) == null) {
                return BackEnd.fail(-3, "用户不存在");
            }
            JsonArray day = new JsonArray();
            JsonArray fresh = new JsonArray();
            for (JsonElement e : be.table("tasks")) {
                JsonObject task = e.getAsJsonObject().deepCopy();
                task.addProperty("donetime", doneTimes(be, req.str("userid"), task.get("id").getAsInt()));
                ("day".equals(task.remove("type").getAsString()) ? day : fresh).add(task);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("daytask", day);
            data.put("newtask", fresh);
            return BackEnd.ok(data);
        });
        be.route("api/point/mypoint", req -> {
            JsonObject user = be.find("users", "userid", req.str("userid"));
            if (user == null) {
                return BackEnd.fail(-1, "请先登录");
            }
            Map<String, Object> reply = BackEnd.ok(null);
            reply.put("point", point(user));
            return reply;
        });
        be.route("api/point/log", req -> {
            if (be.find("users", "userid", req.str("userid")) == null) {
                return BackEnd.fail(-1, "请先登录");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : be.table("pointlogs")) {
                if (e.getAsJsonObject().get("userid").getAsString().equals(req.str("userid"))) {
                    rows.add(0, e.getAsJsonObject());
                }
            }
            // newest first; of two rows at the same second the later one
            rows.sort(Comparator.comparing((JsonObject row) -> row.get("addtime").getAsString()).reversed());
            Map<String, Object> reply = BackEnd.ok(BackEnd.page(rows, req.num("page", 1), 10));
            reply.put("total", rows.size());
            return reply;
        });
        be.route("api/point/submittask", req -> {
            JsonObject user = be.find("users", "userid", req.str("userid"));
            JsonObject task = be.find("tasks", "id", req.str("id"));
            if (user == null || task == null) {
                return BackEnd.fail(-2, user == null ? "用户不存在" : "任务不存在");
            }
            int id = task.get("id").getAsInt();
            int times = doneTimes(be, req.str("userid"), id);
            if (times >= task.get("maxtime").getAsInt()) {
                return BackEnd.fail(-3, "任务已完成");
            }
            JsonObject done = doneRow(be, req.str("userid"), id);
            if (done == null) {
                done = new JsonObject();
                done.addProperty("userid", req.str("userid"));
                done.addProperty("id", id);
                be.table("taskdone").add(done);
            }
            done.addProperty("donetime", times + 1);
            addPoints(be, user, task.get("name").getAsString(), task.get("num").getAsInt());
            return BackEnd.ok(null);
        });
    }

    static int point(JsonObject user) {
        return user.has("point") ? user.get("point").getAsInt() : 0;
    }

    /** Adds num (spent when negative) to the user's balance and a row to the point log. */
    static void addPoints(BackEnd be, JsonObject user, String reason, int num) {
        user.addProperty("point", point(user) + num);
        JsonObject log = new JsonObject();
        log.addProperty("userid", user.get("userid").getAsString());
        log.addProperty("reason", reason);
        log.addProperty("num", num);
        log.addProperty("addtime", BackEnd.now());
        be.table("pointlogs").add(log);
    }

    /** How often the user did the task (0 when signed out). */
    static int doneTimes(BackEnd be, String userid, int taskId) {
        JsonObject done = doneRow(be, userid, taskId);
        return done == null ? 0 : done.get("donetime").getAsInt();
    }

    /** The user's row of the task in "taskdone", or null. */
    private static JsonObject doneRow(BackEnd be, String userid, int taskId) {
        for (JsonElement e : be.table("taskdone")) {
            JsonObject done = e.getAsJsonObject();
            if (done.get("userid").getAsString().equals(userid) && done.get("id").getAsInt() == taskId) {
                return done;
            }
        }
        return null;
    }
}
