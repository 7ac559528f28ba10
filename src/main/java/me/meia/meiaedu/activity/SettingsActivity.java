/*
 * Settings menu with six rows, each opening its own screen. The activity itself is the single
 * click listener, and onClick picks the screen by the clicked view's id.
 */
package me.meia.meiaedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.meia.meiaedu.R;
import me.meia.meiaedu.widget.viewController.TitleUtils;

/**
 * 设置：账号与安全、账号绑定、推送设置、意见反馈、关于、账号注销。
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        TitleUtils.setTitle(this, "设置");

        // Adding a row needs both a listener here and a matching case in onClick; an id without a
        // case falls through the switch and does nothing.
        findViewById(R.id.ll_account_safe).setOnClickListener(this);
        findViewById(R.id.ll_bind_third).setOnClickListener(this);
        findViewById(R.id.ll_push_settings).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_about_us).setOnClickListener(this);
        findViewById(R.id.ll_account_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_account_safe:
                startActivity(new Intent(mContext, AccountSafeActivity.class));
                break;
            case R.id.ll_bind_third:
                startActivity(new Intent(mContext, BindThirdActivity.class));
                break;
            case R.id.ll_push_settings:
                startActivity(new Intent(mContext, PushSettingsActivity.class));
                break;
            case R.id.ll_feedback:
                startActivity(new Intent(mContext, FeedbackActivity.class));
                break;
            case R.id.ll_about_us:
                startActivity(new Intent(mContext, AboutUsActivity.class));
                break;
            case R.id.ll_account_delete:
                startActivity(new Intent(mContext, AccountDeleteActivity.class));
                break;
        }
    }
}
