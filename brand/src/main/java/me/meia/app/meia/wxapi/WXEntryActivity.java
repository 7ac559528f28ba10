/*
 * Relies entirely on the inherited Umeng social callback activity and adds no code of its own.
 */
package me.meia.app.meia.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
