/*
 * Process-wide static state: server page URLs, preference file and key names, image-picker request
 * codes, and mutable fields that MeiaApp fills at startup and MeiaBridge reads and changes when
 * the page calls it.
 */
package me.meia.app.meia;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

import me.meia.app.meia.domain.Config;
import me.meia.app.meia.domain.UserInfo;

public class Constants implements Serializable{
  public final static String baseURL = "http://app.brand.example";
  public static String indexUrl = baseURL + "/index.html";
  public static String loginUrl = baseURL + "/account/login.html";
  public static String videoUrl = baseURL + "/videolist.html";
  public static String uploadHeadURL = "http://u.brand.example/api/account/uploadHead";

  public final static String WX_APPID = "YOUR_WX_APPID";

  /**
   * INFO_FILE names the private SharedPreferences file, and the other INFO_ keys are entries in
   * it: state is 1 when logged in, user and config hold serialized objects, and device_id holds
   * the UUID string.
   */
  public final static String INFO_FILE = "info";
  public final static String INFO_STATE = "state";
  public final static String INFO_USER = "user";
  public final static String INFO_CONFIG = "config";
  public final static String INFO_DEVICE_ID = "device_id";

  public final static int SELECT_FROM_GALLERY = 1;
  public final static int SELECT_FROM_CAMERA = 2;
  public final static int SELECT_FROM_CAMERA_CROP = 3;
  public final static int SPLASH_TIME = 3000;

  public static UserInfo user;

  public static boolean isLogin = false;
  public static UUID uuid;
  public static int windowWidth;
  public static int windowHeight;
  public static int versionCode;
  public static String versionName;

  public static File outHeadFile;

  public static Config config;

}
