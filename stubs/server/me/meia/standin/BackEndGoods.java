package me.meia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The back-end stand-in's point store: the goods bought with points (table "pointgoods": id, type
 * real, code or doc, name, image, description, point, leftnum the stock, daynum the day quota or
 * -1, discounttype of a coupon, doc of a document with its text), the exchanges (table
 * "exchanges": userid, goodsid, addtime, and a real good's receiver, mobile, address; a coupon
 * goes into the user's coupons, BackEndPay's), and the download of an exchanged document by the
 * user who exchanged it.
 */
final class BackEndGoods {

    private static final String[] TYPES = {"code", "doc", "real"};

    static void register(BackEnd be) {
        be.route("api/pointgoods/listgoods", req -> {
            Map<String, List<JsonObject>> byType = new LinkedHashMap<>();
            for (String type : TYPES) {
                byType.put(type, new ArrayList<>());
            }
            for (JsonElement e : be.table("pointgoods")) {
                byType.get(e.getAsJsonObject().get("type").getAsString()).add(view(be, e.getAsJsonObject()));
            }
            if (req.str("type").isEmpty()) {
                return BackEnd.ok(byType);
            }
            List<JsonObject> goods = byType.get(req.str("type"));
            return goods == null ? BackEnd.fail(-1, "参数错误")
                    : BackEnd.ok(BackEnd.page(goods, req.num("page", 1), 10));
        });
        be.route("api/pointgoods/detail", req -> {
            JsonObject good = be.find("pointgoods", "id", req.str("id"));
            if (good == null) {
                return BackEnd.fail(-2, "商品不存在");
            }
            Map<String, Object> reply = BackEnd.ok(view(be, good));
            reply.put("hasExchange", exchanged(be, req.str("userid"), good) ? 1 : 0);
            return reply;
        });
        be.route("api/pointgoods/exchange", req -> exchange(be, req));
        be.route("api/pointgoods/changelog", req -> {
            if (be.find("users", "userid", req.str("userid")) == null) {
                return BackEnd.fail(-1, "请先登录");
            }
            // newest first
            List<JsonObject> records = new ArrayList<>();
            for (JsonElement e : be.table("exchanges")) {
                JsonObject row = e.getAsJsonObject();
                JsonObject good = be.find("pointgoods", "id", row.get("goodsid").getAsString());
                if (row.get("userid").getAsString().equals(req.str("userid")) && good != null) {
                    JsonObject info = new JsonObject();
                    info.add("name", good.get("name"));
                    info.add("image", good.get("image"));
                    if (good.has("discounttype")) {
                        info.add("discount", good.getAsJsonObject("discounttype").get("discount"));
                    }
                    JsonObject record = new JsonObject();
                    record.add("type", good.get("type"));
                    record.add("goodsid", good.get("id"));
                    record.add("addtime", row.get("addtime"));
                    record.add("point", good.get("point"));
                    record.add("info", info);
                    records.add(0, record);
                }
            }
            return BackEnd.ok(records);
        });
        be.route("api/doc/download", req -> {
            JsonObject good = be.find("pointgoods", "id", req.str("goodsid"));
            JsonObject doc = good == null ? null : good.getAsJsonObject("doc");
            if (doc == null || !doc.get("id").getAsString().equals(req.str("docid"))) {
                return BackEnd.fail(-2, "文档不存在");
            }
            if (!exchanged(be, req.str("userid"), good)) {
                return BackEnd.fail(-3, "请先兑换该文档");
            }
            return doc.get("name").getAsString() + "\n\n" + doc.get("text").getAsString();
        });
    }

    /** Spends the user's points on the good: its stock falls, an exchange and a log row are added. */
    private static Object exchange(BackEnd be, BackEnd.Req req) {
        JsonObject user = be.find("users", "userid", req.str("userid"));
        if (user == null) {
            return BackEnd.fail(-1, "请先登录");
        }
        JsonObject good = be.find("pointgoods", "id", req.str("id"));
        if (good == null) {
            return BackEnd.fail(-2, "商品不存在");
        }
        String type = good.get("type").getAsString();
        boolean real = "real".equals(type);
        if (real && (req.str("receiver").trim().isEmpty() || req.str("address").trim().isEmpty())) {
            return BackEnd.fail(-3, "请填写收货信息");
        }
        if (real && !req.str("mobile").matches(BackEndAccounts.PHONE)) {
            return BackEnd.fail(-3, "手机号码错误");
        }
        if ("doc".equals(type) && exchanged(be, req.str("userid"), good)) {
            return BackEnd.fail(-4, "您已兑换过该文档");
        }
        if (good.get("leftnum").getAsInt() <= 0) {
            return BackEnd.fail(-5, "已兑完");
        }
        if (view(be, good).get("dayleftnum").getAsInt() == 0) {
            return BackEnd.fail(-6, "今日已兑完");
        }
        int cost = good.get("point").getAsInt();
        if (BackEndPoints.point(user) < cost) {
            return BackEnd.fail(-7, "积分不足");
        }
        good.addProperty("leftnum", good.get("leftnum").getAsInt() - 1);
        BackEndPoints.addPoints(be, user, "兑换" + good.get("name").getAsString(), -cost);
        JsonObject row = new JsonObject();
        row.addProperty("userid", req.str("userid"));
        row.add("goodsid", good.get("id"));
        row.addProperty("addtime", BackEnd.now());
        if (real) {
            for (String key : new String[]{"receiver", "mobile", "address"}) {
                row.addProperty(key, req.str(key).trim());
            }
        }
        be.table("exchanges").add(row);
        if ("code".equals(type)) {
            BackEndPay.addCoupon(be, req.str("userid"), good.getAsJsonObject("discounttype"));
        }
        return BackEnd.ok(null);
    }

    /**
     * The good as the app reads it: dayleftnum is what today's quota leaves of the stock (-1 with
     * no quota); a document's text is left out.
     */
    private static JsonObject view(BackEnd be, JsonObject good) {
        JsonObject view = good.deepCopy();
        int quota = view.remove("daynum").getAsInt();
        String date = BackEnd.now().substring(0, 10);
        int today = 0;
        for (JsonElement e : be.table("exchanges")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("goodsid").getAsInt() == good.get("id").getAsInt()
                    && row.get("addtime").getAsString().startsWith(date)) {
                today++;
            }
        }
        view.addProperty("dayleftnum", quota == -1 ? -1
                : Math.max(0, Math.min(quota - today, good.get("leftnum").getAsInt())));
        if (view.has("doc")) {
            view.getAsJsonObject("doc").remove("text");
        }
        return view;
    }

    private static boolean exchanged(BackEnd be, String userid, JsonObject good) {
        for (JsonElement e : be.table("exchanges")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("userid").getAsString().equals(userid)
                    && row.get("goodsid").getAsInt() == good.get("id").getAsInt()) {
                return true;
            }
        }
        return false;
    }
}
