/*
 * Checks an email address typed by the user and sends it, with the user and device ids, through
 * SecurityUtil.enMove to a verification endpoint. On success it opens IntoEmailActivity with the
 * email and a mail URL from the response. Format errors show as toasts, and server rejections
 * appear in an inline error text that is hidden again at the start of each attempt.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.MeiaApplication;
import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.TestEmailData;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.TestEmailService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.AccountMatches;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 验证邮箱界面
 */
public class TestEmailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Shown while the verification request runs and dismissed in both callbacks.
     */
    private ProgressDialog mDialog;
    private EditText mEmailEdt;
    private ImageView mCleanImg;
    private TextView mErrorShowTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_email);
        mContext = this;
        TitleUtils.setTitle(this, "验证邮箱");
        mDialog = ProgressDialogUtils.creteDialog(this);
        initView();
    }

    private void initView() {
        mEmailEdt = (EditText) findViewById(R.id.text_email);
        mCleanImg = (ImageView) findViewById(R.id.img_clearn);
        mCleanImg.setOnClickListener(this);
        // Made visible only by a server rejection; onClick hides it before every new attempt so an
        // old message does not linger.
        mErrorShowTxt = (TextView) findViewById(R.id.text_error_show);
        findViewById(R.id.btn_to_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_to_next:
                mErrorShowTxt.setVisibility(View.INVISIBLE);
                testEmail();
                break;
            case R.id.img_clearn:
                mEmailEdt.setText("");
                break;
        }
    }

    private void testEmail() {
        String email = mEmailEdt.getText().toString().trim();
        // Empty or malformed input stops here, before any request is sent.
        if (TextUtils.isEmpty(email) || !AccountMatches.emailMatches(email)) {
            DiyToast.makeToast(getApplicationContext(), R.string.input_correct_email).show();
            return;
        }

        Map map = new HashMap();
        map.put("userid", UserUtils.getUserId(this));
        map.put("email", email);
        map.put("udid", Constants.sUuid.toString());
        map.put("source", "android");
        // The map is serialized to JSON, then passed through enMove; that one string is the whole
        // request argument.
        String jsonData = GsonUtils.mapToString(map);

        String encrypt = SecurityUtil.enMove(jsonData);
        LogUtils.v("testEmail=" + encrypt);

        mDialog.show();
        TestEmailService testEmailService = UserServiceGenerator.createService(TestEmailService.class);
        Call<TestEmailData> call = testEmailService.getResult(encrypt);
        call.enqueue(new Callback<TestEmailData>() {
            @Override
            public void onResponse(Call<TestEmailData> call, Response<TestEmailData> response) {
                mDialog.dismiss();
                if (response.isSuccessful()) {
                    TestEmailData testEmailData = response.body();
                    LogUtils.v("TestEmailData=" + testEmailData);
                    // Code 0 alone is not enough: both email and mailurl must be non-empty, and if
                    // either is missing the generic network error is shown.
                    if (testEmailData.getCode() == 0) {
                        String email = testEmailData.getData().getEmail();
                        String mailurl = testEmailData.getData().getMailurl();
                        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(mailurl)) {
                            DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                        }else {
                            Intent intent = new Intent(mContext, IntoEmailActivity.class);
                            intent.putExtra("email", email);
                            intent.putExtra("email_url", mailurl);
                            startActivity(intent);

                            // After starting the next screen this activity is added to the
                            // application's activity list; it does not finish itself here.
                            MeiaApplication application = (MeiaApplication) getApplication();
                            application.addActivity(TestEmailActivity.this);
                        }
                    }else {
                        // A non-zero code shows the server's message inline rather than as a
                        // toast.
                        mErrorShowTxt.setVisibility(View.VISIBLE);
                        mErrorShowTxt.setText(testEmailData.getMsg());
                    }
                }else {
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<TestEmailData> call, Throwable t) {
                mDialog.dismiss();
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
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
