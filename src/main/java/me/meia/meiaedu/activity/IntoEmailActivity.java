/*
 * Tells the user that a verification email was sent to the address in the email extra. On
 * btn_into_email it opens WebActivity with that address and the email_url extra. It then registers
 * itself with MeiaApplication.addActivity.
 */
package me.meia.meiaedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.meia.meiaedu.MeiaApplication;
import me.meia.meiaedu.R;
import me.meia.meiaedu.widget.viewController.TextViewUtils;
import me.meia.meiaedu.widget.viewController.TitleUtils;

public class IntoEmailActivity extends BaseActivity implements View.OnClickListener {

	private TextView mShowMsgTxt;
	private String mEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_into_email);
		TitleUtils.setTitle(this, "验证邮箱");
		mContext = this;
		mShowMsgTxt = (TextView) findViewById(R.id.text_show_msg);
		findViewById(R.id.btn_into_email).setOnClickListener(this);
		mEmail = getIntent().getStringExtra("email");
		final String msg = "验证邮件已经发送到邮箱 " + mEmail + "，请按邮件中的操作提示完成身份验证。";
		// Colours the address differently from the rest of the message. The text before it is 12
		// characters long, so the span runs from 12 to 12 plus the address length. Changing that
		// prefix text means changing the 12 as well.
		mShowMsgTxt.setText(TextViewUtils.setDiffrentColor(this, msg, 12, 12 + mEmail.length()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_into_email) {
			String emailStr = getIntent().getStringExtra("email_url");
			Intent intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("email", mEmail);
			intent.putExtra("web_load_url", emailStr);
			startActivity(intent);
			((MeiaApplication) getApplication()).addActivity(this);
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
