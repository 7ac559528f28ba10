/*
 * Object handed to a WebView so page JavaScript can call the methods marked @JavascriptInterface.
 * It reads and changes the static state in Constants and mirrors login, user and config changes
 * into the private preferences file that MeiaApp reloads at startup, so these survive restarts.
 * Other calls start the image pickers, the WX auth request, the share sheet and cache queries. The
 * picker methods cast context to Activity, so the bridge must be built with an Activity for them.
 */
package me.meia.app.meia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import me.zenvoro.lxutil.JsonUtil;
import me.zenvoro.lxutil.Row;
import me.zenvoro.lxutil.RowUtil;
import me.meia.app.meia.domain.UserInfo;
import me.zenvoro.lxutil.HttpUtil;
import me.meia.app.meia.util.SerializeUtil;

import org.apache.commons.beanutils.BeanUtils;

public class MeiaBridge {


  private Context context;

  public MeiaBridge(Context context) {
    super();
    this.context = context;
  }

  /**
   * Takes the page's login response JSON. Code 0 with a positive userid in data fills a UserInfo,
   * stores it serialized with state 1 and sets isLogin; for example,
   * {"code":0,"data":{"userid":5}} logs user 5 in. Code 0 with userid 0 changes nothing. Any other
   * code removes the stored user and sets state 0 but leaves Constants as it is, and parse errors
   * are only logged.
   */
  @JavascriptInterface
  public void login(String json) {
    SharedPreferences prefs = context.getSharedPreferences(Constants.INFO_FILE, Activity.MODE_PRIVATE);
    prefs.getInt(Constants.INFO_STATE, 0);
    try {
      Log.d("login->", json);
      if(json == null ||json.trim().equals("")){
        return;
      }
      // JsonUtil turns integral primitives into Integer and nested objects into Row, which is what
      // the getInt call and the Row cast below rely on.
      Row row = JsonUtil.strToRow(json);
      if (row.getInt("code") == 0) {
        UserInfo user = new UserInfo();
        RowUtil.toValueObject(user, (Row) row.get("data"));
        Log.d("user->" , ""+user);
        if (user.getUserid() > 0) {
          Constants.user = user;
          prefs.edit().putString(Constants.INFO_USER, SerializeUtil.serialize(Constants.user)).commit();
          prefs.edit().putInt(Constants.INFO_STATE, 1).commit();
          Constants.isLogin = true;
        }

      } else {
        prefs.edit().remove(Constants.INFO_USER).commit();
        prefs.edit().putInt(Constants.INFO_STATE, 0).commit();
      }


    } catch (Exception e) {
      Log.e("MeiaBridge login error:", "");
      e.printStackTrace();
    }
  }

  /**
   * Clears the in-memory state, then both preference keys; with state removed, initUser reads the
   * default 0 on the next start.
   */
  @JavascriptInterface
  public void logout() {
    SharedPreferences prefs = context.getSharedPreferences(Constants.INFO_FILE, Activity.MODE_PRIVATE);
    Constants.user = null;
    Constants.isLogin = false;
    prefs.edit().remove(Constants.INFO_USER).commit();
    prefs.edit().remove(Constants.INFO_STATE).commit();
  }

