/*
 * Lets the signed-in user redeem a coupon code. onCreate binds the layout and wires the exchange
 * button, whose handler trims the entered code, rejects an empty one with a toast and otherwise
 * calls exChangeCouponsCode. That method puts the user id, code, device id and source into a map,
 * turns it into JSON with GsonUtils, passes it through SecurityUtil.enMove and sends it
 * asynchronously through a Retrofit service. The progress dialog is shown before the call and
 * dismissed in both callbacks. A zero result code clears the field and closes the screen after 1.5
 * seconds, while any other code shows the server message in the tip view.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.AddCouponsResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.AddCouponsService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Function： 兑换优惠券
 */
public class AddCouponsActivity extends BaseActivity {

    private ProgressDialog mProgressDialog;
    private TextView mTipTxt;
    private EditText mCouponsCodeEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_coupons);
        TitleUtils.setTitle(this, "添加优惠券");
        mContext = this;
        mProgressDialog = ProgressDialogUtils.creteDialog(this, "验证中...");
        mCouponsCodeEdt = (EditText) findViewById(R.id.edt_coupons_code);
        mTipTxt = (TextView) findViewById(R.id.tv_tip);
        findViewById(R.id.tv_coupons_exchange).setOnClickListener(v -> {
            // Hides any server message left from a previous failed attempt before the new input is
            // checked.
            mTipTxt.setVisibility(View.INVISIBLE);
            // Trimming makes input of only spaces count as empty, so the check below rejects it.
            String code = mCouponsCodeEdt.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                DiyToast.makeToast(mContext, "输入优惠券不能为空").show();
                return;
            }
            exChangeCouponsCode(code);
        });
    }

    /**
     * 兑换优惠券
     *
     * @param code
     */
    private void exChangeCouponsCode(String code) {
        Map requestMap = new HashMap<>();
        requestMap.put("userid", UserUtils.getUserId(this));
        requestMap.put("code", code);
        requestMap.put("udid", Constants.sUuid.toString());
        requestMap.put("source", "android");
        // The map is turned into JSON first, and the string returned by SecurityUtil.enMove is the
        // single argument the service receives.
        String data = SecurityUtil.enMove(GsonUtils.mapToString(requestMap));
        LogUtils.v("exChangeCouponsCode=" + data);

        AddCouponsService mService = ServiceGenerator.createService(AddCouponsService.class);
        mProgressDialog.show();
        Call<AddCouponsResult> mCall = mService.getResult(data);
        mCall.enqueue(new Callback<AddCouponsResult>() {
            @Override
            public void onResponse(Call<AddCouponsResult> call, Response<AddCouponsResult> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    AddCouponsResult result = response.body();
                    if (result.getCode() == 0) {
                        DiyToast.makeSuccessToast(mContext, "兑换成功").show();
                        mCouponsCodeEdt.setText("");
                        // The 1.5-second delay leaves the success toast on screen before finish()
                        // closes the activity.
                        new Handler().postDelayed(() ->
                                finish(), 1500);
                    } else {
                        // A non-zero code means the server refused the code, so its message is
                        // shown inline under the field rather than as a toast.
                        mTipTxt.setText(result.getMsg());
                        mTipTxt.setVisibility(View.VISIBLE);
                    }
                } else {
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<AddCouponsResult> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
            }
        });
    }
}
