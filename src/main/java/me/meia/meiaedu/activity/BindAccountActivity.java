/*
 * Binds a third-party login to a phone account, or skips the binding. onCreate creates the
 * progress dialog, and initView wires the back, bind and skip buttons and sets up the two
 * DiyEditText fields. Both submit buttons go through bindPhone. It validates phone and password
 * only when binding, then adds the third-party profile from the "thirdInfo" Serializable extra
 * plus device fields, encodes the map and posts it to BindAccountService. Result codes -4 to -1
 * each show a toast, and 0 stores the returned user and closes the screens.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.MeiaApplication;
import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.LoginData;
import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.BindAccountService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.AccountMatches;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.SerializeUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyEditText;
import me.meia.meiaedu.widget.DiyToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Function：绑定手机
 */
public class BindAccountActivity extends BaseActivity implements View.OnClickListener {
    private ProgressDialog mDialog;
    private DiyEditText mPasswordEdt;
    private DiyEditText mAccountEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);

        mContext = this;
        mDialog = ProgressDialogUtils.creteDialog(this);
        initView();
    }

    private void initView() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.bind_phone).setOnClickListener(this);
        findViewById(R.id.skip_bind).setOnClickListener(this);
        mAccountEdt = (DiyEditText) findViewById(R.id.account_edt);
        mAccountEdt.setHint("手机号");
        mAccountEdt.setInputType(0);
        mPasswordEdt = (DiyEditText) findViewById(R.id.password_edt);
        mPasswordEdt.setHint("密码（6-16个字符）");
        mPasswordEdt.setInputType(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.bind_phone:
                // An empty string means a real bind, so bindPhone validates and sends the username
                // and password; "1" skips both and sends only the third-party profile.
                bindPhone("");
                break;
            case R.id.skip_bind:
                bindPhone("1");
                break;
        }
    }

    /**
     * 是否跳过绑定
     *
     * @param isJump
     */
    private void bindPhone(String isJump) {
        Map request = new HashMap<>();
        //跳转到下一步是不需要设置帐号和密码的
        if (!"1".equals(isJump)) {
            String account = mAccountEdt.getText();
            // An empty or non-matching phone number stops here with a toast, and no request is
            // sent.
            if (TextUtils.isEmpty(account) || !AccountMatches.phoneMatches(account)) {
                DiyToast.makeToast(mContext, R.string.input_correct_number).show();
                return;
            }
            String password = mPasswordEdt.getText();
            // The length is counted on the text DiyEditText returns: 6 and 16 characters pass,
            // while 5 or 17 are rejected.
            if (TextUtils.isEmpty(password) || password.length() < 6 ||
                    password.length() > 16) {
                DiyToast.makeToast(mContext, R.string.input_password).show();
                return;
            }
            request.put("username", account);
            request.put("password", password);
        }
        // Read on every attempt, after validation. The extras and the thirdInfo entry must be
        // present, because getExtras() and the cast result are used without checks.
        UserInfo thirdInfo = (UserInfo) getIntent().getExtras()
                .getSerializable("thirdInfo");
        request.put("isjump", isJump);
        request.put("type", thirdInfo.getType());
        request.put("head", thirdInfo.getHead());
        request.put("authname", thirdInfo.getAuthname());
        request.put("nickname", thirdInfo.getNickname());
        request.put("udid", Constants.sUuid.toString());
        // The same device UUID is sent as both udid and devicetoken.
        request.put("devicetoken", Constants.sUuid.toString());
        request.put("source", "android");
        String data = SecurityUtil.enMove(GsonUtils.mapToString(request));
        mDialog.show();
        // Sent through UserServiceGenerator, unlike the coupon and order requests, which use
        // ServiceGenerator.
        Call<LoginData> call = UserServiceGenerator.createService(BindAccountService.class).getResult(data);
        call.enqueue(new Callback<LoginData>() {
            @Override
            public void onResponse(Call<LoginData> call, Response<LoginData> response) {
                mDialog.dismiss();
                if (response.isSuccessful()) {
                    LoginData loginData = response.body();
                    // Codes not listed here, such as a positive one, fall through the switch and
                    // leave the screen open with no message.
                    switch (loginData.getCode()) {
                        case -4://帐号密码错误
                            DiyToast.makeToast(mContext, R.string.account_or_password_error).show();
                            break;
                        case -3://帐号已存在
                            DiyToast.makeToast(mContext, R.string.account_exist).show();
                            break;
                        case -2://绑定其他
                            DiyToast.makeToast(mContext, R.string.account_binded).show();
                            break;
                        case -1:
                            DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                            break;
                        case 0:
                            UserInfo userInfo = loginData.getData();
                            LogUtils.v("data=" + userInfo);
                            // The serialized string is built only for the log line below;
                            // setUserInfo receives the UserInfo object itself.
                            String userInfoStr = SerializeUtil.serialize(userInfo);
                            LogUtils.v("userInfo=" + userInfoStr);
                            // The bound user is signed in for the whole app before
                            // clearActivity() and finish() close the screens.
                            UserUtils.setUserInfo(mContext, userInfo);
                            ((MeiaApplication) getApplication()).clearActivity();
                            finish();
                            break;
                    }
                } else {
                    // An HTTP error here and a transport failure in onFailure show the same
                    // network-error toast as code -1.
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }

            }

            @Override
            public void onFailure(Call<LoginData> call, Throwable t) {
                mDialog.dismiss();
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
