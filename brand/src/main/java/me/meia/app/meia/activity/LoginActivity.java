/*
 * Shows the login page in a WebView and switches to MainActivity, closing itself, once
 * Constants.isLogin is true when the screen resumes. The shared web client is given a null loading
 * view, so no spinner runs here.
 */
package me.meia.app.meia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import me.meia.app.meia.Constants;
import me.meia.app.meia.MeiaUtil;
import me.meia.app.meia.MeiaWebViewClient;
import me.meia.app.meia.R;

public class LoginActivity extends AppCompatActivity {

    private WebView meiaWebview = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        meiaWebview = (WebView)findViewById(R.id.loginWebView);
        meiaWebview.setWebViewClient(MeiaWebViewClient.getInstance(null));

        MeiaUtil.initWebView(meiaWebview);
        meiaWebview.loadUrl(Constants.loginUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(this.toString(), "LoginActivity resultCode->" + resultCode);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, including the first one right after onCreate, so an already
        // logged-in session leaves this screen at once.
        if(Constants.isLogin) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through the login page history first; with none left it opens
            // MainActivity, finishes, and still falls through to super.
            if (meiaWebview.canGoBack()) {
                meiaWebview.goBack();// 返回前一个页面
                return true;
            }
            else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
