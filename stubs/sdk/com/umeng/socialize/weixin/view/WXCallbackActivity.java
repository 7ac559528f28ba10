package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Umeng share's WeChat callback screen (WeChat can't be had here). WeChat starts the
 * app's wxapi.WXEntryActivity, a subclass, with the result of an auth or a share; this takes that
 * intent and finishes, so the screen that asked comes back.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        finish();
    }
}
