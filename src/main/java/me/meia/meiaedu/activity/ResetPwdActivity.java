/*
 * Lets the user set a new password after an earlier step has supplied an account and image code
 * through the launching Intent. onCreate builds the dialog and views; a tap on confirm runs
 * resetPwd, which checks the two entries locally, sends them through ResetPwdService and branches
 * on the code in the reply. On code 0 it clears the application's activity list, opens
 * LoginActivity and finishes; other codes either keep this page open or finish it to return to the
 * previous step.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.MeiaApplication;
import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.ResetPwdService;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.widget.DiyEditText;
import me.meia.meiaedu.widget.DiyToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设置新密码页
 */
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both fields are read as plain Strings through DiyEditText.getText(); the confirm entry is
     * used only to compare with the new password.
     */
    private DiyEditText mNewPwdEdt, mConfirmEdt;

    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        mContext = this;
        // Created once, before initView, so resetPwd can show it and both request callbacks can
        // dismiss it.
        mDialog = ProgressDialogUtils.creteDialog(this);
        initView();
    }

    private void initView() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        mNewPwdEdt = findViewById(R.id.new_password_edt);
        mConfirmEdt = findViewById(R.id.confirm_password_edt);
        mNewPwdEdt.setHint("新密码");
        mNewPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT);
        mConfirmEdt.setHint("再次输入新密码");
        mConfirmEdt.setInputType(InputType.TYPE_CLASS_TEXT);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.confirm:
                resetPwd();
                break;
        }
    }

    /**
     * 重置密码
     */
    private void resetPwd() {
        // The checks run in order (empty, then length 6 to 16 inclusive, then match), and the
        // first failure shows its toast and returns without any request; for example, "abc12" has
        // 5 characters and stops at the length check.
        String newPwd = mNewPwdEdt.getText();
        if (TextUtils.isEmpty(newPwd)) {
            DiyToast.makeToast(mContext, R.string.input_new_password).show();
            return;
        }
        if (newPwd.length() < 6 || newPwd.length() > 16) {
            DiyToast.makeToast(mContext, R.string.input_password).show();
            return;
        }
        if (!newPwd.equals(mConfirmEdt.getText())) {
            DiyToast.makeToast(mContext, R.string.disagree_password).show();
            return;
        }
        //重置密码接口
        String account = getIntent().getStringExtra("account");
        // getStringExtra gives null for an extra the caller did not put, and the map takes that
        // null as it is.
        String imgCode = getIntent().getStringExtra("imgCode");

        Map<String, Object> data = new HashMap<>();
        data.put("name", account);
        data.put("code", imgCode);
        data.put("passwd", newPwd);
        data.put("udid", Constants.sUuid.toString());
        data.put("source", "android");
        // The map goes to JSON, then through SecurityUtil.enMove, and that single string is the
        // only argument of getResult.
        String json = GsonUtils.mapToString(data);
        String resetPwd = SecurityUtil.enMove(json);
        // Shown before the call is queued; onResponse and onFailure both dismiss it, whatever the
        // outcome.
        mDialog.show();
        ResetPwdService resetPwdService = UserServiceGenerator.createService(ResetPwdService.class);
        Call<ResultData> call = resetPwdService.getResult(resetPwd);
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mDialog.dismiss();
                if (response.isSuccessful()) {
                    // Codes -2 and -3 finish this page so the user repeats the earlier step, while
                    // -1 and -4 keep it open; any other code matches no case, so nothing is shown
                    // and the page stays.
                    switch (response.body().getCode()) {
                        case 0:
                            // The order is toast, clear the application's activity list, start
                            // LoginActivity, then finish this page.
                            DiyToast.makeToast(mContext, R.string.edit_success_go_login).show();
                            //清空所有activity
                            ((MeiaApplication) getApplication()).clearActivity();
                            //跳转到登录界面
                            startActivity(new Intent(mContext, LoginActivity.class));
                            finish();
                            break;
                        case -1:
                            DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                            break;
                        case -2:
                            DiyToast.makeToast(mContext, R.string.phone_number_error).show();
                            finish();
                            break;
                        case -3:
                            DiyToast.makeToast(mContext, "验证码错误！").show();
                            //返回第一步
                            finish();
                            break;
                        case -4:
                            DiyToast.makeToast(mContext, R.string.user_not_exist).show();
                            break;
                    }
                } else {
                    // A non-2xx HTTP status shows the same network tip as code -1 and as a
                    // transport failure.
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
     * onResume and onPause only call through to BaseActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
