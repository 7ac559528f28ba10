/*
 * Answers requests for the three HOSTS from one shared instance: handle picks the action by path,
 * serving the upload, the sign-in, stored files from a temporary directory, or the two fixed HTML
 * pages, and 404 for anything else. A sign-in gives a new e-mail address the id mUsers.size() + 1,
 * so the first address gets 1, and a repeated address keeps its id. The multipart body is read as
 * ISO-8859-1 so that each byte maps to one char and back, and is split on its boundary. Each
 * "filedata" part is saved as head1, head2 and so on, keeping its file-name extension, and the
 * reply carries the URL of the last part saved.
 */
package me.meia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the brand app's web site (app.brand.example, www.brand.example) and its upload host
 * (u.brand.example), which can't be had here. It serves plain index and login pages that call the
 * app's JavaScript bridge (meiaBridge), a sign-in that gives each e-mail address its own user, the
 * head-image upload (multipart field "filedata"), which stores the file and answers
 * {"code":0,"data":"<its URL>"} or a non-zero code when no file came, and the stored files (an
 * image style such as "!s" after the name gives the same file).
 * Alone: java -Dstandin.keystore=brand/target/standin/standin.p12 -cp brand/target/test-classes me.meia.standin.BrandSite
 */
public final class BrandSite implements HttpHandler {
    public static final String[] HOSTS = {"app.brand.example", "u.brand.example", "www.brand.example"};

    private static final String INDEX = "<!DOCTYPE html><html><head><meta charset='utf-8'>"
            + "<meta name='viewport' content='width=device-width'><title>美啊</title>"
            + "<script src='/js/zepto.min.js'></script></head><body><h1>美啊</h1><p id='user'></p>"
            + "<p><a href='/account/login.html'>登录</a> <a href='#' onclick='meiaBridge.logout();show()'>退出</a></p>"
            + "<p>头像 <button onclick='meiaBridge.selectByGallery()'>相册</button>"
            + " <button onclick='meiaBridge.selectByCamera()'>拍照</button></p>"
            + "<p><label><input type='checkbox' id='wifi' onchange='this.checked ? meiaBridge.setWifiOnly()"
            + " : meiaBridge.closeWifiOnly()'>仅在 Wi-Fi 下播放视频</label></p>"
            + "<p>缓存 <span id='cache'></span> <button onclick='meiaBridge.clearCache();show()'>清除</button></p>"
            + "<p><button onclick=\"meiaBridge.showShare('美啊', location.href, '美啊', '', location.href,"
            + " location.origin + '/upload/logo.png')\">分享</button></p>"
            + "<script>function show() { var u = JSON.parse(meiaBridge.getUser() || 'null');"
            + " $('#user').html(u ? (u.head ? '<img width=48 src=\"' + u.head + '\"> ' : '') + u.email : '未登录');"
            + " $('#cache').text(meiaBridge.getCacheSize());"
            + " $('#wifi').prop('checked', JSON.parse(meiaBridge.getConfig()).isWifiOnly); }"
            + " show();</script></body></html>";
    private static final String LOGIN = "<!DOCTYPE html><html><head><meta charset='utf-8'>"
            + "<meta name='viewport' content='width=device-width'><title>登录</title></head><body><h1>登录</h1>"
            + "<p><input id='email' placeholder='邮箱'> <button onclick='login()'>登录</button></p>"
            + "<p><button onclick='meiaBridge.wxLogin()'>微信登录</button>"
            + " <button onclick='meiaBridge.qqLogin()'>QQ</button> <button onclick='meiaBridge.wbLogin()'>微博</button></p>"
            + "<p id='msg'></p><script>function login() { var x = new XMLHttpRequest();"
            + " x.open('POST', '/api/account/login'); x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');"
            + " x.onload = function () { meiaBridge.login(x.responseText);"
            + " document.getElementById('msg').textContent = JSON.parse(x.responseText).code == 0 ? '已登录' : '请输入邮箱'; };"
            + " x.send('email=' + encodeURIComponent(document.getElementById('email').value)); }</script></body></html>";

    private final File mDir;
    private final AtomicInteger mFiles = new AtomicInteger();
    private final Map<String, Integer> mUsers = new ConcurrentHashMap<>();

    public BrandSite() throws IOException {
        mDir = Files.createTempDirectory("brand-site").toFile();
        // the image that the index page shares: a 1x1 PNG
        Files.write(new File(mDir, "logo.png").toPath(), java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
    }

    /**
     * Starts the site on the stand-in server of this JVM.
     */
    public static BrandSite start() throws Exception {
        BrandSite site = new BrandSite();
        Map<String, HttpHandler> sites = new HashMap<>();
        for (String host : HOSTS) {
            sites.put(host, site);
        }
        StandInServer.start(sites);
        return site;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("brand site on http(s)://" + String.join(", ", HOSTS) + " (127.0.0.1:80 and :443)");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/api/account/uploadHead")) {
            upload(ex);
        } else if (path.equals("/api/account/login")) {
            String email = StandInServer.form(ex).getOrDefault("email", "").trim();
            json(ex, email.isEmpty() ? "{\"code\":1,\"msg\":\"请输入邮箱\"}"
                    : "{\"code\":0,\"data\":{\"userid\":" + mUsers.computeIfAbsent(email, e -> mUsers.size() + 1)
                    + ",\"email\":\"" + email.replaceAll("[\"\\\\]", "") + "\",\"head\":\"\"}}");
        } else if (path.matches("/upload/[\\w.]+(![a-z]+)?")) {
            File file = new File(mDir, path.substring(8).replaceFirst("!.*", ""));
            if (file.isFile()) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                StandInServer.send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
            } else {
                StandInServer.send(ex, 404, "text/plain", new byte[0]);
            }
        } else if (path.equals("/account/login.html")) {
            StandInServer.send(ex, 200, "text/html; charset=utf-8", LOGIN.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/") || path.equals("/index.html")) {
            StandInServer.send(ex, 200, "text/html; charset=utf-8", INDEX.getBytes(StandardCharsets.UTF_8));
        } else {
            StandInServer.send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /**
     * Stores the "filedata" part of a multipart/form-data request.
     */
    private void upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(StandInServer.body(ex), StandardCharsets.ISO_8859_1);
        String url = null;
        int b = type.indexOf("boundary=");
        for (String part : b < 0 ? new String[0] : body.split(Pattern.quote("--" + type.substring(b + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"filedata\"") || part.length() <= head + 6) {
                continue;
            }
            Matcher ext = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(part.substring(0, head));
            String name = "head" + mFiles.incrementAndGet() + (ext.find() && ext.group(1) != null ? ext.group(1) : "");
            Files.write(new File(mDir, name).toPath(),
                    part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/upload/" + name;
        }
        json(ex, url == null ? "{\"code\":1,\"msg\":\"no file\"}" : "{\"code\":0,\"data\":\"" + url + "\"}");
    }

    private static void json(HttpExchange ex, String json) throws IOException {
        StandInServer.send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
