/*
 * Drives sign-up by phone number, or sign-in through QQ, WeChat or Weibo instead. The user loads
 * an image captcha, requests an SMS code, then submits the phone number, password and SMS code.
 * Each request builds a map, turns it into JSON with GsonUtils, passes it through
 * SecurityUtil.enMove and sends the result; the captcha uses the same encoding inside an image
 * URL. The terms check box gates registration, the SMS request and the three social logins. Result
 * codes are mapped to toasts. A successful registration opens LoginActivity and finishes this
 * screen.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.MeiaTermsService;
import me.meia.meiaedu.common.service.network.retrofitService.RegisterService;
import me.meia.meiaedu.common.service.network.retrofitService.SendMsgService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.AccountMatches;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.ThirdLoginUtils;
import me.meia.meiaedu.widget.DiyEditText;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.ImageLoader;
import me.meia.meiaedu.widget.viewController.MsgCodeManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox mCheckBox;
    private DiyEditText mAccountEdt;
    private DiyEditText mPasswordEdt;
    private ImageView mCheckCodeImg;
    private EditText mImgCodeEdt;
    private EditText mMsgCodeEdt;
    private TextView mGetCodeTxt;

    private ProgressDialog mDialog;

    private ThirdLoginUtils mLoginUtils;

    /**
     * getMeiaTerms opens this address in WebActivity under the web_load_url extra once the terms
     * request reports code 0.
     */
    private String serviceUrl = "https://www.app.example/termsofservice";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mContext = this;

        mDialog = ProgressDialogUtils.creteDialog(this);

        initView();
    }

    private void initView() {
        findViewById(R.id.close_page).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.register_btn).setOnClickListener(this);
        findViewById(R.id.meia_terms).setOnClickListener(this);

        findViewById(R.id.qq_login).setOnClickListener(this);
        findViewById(R.id.wechat_login).setOnClickListener(this);
        findViewById(R.id.weibo_login).setOnClickListener(this);

        mCheckBox = (CheckBox) findViewById(R.id.cb_rule);

        mCheckCodeImg = (ImageView) findViewById(R.id.img_check_code);
        mCheckCodeImg.setOnClickListener(this);
        mGetCodeTxt = (TextView) findViewById(R.id.get_code);
        mGetCodeTxt.setOnClickListener(this);

        mAccountEdt = (DiyEditText) findViewById(R.id.account_edt);
        mAccountEdt.setHint("手机号");
        mAccountEdt.setInputType(0);
        mPasswordEdt = (DiyEditText) findViewById(R.id.password_edt);
        mPasswordEdt.setHint("密码（6-16个字符）");
        mPasswordEdt.setInputType(0x01);
        mImgCodeEdt = (EditText) findViewById(R.id.check_code);
        mMsgCodeEdt = (EditText) findViewById(R.id.msg_check_code);

        TextView textView = (TextView) findViewById(R.id.version_code);
        textView.setText("Meia美啊 v" + Constants.sVersionCode);

        // Loads the first captcha as soon as the views exist; tapping the image calls getImgCode
        // again to fetch a new one.
        getImgCode();

        // Supplies the auth listener that the three social buttons pass to UMShareAPI; results
        // return through onActivityResult.
        mLoginUtils = new ThirdLoginUtils(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_page:
                finish();
                break;
            case R.id.login_btn:
                startActivity(new Intent(mContext, LoginActivity.class));
                break;
            case R.id.register_btn: //注册
                register();
                break;
            case R.id.img_check_code: //换图
                getImgCode();
                break;
            case R.id.get_code: //获取验证码
                getMsgCode();
                break;
            case R.id.meia_terms:
                getMeiaTerms();
                break;
            case R.id.weibo_login:
                // Social login needs the terms box checked, the same as phone registration; the
                // return skips the SDK call.
                if (!mCheckBox.isChecked()) {
                    DiyToast.makeToast(this, "请阅读并同意《美啊服务条款》").show();
                    return;
                }

                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, mLoginUtils.getGetAuthListener());
                break;
            case R.id.wechat_login:
                if (!mCheckBox.isChecked()) {
                    DiyToast.makeToast(this, "请阅读并同意《美啊服务条款》").show();
                    return;
                }

                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, mLoginUtils.getGetAuthListener());
                break;
            case R.id.qq_login:
                if (!mCheckBox.isChecked()) {
                    DiyToast.makeToast(this, "请阅读并同意《美啊服务条款》").show();
                    return;
                }

                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, mLoginUtils.getGetAuthListener());
                break;
        }
    }

    /**
     * 注册
     */
    private void register() {
        // Checks run in a fixed order and stop at the first failure, so only one toast shows:
        // terms box, phone number, password length 6 to 16, image code of at least 5 characters,
        // SMS code of at least 6 characters.
        if (!mCheckBox.isChecked()) {
            DiyToast.makeToast(this, "请阅读并同意《美啊服务条款》").show();
            return;
        }
        String account = mAccountEdt.getText();
        if (TextUtils.isEmpty(account) || !AccountMatches.phoneMatches(account)) {
            DiyToast.makeToast(mContext, R.string.input_correct_number).show();
            return;
        }

        String password = mPasswordEdt.getText();
        // A 5-character password fails the lower bound and a 17-character one fails the upper;
        // lengths 6 and 16 both pass.
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
            DiyToast.makeToast(mContext, R.string.input_password).show();
            return;
        }

        // The image code is length-checked here but is not put into the request map below; it is
        // sent only with the SMS request in getMsgCode.
        String imgCode = mImgCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(imgCode) || imgCode.length() < 5) {
            DiyToast.makeToast(mContext, R.string.input_img_code).show();
            return;
        }

        String msgCode = mMsgCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(msgCode) || msgCode.length() < 6) { //客服端判断
            DiyToast.makeToast(mContext, R.string.input_message_code).show();
            return;
        }

        final Map<String, Object> map = new HashMap<>();
        map.put("name", account);//用户名称
        map.put("password", password);//密码
        map.put("code", msgCode);//短信验证码
        map.put("udid", Constants.sUuid.toString());
        // The device UUID is sent as both udid and devicetoken.
        map.put("devicetoken", Constants.sUuid.toString());
        map.put("source", "android");

        String jsonData = GsonUtils.mapToString(map);
        final String regData = SecurityUtil.enMove(jsonData);

        RegisterService registerService = UserServiceGenerator.createService(RegisterService.class);
        Call<ResultData> call = registerService.getResult(regData);

        mDialog.show();

        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mDialog.dismiss();
                if (response.isSuccessful()) {
                    ResultData resultData = response.body();
                    // Any positive code counts as success, not only 1; -2 and -3 have their own
                    // messages, while -1 and every other code show the generic network tip.
                    if (resultData.getCode() > 0) {//注册成功
                        DiyToast.makeToast(mContext, R.string.register_success).show();
                        // Pauses 1500 ms on the callback thread before opening LoginActivity;
                        // finish() then removes this screen from the back stack.
                        SystemClock.sleep(1500);
                        startActivity(new Intent(mContext, LoginActivity.class));
                        finish();
                    } else if (resultData.getCode() == -1) {
                        DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                    } else if (resultData.getCode() == -2) { //账号已存在
                        DiyToast.makeToast(mContext, R.string.account_exist).show();
                    } else if (resultData.getCode() == -3) { //验证码错误
                        DiyToast.makeToast(mContext, R.string.message_code_error).show();
                    } else {
                        DiyToast.makeToast(mContext, R.string.net_error_tip).show();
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


    private void getMsgCode() {//发送短信验证码
        String phoneNumber = mAccountEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber) || !AccountMatches.phoneMatches(phoneNumber)) {
            DiyToast.makeToast(mContext, R.string.input_correct_number).show();
            return;
        }
        String imgCode = mImgCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(imgCode) || imgCode.length() < 5) {
            DiyToast.makeToast(mContext, R.string.input_img_code).show();
            return;
        }

        // Unlike register, this method checks the terms box after the phone number and image code,
        // so input errors are reported first.
        if (!mCheckBox.isChecked()) {
            DiyToast.makeToast(this, "请阅读并同意《美啊服务条款》").show();
            return;
        }

        // A new MsgCodeManager is created for each request, and its countdown on mGetCodeTxt
        // starts before the request is sent, whatever the reply turns out to be.
        MsgCodeManager codeManager = new MsgCodeManager(this, mGetCodeTxt);
        codeManager.getMyCount().start();

        final Map<String, Object> map = new HashMap<>();
        map.put("name", phoneNumber);
        // Here the key "code" carries the image captcha; in register the same key carries the SMS
        // code.
        map.put("code", imgCode);
        map.put("udid", Constants.sUuid.toString());
        map.put("source", "android");

        String jsonData = GsonUtils.mapToString(map);
        final String regData = SecurityUtil.enMove(jsonData);
        LogUtils.v("getMsgCode=" + regData);
        SendMsgService sendMsgService = UserServiceGenerator.createService(SendMsgService.class);
        Call<ResultData> call = sendMsgService.getResult(regData);

        mDialog.show();

        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mDialog.dismiss();
                if (response.isSuccessful()) {
                    int code = response.body().getCode();
                    // Codes 0 through -4 each map to a toast; any other code shows nothing.
                    switch (code) {
                        case 0: //发送成功
                            DiyToast.makeToast(mContext, R.string.send_msg_code_success).show();
                            break;
                        case -1:
                            DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                            break;
                        case -2: //手机号错误
                            DiyToast.makeToast(mContext, R.string.phone_number_error).show();
                            break;
                        case -3: //图片验证码错误
                            DiyToast.makeToast(mContext, R.string.img_code_error).show();
                            break;
                        case -4: //验证码发送失败
                            DiyToast.makeToast(mContext, R.string.send_msg_code_error).show();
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

    private void getMeiaTerms() {
        // Asks the server first and opens the fixed serviceUrl only if the reply has code 0; no
        // progress dialog is shown for this call.
        MeiaTermsService meiaTermsService = ServiceGenerator.createService(MeiaTermsService.class);
        Call<ResultData> call = meiaTermsService.getResult();
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        Intent intent = new Intent(RegisterActivity.this, WebActivity.class);
                        intent.putExtra("web_load_url", serviceUrl);
                        startActivity(intent);
                    } else {
                        DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                    }
                } else {
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
            }
        });
    }

    private void getImgCode() {
        // The captcha request carries the same device UUID as udid that getMsgCode later sends.
        final Map<String, Object> map = new HashMap<>();
        map.put("udid", Constants.sUuid.toString());//设备UUID
        map.put("source", "android");

        String jsonData = GsonUtils.mapToString(map);
        String regData = SecurityUtil.enMove(jsonData);
        LogUtils.v("getImgCode=" + regData);

        // The encoded payload goes in the data query parameter, and ImageLoader fetches the
        // picture straight into mCheckCodeImg rather than through a Retrofit call.
        String imgUrl = "https://u.app.example/api/account/imagecode?data=" + regData;
        ImageLoader.loadImgCode(this, imgUrl, mCheckCodeImg);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override //授权回调
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so that a QQ, WeChat or Weibo authorization started in
        // onClick can deliver its outcome to the auth listener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
