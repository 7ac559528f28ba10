package me.meia.meiaedu.activity;

import android.content.Intent;
import android.os.Bundle;

import me.meia.meiaedu.R;

/**
 * First-run welcome. Entering marks it shown ("isWelcomeShow"), so BootStartActivity goes
 * straight on next time.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findViewById(R.id.btn_enter).setOnClickListener(v -> {
            mSpfs.edit().putBoolean("isWelcomeShow", true).commit();
            startActivity(new Intent(mContext, MainActivity.class));
            finish();
        });
    }
}
