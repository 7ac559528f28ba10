/*
 * Shows one order's details, fetched by order id, and lets the user pay for it by WeChat Pay or
 * Alipay, with an optional coupon. onCreate reads the orderId extra and requests the order. Only
 * when that request succeeds does initView bind the views, register the pay-result receiver and
 * load the bound phone or email. setPayStates rewires the single pay button: for an unpaid order
 * it starts a payment request and hands the answer to Pay, and the pay-result broadcast then
 * either queries the WeChat state or marks the order paid. mPaying, mOrderNo and mCouponsId carry
 * state between these asynchronous steps.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.PayDetailResult;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.bean.SafeInfo;
import me.meia.meiaedu.bean.WechatPayResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.AliPayDataService;
import me.meia.meiaedu.common.service.network.retrofitService.PayDetailService;
import me.meia.meiaedu.common.service.network.retrofitService.SafeInfoService;
import me.meia.meiaedu.common.service.network.retrofitService.WechatPayDataService;
import me.meia.meiaedu.common.service.network.retrofitService.WechatPayStateService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.MoneyFormatUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.ImageLoader;
import me.meia.meiaedu.widget.viewController.Pay;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 订单详情页面
 */

public class PayDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView mPayPriceTxt;//支付金额
    private TextView mStatesTxt;//订单状态
    private LinearLayout mOffersView;//优惠布局
    private LinearLayout mPayView;//支付方式布局
    private TextView mAddCoupons;//添加优惠券
    private TextView mBindWarn;//绑定手机号提示
    private TextView mBindPhone;//绑定手机号
    private TextView mBindEdit;//修改绑定手机号
    private CheckBox mWechatPayCb;//微信支付按钮
    private CheckBox mAliPayCb;//支付宝支付按钮
    private TextView mPayTxt;//去支付按钮

    /**
     * Created and registered in initView, so it stays null if the order request never succeeds;
     * onDestroy checks for that before unregistering.
     */
    private PaySuccessReceiver mPaySuccessReceiver;
    /**
     * Shared by every request except getOrderDetail, and each of their callbacks dismisses it on
     * both success and failure; the receiver also dismisses it for the failure, cancel and pending
     * codes.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Replaced in onCreate by the orderId extra, which is null when the launching intent does not
     * carry it.
     */
    private String mOrderId = "";
    /**
     * Set from the course info in initView and passed to CourseDetailActivity when the button of a
     * paid order is tapped.
     */
    private String mCourseId = "";
    /**
     * Stays empty until a coupon comes back in onActivityResult; both pay requests send discountid
     * only when it is non-empty.
     */
    private String mCouponsId = "";
    /**
     * Filled from the WeChat pay response and sent as orderno by getWechatPayState.
     */
    private String mOrderNo = ""; //微信支付的订单号
    /**
     * Set true just before the response data is handed to Pay, and cleared by the first pay-result
     * broadcast after that, so later broadcasts are ignored until the next payment starts.
     */
    private boolean mPaying = false; //本页发起、尚未有结果的支付
    /**
     * Course price parsed in initView. A value of zero disables the coupon row, and
     * onActivityResult subtracts the coupon value from it for display without changing it.
     */
    private double mPayPrice=0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_detail);
        TitleUtils.setNoLineTitle(this, "订单详情");
        mContext = this;
        // Created before any request so that every callback can show and dismiss the same dialog.
        mProgressDialog = ProgressDialogUtils.creteDialog(this);
        mOrderId = getIntent().getStringExtra("orderId");
        // The rest of the screen, including the click listeners and the receiver, is built only
        // after this request answers; see initView.
        getOrderDetail();
    }

    /**
     * 获取订单详情
     */
    private void getOrderDetail() {
        // Parameters are collected in a map, turned into a string by GsonUtils, passed through
        // SecurityUtil.enMove and sent as a single argument; every request in this class follows
        // this pattern.
        Map<String, String> map = new HashMap<>();
        map.put("userid", UserUtils.getUserId(this));
        map.put("udid", Constants.sUuid.toString());
        map.put("orderid", mOrderId);
        map.put("source", "android");
        String encodeStr = SecurityUtil.enMove(GsonUtils.mapToString(map));
        LogUtils.v("getOrderDetail=" + encodeStr);
        PayDetailService service = ServiceGenerator.createService(PayDetailService.class);
        // enqueue runs the call asynchronously, and Retrofit on Android delivers the callbacks on
        // the main thread, so they can touch views directly.
        service.getResult(encodeStr).enqueue(new Callback<PayDetailResult>() {
            @Override
            public void onResponse(Call<PayDetailResult> call, Response<PayDetailResult> response) {
                if (response.isSuccessful()) {
                    PayDetailResult result = response.body();
                    // Code 0 means success. Any other code only shows the server message, leaving
                    // the views unbound and the receiver unregistered.
                    if (result.getCode() == 0) {
                        initView(result.getData());
                    } else {
                        DiyToast.makeToast(mContext, result.getMsg()).show();
                    }
                } else {
                    // A non-2xx HTTP response and a transport failure in onFailure show the same
                    // network error toast.
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<PayDetailResult> call, Throwable t) {
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
            }
        });
    }

    /**
     * 初始化值
     * @param obj
     */
    private void initView(PayDetailResult.Data obj) {
        // mPayPrice and mCourseId come from the course info, while both displayed prices below
        // come from the order info.
        PayDetailResult.Data.CourseInfo courseInfo=obj.getCourseinfo();
        PayDetailResult.Data.OrderInfo orderinfo=obj.getOrderinfo();
        mPayPrice=Double.valueOf(courseInfo.getPrice());
        mCourseId=courseInfo.getId();
        ImageView imgView = (ImageView) findViewById(R.id.iv_img);
        ImageLoader.loadImg(mContext, courseInfo.getFirstimg(), imgView);
        TextView titleTxt = (TextView) findViewById(R.id.tv_title);
        titleTxt.getPaint().setFakeBoldText(true);
        titleTxt.setText(courseInfo.getName());
        ((TextView) findViewById(R.id.tv_order_id)).setText(orderinfo.getId());
        ((TextView) findViewById(R.id.tv_price)).setText(getString(R.string.cour_detail_money, MoneyFormatUtils.moneyFormat(orderinfo.getPrice())));
        mPayPriceTxt = (TextView) findViewById(R.id.tv_pay_price);
        mPayPriceTxt.setText(getString(R.string.cour_detail_money, MoneyFormatUtils.moneyFormat(orderinfo.getPrice())));
        mStatesTxt = (TextView) findViewById(R.id.tv_state);
        mOffersView = (LinearLayout) findViewById(R.id.ll_offers);
        mPayView = (LinearLayout) findViewById(R.id.ll_pay);

        findViewById(R.id.rl_coupons).setOnClickListener(this);
        mAddCoupons = (TextView) findViewById(R.id.tv_add_coupons);
        findViewById(R.id.ll_bind).setOnClickListener(this);
        mBindWarn = (TextView) findViewById(R.id.tv_bind_warn);
        mBindPhone = (TextView) findViewById(R.id.tv_bind_phone);
        mBindEdit = (TextView) findViewById(R.id.tv_bind_edit);
        findViewById(R.id.ll_pay_wechat).setOnClickListener(this);
        findViewById(R.id.ll_pay_alipay).setOnClickListener(this);
        mWechatPayCb = (CheckBox) findViewById(R.id.cb_pay_wechat);
        // WeChat Pay is the default choice. The two listeners below keep the boxes exclusive by
        // unchecking the other box whenever one becomes checked.
        mWechatPayCb.setChecked(true);
        mAliPayCb = (CheckBox) findViewById(R.id.cb_pay_alipay);
        LinearLayout payStateView = (LinearLayout) findViewById(R.id.ll_pay_state);
        mPayTxt = (TextView) findViewById(R.id.tv_pay);
        // Must come after the lookups above, because setPayStates writes to mStatesTxt,
        // mOffersView, mPayView and mPayTxt.
        setPayStates(orderinfo.getPaystatus());
        payStateView.setVisibility(View.VISIBLE);
        mWechatPayCb.setOnCheckedChangeListener((compoundButton, b) -> {
            if (mWechatPayCb.isChecked()) {
                mAliPayCb.setChecked(false);
            }
        });
        mAliPayCb.setOnCheckedChangeListener((compoundButton, b) -> {
            if (mAliPayCb.isChecked()) {
                mWechatPayCb.setChecked(false);
            }
        });
        // Registered here rather than in onCreate, so the receiver exists only once the order has
        // loaded and the views it updates are bound.
        mPaySuccessReceiver = new PaySuccessReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("me.meia.PAY_RESULT_ACTION");
        registerReceiver(mPaySuccessReceiver, intentFilter);
        // Fills the bind label that the pay button checks before it starts a payment.
        getBindState();
    }

    /**
     * 支付状态
     * @param state 2：已支付，其余：未支付
     */
    private void setPayStates(String state) {
        // Status "2" hides the coupon and pay-method sections and turns the button into a link to
        // the course. Any other value, including null, shows those sections and makes the button
        // start a payment.
        if ("2".equals(state)) {
            mStatesTxt.setText("已付款");
            mOffersView.setVisibility(View.GONE);
            mPayView.setVisibility(View.GONE);
            mPayTxt.setText("查看课程");
            mPayTxt.setBackgroundResource(R.drawable.btn_z_app_n_sel);
            // The same button changes meaning by having its click listener replaced.
            // getWechatPayState and the receiver call this method with "2" once a payment
            // succeeds.
            mPayTxt.setOnClickListener(view -> {
                Intent intent = new Intent(mContext, CourseDetailActivity.class);
                intent.putExtra("courseId", mCourseId);
                startActivity(intent);
            });
        } else {
            mStatesTxt.setText("未付款");
            mOffersView.setVisibility(View.VISIBLE);
            mPayView.setVisibility(View.VISIBLE);
            mPayTxt.setText("确认支付");
            mPayTxt.setBackgroundResource(R.drawable.btn_red_bg_sel);
            mPayTxt.setOnClickListener(view -> {
                // The check relies on the exact label text that getBindState writes when neither a
                // mobile nor an email is bound.
                if("绑定手机号".equals(mBindPhone.getText().toString())){
                    DiyToast.makeToast(mContext,R.string.need_bind_phone).show();
                    return;
                }
                // If the user unchecks both boxes, the payment goes to Alipay, because only the
                // WeChat box is tested here.
                if (mWechatPayCb.isChecked()) {
                    getWechatPayData();
                } else {
                    getAliPayData();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_coupons: {
                // With a zero price the coupon row does nothing. Otherwise the price is passed to
                // MyCouponsActivity, and its answer arrives in onActivityResult under request code
                // 0.
                if(mPayPrice>0){
                    Intent intent = new Intent(mContext, MyCouponsActivity.class);
                    intent.putExtra("couponsPrice", mPayPrice);
                    startActivityForResult(intent, 0);
                }
                break;
            }
            case R.id.ll_bind:
                // Binding is done in another screen; onRestart reloads the bind state when the
                // user comes back.
                startActivity(new Intent(mContext, AccountSafeActivity.class));
                break;
            case R.id.ll_pay_wechat:
                // Tapping a row checks its box, and the check-change listener then unchecks the
                // other box.
                mWechatPayCb.setChecked(true);
                break;
            case R.id.ll_pay_alipay:
                mAliPayCb.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * 支付宝支付
     */
    private void getAliPayData() {
        // Sends the same parameters as the order request, plus discountid when a coupon has been
        // chosen.
        Map<String, String> map = new HashMap<>();
        map.put("userid", UserUtils.getUserId(this));
        map.put("udid", Constants.sUuid.toString());
        map.put("orderid", mOrderId);
        if (!TextUtils.isEmpty(mCouponsId)) {
            map.put("discountid", mCouponsId);
        }
        map.put("source", "android");
        String encodeStr = SecurityUtil.enMove(GsonUtils.mapToString(map));
        LogUtils.v("getAliPayData=" + encodeStr);
        AliPayDataService service = ServiceGenerator.createService(AliPayDataService.class);
        mProgressDialog.show();
        service.getResult(encodeStr).enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    ResultData result = response.body();
                    if (result.getCode() == 0) {
                        Pay pay = new Pay(PayDetailActivity.this);
                        // Set only after the server accepts the request, so when the request fails
                        // the receiver keeps ignoring broadcasts. The outcome is handled by
                        // PaySuccessReceiver when a me.meia.PAY_RESULT_ACTION broadcast arrives.
                        mPaying = true;
                        pay.aliPay(result.getData());
                    } else {
                        DiyToast.makeToast(mContext, result.getMsg()).show();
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
     * 微信支付
     */
    private void getWechatPayData() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", UserUtils.getUserId(this));
        map.put("udid", Constants.sUuid.toString());
        map.put("orderid", mOrderId);
        if (!TextUtils.isEmpty(mCouponsId)) {
            map.put("discountid", mCouponsId);
        }
        map.put("source", "android");
        String encodeStr = SecurityUtil.enMove(GsonUtils.mapToString(map));
        LogUtils.v("getWechatPayData=" + encodeStr);
        WechatPayDataService service = ServiceGenerator.createService(WechatPayDataService.class);
        mProgressDialog.show();
        service.getResult(encodeStr).enqueue(new Callback<WechatPayResult>() {
            @Override
            public void onResponse(Call<WechatPayResult> call, Response<WechatPayResult> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    WechatPayResult result = response.body();
                    if (result.getCode() == 0) {
                        Pay pay = new Pay(PayDetailActivity.this);
                        // The order number must be saved before paying, because getWechatPayState
                        // sends it when the receiver gets code "0".
                        mOrderNo = result.getData().getOrderno();
                        mPaying = true;
                        pay.wechatPay(result.getData());
                    } else {
                        DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                    }
                } else {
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
     * 获取绑定信息
     */
    private void getBindState() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", UserUtils.getUserId(this));
        map.put("udid", Constants.sUuid.toString());
        map.put("source", "android");
        String encodeStr = SecurityUtil.enMove(GsonUtils.mapToString(map));
        LogUtils.v("getBindState=" + encodeStr);
        SafeInfoService service = UserServiceGenerator.createService(SafeInfoService.class);
        mProgressDialog.show();
        service.getResult(encodeStr).enqueue(new Callback<SafeInfo>() {
            @Override
            public void onResponse(Call<SafeInfo> call, Response<SafeInfo> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    SafeInfo safeInfo = response.body();
                    if (safeInfo.getCode() == 0) {
                        // When both mobile and email are empty, the label gets the exact text the
                        // pay button checks for. Otherwise it shows the mobile, falling back to
                        // the email: an account with no mobile but an email shows the email.
                        if (TextUtils.isEmpty(safeInfo.getData().getMobile()) && TextUtils.isEmpty(safeInfo.getData().getEmail())) {
                            mBindWarn.setVisibility(View.VISIBLE);
                            mBindPhone.setText("绑定手机号");
                            mBindEdit.setVisibility(View.GONE);
                        } else {
                            mBindWarn.setVisibility(View.GONE);
                            mBindPhone.setText(!TextUtils.isEmpty(safeInfo.getData().getMobile()) ? safeInfo.getData().getMobile() : safeInfo.getData().getEmail());
                            mBindEdit.setVisibility(View.VISIBLE);
                        }
                    } else {
                        DiyToast.makeToast(mContext, safeInfo.getMsg()).show();
                    }
                } else {
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<SafeInfo> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
            }
        });
    }

    /**
     * 获取微信支付状态
     */
    private void getWechatPayState() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", UserUtils.getUserId(this));
        map.put("udid", Constants.sUuid.toString());
        // Uses mOrderNo from the last successful WeChat pay request, which is still empty if no
        // such request was made.
        map.put("orderno", mOrderNo);
        map.put("source", "android");
        String encodeStr = SecurityUtil.enMove(GsonUtils.mapToString(map));
        LogUtils.v("getWechatPayState=" + encodeStr);
        WechatPayStateService service = ServiceGenerator.createService(WechatPayStateService.class);
        mProgressDialog.show();
        service.getResult(encodeStr).enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    ResultData result = response.body();
                    if (result.getCode() == 0) {
                        // Code 0 confirms the payment and switches the screen to the paid state.
                        // Any other code only shows the server message, and the order stays unpaid
                        // on screen.
                        setPayStates("2");
                    }else{
                        DiyToast.makeToast(mContext, result.getMsg()).show();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111：优惠券页面返回的结果码
        if(resultCode==111&&data!=null){
            String couponsPrice=data.getStringExtra("couponsPrice");
            String couponsId=data.getStringExtra("couponsId");
            double couponsValue =Double.valueOf(couponsPrice);
            // Only a positive coupon value is applied: the label shows it with a minus sign,
            // mCouponsId is kept for the pay requests, and the shown total becomes mPayPrice minus
            // the value. For example, 100.0 and 30.0 give 70.0 before formatting. Because
            // mPayPrice is never reduced, picking another coupon later subtracts from the original
            // price.
            if(couponsValue>0){
                mAddCoupons.setText("-"+couponsValue);
                mAddCoupons.setTextColor(getResources().getColor(R.color.red_ec));
                mCouponsId=couponsId;
                mPayPriceTxt.setText(getString(R.string.cour_detail_money,MoneyFormatUtils.moneyFormat(mPayPrice-couponsValue)));
            }
        }
    }

    @Override
    protected void onRestart() {
        // Reloads the bind state so that returning from AccountSafeActivity updates the label the
        // pay button checks.
        getBindState();
        super.onRestart();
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
        // The receiver is null when initView never ran, and unregistering a receiver that was
        // never registered throws.
        if (mPaySuccessReceiver != null) {
            unregisterReceiver(mPaySuccessReceiver);
        }
        super.onDestroy();
    }

    private class PaySuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 支付结果的广播也发给其他页面：只处理本页发起的支付
            if (!mPaying) {
                return;
            }
            // Cleared before the code is read, so each payment is handled by only one broadcast,
            // whatever its code.
            mPaying = false;
            String resultCode=intent.getStringExtra("resultCode");
            // Code "0" is checked with the server through getWechatPayState, while "1" marks the
            // order paid without a server check. Codes "-1", "-2" and "-3" dismiss the dialog and
            // show the failure, cancel and pending messages; any other code does nothing.
            switch (resultCode){
                case "0":
                    getWechatPayState();
                    break;
                case "1":
                    setPayStates("2");
                    break;
                case "-1":
                    mProgressDialog.dismiss();
                    DiyToast.makeToast(mContext,R.string.pay_error).show();
                    break;
                case "-2":
                    mProgressDialog.dismiss();
                    DiyToast.makeToast(mContext,R.string.cancel_pay).show();
                    break;
                case "-3":
                    mProgressDialog.dismiss();
                    DiyToast.makeToast(mContext,"支付结果确认中...").show();
                    break;
            }
        }
    }
}
