/*
 * Shows the account security screen, with email, phone and password rows whose text and click
 * targets come from a user-info request. getSafeInfo runs on every onStart, so the rows refresh
 * whenever the user returns from one of the edit screens it opens. The phone row's behaviour
 * depends on mPhone from the last response: with a number it offers a change-number sheet, and
 * without one it opens the bind flow. The password row gets its listener only after a successful
 * response says whether a password exists.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xing.iosdialog.ActionSheetDialog;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.MeiaApplication;
import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.SafeInfo;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.SafeInfoService;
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
 * 账号安全
 */
public class AccountSafeActivity extends BaseActivity implements OnClickListener {

    private LinearLayout mEmailView;
    private LinearLayout mPhoneView;
    private LinearLayout mEditPassView;
    private TextView mEmailTxt;
    private TextView mPhoneTxt;
    private TextView mEditPassTxt;

    /**
     * Filled from the last successful getSafeInfo response and null before that, so a tap on the
     * phone row before the response arrives goes to the bind flow.
     */
    private String mPhone;
    private ProgressDialog mProgressDialog;
    private static final String LOG_TAG = "AccountSafeActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        mContext = this;

        TitleUtils.setTitle(this, "账号安全");
        mProgressDialog = ProgressDialogUtils.creteDialog(this);
        initView();
    }

    private void initView() {
        mEmailView = (LinearLayout) findViewById(R.id.edit_email);
        mEmailView.setOnClickListener(this);
        mPhoneView = (LinearLayout) findViewById(R.id.edit_phone);
        mPhoneView.setOnClickListener(this);
        // No listener is set here; getSafeInfo attaches one after the response, so the row does
        // nothing on tap until then.
        mEditPassView = (LinearLayout) findViewById(R.id.edit_password);

        mEmailTxt = (TextView) findViewById(R.id.text_email);
        mPhoneTxt = (TextView) findViewById(R.id.text_phone);
        mEditPassTxt = (TextView) findViewById(R.id.tv_edit_pass);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.edit_email:
                startActivity(new Intent(mContext, TestEmailActivity.class));
                break;
            case R.id.edit_phone:
                if (!TextUtils.isEmpty(mPhone)) {
                    showDialog();
                } else {
                    // With no number on file, the bind screen is told so through "isBindPhone" set
                    // to "No", and this screen is registered with the application so that
                    // clearActivity can finish it later.
                    Intent intent = new Intent(mContext, TestPhoneActivity.class);
                    intent.putExtra("isBindPhone", "No");
                    startActivity(intent);
                    ((MeiaApplication)getApplication()).addActivity(this);
                }
                break;
        }
    }

    //手机号不为空时的点击方法，出现选择框
    private void showDialog() {
        // Shown only when a number exists; its single item opens ConfirmPhoneActivity carrying the
        // current number as "phone".
        new ActionSheetDialog(this)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("修改手机号", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent(mContext, ConfirmPhoneActivity.class);
                                intent.putExtra("phone", mPhone);
                                startActivity(intent);
                            }
                        })
                .show();
    }

    /**
     * Fetches the user's security details, sending userid, udid and source encoded through
     * SecurityUtil.enMove and showing the progress dialog until either callback dismisses it. A
     * non-zero code shows the server message; HTTP errors and call failures show the network-error
     * toast.
     */
    private void getSafeInfo() {

        Map params = new HashMap();
        params.put("userid", UserUtils.getUserId(this));
        params.put("udid", Constants.sUuid.toString());
        params.put("source", "android");
        String encryptParams = SecurityUtil.enMove(GsonUtils.mapToString(params));
        LogUtils.v("getSafeInfo=" + encryptParams);
        SafeInfoService safeInfoService = UserServiceGenerator.createService(SafeInfoService.class);
        mProgressDialog.show();
        Call<SafeInfo> call = safeInfoService.getResult(encryptParams);
        call.enqueue(new Callback<SafeInfo>() {
            @Override
            public void onResponse(Call<SafeInfo> call, Response<SafeInfo> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {

                    SafeInfo info = response.body();
                    LogUtils.v("SafeInfo=" + info);
                    if (info.getCode() == 0) {//成功
                        String email = info.getData().getEmail();
                        // An email counts as done when it is non-empty and emailvalidate is not 1:
                        // it is then shown in black and the row stops responding. Otherwise, for
                        // example with an empty email, the row reads "请验证" in green and stays
                        // tappable.
                        if (!TextUtils.isEmpty(email) && info.getData().getEmailvalidate() != 1) {
                            mEmailTxt.setText(email);
                            mEmailTxt.setTextColor(getResources().getColor(R.color.black_g));
                            mEmailView.setClickable(false);
                        } else {
                            mEmailTxt.setText("请验证");
                            mEmailTxt.setTextColor(getResources().getColor(R.color.green_k));
                            mEmailView.setClickable(true);
                        }
                        mPhone = info.getData().getMobile();
                        // The phone uses the same test with mobilevalidata. When it passes, only
                        // the number text changes, and the row keeps its colour and clickability.
                        if (!TextUtils.isEmpty(mPhone) && info.getData().getMobilevalidata() != 1) {
                            mPhoneTxt.setText(mPhone);

                        } else {
                            mPhoneTxt.setText("去绑定");
                            mPhoneTxt.setTextColor(getResources().getColor(R.color.green_k));
                            mPhoneView.setClickable(true);

                        }

                        // A nopass of "1" sends the row to EditPasswordActivity to set a password;
                        // any other value, including null, goes to ConfirmPwdActivity to change
                        // the existing one.
                        if ("1".equals(info.getData().getNopass())) {
                            mEditPassTxt.setText("设置密码");
                            mEditPassView.setOnClickListener(new SetPassClick());
                        } else {
                            mEditPassTxt.setText("修改密码");
                            mEditPassView.setOnClickListener(new EditPassClick());
                        }

                    } else {
                        DiyToast.makeToast(mContext, info.getMsg()).show();
                    }

                } else {
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }

            }

            @Override
            public void onFailure(Call<SafeInfo> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
            }
        });
    }

    class SetPassClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(mContext, EditPasswordActivity.class));

        }
    }

    class EditPassClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(mContext, ConfirmPwdActivity.class));
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start, so details edited on another screen are shown on return.
        getSafeInfo();
        super.onStart();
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
