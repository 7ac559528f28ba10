package me.meia.standin;

import static me.meia.standin.BackEndAccounts.text;
import static me.meia.standin.BackEndHome.nextId;
import static me.meia.standin.BackEndHome.rows;

import com.google.gson.JsonObject;

import org.apache.commons.codec.digest.DigestUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The back-end stand-in's paying: an order's detail (the order as orderinfo, what it is for as
 * courseinfo: the course; an "activity" order's is BackEndEvents'), paying an order by WeChat or
 * Alipay (with a coupon of the user's), buying a team's member package, the state of a WeChat
 * payment, and the user's coupons with the codes that redeem them. Orders are BackEndCourse's
 * table "orders"; a package's order has type "member", eduteamid and taocanid; each payment call
 * gives the order a new orderno and its paytype, and an order paid here the coupon it takes as
 * discountid. Packages
 * ("taocans", BackEndTeams') last "days"; coupons are the table "coupons" {id, userid ("" until
 * its code is redeemed), name, code, discount, minprice, endtime, isused (1 once it paid an
 * order)}. The payment providers can't be had here: {@link #paid} does what their notice of a
 * payment does to the back end.
 */
public final class BackEndPay {

    private static final int PAGE_SIZE = 10;
    /** How long a coupon bought with points is valid. */
    private static final int COUPON_DAYS = 30;

