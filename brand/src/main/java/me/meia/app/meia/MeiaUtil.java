/*
 * Helpers for the WebView screens. They turn on JavaScript and DOM storage and register the
 * meiaBridge interface, create head image files, check for a connected mobile network, and decide
 * whether Back on a URL should leave the app.
 */
package me.meia.app.meia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

public class MeiaUtil {

  /**
   * 网页所需设置，并注册 JS 桥 meiaBridge
   */
  public static void initWebView(WebView webView) {
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    webView.addJavascriptInterface(new MeiaBridge(webView.getContext()), "meiaBridge");
  }

  /**
   * 新建一个空的头像图片文件，供相册、相机、裁剪写入
   */
  public static File createImageFile() {
    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    dir.mkdirs();
    try {
      // createTempFile puts a generated unique part between "head_" and ".jpg", so each call
      // yields a new empty file.
      return File.createTempFile("head_", ".jpg", dir);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static boolean isMobileNetwork(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
  }

  /**
   * 首页（站点根）上按返回键退出程序，其余页面返回上一页
   */
  public static boolean canExit(String url) {
    // A null URL, the site root with or without a trailing slash, or any URL starting with
    // indexUrl counts as an exit page.
    return url == null || url.equals(Constants.baseURL) || url.equals(Constants.baseURL + "/")
        || url.startsWith(Constants.indexUrl);
  }
}
