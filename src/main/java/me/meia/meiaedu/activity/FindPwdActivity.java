/*
 * Starts password recovery from an account that must be a phone number or an email address and an
 * image captcha shown in mImgCheckCode. Pressing to_next checks the captcha with ImgCodeService.
 * The captcha is loaded in onStart and again each time the image is tapped, and both the load and
 * the check send Constants.sUuid as udid. On code 0 the account and captcha go to MsgTestActivity
 * for a phone or EmailTestActivity for an email, and this activity registers itself with
 * MeiaApplication.addActivity.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.MeiaApplication;
import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.ImgCodeService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.AccountMatches;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.widget.DiyEditText;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

	private DiyEditText mAccountEdt;
	private EditText mImgCodeEdt;
	private ImageView mImgCheckCode;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		mContext = this;
		mDialog = ProgressDialogUtils.creteDialog(this);
		initView();
	}

	private void initView() {
		findViewById(R.id.close_page).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.to_next).setOnClickListener(this);
		findViewById(R.id.img_check_code).setOnClickListener(this);
		mAccountEdt = (DiyEditText) findViewById(R.id.account_edt);
		mAccountEdt.setHint("邮箱/手机号");
		mAccountEdt.setInputType(InputType.TYPE_NULL);
		mImgCodeEdt = (EditText) findViewById(R.id.check_code);
		mImgCheckCode = (ImageView) findViewById(R.id.img_check_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_page:
				finish();
				break;
			case R.id.img_check_code:
				getImgCode();
				break;
			case R.id.login_btn:
				// Opens the login page and finishes this one, so pressing back from login does not
				// return here.
				startActivity(new Intent(mContext, LoginActivity.class));
				finish();
				break;
			case R.id.to_next:
				findPassword();
				break;
		}
	}

	private void findPassword() {
		// DiyEditText.getText returns a String directly, so no toString call is needed, unlike the
		// plain EditText below.
		final String accountStr = mAccountEdt.getText();
		if (TextUtils.isEmpty(accountStr)) {
			DiyToast.makeToast(mContext, R.string.input_account).show();
			return;
		}
		// AccountMatches.matches accepts the account in general. The narrower phone and email
		// checks in the callback pick the next screen.
		if (!AccountMatches.matches(accountStr)) {
			DiyToast.makeToast(mContext, R.string.account_error).show();
			return;
		}
		final String imgCodeStr = mImgCodeEdt.getText().toString().trim();
		// The captcha needs at least 5 trimmed characters. For example, "abcd" shows the
		// input_img_code toast and sends nothing.
		if (TextUtils.isEmpty(imgCodeStr) || imgCodeStr.length() < 5) {
			DiyToast.makeToast(mContext, R.string.input_img_code).show();
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("code", imgCodeStr);
		// This is the same udid value that getImgCode sends when loading the image, so the check
		// and the image share one device id.
		map.put("udid", Constants.sUuid.toString());
		map.put("source", "android");
		String data = SecurityUtil.enMove(GsonUtils.mapToString(map));
		LogUtils.v("checkImgCode---data=" + data);
		ImgCodeService serice = UserServiceGenerator.createService(ImgCodeService.class);
		mDialog.show();
		Call<ResultData> call = serice.getResult(data);
		call.enqueue(new Callback<ResultData>() {
			@Override
			public void onResponse(Call<ResultData> call, Response<ResultData> response) {
				mDialog.dismiss();
				if (response.isSuccessful()) {
					int codeInt = response.body().getCode();
					// Codes other than 0, -1 and -2 fall through the switch without any message.
					switch (codeInt) {
						case 0:
							// Phone is tested before email. An account that passes matches but
							// neither narrower check opens no screen, yet the activity is still
							// added to the application.
							if (AccountMatches.phoneMatches(accountStr)) {
								Intent intent = new Intent(mContext, MsgTestActivity.class);
								intent.putExtra("account", accountStr);
								intent.putExtra("imgCode", imgCodeStr);
								startActivity(intent);
							} else if (AccountMatches.emailMatches(accountStr)) {
								Intent intent = new Intent(mContext, EmailTestActivity.class);
								intent.putExtra("account", accountStr);
								intent.putExtra("imgCode", imgCodeStr);
								startActivity(intent);
							}
							((MeiaApplication) getApplication()).addActivity(FindPwdActivity.this);
							break;
						case -1:
							DiyToast.makeToast(mContext, R.string.net_error_tip).show();
							break;
						case -2:
							DiyToast.makeToast(mContext, R.string.message_code_error).show();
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
	 * 获取图片验证码
	 */
	private void getImgCode() {
		// Builds the same udid and source pair as findPassword and encodes it the same way. The
		// result is sent as a query parameter, and ImageLoader draws the response into
		// mImgCheckCode.
		Map<String, String> map = new HashMap<>();
		map.put("udid", Constants.sUuid.toString());
		map.put("source", "android");
		String data = SecurityUtil.enMove(GsonUtils.mapToString(map));
		LogUtils.v("getImgCode---data=" + data);
		ImageLoader.loadImgCode(this, "https://u.edu-app.example/api/account/imagecode?data=" + data, mImgCheckCode);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Running in onStart fetches a fresh captcha each time the page becomes visible again, for
		// example after returning from the next step.
		getImgCode();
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