    static void register(BackEnd be) {
        be.route("api/order/detail", req -> {
            JsonObject order = order(be, req, "id", req.str("orderid"));
            if (order == null) {
                return BackEnd.fail(-1, "订单不存在");
            }
            if ("activity".equals(text(order, "type"))) { // a sign-up: its event and attendee
                return BackEnd.ok(BackEndEvents.orderDetail(be, order));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("courseinfo", item(be, order));
            data.put("orderinfo", order);
            return BackEnd.ok(data);
        });
        be.route("api/order/wxpay", req -> payOrder(be, req, true));
        be.route("api/order/alipay", req -> payOrder(be, req, false));
        be.route("api/member/wxpay", req -> buyPackage(be, req, true));
        be.route("api/member/alipay", req -> buyPackage(be, req, false));
        // the app asks for a course order's state, and a package's or a reward's
        be.route("api/order/wxpaystate", req -> payState(be, req));
        be.route("api/member/wxpaystate", req -> payState(be, req));
        be.route("api/discount/myticket", req -> {
            if (be.find("users", "userid", req.str("userid")) == null) {
                return BackEnd.fail(-1, "请先登录");
            }
            double price = req.str("price").isEmpty() ? 0 : Double.parseDouble(req.str("price"));
            List<JsonObject> coupons = new ArrayList<>();
            for (JsonObject coupon : rows(be, "coupons")) {
                if (text(coupon, "userid").equals(req.str("userid")) && (price <= 0 || usable(coupon, price))) {
                    coupons.add(coupon);
                }
            }
            coupons.sort(Comparator.comparing((JsonObject c) -> c.get("id").getAsInt()).reversed());
            Map<String, Object> reply = BackEnd.ok(BackEnd.page(coupons, req.num("p", 1), PAGE_SIZE));
            reply.put("total", coupons.size());
            return reply;
        });
        be.route("api/discount/exchange", req -> {
            if (be.find("users", "userid", req.str("userid")) == null) {
                return BackEnd.fail(-1, "请先登录");
            }
            JsonObject coupon = be.find("coupons", "code", req.str("code").trim());
            if (coupon == null) {
                return BackEnd.fail(-2, "优惠码不存在");
            }
            if (!text(coupon, "userid").isEmpty()) {
                return BackEnd.fail(-3, "该优惠码已被使用");
            }
            coupon.addProperty("userid", req.str("userid"));
            return BackEnd.ok(null);
        });
    }

    /**
     * What the provider's notice of a payment does: the order with the orderno is paid, the coupon
     * it took is used, and a package's membership begins, or runs on from the end of the one the
     * user still has.
     */
    public static void paid(BackEnd be, String orderno) {
        synchronized (be.db) {
            JsonObject order = be.find("orders", "orderno", orderno);
            order.addProperty("paystatus", "2");
            JsonObject coupon = be.find("coupons", "id", text(order, "discountid"));
            if (coupon != null) {
                coupon.addProperty("isused", 1);
            }
            JsonObject taocan = be.find("taocans", "id", text(order, "taocanid"));
            if ("member".equals(text(order, "type")) && taocan != null) {
                JsonObject member = BackEndTeams.member(be, text(order, "userid"), text(order, "eduteamid"));
                String from = member == null || text(member, "endtime").compareTo(BackEnd.now()) < 0
                        ? BackEnd.now() : text(member, "endtime");
                JsonObject row = new JsonObject();
                row.add("userid", order.get("userid"));
                row.add("eduteamid", taocan.get("eduteamid"));
                row.add("taocanid", taocan.get("id"));
                row.addProperty("endtime", later(from, taocan.get("days").getAsInt()));
                be.table("members").add(row);
            }
        }
    }

    /** Pays the user's unpaid course order, less the coupon named by discountid. */
    private static Object payOrder(BackEnd be, BackEnd.Req req, boolean wx) {
        JsonObject order = order(be, req, "id", req.str("orderid"));
        if (order == null || "member".equals(text(order, "type")) || "reward".equals(text(order, "type"))) {
            return BackEnd.fail(-1, "订单不存在");
        }
        if ("2".equals(text(order, "paystatus"))) {
            return BackEnd.fail(-2, "订单已支付");
        }
        double price = order.get("price").getAsDouble();
        JsonObject coupon = be.find("coupons", "id", req.str("discountid"));
        order.remove("discountid");
        if (!req.str("discountid").isEmpty()) {
            if (coupon == null || !text(coupon, "userid").equals(req.str("userid")) || !usable(coupon, price)) {
                return BackEnd.fail(-3, "优惠券不可用");
            }
            order.add("discountid", coupon.get("id"));
            price -= coupon.get("discount").getAsDouble();
        }
        return BackEnd.ok(payFields(order, wx, text(item(be, order), "name"), price));
    }

    /** What the order is for: a course, or the activity of a sign-up ("activity" orders). */
    static JsonObject item(BackEnd be, JsonObject order) {
        String items = "activity".equals(text(order, "type")) ? "events" : "courses";
        return be.find(items, "id", text(order, "courseid"));
    }

    /** A new order of the team's package for the user, to pay. */
    private static Object buyPackage(BackEnd be, BackEnd.Req req, boolean wx) {
        if (be.find("users", "userid", req.str("userid")) == null) {
            return BackEnd.fail(-1, "请先登录");
        }
        JsonObject taocan = be.find("taocans", "id", req.str("taocanid"));
        if (taocan == null || !text(taocan, "eduteamid").equals(req.str("eduteamid"))) {
            return BackEnd.fail(-2, "套餐不存在");
        }
        double price = taocan.get("price").getAsDouble();
        JsonObject order = newOrder(be, req.str("userid"), "member", price);
        order.add("eduteamid", taocan.get("eduteamid"));
        order.add("taocanid", taocan.get("id"));
        return BackEnd.ok(payFields(order, wx, text(taocan, "name"), price));
    }

    /** 0 only when the user's order with the orderno is paid. */
    private static Object payState(BackEnd be, BackEnd.Req req) {
        JsonObject order = order(be, req, "orderno", req.str("orderno"));
        if (order == null) {
            return BackEnd.fail(-1, "订单不存在");
        }
        return "2".equals(text(order, "paystatus")) ? BackEnd.ok(null) : BackEnd.fail(-2, "订单未支付");
    }

    /** The order whose key has the value, if it is the user's. */
    static JsonObject order(BackEnd be, BackEnd.Req req, String key, String value) {
        JsonObject order = value.isEmpty() ? null : be.find("orders", key, value);
        return order != null && text(order, "userid").equals(req.str("userid")) ? order : null;
    }

    /** A new unpaid order {id, userid, type, price, paystatus, addtime}. */
    static JsonObject newOrder(BackEnd be, String userid, String type, double price) {
        JsonObject order = new JsonObject();
        order.addProperty("id", nextId(be, "orders"));
        order.addProperty("userid", userid);
        order.addProperty("type", type);
        order.addProperty("price", price);
        order.addProperty("paystatus", "1");
        order.addProperty("addtime", BackEnd.now());
        be.table("orders").add(order);
        return order;
    }

    /**
     * Gives the order a new orderno and its paytype, and answers what the app hands to the
     * provider: WeChat's pay request fields, or Alipay's order string.
     */
    static Object payFields(JsonObject order, boolean wx, String subject, double amount) {
        String orderno = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + order.get("id").getAsInt() + BackEndAccounts.digits(4);
        order.addProperty("orderno", orderno);
        order.addProperty("paytype", wx ? "wxpay" : "alipay");
        if (!wx) {
            return "out_trade_no=" + orderno + "&subject=" + subject + "&total_amount=" + amount;
        }
        Map<String, Object> pay = new LinkedHashMap<>();
        pay.put("orderno", orderno);
        pay.put("partnerid", "meia");
        pay.put("prepayid", "wx" + orderno);
        pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("sign", DigestUtils.md5Hex(pay.toString()).toUpperCase());
        return pay;
    }

    /** A coupon of the kind (name, discount, minprice) for the user, as exchanging points gives. */
    static void addCoupon(BackEnd be, String userid, JsonObject kind) {
        JsonObject coupon = new JsonObject();
        coupon.addProperty("id", nextId(be, "coupons"));
        coupon.addProperty("userid", userid);
        coupon.add("name", kind.get("name"));
        coupon.addProperty("code", "JF" + BackEndAccounts.digits(8));
        coupon.add("discount", kind.get("discount"));
        coupon.add("minprice", kind.get("minprice"));
        coupon.addProperty("endtime", later(BackEnd.now(), COUPON_DAYS));
        coupon.addProperty("isused", 0);
        be.table("coupons").add(coupon);
    }

    /** Whether the coupon is unused, unexpired and its minprice is at most the price. */
    private static boolean usable(JsonObject coupon, double price) {
        return coupon.get("isused").getAsInt() == 0 && text(coupon, "endtime").compareTo(BackEnd.now()) > 0
                && coupon.get("minprice").getAsDouble() <= price;
    }

    private static String later(String time, int days) {
        return LocalDateTime.parse(time, BackEnd.TIME).plusDays(days).format(BackEnd.TIME);
    }
}
