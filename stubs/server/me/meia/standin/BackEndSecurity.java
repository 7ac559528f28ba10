/*
 * Most endpoints are wrapped in route, which looks up the user by the request's userid and answers
 * -3 before the endpoint runs, so each wrapped endpoint gets a non-null user row and edits it in
 * place. Phone and e-mail codes are kept in "sentcodes" by name through keep and checked with
 * codeOk. E-mail verification runs emailValidate, then mailbox, which shows a link built from the
 * kept code, then confirmEmail, which answers the success page's URI. setLogin makes a login name
 * that matched the old phone or e-mail follow the new one, and changing the e-mail through
 * api/account/update drops its verified flag.
 */
package me.meia.standin;

import static me.meia.standin.BackEndAccounts.EMAIL;
import static me.meia.standin.BackEndAccounts.PHONE;
import static me.meia.standin.BackEndAccounts.codeOk;
import static me.meia.standin.BackEndAccounts.digits;
import static me.meia.standin.BackEndAccounts.keep;
import static me.meia.standin.BackEndAccounts.text;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * The back-end stand-in's endpoints for the signed-in user (the "userid" that the app sends):
 * account safety (password, phone, e-mail), third-party links, the profile, feedback and deleting
 * the account. A verified e-mail is flagged "emailverified" in the user's row; the verification
 * mail waits in a mailbox page of this stand-in (a mail service can't be had here), and its link
 * verifies and leads on to the web site's page of success, which the app catches.
 */
final class BackEndSecurity {

    private static final String MAIL = "https://u.api.example/api/security/mailbox?email=";
    private static final String VALIDATED = "https://u.edu-site.example/account/validate";

    static void register(BackEnd be) {
        // flags as the app reads them: 1 means "not yet", anything else "set"
        route(be, "api/security/info", (user, req) -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("email", text(user, "email"));
            data.put("emailvalidate", user.has("emailverified") ? 0 : 1);
            data.put("mobile", text(user, "mobile"));
            data.put("mobilevalidata", text(user, "mobile").isEmpty() ? 1 : 0);
            data.put("nopass", text(user, "password").isEmpty() ? "1" : "0");
            return BackEnd.ok(data);
        });
        route(be, "api/security/verifyPassword", (user, req) ->
                !text(user, "password").isEmpty() && text(user, "password").equals(req.str("oldpassword"))
                        ? BackEnd.ok(null) : BackEnd.fail(-2, "密码错误"));
        route(be, "api/security/changePassword", (user, req) -> {
            String old = text(user, "password");
            if (!old.isEmpty() && !old.equals(req.str("password"))) {
                return BackEnd.fail(-2, "原密码错误");
            }
            if (!BackEndAccounts.passwordOk(req.str("newpassword"))) {
                return BackEnd.fail(-3, "请输入6-16位密码");
            }
            if (!req.str("newpassword").equals(req.str("repassword"))) {
                return BackEnd.fail(-4, "两次输入密码不一致");
            }
            user.addProperty("password", req.str("newpassword"));
            return BackEnd.ok(null);
        });
        // "mobile" empty: to the bound phone (checked by api/account/checksmscode); else to a new one
        route(be, "api/security/sendMobileCode", (user, req) -> {
            boolean bound = req.str("mobile").isEmpty();
            String mobile = bound ? text(user, "mobile") : req.str("mobile");
            if (!mobile.matches(PHONE)) {
                return BackEnd.fail(-3, bound ? "未绑定手机" : "手机号码错误");
            }
            if (!bound && BackEndAccounts.user(be, mobile) != null) {
                return BackEnd.fail(-4, "该手机号已被使用");
            }
            keep(be, "sentcodes", "name", mobile, digits(6));
            return withMobile(mobile);
        });
        route(be, "api/security/mobileChange", (user, req) -> {
            String mobile = req.str("mobile");
            if (!mobile.matches(PHONE) || BackEndAccounts.user(be, mobile) != null) {
                return BackEnd.fail(-4, mobile.matches(PHONE) ? "该手机号已被使用" : "手机号码错误");
            }
            if (!codeOk(be, mobile, req.str("mcode"), true)) {
                return BackEnd.fail(-5, "短信验证码错误");
            }
            setLogin(user, "mobile", mobile);
            return withMobile(mobile);
        });
        route(be, "api/security/emailValidate", (user, req) -> {
            String email = req.str("email");
            JsonObject owner = BackEndAccounts.user(be, email);
            if (!email.matches(EMAIL) || owner != null && owner != user) {
                return BackEnd.fail(-2, email.matches(EMAIL) ? "该邮箱已被使用" : "邮箱格式错误");
            }
            keep(be, "sentcodes", "name", email, digits(6)).addProperty("userid", text(user, "userid"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("email", email);
            data.put("mailurl", MAIL + encode(email));
            return BackEnd.ok(data);
        });
        be.route("api/security/mailbox", req -> {
            JsonObject sent = be.find("sentcodes", "name", req.str("email"));
            if (sent == null || !sent.has("userid")) {
                return page("收件箱", "<p>没有新邮件</p>");
            }
            String link = "https://u.api.example/api/security/confirmEmail?email=" + encode(req.str("email"))
                    + "&code=" + text(sent, "code");
            return page("验证邮箱", "<p>请点击下面的链接验证您的邮箱：</p><p><a href=\"" + link + "\">" + link + "</a></p>");
        });
        be.route("api/security/confirmEmail", req -> {
            String email = req.str("email");
            JsonObject sent = be.find("sentcodes", "name", email);
            JsonObject user = sent == null ? null : be.find("users", "userid", text(sent, "userid"));
            if (user == null || !codeOk(be, email, req.str("code"), true)) {
                return page("验证邮箱", "<p>验证链接已失效</p>");
            }
            setLogin(user, "email", email);
            user.addProperty("emailverified", true);
            return URI.create(VALIDATED);
        });
        route(be, "api/security/bindInfo", (user, req) -> {
            Map<String, Object> data = new LinkedHashMap<>();
            for (String type : new String[]{"qq", "weixin", "weibo"}) {
                data.put(type, user.has(type + "id") ? text(user, type) : null);
            }
            return BackEnd.ok(data);
        });
        bind(be, "api/security/qqBind", "qq", "openid", "QQ用户");
        bind(be, "api/security/wxbind", "weixin", "openid", "微信用户");
        bind(be, "api/security/wbBind", "weibo", "uid", "微博用户");
        route(be, "api/security/unbind", (user, req) -> {
            String type = req.str("type");
            if (!type.matches("qq|weixin|weibo") || !user.has(type + "id")) {
                return BackEnd.fail(-2, "未绑定该账号");
            }
            user.remove(type + "id");
            user.remove(type);
            return BackEnd.ok(null);
        });
        route(be, "api/account/update", (user, req) -> {
            String key = req.str("key");
            String value = req.str("value").trim();
            if (!Arrays.asList(BackEndAccounts.PROFILE).contains(key) || value.isEmpty()) {
                return BackEnd.fail(-2, "参数错误");
            }
            if (key.equals("mobile") || key.equals("email")) {
                JsonObject owner = BackEndAccounts.user(be, value);
                if (!value.matches(key.equals("mobile") ? PHONE : EMAIL) || owner != null && owner != user) {
                    return BackEnd.fail(-3, owner != null ? "已被其他账号使用" : "格式错误");
                }
                if (key.equals("email") && !value.equals(text(user, key))) {
                    user.remove("emailverified");
                }
                setLogin(user, key, value);
            }
            user.addProperty(key, value);
            return BackEnd.ok(null);
        });
        route(be, "api/app/accountDelete", (user, req) -> {
            if (text(user, "password").isEmpty() || !text(user, "password").equals(req.str("password"))) {
                return BackEnd.fail(-2, "密码错误");
            }
            be.table("users").remove(user);
            return BackEnd.ok(null);
        });
        be.route("api/feedback", req -> {
            if (req.str("content").trim().length() < 10 || req.str("contact").trim().isEmpty()) {
                return BackEnd.fail(-2, "请填写意见和联系方式");
            }
            JsonObject row = new JsonObject();
            for (String key : new String[]{"content", "contact", "version", "osversion"}) {
                row.addProperty(key, req.str(key));
            }
            row.addProperty("addtime", BackEnd.now());
            be.table("feedback").add(row);
            return BackEnd.ok(null);
        });
    }

    /** Links the platform's user (from the app's sign-in with it) to the signed-in user. */
    private static void bind(BackEnd be, String path, String type, String idKey, String label) {
        route(be, path, (user, req) -> {
            String id = req.str(idKey);
            if (id.isEmpty() || req.str("accesstoken").isEmpty()) {
                return BackEnd.fail(-2, "授权失败");
            }
            JsonObject owner = be.find("users", type + "id", id);
            if (owner != null && owner != user) {
                return BackEnd.fail(-3, "该账号已绑定其他用户");
            }
            String name = label + id.substring(Math.max(0, id.length() - 4));
            user.addProperty(type + "id", id);
            user.addProperty(type, name);
            return BackEnd.ok(name);
        });
    }

    /** An endpoint of the user whose "userid" the request names. */
    private static void route(BackEnd be, String path, BiFunction<JsonObject, BackEnd.Req, Object> endpoint) {
        be.route(path, req -> {
            JsonObject user = be.find("users", "userid", req.str("userid"));
            return user == null ? BackEnd.fail(-3, "用户不存在") : endpoint.apply(user, req);
        });
    }

    /** Sets the phone or e-mail; a login name that was the old one (or none) follows it. */
    private static void setLogin(JsonObject user, String key, String value) {
        if (text(user, "name").isEmpty() || text(user, "name").equals(text(user, key))) {
            user.addProperty("name", value);
        }
        user.addProperty(key, value);
    }

    /** The reply of the phone endpoints: the number at the top level. */
    private static Map<String, Object> withMobile(String mobile) {
        Map<String, Object> reply = BackEnd.ok(null);
        reply.put("mobile", mobile);
        return reply;
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
