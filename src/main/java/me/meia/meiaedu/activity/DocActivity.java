/*
 * Shows the web page named by the "actionUrl" intent extra, with a back button, the page title and
 * a load progress bar. initView configures the WebView settings and attaches two inner clients.
 * MyWebViewClient keeps link navigation inside this WebView, and MyWebChromeClient copies the page
 * title and load progress into the header views. The hardware back key steps back through the
 * WebView history before it leaves the activity.
 */
package me.meia.meiaedu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.meia.meiaedu.R;
import me.meia.meiaedu.common.utils.LogUtils;

public class DocActivity extends BaseActivity {
    private WebView mWebView;
    private WebSettings mSettings;
    private TextView mWebTitleTxt;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc);
        mContext=this;
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        mWebTitleTxt=(TextView) findViewById(R.id.title);
        mProgressBar=(ProgressBar) findViewById(R.id.pb);
        // Matches the 0 to 100 range that onProgressChanged reports.
        mProgressBar.setMax(100);
        mWebView=(WebView) findViewById(R.id.webView);
        mWebView.requestFocusFromTouch();
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        //Webview 滚动条风格, 不占layout布局空间,悬浮
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        mSettings = mWebView.getSettings();
        //Webview本地cache :
        mSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //设置支持缩放，点击缩放
        mSettings.setBuiltInZoomControls(true);

        //允许DomStorage(H5 WEB页面本地存储功能)
        mSettings.setDomStorageEnabled(true);

        mSettings.setLoadWithOverviewMode(true);

        // Scripts run on every page shown here, including pages reached by links, since all
        // navigation stays in this WebView.
        mSettings.setJavaScriptEnabled(true);

        //开启database
        mSettings.setDatabaseEnabled(true);
        mSettings.setBuiltInZoomControls(true);
        mSettings.setAllowFileAccess(false); // 不允许访问文件数据
        // Pages loaded from file URLs also get no access to other files or to other origins.
        mSettings.setAllowFileAccessFromFileURLs(false);
        mSettings.setAllowUniversalAccessFromFileURLs(false);

        mSettings.setAppCacheEnabled(true);  //启动缓存

        //关闭缩放
        mSettings.setSupportZoom(false);
        //不使用 wide viewport
        mSettings.setUseWideViewPort(false);

        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.requestFocus();
        String actionUrl=getIntent().getStringExtra("actionUrl");
        LogUtils.v("actionUrl="+actionUrl);
        // With a missing or empty extra nothing is loaded, and the WebView stays blank.
        if(!TextUtils.isEmpty(actionUrl)){
            mWebView.loadUrl(actionUrl);
        }
    }

    //使用自己的WebViewClient接管页面的操作
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of letting the system pick another app.
            view.loadUrl(url);
            return true;
        }
    }

    //显示页面标题和加载进度
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title){
            mWebTitleTxt.setText(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setProgress(newProgress);
            // Once a load reaches 100 the bar is hidden, and nothing in this class shows it again
            // for later pages.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Requiring repeat count 0 makes holding the key step back only once. With no history
        // left, the key goes to super, which can close the activity.
        if (mWebView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reference is cleared only after super.onDestroy has run.
        mWebView=null;
    }
}
