/*
 * Handles the SMS code step between entering an account with an image code and resetting the
 * password. On start it reads the account and image code from the Intent, closes if either is
 * empty, and otherwise asks the server to send an SMS code; tapping the send text repeats that
 * request. The next button checks the typed code with a second service and, on code 0, opens
 * ResetPwdActivity with the account and that code. Both requests build the same four-key parameter
 * map, encode it through GsonUtils and SecurityUtil.enMove, share one progress dialog and branch
 * on the code field of ResultData.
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
import me.meia.meiaedu.common.service.network.retrofitService.MsgCodeService;
import me.meia.meiaedu.common.service.network.retrofitService.SendMsgService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.MsgCodeEditText;
import me.meia.meiaedu.widget.viewController.MsgCodeManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MsgTestActivity extends BaseActivity implements View.OnClickListener {
    private ProgressDialog mDialog;
    private TextView mPromptTxt,mSendMsgTxt;
    private MsgCodeEditText mMsgCodeEdt;
    /**
     * account and imgCode come from the launching Intent's extras and are sent with every SMS send
     * request; initView finishes the screen before any request if either is empty.
     */
    private String account,imgCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_test);
        mContext=this;
        // One dialog serves both requests; every callback, on response and on failure, dismisses
        // it before anything else.
        mDialog= ProgressDialogUtils.creteDialog(this);
        initView();
    }

    private void initView() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.to_next).setOnClickListener(this);
        mPromptTxt= (TextView) findViewById(R.id.prompt_txt);
        mSendMsgTxt = (TextView) findViewById(R.id.send_msg_txt);
        mMsgCodeEdt= (MsgCodeEditText) findViewById(R.id.msg_code);

        mSendMsgTxt.setOnClickListener(this);
        account=getIntent().getStringExtra("account");
        imgCode=getIntent().getStringExtra("imgCode");
        // The account check runs first, so when both extras are empty only the account toast is
        // shown.
        if (TextUtils.isEmpty(account)){
            DiyToast.makeToast(mContext,"输入账号异常！").show();
            finish();
            return;
        }
        if (TextUtils.isEmpty(imgCode)){
            DiyToast.makeToast(mContext,"图片验证码异常！").show();
            finish();
            return;
        }
        // The first SMS code is requested as soon as the screen opens, with no tap needed.
        getMsgCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;

            case R.id.send_msg_txt:
                getMsgCode();
                break;

            case R.id.to_next:
                testMsgCode();
                break;
        }
    }

    /**
     * 验证验证码
     */
    private void testMsgCode() {
        final String code=mMsgCodeEdt.getText();
        // An empty code or one shorter than six characters never reaches the server and gets the
        // same toast as a server-side code mismatch; longer codes are sent as typed.
        if (!TextUtils.isEmpty(code)&&code.length()>=6){
            Map<String,Object> params=new HashMap<>();
            params.put("name",account);
            params.put("code",code);
            params.put("udid", Constants.sUuid.toString());
            params.put("source","android");
            // The map is turned into JSON by GsonUtils, and what SecurityUtil.enMove returns for
            // it is the single argument of the service call.
            String paramStr= SecurityUtil.enMove(GsonUtils.mapToString(params));
            LogUtils.v("testMsgCode--data="+paramStr);
            MsgCodeService msgCodeService= UserServiceGenerator.createService(MsgCodeService.class);
            mDialog.show();
            msgCodeService.getResult(paramStr).enqueue(new Callback<ResultData>() {
                @Override
                public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                    mDialog.dismiss();
                    if (response.isSuccessful()){
                        // Only codes 0 to -3 are handled here; any other code just leaves the
                        // dialog closed with no message.
                        switch (response.body().getCode()){
                            case 0:
                                Intent intent=new Intent(mContext,ResetPwdActivity.class);
                                intent.putExtra("account",account);
                                // The checked SMS code is passed on under the extra key imgCode,
                                // the same key this screen reads its image code from.
                                intent.putExtra("imgCode",code);
                                startActivity(intent);
                                finish();
                                break;

                            case -1:
                                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                                break;

                            case -2:
                                DiyToast.makeToast(mContext, R.string.phone_number_error).show();
                                // -2 closes this screen, while -3 below leaves it open so the user
                                // can type the code again.
                                finish();
                                break;

                            case -3:
                                DiyToast.makeToast(mContext, R.string.message_code_error).show();
                                break;
                        }
                    }else {
                        DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                    }
                }

                @Override
                public void onFailure(Call<ResultData> call, Throwable t) {
                    mDialog.dismiss();
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            });
        }else {
            DiyToast.makeToast(mContext,R.string.message_code_error).show();
        }
    }

    /**
     * 获取短信验证码
     */
    private void getMsgCode() {
        Map<String,Object> params=new HashMap<>();
        params.put("name",account);
        // Here the code field carries the image code from the previous screen, whereas testMsgCode
        // sends the typed SMS code in the same field.
        params.put("code",imgCode);
        params.put("udid",Constants.sUuid.toString());
        params.put("source","android");
        String paramStr= SecurityUtil.enMove(GsonUtils.mapToString(params));
        LogUtils.v("getMsgCode="+paramStr);
        SendMsgService sendMsgService= UserServiceGenerator.createService(SendMsgService.class);
        mDialog.show();
        sendMsgService.getResult(paramStr).enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mDialog.dismiss();
                if (response.isSuccessful()){
                    switch (response.body().getCode()){
                        case 0:
                            // A new MsgCodeManager is built over mSendMsgTxt on each successful
                            // send, and whatever its getMyCount returns is started.
                            MsgCodeManager manager=new MsgCodeManager(MsgTestActivity.this,mSendMsgTxt);
                            manager.getMyCount().start();
                            DiyToast.makeToast(mContext, R.string.send_msg_code_success).show();
                            mPromptTxt.setText("短信验证码已发送至"+account+"，请注意查收");
                            break;

                        case -1:
                            DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                            break;

                        case -2:
                            DiyToast.makeToast(mContext, R.string.phone_number_error).show();
                            finish();
                            break;

                        // An image code rejection closes the screen, since imgCode cannot be
                        // changed here.
                        case -3:
                            DiyToast.makeToast(mContext, R.string.img_code_error).show();
                            finish();
                            break;

                        // -4 keeps the screen open, so the send text can be tapped to try again.
                        case -4:
                            DiyToast.makeToast(mContext, R.string.send_msg_code_error).show();
                            break;
                    }
                }else {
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
