package me.meia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The back-end stand-in's point tasks: the daily and newcomer tasks with what each is worth and
 * how often the user has done it.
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
    }

    /** How often the user did the task (0 when signed out). */
    static int doneTimes(BackEnd be, String userid, int taskId) {
        for (JsonElement e : be.table("taskdone")) {
            JsonObject done = e.getAsJsonObject();
            if (done.get("userid").getAsString().equals(userid) && done.get("id").getAsInt() == taskId) {
                return done.get("donetime").getAsInt();
            }
        }
        return 0;
    }
}
