package me.meia.standin;

import static me.meia.standin.BackEndAccounts.text;
import static me.meia.standin.BackEndHome.nextId;
import static me.meia.standin.BackEndHome.rows;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The back-end stand-in's events and sign-ups: an event's detail (its team, place, intro and who
 * signed up), the user's sign-up state for an event, signing up, an attendee's code image and
 * what a sign-up's order detail holds. Events are BackEndHome's table; each also holds its type,
 * cityid (an id of the app's city.json), address, description, maxnum (its seats) and the sign-up
 * window applystart to applyend. A sign-up is an order of type "activity" in BackEndCourse's
 * table, its courseid the event, its price the event's, paystatus "1" unpaid ("2" paid, or free),
 * checkstatus "1" pending until the organizer accepts ("2") or refuses ("3") it; its attendee is a
 * row of "orderusers" {id, orderid, name, phone, city, company, position, sex}. A sign-up takes a
 * seat unless it is refused.
 */
final class BackEndEvents {

    static void register(BackEnd be) {
        be.route("api/activity/detail", req -> {
            JsonObject event = be.find("events", "id", req.str("id"));
            if (event == null) {
                return BackEnd.fail(-2, "活动不存在");
            }
            List<JsonObject> seats = seats(be, event);
            JsonObject data = event.deepCopy();
            data.add("city", event.get("cityid"));
            data.addProperty("studentnum", seats.size());
            JsonObject address = new JsonObject();
            address.addProperty("address", text(event, "address"));
            JsonObject info = new JsonObject();
            info.addProperty("intro", "<p>" + text(event, "description") + "</p>");
            info.addProperty("jsondata", address.toString());
            JsonArray users = new JsonArray();
            for (JsonObject order : seats) {
                JsonObject head = new JsonObject();
                JsonObject user = be.find("users", "userid", text(order, "userid"));
                head.addProperty("head", user == null ? "" : text(user, "head"));
                users.add(head);
            }
            Map<String, Object> reply = BackEnd.ok(data);
            reply.put("team", be.find("teams", "id", text(event, "eduteamid")));
            reply.put("info", info);
            reply.put("uList", users);
            return reply;
        });
        be.route("api/order/userorder", req -> {
            JsonObject event = be.find("events", "id", req.str("courseid"));
            if (be.find("users", "userid", req.str("userid")) == null) {
                return BackEnd.fail(-1, "请先登录");
            }
            if (event == null) {
                return BackEnd.fail(-2, "活动不存在");
            }
            JsonObject order = signedUp(be, req.str("userid"), event);
            Map<String, Object> reply = BackEnd.ok(null);
            reply.put("hasPay", order != null && "2".equals(text(order, "paystatus")) ? 1 : 0);
            reply.put("hasCheck", order == null ? 0 : order.get("checkstatus").getAsInt());
            return reply;
        });
        be.route("api/order/mycode", req -> {
            JsonObject order = BackEndPay.order(be, req, "id", req.str("orderid"));
            JsonObject attendee = be.find("orderusers", "id", req.str("orderuserid"));
            if (order == null || attendee == null || !text(attendee, "orderid").equals(text(order, "id"))) {
                return BackEnd.fail(-2, "订单不存在");
            }
            return BackEnd.placeholderPng("code/" + text(order, "id") + "/" + text(attendee, "id"));
        });
    }

    /**
     * Signs the user up for the event (courseid) with the attendee name1 … sex1: a new order, or
     * the user's unpaid one of a paid event with this attendee.
     */
    static Map<String, Object> signUp(BackEnd be, BackEnd.Req req) {
        String userid = req.str("userid");
        JsonObject event = be.find("events", "id", req.str("courseid"));
        if (be.find("users", "userid", userid) == null) {
            return BackEnd.fail(-1, "请先登录");
        }
        if (event == null) {
            return BackEnd.fail(-2, "活动不存在");
        }
        String now = BackEnd.now();
        JsonObject order = signedUp(be, userid, event);
        double price = event.get("price").getAsDouble();
        if (text(event, "endtime").compareTo(now) < 0) {
            return BackEnd.fail(-4, "活动已结束");
        }
        if (text(event, "applystart").compareTo(now) > 0 || text(event, "applyend").compareTo(now) < 0) {
            return BackEnd.fail(-4, "不在报名时间内");
        }
        if (order != null && (price <= 0 || "2".equals(text(order, "paystatus")))) {
            return BackEnd.fail(-3, "您已报名该活动");
        }
        if (order == null && seats(be, event).size() >= event.get("maxnum").getAsInt()) {
            return BackEnd.fail(-4, "报名人数已满");
        }
        if (order == null) {
            order = new JsonObject();
            order.addProperty("id", nextId(be, "orders"));
            order.addProperty("userid", userid);
            order.add("courseid", event.get("id"));
            order.addProperty("type", "activity");
            order.addProperty("price", price);
            order.addProperty("paystatus", price > 0 ? "1" : "2");
            order.addProperty("checkstatus", "1");
            order.addProperty("addtime", now);
            be.table("orders").add(order);
        }
        JsonObject attendee = be.find("orderusers", "orderid", text(order, "id"));
        if (attendee == null) {
            attendee = new JsonObject();
            attendee.addProperty("id", nextId(be, "orderusers"));
            attendee.add("orderid", order.get("id"));
            be.table("orderusers").add(attendee);
        }
        for (String key : new String[]{"name", "phone", "city", "company", "position", "sex"}) {
            attendee.addProperty(key, req.str(key + "1"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", order.get("id").getAsInt());
        return BackEnd.ok(data);
    }

    /**
     * What the order screens (BackEndPay's api/order/detail) read of a sign-up: its event as
     * courseinfo, the order as orderinfo, and its attendee as orderuser.
     */
    static Map<String, Object> orderDetail(BackEnd be, JsonObject order) {
        JsonObject event = be.find("events", "id", text(order, "courseid"));
        JsonObject course = new JsonObject();
        for (String key : new String[]{"id", "name", "firstimg", "starttime", "endtime"}) {
            course.addProperty(key, text(event, key));
        }
        course.addProperty("price", money(event));
        course.addProperty("address", text(event, "city") + " " + text(event, "address"));
        JsonObject info = new JsonObject();
        for (String key : new String[]{"id", "paystatus", "checkstatus"}) {
            info.addProperty(key, text(order, key));
        }
        info.addProperty("price", money(order));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("courseinfo", course);
        data.put("orderinfo", info);
        data.put("orderuser", be.find("orderusers", "orderid", text(order, "id")));
        return data;
    }

    /** The user's latest sign-up for the event, or null. */
    private static JsonObject signedUp(BackEnd be, String userid, JsonObject event) {
        JsonObject found = null;
        for (JsonObject order : signUps(be, event)) {
            found = text(order, "userid").equals(userid) ? order : found;
        }
        return found;
    }

    /** The sign-ups that take the event's seats: all but the refused ones. */
    private static List<JsonObject> seats(BackEnd be, JsonObject event) {
        List<JsonObject> seats = signUps(be, event);
        seats.removeIf(order -> "3".equals(text(order, "checkstatus")));
        return seats;
    }

    private static List<JsonObject> signUps(BackEnd be, JsonObject event) {
        List<JsonObject> orders = rows(be, "orders");
        orders.removeIf(order -> !"activity".equals(text(order, "type")) || !text(order, "courseid").equals(text(event, "id")));
        return orders;
    }

    private static String money(JsonObject row) {
        return String.format("%.2f", row.get("price").getAsDouble());
    }
}