  /**
   * Sends a WX auth request with userinfo scope; the SDK delivers the result asynchronously, not
   * as a return value here. If the WX app is not installed, only a toast is shown.
   */
  @JavascriptInterface
  public void wxLogin() {
    IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.WX_APPID, true);
    api.registerApp(Constants.WX_APPID);
    if (api != null && api.isWXAppInstalled()) {
      Toast.makeText(context, context.getResources().getString(R.string.wx_auth), Toast.LENGTH_LONG).show();
      SendAuth.Req req = new SendAuth.Req();
      req.scope = "snsapi_userinfo";
      req.state = "meia_weixin_login";
      api.sendReq(req);
    } else {
      Toast.makeText(context, context.getResources().getString(R.string.wx_not_install), Toast.LENGTH_SHORT).show();
    }
  }

  @JavascriptInterface
  public void wbLogin() {
    Toast.makeText(context, context.getResources().getString(R.string.function_developing), Toast.LENGTH_SHORT).show();
  }

  @JavascriptInterface
  public void qqLogin() {
    Toast.makeText(context, context.getResources().getString(R.string.function_developing), Toast.LENGTH_SHORT).show();
  }

  /**
   * Adds the app cache dir and the WebView cache folder under the app data dir. If a size lookup
   * throws, the sum so far is still formatted and returned.
   */
  @JavascriptInterface
  public String getCacheSize() {
    long cacheSize = 0;
    try {
      cacheSize += MeiaCacheManager.getFolderSize(context.getCacheDir());
      cacheSize += MeiaCacheManager.getFolderSize(new File("/data/data/" + context.getPackageName() + "/app_webview/Cache"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return MeiaCacheManager.getFormatSize(cacheSize);
  }

  @JavascriptInterface
  public void clearCache() {
    MeiaCacheManager.cleanInternalCache(context);
    MeiaCacheManager.cleanExternalCache(context);
    MeiaCacheManager.cleanWebViewCache(context);
  }

  /**
   * Returns null rather than "{}" when no user is loaded, so the page sees a JavaScript null.
   */
  @JavascriptInterface
  public String getUser() {
    if (Constants.user != null) {
      return JsonUtil.objToJson(Constants.user);
    } else {
      return null;
    }
  }

  /**
   * Sets one UserInfo property by name and rewrites the stored user. city is parsed to an int
   * first, so ("city","12") sets 12, while a non-numeric city throws NumberFormatException, which
   * neither catch handles.
   */
  @JavascriptInterface
  public void updateUser(String key, String value) {
    Log.d(toString(), "update key" + key + " " + value);

    SharedPreferences prefs = context.getSharedPreferences(Constants.INFO_FILE, Activity.MODE_PRIVATE);
    try {
      if (key.equals("city")) {
        BeanUtils.setProperty(Constants.user, key, Integer.parseInt(value));
      } else {
        BeanUtils.setProperty(Constants.user, key, value);
      }
      prefs.edit().putString(Constants.INFO_USER, SerializeUtil.serialize(Constants.user)).commit();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  @JavascriptInterface
  public String getUdid() {
    if (Constants.uuid != null)
      return Constants.uuid.toString();
    else
      return null;
  }

  @JavascriptInterface
  public String getConfig() {
    if (Constants.config != null) {
      return JsonUtil.objToJson(Constants.config);
    } else {
      return null;
    }
  }

  /**
   * Returns JSON, not a boolean: udid plus userid, where userid 0 means no user is loaded, e.g.
   * {"udid":…,"userid":0}.
   */
  @JavascriptInterface
  public String isLogin() {
    Row user = new Row();
    user.put("udid", Constants.uuid);
    if (Constants.user != null) {
      user.put("userid", Constants.user.getUserid());
    } else {
      user.put("userid", 0);
    }
    Log.d(toString(), JsonUtil.rowToJson(user));
    return JsonUtil.rowToJson(user);
  }

  /**
   * Reads Constants.config, which initConfig sets at startup. Video is refused only when
   * isMobileNetwork is true and isWifiOnly is set; either condition false returns true.
   */
  @JavascriptInterface
  public boolean canVideo() {
    if (!MeiaUtil.isMobileNetwork(context) || !Constants.config.getIsWifiOnly())
      return true;
    else
      return false;

  }

  /**
   * Not exposed to JavaScript. Sets a Config property by name through BeanUtils and rewrites the
   * serialized config so the next startup reloads it.
   */
  public void updateConfig(String key, Object value) {
    SharedPreferences prefs = context.getSharedPreferences(Constants.INFO_FILE, Activity.MODE_PRIVATE);
    try {
      BeanUtils.setProperty(Constants.config, key, value);
      prefs.edit().putString(Constants.INFO_CONFIG, SerializeUtil.serialize(Constants.config)).commit();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  @JavascriptInterface
  public void setWifiOnly() {
    updateConfig("isWifiOnly", true);
  }

  @JavascriptInterface
  public void closeWifiOnly() {
    updateConfig("isWifiOnly", false);
  }

  /**
   * Asks the picker for a square 300x300 crop written to a fresh file rather than returned in the
   * intent. The file is kept in outHeadFile for handling the result with request code
   * SELECT_FROM_GALLERY.
   */
  @JavascriptInterface
  public void selectByGallery() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    intent.putExtra("crop", "true");
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);
    intent.putExtra("outputX", 300);
    intent.putExtra("outputY", 300);
    intent.putExtra("return-data", false);
    Constants.outHeadFile = MeiaUtil.createImageFile();
    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Constants.outHeadFile));
    ((Activity) context).startActivityForResult(intent, Constants.SELECT_FROM_GALLERY);
  }

  @JavascriptInterface
  public void selectByCamera() {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    if (intent.resolveActivity(context.getPackageManager()) != null) {
      Constants.outHeadFile = MeiaUtil.createImageFile();
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Constants.outHeadFile));
      ((Activity) context).startActivityForResult(intent, Constants.SELECT_FROM_CAMERA);
    } else {
      Toast.makeText(context, context.getResources().getString(R.string.camera_not), Toast.LENGTH_SHORT).show();
    }
  }

  @JavascriptInterface
  public void showShare(String title, String urlForTitle, String content, String comment, String urlForWeixin, String imgUrl) {
    ShareSDK.initSDK(context);
    OnekeyShare oks = new OnekeyShare();
    oks.disableSSOWhenAuthorize();
    oks.setTitle(title);
    oks.setTitleUrl(urlForTitle);
    oks.setText(content);
    // imgUrl must contain a dot, since lastIndexOf returns -1 otherwise and substring(-1) throws;
    // for ".../a.png" the suffix is ".png".
    String suffix = imgUrl.substring(imgUrl.lastIndexOf("."));
    Log.d("meiaBridge->", suffix);
    // A millisecond timestamp gives each share image a new file name in the app's external files
    // dir.
    String localImage=context.getExternalFilesDir(null).getAbsolutePath()+"/"+System.currentTimeMillis()+suffix;
    HttpUtil.doGetFile(imgUrl, localImage);
    oks.setImagePath(localImage);
    oks.setUrl(urlForWeixin);
    oks.setComment(comment);
    oks.setSite(context.getString(R.string.app_name));
    oks.setSiteUrl("http://www.brand.example");
    oks.show(context);
  }
}
