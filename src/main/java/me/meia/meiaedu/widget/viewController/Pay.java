/*
 * Runs an Alipay payment on a background thread and passes the raw result back through a Handler,
 * which turns the status into a result code and broadcasts it inside the app's own package. A
 * WeChat pay request is built from server-supplied order data and sent, and its outcome is not
 * reported here. The Handler binds to the looper of the thread that constructs Pay, so
 * construction belongs on the main thread.
 */
package me.meia.meiaedu.widget.viewController;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import me.meia.meiaedu.bean.WechatPayResult;
import me.meia.meiaedu.thirdparty.alipay.PayResult;

public class Pay {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private Activity mActivity;
    private static final int SDK_PAY_FLAG = 111;
    private Handler mAliPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    String result;
                    // Status strings map to result codes: 9000 to "1", 8000 to "-3", 6001 to "-2",
                    // and anything else, null included, to "-1".
                    if (TextUtils.equals(resultStatus, "9000")) {
                        result = "1";
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        result = "-3";
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        result = "-2";
                    } else {
                        result = "-1";
                    }
                    // Receivers listen for this action and read the resultCode string extra;
                    // setPackage keeps the broadcast within this app.
                    Intent intent = new Intent("me.meia.PAY_RESULT_ACTION");
                    intent.setPackage(mActivity.getPackageName());
                    intent.putExtra("resultCode", result);
                    mActivity.sendBroadcast(intent);
                    break;
                }
                default:
                    break;
            }
        }
    };

    public Pay(Activity activity) {
        mActivity = activity;
    }

    public void aliPay(final String payInfo) {
        if (mActivity == null) return;
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(mActivity);
            // pay returns only once a result is available, so it runs on this worker thread rather
            // than the main thread.
            String result = alipay.pay(payInfo, true);

            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mAliPayHandler.sendMessage(msg);
        };
        new Thread(payRunnable).start();
    }

    public void wechatPay(WechatPayResult.Data data) {
        if (data != null) {
            // A null order does nothing; otherwise the app is registered with WeChat on each call
            // before the request is sent.
            IWXAPI api  = WXAPIFactory.createWXAPI(mActivity, APP_ID, true);
            api.registerApp(APP_ID);

            PayReq req = new PayReq();
            req.appId = APP_ID;
            req.partnerId = data.getPartnerid();
            req.prepayId = data.getPrepayid();
            req.nonceStr = data.getNoncestr();
            req.timeStamp = data.getTimestamp();
            req.packageValue = "Sign=WXPay";
            req.sign = data.getSign();
            api.sendReq(req);
        }
    }
}
