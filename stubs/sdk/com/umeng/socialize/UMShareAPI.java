package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK's entry point (no sign-in service can be had here). Every
 * platform counts as installed, and a sign-in completes at once, on the main thread, for a user
 * made from this device's ANDROID_ID: the same for the same device and platform, different per
 * platform. Removing a sign-in completes too.
 */
public class UMShareAPI {

    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        complete(platform, ACTION_GET_PROFILE, userOf(activity, platform), listener);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        complete(platform, ACTION_AUTHORIZE, userOf(activity, platform), listener);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        complete(platform, ACTION_DELETE, new HashMap<>(), listener);
    }

    /**
     * The real SDK finishes a sign-in from the platform app's answer; here it is already done.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void complete(SHARE_MEDIA platform, int action, Map<String, String> data,
                          UMAuthListener listener) {
        if (listener != null) {
            mHandler.post(() -> listener.onComplete(platform, action, data));
        }
    }

    private Map<String, String> userOf(Context context, SHARE_MEDIA platform) {
        String device = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(device)) {
            device = "device";
        }
        String id = platform.name().toLowerCase() + "_" + device;
        Map<String, String> data = new HashMap<>();
        data.put("uid", id);
        data.put("openid", id);
        data.put("unionid", "union_" + id);
        data.put("access_token", "token_" + id);
        data.put("screen_name", platform.name().toLowerCase() + "_"
                + device.substring(Math.max(0, device.length() - 6)));
        data.put("profile_image_url", "");
        return data;
    }
}
