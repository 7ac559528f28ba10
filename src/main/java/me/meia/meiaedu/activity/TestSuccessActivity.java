/*
 * Shows the result screen after an email binding, a phone binding or a password change, chosen
 * from the intent extras "email", "phone" and "password". For email or phone it highlights the
 * address inside a tip sentence and submits points task 8 or 7 through SubmitPointTaskService. A
 * successful reply shows a points toast whose amount is looked up in the "taskPoints" JSON kept in
 * SharedPreferences. The single button finishes the screen.
 */
package me.meia.meiaedu.activity;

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
import me.meia.meiaedu.common.service.network.retrofitService.SubmitPointTaskService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SPUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.TextViewUtils;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestSuccessActivity extends BaseActivity implements View.OnClickListener{



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_success);
        mContext = this;

        // The three extras are tested one after another, not as alternatives; with both email and
        // phone present the phone block runs last, overwrites title and texts, and both tasks are
        // submitted.
        String email = getIntent().getStringExtra("email");
        String phone = getIntent().getStringExtra("phone");
        boolean editPwd = getIntent().getBooleanExtra("password", false);
        TextView tvTipMsg = (TextView) findViewById(R.id.text_show_msg);
        TextView tvSuccess = (TextView) findViewById(R.id.txt_test_success);
        if(!TextUtils.isEmpty(email)){
            TitleUtils.setTitle(this,"验证邮箱");
            tvSuccess.setText("邮箱验证成功");
            String prefix = "邮箱 ";
            String suffix = " 验证成功，您之后可使用该邮箱登录美啊网站和APP。";
            // The coloured range runs from prefix.length() to prefix.length()+email.length(); with
            // the 3-character prefix and an 11-character email it covers indexes 3 to 14, exactly
            // the email.
            tvTipMsg.setText(TextViewUtils.setDiffrentColor(this,prefix + email + suffix,prefix.length(),
                    prefix.length() + email.length()));
            // task id 8: email binding
            pointTask(8);
        }
        if(!TextUtils.isEmpty(phone)){
            TitleUtils.setTitle(this,"验证手机");
            tvSuccess.setText("手机验证成功");
            String prefix = "手机 ";
            String suffix = " 验证成功，您之后可使用该手机号码登录美啊网站和APP。";
            // Same highlighting as the email case: with an 11-digit number the range is indexes 3
            // to 14.
            tvTipMsg.setText(TextViewUtils.setDiffrentColor(this,prefix + phone + suffix,prefix.length(),
                    prefix.length() + phone.length()));
            // task id 7: phone binding
            pointTask(7);
        }
        if(editPwd){
            TitleUtils.setTitle(this,"修改密码");
            tvSuccess.setText("密码修改成功");
            // A password change has no address to show, so the tip line is removed from layout.
            tvTipMsg.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_i_know).setOnClickListener(this);

    }

    /**
     * 绑定成功提交积分任务
     */
    private void pointTask(final int bindId) {
        // Sent without waiting: the outcome only reaches the log or a toast, and the screen works
        // the same whether it succeeds or not.
        final Map<String , Object > rawData = new HashMap<>();
        rawData.put("udid",Constants.sUuid.toString());
        // The user id comes from UserUtils.getUserId here, not from the full user info.
        rawData.put("userid", UserUtils.getUserId(this));
        rawData.put("id", bindId);
        rawData.put("source","android");
        final String jsonData = GsonUtils.mapToString(rawData);
        //Encrypt
        String  mHttpData = SecurityUtil.enMove(jsonData);
        LogUtils.v("pointTask=" + mHttpData);
        SubmitPointTaskService service = UserServiceGenerator.createService(SubmitPointTaskService.class);
        Call<ResultData> call = service.getResult(mHttpData);
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                if (response.isSuccessful()){
                    if(response.body().getCode() == 0){
                        LogUtils.v("submit login points task ,request success.");
                        // The amount comes from the cached "taskPoints" JSON (an empty string when
                        // absent), parsed by GsonUtils.getPoints into task id to points and read
                        // with bindId; if the map holds 7 to 10, the toast reads "绑定手机 +10".
                        String json= SPUtils.getSP(mContext).getString("taskPoints","");
                        Map<Integer,Integer> map = GsonUtils.getPoints(json);
                        if(bindId == 7){
                            DiyToast.makePointsToast(mContext,"绑定手机 +" + map.get(bindId)).show();
                        }else{
                            DiyToast.makePointsToast(mContext,"绑定邮箱 +" + map.get(bindId)).show();
                        }
                    }else{
                        LogUtils.v("error=" + response.body().getMsg());
                    }
                }else {
                    // HTTP failures are only logged with their status code; the user sees nothing.
                    LogUtils.v("net request error,error code=" + response.code());

                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                LogUtils.v("error=" + t.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_i_know:
                finish();
                break;
        }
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
