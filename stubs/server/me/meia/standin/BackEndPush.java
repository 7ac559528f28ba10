/*
 * Keeps one row per device in "devices", keyed by udid. adddevice creates the row or updates its
 * token and userid. The other two endpoints find the row by token and also require the matching
 * udid.
 */
package me.meia.standin;

import com.google.gson.JsonObject;

/**
 * The back-end stand-in's push endpoints: a device reports its push token, reports that a
 * notification was opened, and turns a kind of push ("interaction", "system") on or off.
 */
final class BackEndPush {

    /** Tokens that the push stand-in hands out: 44 lower-case hex digits. */
    private static final String TOKEN = "[0-9a-f]{44}";

    static void register(BackEnd be) {
        be.route("api/push/adddevice", req -> {
            String token = req.str("token");
            if (!"android".equals(req.str("type")) || !token.matches(TOKEN) || req.str("udid").isEmpty()) {
                return BackEnd.fail(-2, "设备信息无效");
            }
            if (!req.str("userid").isEmpty() && be.find("users", "userid", req.str("userid")) == null) {
                return BackEnd.fail(-3, "用户不存在");
            }
            JsonObject device = be.find("devices", "udid", req.str("udid"));
            if (device == null) {
                device = new JsonObject();
                device.addProperty("udid", req.str("udid"));
                device.addProperty("read", 0);
                be.table("devices").add(device);
            }
            device.addProperty("token", token);
            device.addProperty("userid", req.str("userid"));
            return BackEnd.ok(null);
        });
        be.route("api/push/hasread", req -> {
            JsonObject device = be.find("devices", "token", req.str("token"));
            if (device == null || !device.get("udid").getAsString().equals(req.str("udid"))) {
                return BackEnd.fail(-2, "设备未注册");
            }
            device.addProperty("read", device.get("read").getAsInt() + 1);
            return BackEnd.ok(null);
        });
        be.route("api/notice/switch", req -> {
            JsonObject device = be.find("devices", "token", req.str("token"));
            if (device == null || !device.get("udid").getAsString().equals(req.str("udid"))) {
                return BackEnd.fail(-2, "设备未注册");
            }
            if (!req.str("switchtype").matches("interaction|system") || !req.str("isopen").matches("[12]")) {
                return BackEnd.fail(-1, "参数错误");
            }
            device.addProperty(req.str("switchtype"), "1".equals(req.str("isopen")));
            return BackEnd.ok(null);
        });
    }
}
