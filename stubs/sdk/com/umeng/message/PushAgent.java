package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for Umeng push (no push service can be had here). register() gives this device a
 * token, made once and kept like the real SDK's, and reports it on the main thread; the click
 * handler is kept so a notification can be delivered to it with {@link #deliverClick}.
 */
public class PushAgent {

    private static PushAgent sInstance;

    private final Context mContext;
    private String mRegistrationId = "";
    private UmengNotificationClickHandler mClickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    public void onAppStart() {
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences sp = mContext.getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE);
        String token = sp.getString("device_token", "");
        if (token.isEmpty()) {
            token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
            sp.edit().putString("device_token", token).commit();
        }
        final String deviceToken = token;
        new Handler(Looper.getMainLooper()).post(() -> {
            mRegistrationId = deviceToken;
            callback.onSuccess(deviceToken);
        });
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    /**
     * What the SDK does when the user taps a notification of this app.
     */
    public void deliverClick(com.umeng.message.entity.UMessage msg) {
        mClickHandler.handleMessage(mContext, msg);
    }
}
