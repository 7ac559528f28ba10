/*
 * Wraps HttpURLConnection for two jobs. uploadFile posts a multipart/form-data body made of text
 * fields and one file, and returns the response text. doGetFile saves a GET response into a file.
 * Both stream through copy, which moves 8 KB chunks and closes the input. Failures are printed and
 * reported as an empty string or false.
 */
package me.zenvoro.lxutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtil {
    private static final String LINE_END = "\r\n";

    /**
     * 以 multipart/form-data 上传文件及参数，返回服务器应答（失败时为空串）
     */
    public static String uploadFile(File file, String fileField, Row params, String url) {
        // The boundary carries the current time in milliseconds, so it changes from call to call.
        // No field value or file content may contain it.
        String boundary = "----lxutil" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            if (params != null) {
                // Each param becomes its own part: the boundary line, a Content-Disposition naming
                // the key, a blank line, then the value's string form.
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    out.write(("--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + LINE_END + LINE_END
                            + e.getValue() + LINE_END).getBytes("UTF-8"));
                }
            }
            // The file part gives fileField as its name and the file's own name as filename, with
            // a generic binary type. The raw bytes follow the blank line.
            out.write(("--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
            copy(new FileInputStream(file), out);
            // The closing delimiter is the boundary followed by "--". For example, a boundary of
            // ----lxutil123 ends the body with ----lxutil123--.
            out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
            out.close();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // For error status codes getInputStream throws, so such replies end in the catch and
            // return "".
            copy(conn.getInputStream(), body);
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 下载 url 到本地文件 localPath，成功返回 true
     */
    public static boolean doGetFile(String url, String localPath) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 returns false before localPath is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            OutputStream out = new FileOutputStream(localPath);
            copy(conn.getInputStream(), out);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            // The loop stops when read returns -1 at end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            // Only the input is closed here; callers close the output.
            in.close();
        }
    }
}
