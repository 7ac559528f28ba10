/*
 * Signs a user in with an account plus either a password or an SMS code, or hands off to WeChat or
 * Weibo authorisation. mLoginType decides whether setLoginType shows the password field or the
 * code row, and login() reads the same flag to pick which field to validate and which parameter to
 * send. Requesting a code calls a separate service and, on success, starts a 60-second countdown
 * that locks the get-code button. A successful login stores the returned user info and finishes
 * with RESULT_OK, while closing finishes with RESULT_CANCELED. Activity results are forwarded to
 * the Umeng share SDK for the third-party logins.
 */
package me.meia.meiaedu.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.MeiaApplication;
import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.ShareAdapter;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.bean.result.BaseResult;
import me.meia.meiaedu.common.retrofit.HttpBuilder;
import me.meia.meiaedu.common.retrofit.interfaces.Success;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.SendMsgService;
import me.meia.meiaedu.common.utils.JsonUtils;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.AccountMatches;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.ThirdLoginUtils;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Current mode, one of the two constants below. It starts in password mode and is changed only
     * by the first item of the other-login sheet.
     */
    private int mLoginType = LOGIN_PWD;
    private static final int LOGIN_PWD = 1, LOGIN_CODE = 2;
    private EditText mAccountET, mPasswordET, mMsgCodeET;
    private LinearLayout mMsgLoginLL;
    private TextView mGetCodeTV;
    /**
     * Created on the first successful code request and reused afterwards.
     */
    private MyCount mMyCount;
    private ThirdLoginUtils mLoginUtils;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        mDialog = ProgressDialogUtils.creteDialog(this);
        mLoginUtils = new ThirdLoginUtils(this);
        initView();
    }

    private void initView() {
        mAccountET = (EditText) findViewById(R.id.edt_account);
        mPasswordET = (EditText) findViewById(R.id.edt_password);
        mMsgLoginLL = (LinearLayout) findViewById(R.id.ll_msg_login);
        mMsgCodeET = (EditText) findViewById(R.id.edt_msg_code);
        mGetCodeTV = (TextView) findViewById(R.id.tv_get_code);

        setLoginType();

        findViewById(R.id.close_page).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        findViewById(R.id.tv_get_code).setOnClickListener(this);
        findViewById(R.id.tv_other_login).setOnClickListener(this);
    }

    /**
     * Shows the password field in password mode or the code row in code mode, hiding the other. It
     * must be called again after each change to mLoginType.
     */
    private void setLoginType() {
        if (mLoginType == LOGIN_PWD) {
            mPasswordET.setVisibility(View.VISIBLE);
            mMsgLoginLL.setVisibility(View.GONE);
        } else if (mLoginType == LOGIN_CODE) {
            mPasswordET.setVisibility(View.GONE);
            mMsgLoginLL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_page:
                // Tells the caller that login was abandoned.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_get_code:
                getMsgCode();
                break;
            case R.id.tv_register:
                Intent regIntent = new Intent(mContext, RegisterActivity.class);
                startActivity(regIntent);
                break;
            case R.id.tv_forget_pwd:
                Intent findPwdIntent = new Intent(mContext, FindPwdActivity.class);
                startActivity(findPwdIntent);
                ((MeiaApplication) getApplication()).addActivity(this);
                break;
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_other_login:
                showLoginDialog();
                break;
        }
    }

    /**
     * Builds a bottom sheet with three options in a three-column grid. The first option switches
     * between password and code login, and the other two start WeChat or Weibo authorisation
     * through the Umeng share SDK with the listener from ThirdLoginUtils.
     */
    private void showLoginDialog() {
        Dialog dialog = new Dialog(this, R.style.Dialog);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.view_share_plate, null);
        RecyclerView rvPlate = (RecyclerView) dialogView.findViewById(R.id.rv_share_plate);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.btn_cancel);
        tvCancel.getPaint().setFakeBoldText(true);
        tvCancel.setOnClickListener(v -> dialog.dismiss());
        rvPlate.setHasFixedSize(true);
        int[] icons = new int[]{R.drawable.ic_msg, R.drawable.ic_wechat, R.drawable.ic_weibo};
        String[] names = new String[]{"短信验证", "微信", "微博"};
        // In code mode the first item offers the way back, so its label becomes password login.
        if (mLoginType == LOGIN_CODE)
            names[0] = "密码登录";
        rvPlate.setLayoutManager(new GridLayoutManager(mContext, 3));
        ShareAdapter adapter = new ShareAdapter(mContext, icons, names);
        adapter.setOnItemClickListener((v, position) -> {
            // The sheet is closed before the choice is acted on, for every position.
            dialog.dismiss();
            switch (position) {
                case 0:
                    // Flips between the two modes and refreshes which input is visible.
                    mLoginType = (mLoginType == LOGIN_PWD) ? LOGIN_CODE : LOGIN_PWD;
                    setLoginType();
                    break;
                case 1:
                    UMShareAPI.get(mContext).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, mLoginUtils.getGetAuthListener());
                    break;
                case 2:
                    UMShareAPI.get(mContext).getPlatformInfo(this, SHARE_MEDIA.SINA, mLoginUtils.getGetAuthListener());
                    break;
            }
        });
        rvPlate.setAdapter(adapter);

        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Full width and content height, anchored to the bottom of the screen with the dialog
        // animation style.
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    // 登录
    private void login() {
        // The account is checked first, for being non-empty and then against AccountMatches. Only
        // after that is the field for the current mode checked.
        String accountName = mAccountET.getText().toString().trim();
        if (TextUtils.isEmpty(accountName)) {
            DiyToast.makeToast(mContext, R.string.input_account).show();
        } else if (!AccountMatches.matches(accountName)) {
            DiyToast.makeToast(mContext, R.string.account_error).show();
        } else {
            String paramName = "", paramValue = "";
            if (mLoginType == LOGIN_PWD) {
                paramValue = mPasswordET.getText().toString().trim();
                // Password and code must both be at least 6 characters after trimming. For
                // example, "12345" is rejected here and no request is sent.
                if (TextUtils.isEmpty(paramValue) || paramValue.length() < 6) {
                    DiyToast.makeToast(mContext, R.string.password_error).show();
                    return;
                }
                // The name of the second request parameter depends on the mode: password for
                // password login, mcode for code login.
                paramName = "password";
            } else if (mLoginType == LOGIN_CODE) {
                paramValue = mMsgCodeET.getText().toString().trim();
                if (TextUtils.isEmpty(paramValue) || paramValue.length() < 6) {
                    DiyToast.makeToast(mContext, "验证码错误").show();
                    return;
                }
                paramName = "mcode";
            }
            // Shown only once validation has passed. Both the success and error callbacks close
            // it.
            mDialog.show();
            new HttpBuilder(getString(R.string.api_app_login))
                    .params("name", accountName)
                    .params(paramName, paramValue)
                    .success(new Success() {
                        @Override
                        public void Success(String result) {
                            // Closed before parsing, so the progress dialog is gone even if
                            // parsing throws below. Such a failure is only printed.
                            mDialog.dismiss();
                            try {
                                // The body is read as a BaseResult whose data is a UserInfo. The
                                // code field chooses the outcome, and any code not listed below
                                // gives no feedback at all.
                                BaseResult data = (BaseResult) JsonUtils.toObject(result, BaseResult.class,
                                        UserInfo.class);
                                switch (data.getCode()) {
                                    case -2:
                                        DiyToast.makeToast(mContext, R.string.user_not_exist).show();
                                        break;
                                    case -3:
                                        DiyToast.makeToast(mContext, R.string.user_disable).show();
                                        break;
                                    case -5:
                                        // -5 means the credential was wrong. The message and the
                                        // focused field follow the current mode.
                                        if (mLoginType == LOGIN_PWD) {
                                            DiyToast.makeToast(mContext, R.string.password_error).show();
                                            mPasswordET.requestFocus();
                                        } else if (mLoginType == LOGIN_CODE) {
                                            DiyToast.makeToast(mContext, "验证码错误").show();
                                            mMsgCodeET.requestFocus();
                                        }
                                        break;
                                    case -1:
                                    case -4:
                                        DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                                        break;
                                    case 0:
                                        // On 0 the user info is saved through UserUtils before the
                                        // activity closes with RESULT_OK.
                                        UserInfo userInfo = (UserInfo) data.getData();
                                        UserUtils.setUserInfo(LoginActivity.this, userInfo);
                                        setResult(RESULT_OK);
                                        finish();
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).error(new me.meia.meiaedu.common.retrofit.interfaces.Error() {
                @Override
                public void Error(Object... args) {
                    // A request error only closes the progress dialog, and no message is shown.
                    mDialog.dismiss();
                }
            }).post();
        }
    }

    // 获取短信验证码
    private void getMsgCode() {
        String accountName = mAccountET.getText().toString().trim();
        // A code can only be requested for an account that passes AccountMatches.phoneMatches,
        // which is stricter than the check login uses.
        if (TextUtils.isEmpty(accountName) || !AccountMatches.phoneMatches(accountName)) {
            DiyToast.makeToast(mContext, R.string.input_correct_number).show();
        } else {
            // The parameters go into a map, which GsonUtils serialises to JSON and
            // SecurityUtil.enMove then transforms. The resulting string is the single argument of
            // the service call.
            Map<String, String> params = new HashMap<>();
            params.put("name", accountName);
            params.put("code", "meia");
            params.put("udid", Constants.sUuid.toString());
            params.put("source", "android");
            String data = SecurityUtil.enMove(GsonUtils.mapToString(params));
            LogUtils.v("getMsgCode=" + data);
            mDialog.show();
            // Unlike login, this request goes straight through a Retrofit service with its own
            // callback.
            UserServiceGenerator.createService(SendMsgService.class).getResult(data).enqueue(new Callback<ResultData>() {
                @Override
                public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                    mDialog.dismiss();
                    // A non-successful HTTP status and a failed call both show the network error
                    // toast. Within a successful response, code 0 starts the countdown and the
                    // listed negative codes map to specific messages.
                    if (response.isSuccessful()) {
                        int code = response.body().getCode();
                        switch (code) {
                            case 0:
                                // The timer is made once and restarted on later successes. While
                                // it runs the button is unclickable, so another request can only
                                // follow onFinish.
                                if (mMyCount == null)
                                    mMyCount = new MyCount();
                                mMyCount.start();
                                break;
                            case -2:
                                DiyToast.makeToast(mContext, R.string.phone_number_error).show();
                                break;
                            case -3:
                                DiyToast.makeToast(mContext, R.string.img_code_error).show();
                                break;
                            case -4:
                                DiyToast.makeToast(mContext, R.string.send_msg_code_error).show();
                                break;
                            case -1:
                                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                                break;
                        }
                    } else {
                        DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                    }
                }

                @Override
                public void onFailure(Call<ResultData> call, Throwable t) {
                    mDialog.dismiss();
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            });
        }
    }

    /**
     * A sixty-second countdown ticking every second. It shows the remaining seconds on the
     * get-code button and keeps the button unclickable until it ends.
     */
    class  MyCount extends CountDownTimer {
        private MyCount() {
            super(1000 * 60, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 42700 ms left shows 42s. The colour and clickability
            // are set again on every tick.
            mGetCodeTV.setText(millisUntilFinished / 1000 + "s后重新获取");
            mGetCodeTV.setTextColor(mContext.getResources().getColor(R.color.brown_a));
            mGetCodeTV.setClickable(false);
        }

        @Override
        public void onFinish() {
            // Restores the get-code label and grey colour and allows a new request.
            mGetCodeTV.setText("获取验证码");
            mGetCodeTV.setTextColor(mContext.getResources().getColor(R.color.gray_k));
            mGetCodeTV.setClickable(true);
        }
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Umeng share SDK so that the WeChat or Weibo authorisation
        // started from the other-login sheet can deliver its result to the ThirdLoginUtils
        // listener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
