/*
 * Measures and empties the app's cache folders. getFolderSize adds up file lengths recursively,
 * and getFormatSize turns the byte total into a two-decimal KB, MB or GB string. The three clean
 * methods each hand one folder (internal, external or WebView cache) to a recursive deleter that
 * keeps the folder itself.
 */
package me.meia.app.meia;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小与清除
 */
public class MeiaCacheManager {

  public static long getFolderSize(File file) throws Exception {
    long size = 0;
    File[] list = file.listFiles();
    if (list != null) {
      for (File f : list) {
        size += f.isDirectory() ? getFolderSize(f) : f.length();
      }
    }
    return size;
  }

  public static String getFormatSize(double size) {
    double kb = size / 1024;
    // Anything under 1024 bytes reports "0KB". For example, 3072 bytes gives kb = 3.0 and the
    // result "3.00KB".
    if (kb < 1) {
      return "0KB";
    }
    double mb = kb / 1024;
    if (mb < 1) {
      return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP) + "KB";
    }
    double gb = mb / 1024;
    if (gb < 1) {
      return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP) + "MB";
    }
    return new BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP) + "GB";
  }

  public static void cleanInternalCache(Context context) {
    deleteFiles(context.getCacheDir());
  }

  public static void cleanExternalCache(Context context) {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      deleteFiles(context.getExternalCacheDir());
    }
  }

  public static void cleanWebViewCache(Context context) {
    deleteFiles(new File(context.getDir("webview", Context.MODE_PRIVATE), "Cache"));
  }

  private static void deleteFiles(File dir) {
    // Each child's contents are removed before the child itself, so folders are empty when delete
    // runs. The dir passed in is kept.
    File[] list = dir == null ? null : dir.listFiles();
    if (list != null) {
      for (File f : list) {
        deleteFiles(f);
        f.delete();
      }
    }
  }
}
