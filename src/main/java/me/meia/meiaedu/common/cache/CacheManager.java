/*
 * Keeps the signed-in user, a device id and an interest string in preferences through
 * SharedPreferencedUtils, and holds the user and the id in static fields after their first load.
 * The user is stored as JSON from JsonUtils and is read back only while the static field is null.
 * The id, once found, is saved and from then on comes from memory or storage. The interest string
 * has no memory copy and is read from storage on every call.
 */
package me.meia.meiaedu.common.cache;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import me.meia.meiaedu.common.bean.MeiaUserBean;
import me.meia.meiaedu.common.utils.JsonUtils;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.SharedPreferencedUtils;
import me.meia.meiaedu.common.utils.StringUtils;

public class CacheManager {

    private static final String KEY_MEIA_USER = "meia_user";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_INTEREST = "interest";

    /**
     * Shared by every caller in the process; getUUID sets it and nothing clears it.
     */
    private static String sUUID;
    /**
     * Null means either not loaded or no user, so with nothing stored each getCachedUser call
     * reads preferences again.
     */
    private static MeiaUserBean sMeiaUserBean;


    public static MeiaUserBean getCachedUser(Context context) {
        if (sMeiaUserBean == null) {
            String userjson = (String) SharedPreferencedUtils.getData(context, KEY_MEIA_USER, "");
            if (!StringUtils.isEmpty(userjson)) {
                sMeiaUserBean = JsonUtils.toObject(userjson, MeiaUserBean.class);
            }
        }
        return sMeiaUserBean;
    }

    public static void setCachedUser(Context context, MeiaUserBean meiaUserBean) {
        // Passing null writes an empty string, which getCachedUser treats as no user and answers
        // with null.
        sMeiaUserBean = meiaUserBean;
        SharedPreferencedUtils.saveData(context,
                KEY_MEIA_USER,meiaUserBean!=null?JsonUtils.toJson(meiaUserBean):"");
    }

    /**
     * Lookup order is the stored id, then ANDROID_ID, then the telephony device id, then a random
     * UUID.
     */
    public static String getUUID(Context context) {
        if (StringUtils.isEmpty(sUUID)) {
            sUUID = (String) SharedPreferencedUtils.getData(context, KEY_UUID, "");
            if (StringUtils.isEmpty(sUUID)) {
                // Any exception from either lookup, such as one thrown by getDeviceId, is logged,
                // and the code falls through to the random id.
                try {
                    String android_id = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    sUUID = android_id;
                    if (StringUtils.isEmpty(sUUID)) {
                        TelephonyManager telephonyManager = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        String deviceId = telephonyManager.getDeviceId();
                        sUUID = deviceId;
                    }
                } catch (Exception e) {
                    LogUtils.e(e.getMessage());
                }
                // Without an id from the device a random one is made, saved and kept.
                if (StringUtils.isEmpty(sUUID)) {
                    UUID uuid = UUID.randomUUID();
                    sUUID = uuid.toString();
                }
                // The id is saved whichever source produced it, so later calls, even after a
                // restart, return the same value without asking the device again.
                SharedPreferencedUtils.saveData(context, KEY_UUID, sUUID);
            }
        }

        return sUUID;
    }

    public static String getCachedInterest(Context context) {
        // Returns an empty string when nothing was saved.
        return (String) SharedPreferencedUtils.getData(context, KEY_INTEREST, "");
    }

    public static void setCachedInterest(Context context,String interest) {
        SharedPreferencedUtils.saveData(context, KEY_INTEREST, interest);
    }
}
