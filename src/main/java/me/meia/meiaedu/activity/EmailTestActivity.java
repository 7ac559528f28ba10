/*
 * Sends a password-reset email for an account passed in by the caller and lets the user open that
 * account's webmail. initView reads the "account" and "imgCode" extras, closes the screen with a
 * toast if either is empty, and otherwise calls sendEmailCode at once, so the request goes out as
 * soon as the screen is created. The server's result code decides whether the prompt text confirms
 * the send or a toast reports the error. The goto_email button later derives a webmail address
 * from the same account.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.SendEmailService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.widget.DiyToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmailTestActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Shown while the reset request runs and dismissed in both the response and the failure
     * callback.
     */
    private ProgressDialog mDialog;
    /**
     * Account string from the intent, sent as the name field of the request and reused to build
     * the webmail address.
     */
    private String account;
    private String imgCode;
    private TextView mPromptTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_test);
        mContext = this;
        mDialog = ProgressDialogUtils.creteDialog(this);
        initView();
    }

    private void initView() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.goto_email).setOnClickListener(this);
        mPromptTxt = (TextView)findViewById(R.id.prompt_txt);
        account = getIntent().getStringExtra("account");
        imgCode = getIntent().getStringExtra("imgCode");
        // Both checks return right after finish(), so no request is sent with a missing value.
        if(TextUtils.isEmpty(account)){
            DiyToast.makeToast(mContext,"输入账号异常！").show();
            finish();
            return;
        }
        if(TextUtils.isEmpty(imgCode)){
            DiyToast.makeToast(mContext,"图片验证码异常！").show();
            finish();
            return;
        }
        sendEmailCode();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.goto_email:
                String gotoUrl;
                if(account.contains("gmail")){
                    gotoUrl = "http://www.mail.google.com";

                }else{
                    String str = account.substring(account.indexOf("@")+1,account.length());
                    gotoUrl = "http://www.mail."+str;
                }
                Intent intent = new Intent(mContext,WebActivity.class);
                intent.putExtra("web_load_url",gotoUrl);
                startActivity(intent);
                break;
        }
    }

    private void sendEmailCode(){
        // The request fields are serialised to a JSON string and passed through
        // SecurityUtil.enMove, and that result is the single argument of the service call.
        Map map = new HashMap();
        map.put("name",account);
        map.put("code",imgCode);
        map.put("udid",Constants.sUuid.toString());
        map.put("source","android");
        final String data = SecurityUtil.enMove(GsonUtils.mapToString(map));
        LogUtils.v("getMsgCode--data="+data);
        SendEmailService emailService = UserServiceGenerator.createService(SendEmailService.class);
        Call<ResultData> call = emailService.getResult(data);
        mDialog.show();
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mDialog.dismiss();
                if(response.isSuccessful()){
                    // Code 0 confirms the send in the prompt text, codes -1 to -4 each show their
                    // own error toast, and any other code shows nothing at all.
                    switch (response.body().getCode()){
                        case 0:
                            mPromptTxt.setText("重置密码的邮件已经发送到邮箱"+account+"，\n请按照邮件中的提示操作。");
                            break;
                        case -1:
                            DiyToast.makeToast(mContext,R.string.net_error_tip).show();
                            break;
                        case -2:
                            DiyToast.makeToast(mContext,R.string.account_error).show();
                            break;
                        case -3:
                            DiyToast.makeToast(mContext,R.string.img_code_error).show();
                            break;
                        case -4:
                            DiyToast.makeToast(mContext,R.string.user_not_exist).show();
                            break;
                    }

                }else {
                    // A non-2xx HTTP status is reported with the same toast as a network failure.
                    DiyToast.makeToast(mContext,R.string.net_error_tip).show();
                }

            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                mDialog.dismiss();
                DiyToast.makeToast(mContext,R.string.net_error_tip).show();
            }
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
}
