/*
 * Changes the signed-in user's password. Two DiyEditText fields are checked locally: 6–16
 * characters for the first, and an exact match for the second. The request then carries the old
 * password from the intent extra "password", the new one twice, userid, udid and source, encoded
 * as in EditInfoActivity and sent through EditPasswordService. On code 0 it opens
 * TestSuccessActivity, calls the application's clearActivity and finishes; otherwise the error
 * appears in a label or a toast.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.MeiaApplication;
import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.EditPasswordService;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyEditText;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改密码Activity
 *
 */
public class EditPasswordActivity extends BaseActivity implements OnClickListener {

    private DiyEditText mPasswordEdt;// 密码输入框
    private DiyEditText mConfirmPwdEdt; // 确认密码输入框
    private TextView mShowErrorTxt; // 显示错误信息
    private TextView mShowErrorTwoTxt; // 显示错误信息2
    /**
     * Shown before the request and dismissed in both callbacks.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        mContext = this;
        TitleUtils.setTitle(this, "修改密码");
        mDialog = ProgressDialogUtils.creteDialog(this);
        initView();
    }

    private void initView() {
        mPasswordEdt = (DiyEditText) findViewById(R.id.edt_password);
        mPasswordEdt.setHint("请设置新密码（6-16个字符，区分大小写）");
        // TYPE_CLASS_TEXT is 1, DiyEditText's kind that hides what is typed.
        mPasswordEdt.setInputType(InputType.TYPE_CLASS_TEXT);
        mConfirmPwdEdt = (DiyEditText) findViewById(R.id.edt_confirm_pwd);
        mConfirmPwdEdt.setHint("请再次输入新密码");
        mConfirmPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT);
        mShowErrorTxt = (TextView) findViewById(R.id.txt_error_show);
        mShowErrorTwoTxt = (TextView) findViewById(R.id.txt_error_show_two);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                editPassword();
                break;
        }
    }

    private void editPassword() {
        // 隐藏错误信息
        mShowErrorTxt.setVisibility(View.INVISIBLE);
        mShowErrorTwoTxt.setVisibility(View.INVISIBLE);

        String upwd = mPasswordEdt.getText();
        // The bounds are inclusive: 5 characters fail, 6 and 16 pass, and 17 fail. It returns
        // before the confirm check, so only the first label shows.
        if (TextUtils.isEmpty(upwd) || upwd.length() < 6 || upwd.length() > 16) {
            mShowErrorTxt.setVisibility(View.VISIBLE);
            mShowErrorTxt.setText("请输入6-16位密码，区分大小写");
            return;
        }

        String cpwd = mConfirmPwdEdt.getText();
        // equals is case-sensitive, so "Abc123" and "abc123" count as different.
        if (TextUtils.isEmpty(cpwd) || !cpwd.equals(upwd)) {
            mShowErrorTwoTxt.setVisibility(View.VISIBLE);
            mShowErrorTwoTxt.setText("两次输入密码不一致");
            return;
        }

        // The current password is not typed here; it comes from the caller's intent extra
        // "password".
        String pwd = getIntent().getStringExtra("password");
        // This reads the same signed-in user that login and EditInfoActivity store with
        // UserUtils.
        UserInfo userInfo = UserUtils.getUserInfo(mContext);
        Map<String, Object> map = new HashMap<>();
        map.put("userid", userInfo.getUserid());
        map.put("password", pwd);
        map.put("newpassword", upwd);
        map.put("repassword", cpwd);
        map.put("udid", Constants.sUuid.toString());
        map.put("source", "android");
        String data = GsonUtils.mapToString(map);
        // The JSON is passed through SecurityUtil.enMove, and the result is the single argument to
        // getResult.
        data = SecurityUtil.enMove(data);
        mDialog.show();
        EditPasswordService service = UserServiceGenerator.createService(EditPasswordService.class);
        Call<ResultData> call = service.getResult(data);
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mDialog.dismiss();
                if (response.isSuccessful()) {
                    ResultData rd = response.body();
                    if (rd.getCode() == 0) {
                        Intent intent = new Intent(mContext, TestSuccessActivity.class);
                        // On success the result screen is started with a boolean extra "password"
                        // set to true, and only then do clearActivity and finish run.
                        intent.putExtra("password", true);
                        startActivity(intent);
                        ((MeiaApplication) getApplication()).clearActivity();
                        finish();
                    } else {
                        // 输出提示错误信息
                        mShowErrorTwoTxt.setVisibility(View.VISIBLE);
                        mShowErrorTwoTxt.setText(rd.getMsg());
                    }
                } else {
                    // A non-2xx response shows only the generic network toast, and both labels
                    // stay hidden.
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
