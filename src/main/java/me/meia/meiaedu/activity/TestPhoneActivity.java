/*
 * Lets the signed-in user bind a phone number in two steps: request an SMS code, then submit the
 * number together with that code. Both requests build a map with the user id, the number, the
 * device id from Constants.sUuid and the source tag. They turn the map into JSON, pass it through
 * SecurityUtil.enMove and enqueue it on a service from UserServiceGenerator, keeping mDialog up
 * until a callback runs. On success the code request starts a countdown on the get-code text, and
 * the bind request opens TestSuccessActivity with the returned number and finishes.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.MeiaApplication;
import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.TestPhoneCode;
import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.EditPhoneService;
import me.meia.meiaedu.common.service.network.retrofitService.TestPhoneCodeService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.AccountMatches;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyEditText;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.MsgCodeManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestPhoneActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Holds the phone number; both requests read it with getText, which here yields a String
     * directly.
     */
    private DiyEditText mAccountEdt;
    private EditText mMsgCodeEdt;
    private TextView mGetCodeTxt;
    /**
     * Shows the server's msg for rejected requests; every click hides it first so only the newest
     * message is visible.
     */
    private TextView mErrorShow;
    /**
     * Shared by both requests: shown just before enqueue and dismissed as the first step of both
     * onResponse and onFailure, so it closes on every outcome.
     */
    private ProgressDialog mDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_phone);
        mContext = this;
        // Created before initView so the dialog exists before any click can start a request.
        mDialog = ProgressDialogUtils.creteDialog(this);
        initView();
    }

    private void initView() {
        mAccountEdt = (DiyEditText) findViewById(R.id.account_edt);
        mAccountEdt.setHint("请输入手机号码");
        mAccountEdt.setInputType(InputType.TYPE_NULL);
        mMsgCodeEdt = (EditText) findViewById(R.id.edt_msg_code);
        mGetCodeTxt = (TextView) findViewById(R.id.txt_get_code);
        mGetCodeTxt.setOnClickListener(this);
        mErrorShow = (TextView) findViewById(R.id.txt_error_show);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from back, get-code and confirm all arrive here.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.txt_get_code:
                mErrorShow.setVisibility(View.INVISIBLE);
                getMsgCode();
                break;
            case R.id.btn_confirm:
                mErrorShow.setVisibility(View.INVISIBLE);
                editPhone();
                break;
        }
    }

    /**
     * 修改手机号
     */
    private void editPhone() {
        String mobile = mAccountEdt.getText();
        // The length is checked from both sides, so only exactly 11 characters pass, and
        // AccountMatches.phoneMatches must also accept the text; a 10-digit number gets the
        // phone_number_error toast and nothing is sent.
        if(!TextUtils.isEmpty(mobile) && mobile.length() >= 11 && mobile.length() <= 11
                && AccountMatches.phoneMatches(mobile)){
            String mcode = mMsgCodeEdt.getText().toString().trim();
            // The trimmed code needs at least 6 characters and has no upper bound, so a
            // 7-character code is still sent and left for the server to judge.
            if(!TextUtils.isEmpty(mcode) && mcode.length() >= 6){
                UserInfo userInfo = UserUtils.getUserInfo(mContext);
                Map<String , Object > rawData = new HashMap<>();
                // Same fields as getMsgCode plus mcode, the code the user typed.
                rawData.put("userid",userInfo.getUserid());
                rawData.put("mobile",mobile);
                rawData.put("mcode",mcode);
                rawData.put("udid",Constants.sUuid.toString());
                rawData.put("source","android");
                final String jsonData = GsonUtils.mapToString(rawData);
                //Encrypt
                String  mHttpData = SecurityUtil.enMove(jsonData);

                // The dialog appears only after the payload is built, so a failure in building it
                // cannot leave the dialog showing.
                mDialog.show();
                EditPhoneService service = UserServiceGenerator.createService(EditPhoneService.class);
                Call<TestPhoneCode> call = service.getResult(mHttpData);
                call.enqueue(new Callback<TestPhoneCode>() {
                    @Override
                    public void onResponse(Call<TestPhoneCode> call, Response<TestPhoneCode> response) {
                        mDialog.dismiss();
                        if(response.isSuccessful()){
                            TestPhoneCode info = response.body();
                            LogUtils.v("TestPhoneCode=" + info);
                            // Code 0 means the binding succeeded; the success screen gets the
                            // number the server returned under "phone", which makes it show the
                            // phone text and submit points task 7.
                            if(info.getCode() == 0){
                                Intent intent = new Intent(mContext, TestSuccessActivity.class);
                                intent.putExtra("phone",info.getMobile());
                                startActivity(intent);
                                MeiaApplication app = (MeiaApplication) getApplication();
                                // After starting the success screen, the app's activity list is
                                // cleared and this screen finishes too.
                                app.clearActivity();
                                finish();

                            }else{
                                mErrorShow.setVisibility(View.VISIBLE);
                                mErrorShow.setText(info.getMsg());

                            }
                        }else{
                            // A non-2xx HTTP status gets the same network toast as a transport
                            // failure, not the server's msg.
                            DiyToast.makeToast(mContext,R.string.net_error_tip).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<TestPhoneCode> call, Throwable t) {
                        mDialog.dismiss();
                        DiyToast.makeToast(mContext,R.string.net_error_tip).show();

                    }
                });

            }else{
                DiyToast.makeToast(mContext,R.string.message_code_error).show();
            }
        }else{
            DiyToast.makeToast(mContext,R.string.phone_number_error).show();

        }
    }

    /**
     * 获取短信验证码
     */
    private void getMsgCode() {
        // Uses the same 11-character and pattern check as editPhone, but needs no code yet.
        String mobile = mAccountEdt.getText();
        if(!TextUtils.isEmpty(mobile) && mobile.length() >= 11 && mobile.length() <= 11
                && AccountMatches.phoneMatches(mobile)){

            UserInfo userInfo = UserUtils.getUserInfo(mContext);
            Map<String , Object > rawData = new HashMap<>();
            rawData.put("userid",userInfo.getUserid());
            rawData.put("mobile",mobile);
            rawData.put("udid",Constants.sUuid.toString());
            rawData.put("source","android");
            final String jsonData = GsonUtils.mapToString(rawData);
            //Encrypt
            String  mHttpData = SecurityUtil.enMove(jsonData);
            mDialog.show();
            TestPhoneCodeService service = UserServiceGenerator.createService(TestPhoneCodeService.class);
            Call<TestPhoneCode> call = service.getResult(mHttpData);
            call.enqueue(new Callback<TestPhoneCode>() {
                @Override
                public void onResponse(Call<TestPhoneCode> call, Response<TestPhoneCode> response) {
                    mDialog.dismiss();
                    if(response.isSuccessful()){
                        TestPhoneCode info = response.body();
                        LogUtils.v("TestPhoneCode=" + info);
                        if(info.getCode() == 0){

                            // A new MsgCodeManager bound to mGetCodeTxt is built on each
                            // successful send and its countdown started.
                            new MsgCodeManager(mContext,mGetCodeTxt).getMyCount().start();
                            DiyToast.makeToast(mContext,R.string.send_msg_code_success).show();

                        }else if(info.getCode() == -1){
                            DiyToast.makeToast(mContext,R.string.send_frequent).show();

                        }else{
                            mErrorShow.setVisibility(View.VISIBLE);
                            mErrorShow.setText(info.getMsg());
                        }

                    }else{
                        DiyToast.makeToast(mContext,R.string.net_error_tip).show();
                    }

                }

                @Override
                public void onFailure(Call<TestPhoneCode> call, Throwable t) {
                    mDialog.dismiss();
                    DiyToast.makeToast(mContext,R.string.net_error_tip).show();
                }
            });

        }else{
            DiyToast.makeToast(mContext,R.string.phone_number_error).show();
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
