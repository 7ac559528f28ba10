/*
 * Lets a logged-in user delete their account by entering the password. The confirm button checks
 * the length locally, then posts the password to the account-deletion endpoint through
 * HttpBuilder. On success the stored user info is cleared and the screen closes; otherwise the
 * server's message or a generic error is shown as a toast.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.common.bean.result.BaseResult;
import me.meia.meiaedu.common.retrofit.HttpBuilder;
import me.meia.meiaedu.common.retrofit.interfaces.Error;
import me.meia.meiaedu.common.retrofit.interfaces.Success;
import me.meia.meiaedu.common.utils.JsonUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyEditText;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.TitleUtils;

/**
 * 注销账户activity
 */
public class AccountDeleteActivity extends BaseActivity implements View.OnClickListener{

    private DiyEditText mPasswordEdt;//密码编辑框
    private ProgressDialog mDialog;
    private TextView mShowErrorTxt;//提示编辑错误
    private TextView mShowErrorTwoTxt;//提示编辑错误

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_delete);
        mContext = this;

        TitleUtils.setTitle(this, "账号注销");
        mDialog = ProgressDialogUtils.creteDialog(this);
        initView();
    }

    private void initView() {
        mPasswordEdt = (DiyEditText) findViewById(R.id.edt_password);
        mPasswordEdt.setHint("请输入账号密码");
        mPasswordEdt.setInputType(InputType.TYPE_CLASS_TEXT);
        mShowErrorTxt = (TextView) findViewById(R.id.txt_error_show);
        mShowErrorTwoTxt = (TextView) findViewById(R.id.txt_error_show_two);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_confirm:
                deleteAccount();
                break;
        }
    }

    private void deleteAccount() {
        // Both error labels are hidden first, so a message from an earlier attempt does not remain
        // after a new tap.
        mShowErrorTxt.setVisibility(View.INVISIBLE);
        mShowErrorTwoTxt.setVisibility(View.INVISIBLE);
        String passStr = mPasswordEdt.getText();
        // An empty password, or one outside 6 to 16 characters, stops here with no request; for
        // example, a 5-character password shows the hint, while a 6-character one is sent.
        if(TextUtils.isEmpty(passStr)||passStr.length()<6||passStr.length()>16){
            mShowErrorTxt.setVisibility(View.VISIBLE);
            mShowErrorTxt.setText("请输入6-16位密码，区分大小写");
            return;
        }

        new HttpBuilder(getString(R.string.api_account_delete))
                .params("password",passStr)
                .success(new Success() {
                    @Override
                    public void Success(String result) {
                        try {
                            // The response is parsed as BaseResult with UserInfo as its data type.
                            // A parsing exception is only printed, which leaves the user on this
                            // screen without a toast.
                            BaseResult baseResult = (BaseResult) JsonUtils.toObject(result, BaseResult.class, UserInfo.class);
                            if (baseResult.getCode() == 0) {
                                DiyToast.makeToast(mContext,R.string.account_delete_success).show();
                                // Reached only on code 0, so a rejected password leaves the stored
                                // user untouched.
                                UserUtils.setUserInfo(AccountDeleteActivity.this, null);
                                finish();
                            }else {
                                DiyToast.makeToast(mContext,baseResult.getMsg()).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).error(new Error() {
            @Override
            public void Error(Object... error) {
                // Any transport-level failure ends in the generic system-error toast, and no error
                // label is shown.
                DiyToast.makeToast(mContext,R.string.system_error_tip).show();
            }
        }).post();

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
