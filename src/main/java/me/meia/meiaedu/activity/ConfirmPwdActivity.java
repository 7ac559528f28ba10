/*
 * Asks the signed-in user to re-enter their current password before they may set a new one.
 * Tapping the next button runs confirmPwd, which checks the length and builds a request map. The
 * map is turned into JSON, passed through SecurityUtil.enMove and posted with ConfirmPwdService. A
 * zero result code opens EditPasswordActivity with the entered password. Any other code shows the
 * server message inline, and HTTP or transport failures show a toast. The one progress dialog is
 * shown before the call is enqueued and dismissed in both callbacks.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.MeiaApplication;
import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.ConfirmPwdService;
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

public class ConfirmPwdActivity extends BaseActivity implements View.OnClickListener{
    private DiyEditText mPasswordEdt;
    private TextView mShowErrorTxt;
    private ProgressDialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pwd);
        mContext = this;
        TitleUtils.setTitle(this,"修改密码");
        // Created once in onCreate and reused for each confirmation request.
        mDialog = ProgressDialogUtils.creteDialog(this);
        initView();
    }

    private void initView(){
        mPasswordEdt = (DiyEditText) findViewById(R.id.password_edt);
        mPasswordEdt.setHint("请输入您现在的密码");
        mPasswordEdt.setInputType(InputType.TYPE_CLASS_TEXT);
        mShowErrorTxt =(TextView) findViewById(R.id.txt_error_show);
        findViewById(R.id.btn_to_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_to_next:
                confirmPwd();
                break;
        }
    }

    private void confirmPwd(){
        // Hides the message from any earlier attempt; it becomes visible again only when the
        // server answers with a non-zero code.
        mShowErrorTxt.setVisibility(View.INVISIBLE);
        final  String password =mPasswordEdt.getText();
        // Only lengths 6 to 16 are sent. For example, "abc" (3) or a 17-character input shows the
        // toast and returns before any request or dialog.
        if(TextUtils.isEmpty(password) || (password.length()<6|| password.length()>16)){
            DiyToast.makeToast(getApplicationContext(),R.string.input_password).show();
            return;
        }
        // The user id comes from the signed-in user that UserUtils stores.
        UserInfo userInfo = UserUtils.getUserInfo(mContext);
        // These keys go into the JSON body exactly as written, so renaming one changes what the
        // server receives.
        Map<String,Object> map=new HashMap<>();
        map.put("userid",userInfo.getUserid());
        map.put("oldpassword",password);
        map.put("udid", Constants.sUuid.toString());
        map.put("source","android");
        // The encoded string is the only argument to getResult, so every field must be in the map
        // before this line.
        String postStr= SecurityUtil.enMove(GsonUtils.mapToString(map));

        mDialog.show();
        ConfirmPwdService service= UserServiceGenerator.createService(ConfirmPwdService.class);
        Call<ResultData> call = service.getResult(postStr);
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                // Dismissed first so the dialog closes whatever the outcome below.
                mDialog.dismiss();
                if (response.isSuccessful()) {
                    ResultData data = response.body();
                    // Code 0 means the server accepted the current password.
                    if (data.getCode() == 0) {
                        Intent intent = new Intent(mContext, EditPasswordActivity.class);
                        // password is final so this callback can read it, and EditPasswordActivity
                        // receives it under the "password" key.
                        intent.putExtra("password",password);
                        startActivity(intent);
                        ((MeiaApplication) getApplication()).addActivity(ConfirmPwdActivity.this);
                    } else {
                        // The server's own message is shown in the inline error view rather than a
                        // toast.
                        mShowErrorTxt.setVisibility(View.VISIBLE);
                        mShowErrorTxt.setText(data.getMsg());
                    }
                } else {
                    // A non-2xx HTTP status gets the same generic network toast as a transport
                    // failure in onFailure.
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
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
}
