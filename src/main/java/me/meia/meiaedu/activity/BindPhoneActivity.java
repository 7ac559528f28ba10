/*
 * Lets a user who arrived with third-party account details (a UserInfo in the Intent extra
 * "thirdInfo") bind a phone number and password, skip binding, or move on to BindAccountActivity.
 * onClick sends each button to its handler: bindPhone posts the bind request through
 * BindAccountService, and getMsgCode asks SendMsgService for an SMS code while a countdown runs on
 * the get-code text. Both requests build a string map, turn it into JSON with GsonUtils, pass it
 * through SecurityUtil.enMove and enqueue the result. They also share one progress dialog. After a
 * successful bind, the returned user is stored and every activity registered with MeiaApplication
 * is closed.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.MeiaApplication;
import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.LoginData;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.BindAccountService;
import me.meia.meiaedu.common.service.network.retrofitService.SendMsgService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.AccountMatches;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.SerializeUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyEditText;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.MsgCodeManager;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity must be started with a "thirdInfo" extra, because both the bind and the
 * bind-account paths read it from getIntent().getExtras().
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The phone number is read from mAccountEdt by both bindPhone and getMsgCode, and the password
     * from mPasswordEdt only by bindPhone.
     */
    private DiyEditText mAccountEdt, mPasswordEdt;

    /**
     * The SMS code the user types is trimmed and must be at least 6 characters before a bind is
     * sent.
     */
    private EditText mMsgCodeEdt;

    /**
     * Tapping this text requests a code, and the same view is handed to MsgCodeManager, which
     * drives the countdown on it.
     */
    private TextView mGetCodeTxt;

    /**
     * One dialog serves both requests: it is shown just before each enqueue and dismissed at the
     * start of every onResponse and onFailure, so it closes whatever the outcome.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // mContext is the context that the toasts in the network callbacks use.
        mContext = this;
        mDialog = ProgressDialogUtils.creteDialog(this);
        initView();
    }

    private void initView() {

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.bind_phone).setOnClickListener(this);
        findViewById(R.id.bind_account).setOnClickListener(this);
        findViewById(R.id.skip_bind).setOnClickListener(this);

        mAccountEdt = (DiyEditText) findViewById(R.id.account_edt);
        mAccountEdt.setHint("手机号");
        mAccountEdt.setInputType(0);

        mPasswordEdt = (DiyEditText) findViewById(R.id.password_edt);
        mPasswordEdt.setHint("密码（6-16个字符）");
        mPasswordEdt.setInputType(1);

        mGetCodeTxt = (TextView) findViewById(R.id.get_code);
        mGetCodeTxt.setOnClickListener(this);

        mMsgCodeEdt = (EditText) findViewById(R.id.msg_check_code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.bind_account:
                // The third-party details are passed on unchanged under the same key, so
                // BindAccountActivity gets the same extra this one received.
                UserInfo thirdInfo = (UserInfo) getIntent().getExtras()
                        .getSerializable("thirdInfo");
                Intent mIntent = new Intent(this, BindAccountActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("thirdInfo", thirdInfo);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                // 登记当前activity，以便之后统一关闭
                ((MeiaApplication) getApplication()).addActivity(this);
                break;
            case R.id.bind_phone:
                bindPhone("");
                break;
            case R.id.get_code:
                getMsgCode();
                break;
            case R.id.skip_bind:
                bindPhone("1");
                break;
            default:
                break;
        }
    }

    /**
     * isJump "1" (skip) sends no mobile, password or code and does no checks; "" (bind) checks all
     * three inputs first. For example, skipping sends only isjump="1" plus the third-party and
     * device fields.
     */
    private void bindPhone(String isJump) {
        Map<String, String> params = new HashMap<String, String>();
        if (!"1".equals(isJump)) {
            String phoneNum = mAccountEdt.getText();
            // Any failed check shows one toast and returns before the dialog is shown or a request
            // is made.
            if (TextUtils.isEmpty(phoneNum)
                    || !AccountMatches.phoneMatches(phoneNum)) {
                DiyToast.makeToast(mContext, R.string.input_correct_number)
                        .show();
                return;
            }
            String password = mPasswordEdt.getText();
            // Lengths 6 to 16 inclusive pass: a 5-character password is rejected and a
            // 16-character one is accepted.
            if (TextUtils.isEmpty(password) || password.length() < 6
                    || password.length() > 16) {
                DiyToast.makeToast(mContext, R.string.input_password).show();
                return;
            }
            String msgCode = mMsgCodeEdt.getText().toString().trim();
            // Only codes that are too short are rejected; a 7-character code still passes this
            // check.
            if (TextUtils.isEmpty(msgCode) || msgCode.length() < 6) {
                DiyToast.makeToast(mContext, R.string.input_message_code).show();
                return;
            }
            params.put("mobile", phoneNum);
            params.put("newpassword", password);
            params.put("mcode", msgCode);
        }
        UserInfo thirdInfo = (UserInfo) getIntent().getExtras()
                .getSerializable("thirdInfo");
        // These fields are sent on both paths and come from the third-party UserInfo, whatever the
        // user typed.
        params.put("isjump", isJump);
        params.put("type", thirdInfo.getType());
        params.put("head", thirdInfo.getHead());
        params.put("authname", thirdInfo.getAuthname());
        params.put("nickname", thirdInfo.getNickname());
        // The same UUID string is sent as both udid and devicetoken.
        params.put("udid", Constants.sUuid.toString());
        params.put("devicetoken", Constants.sUuid.toString());
        params.put("source", "android");
        String paramJsonStr = GsonUtils.mapToString(params);
        // The enMove output is the single argument to getResult, so the server receives the whole
        // map as one string.
        String data = SecurityUtil.enMove(paramJsonStr);
        mDialog.show();
        BindAccountService service = UserServiceGenerator.createService(
                BindAccountService.class);
        retrofit2.Call<LoginData> call = service.getResult(data);
        call.enqueue(new retrofit2.Callback<LoginData>() {

            @Override
            public void onResponse(retrofit2.Call<LoginData> call,
                                   Response<LoginData> response) {
                mDialog.dismiss();
                // A non-2xx HTTP status gets the same network error toast as a transport failure
                // in onFailure.
                if (response.isSuccessful()) {
                    LoginData data = response.body();
                    // The server's code picks the outcome: 0 signs the user in, -1 to -4 each show
                    // their own message, and any other code closes the dialog silently.
                    switch (data.getCode()) {
                        case 0:
                            UserInfo userInfo = data.getData();
                            LogUtils.v("data=" + userInfo);
                            // The serialized form is built only for the log line below and is not
                            // stored.
                            String str = SerializeUtil.serialize(userInfo);
                            LogUtils.v("userInfo=" + str);
                            // The bound user is signed in for the whole app before the registered
                            // activities and this one are closed.
                            UserUtils.setUserInfo(mContext, userInfo);
                            ((MeiaApplication) getApplication())
                                    .clearActivity();
                            finish();
                            break;
                        case -2:
                            DiyToast.makeToast(mContext, R.string.account_binded)
                                    .show();
                            break;
                        case -3:
                            DiyToast.makeToast(mContext, R.string.account_exist)
                                    .show();
                            break;
                        case -4:
                            DiyToast
                                    .makeToast(mContext, R.string.account_or_password_error)
                                    .show();
                            break;
                        // After the message-code toast, control falls into default, which only
                        // breaks.
                        case -1:
                            DiyToast.makeToast(mContext, R.string.message_code_error)
                                    .show();
                        default:
                            break;
                    }
                } else {
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<LoginData> call, Throwable t) {
                mDialog.dismiss();
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
            }
        });
    }

    /**
     * The phone number is trimmed here before it is validated and sent as "name".
     */
    private void getMsgCode() {
        String phoneNum = mAccountEdt.getText().trim();
        if (TextUtils.isEmpty(phoneNum)
                || !AccountMatches.phoneMatches(phoneNum)) {
            DiyToast.makeToast(mContext, R.string.input_correct_number).show();
            return;
        }
        // A new MsgCodeManager is made on each valid tap, and its countdown starts before the
        // request is enqueued, so it runs even if sending fails.
        MsgCodeManager mMsgCodeManager = new MsgCodeManager(this, mGetCodeTxt);
        mMsgCodeManager.getMyCount().start();
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", phoneNum);
        // The fixed "code" value is sent as is with every request.
        params.put("code", "meia");
        params.put("udid", Constants.sUuid.toString());
        params.put("source", "android");
        String paramJsonStr = GsonUtils.mapToString(params);
        String data = SecurityUtil.enMove(paramJsonStr);
        mDialog.show();
        SendMsgService service = UserServiceGenerator
                .createService(SendMsgService.class);
        retrofit2.Call<ResultData> call = service.getResult(data);
        call.enqueue(new retrofit2.Callback<ResultData>() {

            @Override
            public void onResponse(retrofit2.Call<ResultData> call,
                                   Response<ResultData> response) {
                mDialog.dismiss();
                if (response.isSuccessful()) {
                    ResultData data = response.body();
                    LogUtils.v("ResultData=" + data);
                    switch (data.getCode()) {
                        case 0:
                            DiyToast.makeToast(mContext,
                                    R.string.send_msg_code_success).show();
                            break;
                        case -2:
                            DiyToast.makeToast(mContext,
                                    R.string.phone_number_error).show();
                            break;
                        case -3:
                            DiyToast.makeToast(mContext,
                                    R.string.img_code_error).show();
                            break;
                        case -4:
                            DiyToast.makeToast(mContext,
                                    R.string.send_msg_code_error).show();
                            break;
                        // Code -1 from the send service shows the general network error text
                        // rather than a separate message.
                        case -1:
                            DiyToast.makeToast(mContext, R.string.net_error_tip)
                                    .show();
                            break;
                        default:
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

    /**
     * Only calls the superclass; nothing here depends on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only calls the superclass; requests in flight are not cancelled on pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
}
