package me.meia.meiaedu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with the result of a payment. It hands the result code on to the pay
 * screens as the "me.meia.PAY_RESULT_ACTION" broadcast ("0" paid, "-1" failed, "-2" cancelled)
 * and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent("me.meia.PAY_RESULT_ACTION");
        intent.setPackage(getPackageName());
        intent.putExtra("resultCode", String.valueOf(resp.errCode));
        sendBroadcast(intent);
    }
}
