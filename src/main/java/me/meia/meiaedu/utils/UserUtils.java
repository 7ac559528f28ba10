/*
 * Keeps the logged-in user as JSON in shared preferences under meia_user and caches it in a static
 * field, loading lazily on first read and writing through on every set.
 */
package me.meia.meiaedu.utils;

import android.content.Context;
import android.text.TextUtils;

import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.common.utils.JsonUtils;
import me.meia.meiaedu.common.utils.SharedPreferencedUtils;
import me.meia.meiaedu.common.utils.StringUtils;

public class UserUtils {

    private static UserInfo sUserInfo;
    private final static String KEY_MEIA_USER = "meia_user";

    public static UserInfo getUserInfo(Context context) {
        if (sUserInfo == null) {
            // While nothing is cached, each call reads preferences again and returns null if no
            // JSON is stored.
            String userJson = (String) SharedPreferencedUtils.getData(context, KEY_MEIA_USER, "");
            if (!StringUtils.isEmpty(userJson)) {
                sUserInfo = JsonUtils.toObject(userJson, UserInfo.class);
            }
        }
        return sUserInfo;
    }

    public static void setUserInfo(Context context, UserInfo userInfo) {
        sUserInfo = userInfo;
        String json = "";
        // A null user is stored as an empty string, which getUserInfo treats as no user.
        if (userInfo != null) {
            json = JsonUtils.toJson(userInfo);
        }
        SharedPreferencedUtils.saveData(context, KEY_MEIA_USER, json);
    }

    public static String getUserId(Context context) {
        UserInfo userInfo = getUserInfo(context);
        // Returns an empty string rather than null when there is no user or no id.
        if (userInfo == null) {
            return "";
        }
        String uid = userInfo.getUserid();
        if (TextUtils.isEmpty(uid)) return "";
        return uid;
    }
}
