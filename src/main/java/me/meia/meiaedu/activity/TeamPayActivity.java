/*
 * Shows a group subscription package passed in by the caller and pays for it with WeChat or
 * Alipay. For either method it first sends the user, device, group and package ids to a server
 * endpoint, as JSON passed through SecurityUtil.enMove, and gets back order data. Alipay's order
 * string goes to PayTask on a worker thread, and the result returns through mAliPayHandler.
 * WeChat's data becomes a PayReq whose outcome arrives later as a broadcast, and a "0" result is
 * confirmed by a second request with the order number before success is shown. On success the
 * activity sets RESULT_OK and finishes after two seconds.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.bean.TeamPayInfo;
import me.meia.meiaedu.bean.WechatPayResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.TeamAliPayService;
import me.meia.meiaedu.common.service.network.retrofitService.TeamWechatPayService;
import me.meia.meiaedu.common.service.network.retrofitService.TeamWechatPayStateService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.MoneyFormatUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.thirdparty.alipay.PayResult;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.ImageLoader;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 小组付费界面
 */
public class TeamPayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message what-code that tags a message as an Alipay result; handleMessage ignores messages
     * with any other code.
     */
    private static final int SDK_PAY_FLAG = 0X070;

    /**
     * Shared by all three network calls; on the WeChat path it stays shown from the order request
     * until the broadcast or the state query ends it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Read from the "payInfo" extra; if it is null the screen stays blank and the pay button does
     * nothing.
     */
    private TeamPayInfo mPayInfo;

    private TextView mPayTxt;
    private LinearLayout mWechatPayView, mAliPayView;
    private CheckBox mWechatPayCb, mAliPayCb;

    /**
     * Registered in initView and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private WechatPayBroadCastReceiver mWechatPayReceiver;
    /**
     * Order number from the WeChat prepay data; getWechatPayState sends it back for confirmation,
     * so wechatPay must set it before that query runs.
     */
    private String orderNo;
    private boolean mPaying = false; //本页发起、尚未有结果的微信支付

    /**
     * Created on the main thread, so handleMessage runs there and may show toasts and call
     * paySuccess; aliPay's worker thread posts its raw result string here.
     */
    private Handler mAliPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                // PayResult splits the raw string returned by PayTask.pay into a status code and
                // result text.
                PayResult payResult = new PayResult((String) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    paySuccess();
                } else if (TextUtils.equals(resultStatus, "8000")){
                    // 支付结果确认中
                    Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “6001”代表用户中途取消
                    if (TextUtils.equals(resultStatus, "6001")) {
                        DiyToast.makeToast(mContext, R.string.cancel_pay).show();
                    }else {
                        DiyToast.makeToast(mContext, R.string.pay_error).show();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_pay);
        mContext = this;
        TitleUtils.setTitle(this, "支付详情");
        mProgressDialog = ProgressDialogUtils.creteDialog(this);
        initView();
    }

    private void initView() {
        // Only the package data is read here; the WeChat and Alipay requests later read its group
        // and package ids.
        mPayInfo = getIntent().getParcelableExtra("payInfo");
        CircleImageView detailImgView = (CircleImageView) findViewById(R.id.civ_detail_img);
        TextView detailNameTxt = (TextView) findViewById(R.id.tv_detail_name);
        TextView subscribeNameTxt = (TextView) findViewById(R.id.tv_subscribe_name);
        TextView subscribePriceTxt = (TextView) findViewById(R.id.tv_subscribe_price);
        mPayTxt = (TextView) findViewById(R.id.tv_pay);
        mPayTxt.setOnClickListener(this);
        if (mPayInfo != null) {
            ImageLoader.loadUserImg(mContext, mPayInfo.getDetailImg(), detailImgView);
            detailNameTxt.setText(mPayInfo.getDetailName());
            subscribeNameTxt.setText(mPayInfo.getTaoCanName());
            // "0.00" forces two decimals, so a price string "12.5" shows as "12.50";
            // Double.valueOf throws if the price is not numeric.
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            subscribePriceTxt.setText(decimalFormat.format(Double.valueOf(mPayInfo.getTaoCanPrice())));
            mPayTxt.setText("确认支付（" + '\u00a5' + MoneyFormatUtils.moneyFormat(mPayInfo.getTaoCanPrice()) + ")");
        }

        mWechatPayView = (LinearLayout) findViewById(R.id.ll_pay_wechat);
        mWechatPayView.setOnClickListener(this);

        mAliPayView = (LinearLayout) findViewById(R.id.ll_pay_alipay);
        mAliPayView.setOnClickListener(this);

        mWechatPayCb = (CheckBox) findViewById(R.id.cb_pay_wechat);
        // WeChat is the default; the pay button uses Alipay whenever this box is unchecked.
        mWechatPayCb.setChecked(true);

        mAliPayCb = (CheckBox) findViewById(R.id.cb_pay_alipay);

        // These two listeners only react to a box becoming checked: checking one clears the other,
        // but unchecking one leaves both clear, and the pay button then falls back to Alipay.
        mWechatPayCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mWechatPayCb.isChecked()) {
                mAliPayCb.setChecked(false);
            }
        });

        mAliPayCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mAliPayCb.isChecked()) {
                mWechatPayCb.setChecked(false);
            }
        });

        // Listens for the app-wide pay-result action that carries the WeChat outcome as a
        // "resultCode" extra.
        mWechatPayReceiver = new WechatPayBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("me.meia.PAY_RESULT_ACTION");
        registerReceiver(mWechatPayReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pay_wechat:
                mWechatPayCb.setChecked(true);
                break;
            case R.id.ll_pay_alipay:
                mAliPayCb.setChecked(true);
                break;
            case R.id.tv_pay:
                // Both request builders read ids from mPayInfo, so without it no request is sent.
                if (mPayInfo == null) break; // nothing to pay for
                if (mWechatPayCb.isChecked()) {
                    getWechatPayData();
                } else {
                    getAliPayData();
                }
                break;
        }
    }

    private void getAliPayData() {
        // Same five fields as the WeChat order request; only the endpoint and the response type
        // differ.
        Map params = new HashMap();
        params.put("userid", UserUtils.getUserId(this));
        params.put("udid", Constants.sUuid.toString());
        params.put("eduteamid", mPayInfo.getDetailId());
        params.put("taocanid", mPayInfo.getTaoCanId());
        params.put("source", "android");
        String encrypt = SecurityUtil.enMove(GsonUtils.mapToString(params));
        LogUtils.v("getAliPayData=" + encrypt);

        TeamAliPayService aliPayService = ServiceGenerator.createService(TeamAliPayService.class);
        mProgressDialog.show();
        Call<ResultData> call = aliPayService.getResult(encrypt);
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    ResultData aliPayData = response.body();
                    // Code 0 means the server created the order and data is the order string for
                    // the Alipay SDK; any other code shows the server's message.
                    if (aliPayData.getCode() == 0) {
                        String orderInfo = aliPayData.getData();
                        aliPay(orderInfo);
                    }else {
                        DiyToast.makeToast(mContext, aliPayData.getMsg()).show();
                    }
                } else {
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
            }
        });
    }

    private void aliPay(final String orderInfo) {
        // PayTask.pay blocks until the user finishes in Alipay, so it runs on a new thread rather
        // than the UI thread.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(TeamPayActivity.this);
            // 调用支付接口，获取支付结果
            String result = alipay.pay(orderInfo, true);

            // The result string must go back through the handler because the views may only be
            // touched on the main thread.
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mAliPayHandler.sendMessage(msg);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void getWechatPayData() {
        Map params = new HashMap();
        params.put("userid", UserUtils.getUserId(this));
        params.put("udid", Constants.sUuid.toString());
        params.put("eduteamid", mPayInfo.getDetailId());
        params.put("taocanid", mPayInfo.getTaoCanId());
        params.put("source", "android");
        String encrypt = SecurityUtil.enMove(GsonUtils.mapToString(params));
        LogUtils.v("getWechatPayData=" + encrypt);

        TeamWechatPayService wechatPayService = ServiceGenerator.createService(TeamWechatPayService.class);
        mProgressDialog.show();
        Call<WechatPayResult> call = wechatPayService.getResult(encrypt);
        call.enqueue(new Callback<WechatPayResult>() {
            @Override
            public void onResponse(Call<WechatPayResult> call, Response<WechatPayResult> response) {
                // Unlike the Alipay path, the dialog is left up on success, because the WeChat
                // round trip is still pending and the broadcast handling dismisses it.
                if (response.isSuccessful()) {
                    WechatPayResult result = response.body();
                    if (result.getCode() == 0) {
                        WechatPayResult.Data wechatData = result.getData();
                        wechatPay(wechatData);
                    }else {
                        mProgressDialog.dismiss();
                        DiyToast.makeToast(mContext, result.getMsg()).show();
                    }
                } else {
                    mProgressDialog.dismiss();
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<WechatPayResult> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
            }
        });
    }

    /**
     * 微信支付
     */
    private void wechatPay(WechatPayResult.Data result) {
        if (result != null) {
            orderNo = result.getOrderno();
            // Set before sendReq so the receiver accepts the next result broadcast as belonging to
            // this payment.
            mPaying = true;
            IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
            msgApi.registerApp("YOUR_WECHAT_APP_ID");
            PayReq request = new PayReq();
            request.appId = "YOUR_WECHAT_APP_ID";
            // Apart from appId and the fixed packageValue, every field is copied straight from the
            // server response.
            request.partnerId = result.getPartnerid();
            request.prepayId = result.getPrepayid();
            request.nonceStr = result.getNoncestr();
            request.timeStamp = result.getTimestamp();
            request.packageValue = "Sign=WXPay";
            request.sign = result.getSign();

            // sendReq only hands the request to WeChat; the outcome comes later through the
            // broadcast, not as a return value.
            msgApi.sendReq(request);
            LogUtils.d("发起微信支付申请");
        }
    }

    /**
     * Called only by the receiver after a "0" result; the payment counts as done only when the
     * server answers code 0 for orderNo.
     */
    private void getWechatPayState() {
        Map params = new HashMap();
        params.put("userid", UserUtils.getUserId(this));
        params.put("udid", Constants.sUuid.toString());
        params.put("orderno", orderNo);
        LogUtils.v("orderNo=" + orderNo);
        params.put("source", "android");
        String encrypt = SecurityUtil.enMove(GsonUtils.mapToString(params));
        LogUtils.v("getWechatPayState=" + encrypt);

        TeamWechatPayStateService wechatPayStateService = ServiceGenerator.createService(TeamWechatPayStateService.class);
        mProgressDialog.show();
        Call<ResultData> call = wechatPayStateService.getResult(encrypt);
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    ResultData wechatPayState = response.body();
                    if (wechatPayState.getCode() == 0) {
                        paySuccess();
                    }else {
                        DiyToast.makeToast(mContext, wechatPayState.getMsg()).show();
                    }
                } else {
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
            }
        });
    }

    /**
     * 支付成功
     */
    private void paySuccess() {
        DiyToast.makeSuccessToast(mContext, "支付成功").show();
        // The 2000 ms delay keeps the success toast visible before the activity finishes with
        // RESULT_OK.
        new Handler().postDelayed(() -> {
            setResult(RESULT_OK);
            finish();
        }, 2000);

        // Leaving through the title back button during that delay also reports RESULT_OK.
        findViewById(R.id.back).setOnClickListener(view -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in initView.
        unregisterReceiver(mWechatPayReceiver);
        super.onDestroy();
    }

    /**
     * Inner class, so it reads and clears the activity's mPaying flag and uses its dialog and
     * context.
     */
    class WechatPayBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String payResult = intent.getStringExtra("resultCode");
            // 支付结果的广播也发给其他页面：只处理本页发起的支付
            if (mPaying && !TextUtils.isEmpty(payResult)) {
                // Cleared first so any later broadcast for the same payment is ignored.
                mPaying = false;
                // "0" needs server confirmation, "-1" is a failure and "-2" a cancel; any other
                // code is dropped with no action.
                switch (payResult) {
                    case "0":
                        getWechatPayState();
                        break;
                    case "-1":
                        mProgressDialog.dismiss();
                        DiyToast.makeToast(mContext, R.string.pay_error).show();
                        break;
                    case "-2":
                        mProgressDialog.dismiss();
                        DiyToast.makeToast(mContext, R.string.cancel_pay).show();
                        break;
                }
            }
        }
    }
}
