/*
 * Loads shared state into Constants when the process starts, before any activity runs: screen
 * size, package version, a persistent device UUID, the logged-in user and the config. The last
 * three are read from the private preferences file that MeiaBridge writes. Each loader runs on its
 * own, and the closing log lines read the user only after initUser has run.
 */
package me.meia.app.meia;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import me.meia.app.meia.domain.Config;
import me.meia.app.meia.domain.UserInfo;
import me.meia.app.meia.util.SerializeUtil;

public class MeiaApp extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    Log.d(toString(), "Brand app starting...");
    DisplayMetrics display = getResources().getDisplayMetrics();
    Constants.windowWidth = display.widthPixels;
    Constants.windowHeight = display.heightPixels;

    initVersion();
    initUUID();
    initUser();
    initConfig();
    if (Constants.user != null) {
      Log.d(toString(), "userid -> " + Constants.user.getUserid());
      Log.d(toString(), "email -> " + Constants.user.getEmail());
    }
  }

  /**
   * Reads versionCode and versionName of this app's own package; if the lookup fails, the fields
   * keep their defaults of 0 and null.
   */
  private void initVersion() {
    PackageInfo pInfo = null;
    try {
      pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
      Constants.versionCode = pInfo.versionCode;
      Constants.versionName = pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * State 1 is written by MeiaBridge.login. isLogin can be true while user stays null when no
   * serialized user string is stored.
   */
  private void initUser() {
    SharedPreferences prefs = getApplicationContext().getSharedPreferences(Constants.INFO_FILE, MODE_PRIVATE);
    int state = prefs.getInt(Constants.INFO_STATE, 0);
    if (state == 1) {
      Constants.isLogin = true;
      String userStr = prefs.getString(Constants.INFO_USER, null);
      if (userStr != null) {
        Constants.user = (UserInfo) SerializeUtil.deSerialization(userStr);
      }

    } else {
      Constants.isLogin = false;
    }
  }

  /**
   * Produces a device UUID that stays the same across starts. A stored device_id is reused;
   * otherwise a name-based UUID is derived from the ANDROID_ID bytes, then from the telephony
   * device id, and finally a random UUID is used, and the result is saved.
   */
  private void initUUID() {
    if (Constants.uuid == null) {
      if (Constants.uuid == null) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(Constants.INFO_FILE, MODE_PRIVATE);
        String id = prefs.getString(Constants.INFO_DEVICE_ID, null);
        if (id != null) {
          Constants.uuid = UUID.fromString(id);
        } else {
          final String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
          try {
            // this value is returned by many devices instead of a real id
            if (!"9774d56d682e549c".equals(androidId)) {
              Constants.uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            } else {
              final String deviceId = ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
              Constants.uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
            }
          } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
          }
          // commit writes synchronously, so the id is on disk before onCreate moves on to
          // initUser.
          prefs.edit().putString(Constants.INFO_DEVICE_ID, Constants.uuid.toString()).commit();
        }
      }
    }
  }

  /**
   * When nothing is stored, a new Config with isWifiOnly false is used, but it is not saved until
   * MeiaBridge.updateConfig writes it. If deserialization returns null, Constants.config keeps its
   * previous value.
   */
  private void initConfig() {
    SharedPreferences prefs = getApplicationContext().getSharedPreferences(Constants.INFO_FILE, MODE_PRIVATE);
    String configStr = prefs.getString(Constants.INFO_CONFIG, null);
    if (configStr != null) {
      Config config = (Config) SerializeUtil.deSerialization(configStr);
      if (config != null) {
        Constants.config = config;
      }
    } else {
      Config config = new Config();
      config.setIsWifiOnly(false);
      Constants.config = config;
    }
  }
}
