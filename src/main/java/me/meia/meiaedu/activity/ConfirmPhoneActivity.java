/*
 * Verifies the currently bound phone before it is changed. On open it asks the server to send an
 * SMS code for the signed-in user; a successful reply gives the phone number, which is stored in
 * mPhone, and starts the resend countdown. Next sends that number with the typed code, and a code
 * of 0 opens TestPhoneActivity and registers this activity with the application. Each request is a
 * map turned into a string by GsonUtils and passed through SecurityUtil.enMove, with mDialog shown
 * until either callback runs.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.MeiaApplication;
import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.bean.TestPhoneCode;
import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.MsgCodeService;
import me.meia.meiaedu.common.service.network.retrofitService.TestPhoneCodeService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.MsgCodeManager;
import me.meia.meiaedu.widget.viewController.TextViewUtils;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmPhoneActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText mMsgCodeEdt;
	private TextView mGetCodeTxt;
	private TextView mErrorShow;
	
	private ProgressDialog mDialog;
	
	private String mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_phone);
		mContext = this;
		TitleUtils.setTitle(this, "修改手机");
		mDialog = ProgressDialogUtils.creteDialog(this);
		
		initView();
	}
	
	private void initView() {
		TextView  showMsg = findViewById(R.id.text_show_msg);
		String tempPhone = getIntent().getStringExtra("phone");
		String message = "为了保障您的账号安全，需验证当前绑定的手机。短信验证码已发送至" + 
				tempPhone;
		// The fixed prefix is exactly 31 characters, so the range from 31 to the end colours only
		// the phone number taken from the "phone" extra.
		showMsg.setText(TextViewUtils.setDiffrentColor(this, message, 31, message.length()));
		mMsgCodeEdt = findViewById(R.id.text_msg_code);
		mGetCodeTxt = findViewById(R.id.send_msg_txt);
		mErrorShow = findViewById(R.id.text_error_show);
		
		mGetCodeTxt.setOnClickListener(this);
		findViewById(R.id.img_clearn).setOnClickListener(this);
		findViewById(R.id.btn_to_next).setOnClickListener(this);
		
		sendMsgCode();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_clearn:
			mMsgCodeEdt.setText("");
			break;
		case R.id.send_msg_txt:
			// Hides the previous server error before asking again.
			mErrorShow.setVisibility(View.INVISIBLE);
			sendMsgCode();
			break;
		case R.id.btn_to_next:
			testCode();
			break;
		}
	}
	
	/**
	 * 向服务器校验短信验证码
	 */
	private void testCode() {
		
		String code = mMsgCodeEdt.getText().toString().trim();
		// The code must have at least 6 characters after trimming; longer input is still sent.
		if (TextUtils.isEmpty(code) || code.length() < 6) {
			DiyToast.makeToast(mContext, R.string.input_message_code).show();
			return;
		}
		// mPhone is only set by a successful send, so verifying before one succeeds shows the
		// network tip instead.
		if (TextUtils.isEmpty(mPhone)) {
			DiyToast.makeToast(mContext, R.string.net_error_tip).show();
			return;
		}
		
		Map<String, String> map = new HashMap<>();
		map.put("name", mPhone);
		map.put("code", code);
		map.put("udid", Constants.sUuid.toString());
		map.put("source", "android");
		
		String data = SecurityUtil.enMove(GsonUtils.mapToString(map));
		
		mDialog.show();
		MsgCodeService service = UserServiceGenerator.createService(MsgCodeService.class);
		Call<ResultData> call = service.getResult(data);
		call.enqueue(new Callback<ResultData>() {

			@Override
			public void onResponse(Call<ResultData> call, Response<ResultData> response) {
				mDialog.dismiss();
				if (response.isSuccessful()) {
					ResultData resultData = response.body();
					int state = resultData.getCode();
					// -3 means a wrong code; -2 and -1 show the network tip; any other nonzero
					// code is ignored with no message.
					switch (state) {
					case -3:
						DiyToast.makeToast(mContext, R.string.message_code_error).show();
						break;
					case -2:
						DiyToast.makeToast(mContext, R.string.net_error_tip).show();
						break;
					case -1:
						DiyToast.makeToast(mContext, R.string.net_error_tip).show();
						break;
					case 0:
						startActivity(new Intent(mContext, TestPhoneActivity.class));
						((MeiaApplication)getApplication()).addActivity(ConfirmPhoneActivity.this);
						break;
					default:
						break;
					}
				} else {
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
	 * 向服务器发送获取验证码
	 */
	private void sendMsgCode() {
		
		// Needs a signed-in user (UserUtils) for the userid.
		UserInfo userInfo = UserUtils.getUserInfo(mContext);
		
		Map map = new HashMap<>();
		map.put("userid", userInfo.getUserid());
		map.put("udid", Constants.sUuid.toString());
		// Sent empty; the number to verify comes back in the reply through getMobile.
		map.put("mobile", "");
		map.put("source", "android");
		
		String data = SecurityUtil.enMove(GsonUtils.mapToString(map));
		LogUtils.v("data=" + data);
		
		mDialog.show();
		TestPhoneCodeService service = UserServiceGenerator.createService(TestPhoneCodeService.class);
		Call<TestPhoneCode> call = service.getResult(data);
		call.enqueue(new Callback<TestPhoneCode>() {

			@Override
			public void onResponse(Call<TestPhoneCode> call, Response<TestPhoneCode> response) {
				mDialog.dismiss();
				if (response.isSuccessful()) {
					TestPhoneCode testPhoneCode = response.body();
					LogUtils.v("TestPhoneCode=" + testPhoneCode);
					if (testPhoneCode.getCode() == 0) {
						// Each successful send creates a new MsgCodeManager and starts its
						// countdown on the resend text.
						MsgCodeManager msgCodeManager = new MsgCodeManager(mContext, mGetCodeTxt);
						msgCodeManager.getMyCount().start();
						mPhone = testPhoneCode.getMobile();
					} else if (testPhoneCode.getCode() == -2) {
						DiyToast.makeToast(mContext, R.string.send_frequent).show();
					} else {
						mErrorShow.setVisibility(View.VISIBLE);
						mErrorShow.setText(testPhoneCode.getMsg());
					}
				} else {
					DiyToast.makeToast(mContext, R.string.net_error_tip).show();
				}
			}

			@Override
			public void onFailure(Call<TestPhoneCode> call, Throwable t) {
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
