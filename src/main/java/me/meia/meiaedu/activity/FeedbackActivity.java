/*
 * Collects a feedback text and a contact from two fields, checks them when the view with id other
 * is clicked, and posts them to FeedbackService as one encoded data string. onCreate must create
 * the progress dialog and run initView before any click, because onClick and sendFeedback read the
 * fields those steps set. A result code of 0 clears both fields, shows a thank-you toast and
 * closes the page after 3.5 seconds. Every other outcome dismisses the dialog and shows a
 * network-error toast.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.FeedbackService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.InputTools;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText mFeedbackEdt;
	private EditText mContactWayEdt;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mContext = this;
		TitleUtils.setTitle(this, "意见反馈", "发送");
		mDialog = ProgressDialogUtils.creteDialog(this);
		initView();
	}

	private void initView() {
		mFeedbackEdt = (EditText) findViewById(R.id.feedback_content);
		mContactWayEdt = (EditText) findViewById(R.id.contact_way);
		findViewById(R.id.other).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.other) {
			String content = mFeedbackEdt.getText().toString().trim();
			// Trimmed feedback must have at least 10 characters. For example, "  abc  " trims to
			// 3, so the feedback field gets focus and nothing is sent.
			if (TextUtils.isEmpty(content) || content.length() < 10) {
				Toast.makeText(mContext, "请输入您的意见和建议！", Toast.LENGTH_SHORT).show();
				mFeedbackEdt.requestFocus();
				return;
			}
			String contact = mContactWayEdt.getText().toString().trim();
			// The contact only has to be non-empty after trimming, and its format is not checked
			// here.
			if (TextUtils.isEmpty(contact)) {
				Toast.makeText(mContext, "请输入您的联系方式！", Toast.LENGTH_SHORT).show();
				mContactWayEdt.requestFocus();
				return;
			}
			sendFeedback(content, contact);
		}
	}

	private void sendFeedback(String contentStr, String contactStr) {
		InputTools.hidekeyboard(this);
		// 加密的JSON参数
		Map<String, Object> map = new HashMap<>();
		map.put("content", contentStr);
		map.put("version", Constants.sVersionCode);
		// osversion joins the device model and the Android release with a double dash. A model "X"
		// on release "9" gives "X——9".
		map.put("osversion", Build.MODEL + "——" + Build.VERSION.RELEASE);
		map.put("contact", contactStr);
		map.put("source", "android");
		// The map is turned into JSON by GsonUtils.mapToString and then passed through
		// SecurityUtil.enMove. That one string is the only argument the service receives.
		String data = SecurityUtil.enMove(GsonUtils.mapToString(map));
		LogUtils.v("sendFeedback=" + data);
		FeedbackService serice = ServiceGenerator.createService(FeedbackService.class);
		// The dialog is shown just before enqueue, and every callback path below dismisses it
		// first.
		mDialog.show();
		Call<ResultData> call = serice.getResult(data);
		call.enqueue(new Callback<ResultData>() {
			@Override
			public void onResponse(Call<ResultData> call, Response<ResultData> response) {
				mDialog.dismiss();
				if (response.isSuccessful()) {
					// Only code 0 counts as success. A non-zero code shows the same message as an
					// HTTP failure, so the user cannot tell the two apart.
					if (response.body().getCode() == 0) {
						// 将输入框数据清空
						mFeedbackEdt.setText("");
						mContactWayEdt.setText("");
						showSuccess();
					} else {
						Toast.makeText(mContext, "网络连接异常，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, "网络连接异常，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call<ResultData> call, Throwable t) {
				mDialog.dismiss();
				Toast.makeText(mContext, "网络连接异常，请稍后再试！", Toast.LENGTH_SHORT).show();
				LogUtils.v("Error=" + t.getMessage());
			}
		});
	}

	private void showSuccess() {
		DiyToast.makeToast(mContext, "反馈成功", "感谢你对我们的关注支持，我们会认真处理你的反馈，尽快修复和完善相关功能").show();
		// Finishes the activity 3500 ms later through a Handler on the current thread's looper,
		// which leaves the success toast on screen first. The fields were already cleared before
		// this call.
		new Handler().postDelayed(this::finish, 3500);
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
