/*
 * Registers the sign-in endpoints on the BackEnd router; each handler runs under BackEnd's lock on
 * db and changes its tables in place. Each udid or name holds one code at a time, because keep
 * replaces any earlier one. codeOk with useUp removes a code once it matches, so a code checked by
 * checksmscode stays usable for the register, login, reset or bind call that follows. signIn
 * stores a fresh random session on the user row and returns it as the UCENTER_COOKIE_KEY cookie.
 * New users get the next userid above the largest present, at least 1001.
 */
package me.meia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The back-end stand-in's sign-in endpoints: captcha images, SMS and mail codes, registration,
 * login by password or SMS code, password reset, third-party login (QQ, WeChat, Weibo) and
 * binding a third-party user to a new or an existing account. Codes sent by SMS or mail are kept
 * in the table "sentcodes" (name, code), captcha codes per device in "imgcodes" (udid, code); a
 * user's third-party link is kept in its row as "<type>id" (the platform's id) and "<type>" (the
 * name there), type being qq, weixin or weibo.
 */
final class BackEndAccounts {

    /** What the app sends as the image code where it shows no captcha (Login, BindPhone). */
    private static final String APP_CODE = "meia";
    static final String PHONE = "1[3-9]\\d{9}";
    static final String EMAIL = "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+";
    static final String[] PROFILE = {"nickname", "head", "mobile", "email", "cnname", "address",
            "profession", "company", "dept", "position", "gradschool", "gradspec"};
    /** Digits 0-9 as 3x5 pixel glyphs, 15 bits from the top left, row by row. */
    private static final int[] GLYPHS = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249,
            0x7BEF, 0x7BCF};
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BackEnd be) {
        be.route("api/account/imagecode", req -> {
            String code = digits(5);
            keep(be, "imgcodes", "udid", req.str("udid"), code);
            return png(code);
        });
        be.route("api/account/checkimagecode", req ->
                imgCodeOk(be, req) ? BackEnd.ok(null) : BackEnd.fail(-2, "图片验证码错误"));
        be.route("api/account/sendsmscode", req -> {
            if (!req.str("name").matches(PHONE)) {
                return BackEnd.fail(-2, "手机号码错误");
            }
            if (!APP_CODE.equals(req.str("code")) && !imgCodeOk(be, req)) {
                return BackEnd.fail(-3, "图片验证码错误");
            }
            keep(be, "sentcodes", "name", req.str("name"), digits(6));
            return BackEnd.ok(null);
        });
        be.route("api/account/sendemail", req -> {
            if (!req.str("name").matches(EMAIL)) {
                return BackEnd.fail(-2, "账号错误");
            }
            if (!imgCodeOk(be, req)) {
                return BackEnd.fail(-3, "图片验证码错误");
            }
            if (user(be, req.str("name")) == null) {
                return BackEnd.fail(-4, "用户不存在");
            }
            keep(be, "sentcodes", "name", req.str("name"), digits(6));
            return BackEnd.ok(null);
        });
        be.route("api/account/checksmscode", req -> {
            if (!req.str("name").matches(PHONE)) {
                return BackEnd.fail(-2, "手机号码错误");
            }
            return codeOk(be, req.str("name"), req.str("code"), false) ? BackEnd.ok(null)
                    : BackEnd.fail(-3, "短信验证码错误");
        });
        be.route("api/account/register", req -> {
            String name = req.str("name");
            if (!name.matches(PHONE) || !passwordOk(req.str("password"))) {
                return BackEnd.fail(-1, "参数错误");
            }
            if (user(be, name) != null) {
                return BackEnd.fail(-2, "账号已存在");
            }
            if (!codeOk(be, name, req.str("code"), true)) {
                return BackEnd.fail(-3, "短信验证码错误");
            }
            JsonObject user = newUser(be, name, req.str("password"), "用户" + name.substring(7));
            drop(be, "imgcodes", "udid", req.str("udid"));
            Map<String, Object> reply = BackEnd.ok(user.get("userid").getAsString());
            reply.put("code", 1);
            return reply;
        });
        be.route("api/app/login", req -> {
            boolean byCode = req.params.containsKey("mcode");
            String secret = req.str(byCode ? "mcode" : "password");
            if (req.str("name").isEmpty() || secret.isEmpty()) {
                return BackEnd.fail(-4, "参数错误");
            }
            JsonObject user = user(be, req.str("name"));
            if (user == null) {
                return BackEnd.fail(-2, "用户不存在");
            }
            if (user.has("disabled")) {
                return BackEnd.fail(-3, "账号已被禁用");
            }
            if (byCode ? !codeOk(be, req.str("name"), secret, true) : !secret.equals(text(user, "password"))) {
                return BackEnd.fail(-5, byCode ? "验证码错误" : "密码错误");
            }
            return BackEnd.ok(signIn(user, null));
        });
        be.route("api/account/resetpassword", req -> {
            String name = req.str("name");
            if (!name.matches(PHONE) && !name.matches(EMAIL)) {
                return BackEnd.fail(-2, "手机号码错误");
            }
            JsonObject user = user(be, name);
            if (user == null) {
                return BackEnd.fail(-4, "用户不存在");
            }
            if (!passwordOk(req.str("passwd"))) {
                return BackEnd.fail(-1, "密码格式错误");
            }
            if (!codeOk(be, name, req.str("code"), true)) {
                return BackEnd.fail(-3, "验证码错误");
            }
            user.addProperty("password", req.str("passwd"));
            drop(be, "imgcodes", "udid", req.str("udid"));
            return BackEnd.ok(null);
        });
        thirdLogin(be, "api/account/qqlogin", "qq", "openid");
        thirdLogin(be, "api/account/wxlogin", "weixin", "wxid");
        thirdLogin(be, "api/account/wblogin", "weibo", "uid");
        be.route("api/account/bind", req -> bind(be, req));
        be.route("api/termofservice", req -> BackEnd.ok("https://www.app.example/termsofservice"));
        // the site's own pages, which the app opens in WebActivity
        be.route("Privacy-Policy.html", req -> BackEndSecurity.page("隐私政策", "<p>本页是隐私政策。</p>"));
        be.route("termsofservice", req -> BackEndSecurity.page("服务条款", "<p>本页是服务条款。</p>"));
    }

    /** Signs in the user linked to the platform's id, or answers -6 with the platform's user. */
    private static void thirdLogin(BackEnd be, String path, String type, String idKey) {
        be.route(path, req -> {
            String id = req.str(idKey);
            if (id.isEmpty()) {
                return BackEnd.fail(-4, "参数错误");
            }
            if ("weixin".equals(type) && (req.str("wxopenid").isEmpty() || req.str("wxtoken").isEmpty())) {
                return BackEnd.fail(-5, "微信验证失败");
            }
            JsonObject user = be.find("users", type + "id", id);
            if (user == null && "weixin".equals(type)) {
                // an account bound from the app's settings knows the WeChat openid only
                user = be.find("users", "weixinid", req.str("wxopenid"));
            }
            if (user == null) {
                Map<String, Object> third = new LinkedHashMap<>();
                third.put("type", type);
                third.put("head", req.str("head"));
                third.put("authname", id);
                third.put("nickname", req.str("nickname").isEmpty() ? "微信用户" : req.str("nickname"));
                Map<String, Object> reply = BackEnd.fail(-6, "请绑定手机号");
                reply.put("data", third);
                return reply;
            }
            if (user.has("disabled")) {
                return BackEnd.fail(-3, "账号已被禁用");
            }
            return BackEnd.ok(signIn(user, type));
        });
    }

    /** Links a third-party user to a new phone account, an existing account, or a new bare one. */
    private static Object bind(BackEnd be, BackEnd.Req req) {
        String type = req.str("type");
        String id = req.str("authname");
        if (!type.matches("qq|weixin|weibo") || id.isEmpty()) {
            return BackEnd.fail(-1, "参数错误");
        }
        if (be.find("users", type + "id", id) != null) {
            return BackEnd.fail(-2, "该账号已被绑定");
        }
        JsonObject user;
        if ("1".equals(req.str("isjump"))) {
            user = newUser(be, "", "", req.str("nickname"));
        } else if (req.params.containsKey("username")) {
            user = user(be, req.str("username"));
            if (user == null || !req.str("password").equals(text(user, "password"))) {
                return BackEnd.fail(-4, "账号或密码错误");
            }
            if (user.has(type + "id")) {
                return BackEnd.fail(-2, "该账号已被绑定");
            }
        } else {
            String mobile = req.str("mobile");
            if (!mobile.matches(PHONE) || !passwordOk(req.str("newpassword"))) {
                return BackEnd.fail(-4, "账号或密码错误");
            }
            if (user(be, mobile) != null) {
                return BackEnd.fail(-3, "账号已存在");
            }
            if (!codeOk(be, mobile, req.str("mcode"), true)) {
                return BackEnd.fail(-1, "短信验证码错误");
            }
            user = newUser(be, mobile, req.str("newpassword"), req.str("nickname"));
        }
        user.addProperty(type + "id", id);
        user.addProperty(type, req.str("nickname"));
        if (text(user, "head").isEmpty()) {
            user.addProperty("head", req.str("head"));
        }
        return BackEnd.ok(signIn(user, type));
    }

    /** The user whose login name, phone or e-mail is the name, or null. */
    static JsonObject user(BackEnd be, String name) {
        if (name.isEmpty()) {
            return null;
        }
        for (String key : new String[]{"name", "mobile", "email"}) {
            JsonObject user = be.find("users", key, name);
            if (user != null) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject newUser(BackEnd be, String phone, String password, String nickname) {
        int last = 1000;
        for (JsonElement e : be.table("users")) {
            last = Math.max(last, e.getAsJsonObject().get("userid").getAsInt());
        }
        JsonObject user = new JsonObject();
        user.addProperty("userid", String.valueOf(last + 1));
        user.addProperty("name", phone);
        user.addProperty("mobile", phone);
        user.addProperty("email", "");
        user.addProperty("password", password);
        user.addProperty("nickname", nickname);
        user.addProperty("head", "");
        be.table("users").add(user);
        return user;
    }

    /** The signed-in user as UserInfo reads it, with a new session cookie. */
    private static Map<String, Object> signIn(JsonObject user, String type) {
        String session = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        user.addProperty("session", session);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userid", text(user, "userid"));
        for (String key : PROFILE) {
            if (user.has(key)) {
                info.put(key, text(user, key));
            }
        }
        if (type != null) {
            info.put("type", type);
            info.put("authname", text(user, type + "id"));
        }
        Map<String, String> cookies = new LinkedHashMap<>();
        cookies.put("UCENTER_COOKIE_KEY", session);
        info.put("cookies", cookies);
        return info;
    }

    static boolean passwordOk(String password) {
        return password.length() >= 6 && password.length() <= 16;
    }

    private static boolean imgCodeOk(BackEnd be, BackEnd.Req req) {
        JsonObject row = be.find("imgcodes", "udid", req.str("udid"));
        return row != null && !req.str("code").isEmpty() && text(row, "code").equalsIgnoreCase(req.str("code"));
    }

    /** Whether the code was sent to the name; a used-up code is removed. */
    static boolean codeOk(BackEnd be, String name, String code, boolean useUp) {
        JsonObject row = be.find("sentcodes", "name", name);
        boolean ok = row != null && !code.isEmpty() && text(row, "code").equals(code);
        if (ok && useUp) {
            be.table("sentcodes").remove(row);
        }
        return ok;
    }

    /** Keeps the code for the key's value, in place of an earlier one; returns its row. */
    static JsonObject keep(BackEnd be, String table, String key, String value, String code) {
        drop(be, table, key, value);
        JsonObject row = new JsonObject();
        row.addProperty(key, value);
        row.addProperty("code", code);
        be.table(table).add(row);
        return row;
    }

    private static void drop(BackEnd be, String table, String key, String value) {
        JsonObject row = be.find(table, key, value);
        if (row != null) {
            be.table(table).remove(row);
        }
    }

    static String text(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    static String digits(int n) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < n; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }

    /** The code drawn in black digits on white, 4 screen pixels a glyph pixel, as a PNG. */
    static byte[] png(String code) {
        int scale = 4;
        BufferedImage img = new BufferedImage((code.length() * 4 + 1) * scale, 7 * scale,
                BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int col = x / scale - 1;
                int row = y / scale - 1;
                boolean ink = col >= 0 && row >= 0 && row < 5 && col % 4 < 3 && col / 4 < code.length()
                        && (GLYPHS[code.charAt(col / 4) - '0'] >> (14 - row * 3 - col % 4) & 1) == 1;
                img.getRaster().setSample(x, y, 0, ink ? 0 : 255);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
