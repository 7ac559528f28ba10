/*
 * Shows a web page inside the app with the user's login cookie set for the site, a progress bar,
 * and the page title in the header. The back button and back key step through page history before
 * closing. The URL comes from the PARAM_URL or "bannerUrl" extra, and only the banner case shows
 * the share icon, which opens SharePlateDialog with the current URL. Page scripts can share
 * through UMengShare by calling appShare on the "meiaBridge" object. MyWebViewClient decides per
 * link whether to open the login screen, open the success screen, stay in the WebView, or hand the
 * link to another app.
 */
package me.meia.meiaedu.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easefun.polyvsdk.danmaku.StringUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import me.meia.meiaedu.MeiaApplication;
import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.utils.NetUtils;
import me.meia.meiaedu.utils.UMengShare;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.SharePlateDialog;

public class WebActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Extra key for a plain page; a URL given under it keeps the share icon hidden.
     */
    public static final String PARAM_URL = "web_load_url";
    private WebView mWebView;
    private WebSettings mSettings;
    private ProgressBar mProgressBar;
    private TextView mTitleTxt;
    private UMengShare mUMengShare;
    /**
     * Built in initView; both the share icon and permission results go through it.
     */
    private SharePlateDialog mSharePlateDialog;
    private ImageView mShareImg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        mContext = this;
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setMax(100);
        mTitleTxt = (TextView) findViewById(R.id.tv_title);
        mShareImg = (ImageView) findViewById(R.id.iv_share);
        mShareImg.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mUMengShare = new UMengShare(this);
        initView();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                // Walks back through page history first and closes the activity only when there is
                // none, like the back key in onKeyDown.
                if(mWebView.canGoBack()){
                    mWebView.goBack();
                }else{
                    finish();
                }
                break;
            case R.id.iv_share:
                // Title and image come from the caller's extras, not from the page; "!s" is
                // appended to the image string as given.
                String title = getIntent().getStringExtra("title");
                String image = getIntent().getStringExtra("img");
                image += "!s";
                String targetUrl = mWebView.getUrl();
                // The title is passed both as title and as content text.
                mSharePlateDialog.showPlate(UMengShare.TYPE_SHARE_OTHER,title,title,image,targetUrl);
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both of the first two results must be granted, which needs at least two entries. Request
        // codes 3 and 4 are passed on to SharePlateDialog, any other code with both grants does
        // nothing, and everything else shows the cancel toast.
        if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
            // 3: QQ share, 4: QQ zone share
            if(requestCode == 3){
                if(mSharePlateDialog != null)
                    mSharePlateDialog.onRequestPermission(3);
            }else if(requestCode == 4){
                if(mSharePlateDialog != null)
                    mSharePlateDialog.onRequestPermission(4);
            }
        }else{
            DiyToast.makeToast(this,"取消授权，无法调起QQ/QQ空间分享").show();
        }
    }


    private void initView() {
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.requestFocusFromTouch();
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.requestFocus();

        // Registered before any loadUrl below, so the first page loaded can already see
        // meiaBridge.
        mWebView.addJavascriptInterface(new MeiaBridge(), "meiaBridge");
        // Runs before any page is loaded, so the first request already carries the login cookie.
        setCookie();
        mSettings = mWebView.getSettings();
        //check webview cache;
        if(NetUtils.isConnected(getApplicationContext())){
            //有网络
            mSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }else{
            //没网络
            mSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        }
        //支持JS
        mSettings.setJavaScriptEnabled(true);
        //适应屏幕
        mSettings.setUseWideViewPort(true);
        mSettings.setLoadWithOverviewMode(true);
        //支持缩放
        mSettings.setSupportZoom(true);

        mSettings.setBuiltInZoomControls(true);
        mSettings.setDisplayZoomControls(false);
        //支持DomStrage
        mSettings.setDomStorageEnabled(true);
        mSettings.setDatabaseEnabled(true);
        //支持h5
        mSettings.setAllowFileAccess(true);
        mSettings.setAppCacheEnabled(true);
        mSettings.setAllowFileAccess(true);
        mSettings.setNeedInitialFocus(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mSettings.setLoadsImagesAutomatically(true);
        mSettings.setDefaultTextEncodingName("utf-8");
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        //customize ua
        mSettings.setUserAgentString("android-meia");
        mUMengShare = new UMengShare(this);
        mSharePlateDialog = new SharePlateDialog(this,null);

        String loadUrl = getIntent().getStringExtra(PARAM_URL);
        LogUtils.v("loadUrl=" + loadUrl );
        // Both extras are checked; if both are set, bannerUrl loads second and leaves the share
        // icon visible.
        if(!TextUtils.isEmpty(loadUrl)){
            mShareImg.setVisibility(View.INVISIBLE);
            mWebView.loadUrl(loadUrl);
        }
        String bannerUrl = getIntent().getStringExtra("bannerUrl");
        LogUtils.v("bannerUrl=" + bannerUrl);
        if(!StringUtils.isEmpty(bannerUrl)){
            mShareImg.setVisibility(View.VISIBLE);
            mWebView.loadUrl(bannerUrl);
        }

    }

    /**
     * When user info exists, its UCENTER_COOKIE_KEY is set for both of the site's hosts; otherwise
     * session cookies are removed. The change is then written out with sync before Lollipop and
     * flush from Lollipop on. Called from initView and again from onRestart.
     */
    private void setCookie() {
        CookieSyncManager.createInstance(this);
        CookieManager cm = CookieManager.getInstance();

        if(UserUtils.getUserInfo(mContext) != null){
            cm.setAcceptCookie(true);
            UserInfo userInfo = UserUtils.getUserInfo(mContext);
            cm.setCookie("https://edu-site.example/",
                    "UCENTER_COOKIE_KEY=" +  userInfo.getCookies().getUCENTER_COOKIE_KEY());
            cm.setCookie("https://u.edu-site.example/",
                    "UCENTER_COOKIE_KEY=" +  userInfo.getCookies().getUCENTER_COOKIE_KEY());
        }else{
            cm.removeSessionCookie();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed on to UMShareAPI.
        UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
    }

    private class MeiaBridge{

        /**
         * Type strings pages pass as appShare's first argument; each maps to one SHARE_MEDIA
         * value, and an unknown type does nothing.
         */
        private String SHARE_WECHAT = "wx";
        private String SHARE_WECHAT_CIRCLE = "wxmoment";
        private String SHARE_WEIBO = "wb";
        private String SHARE_QQ = "qq";
        private String SHARE_QZONE = "qqspace";

        @JavascriptInterface
        public void appShare(String type, String title,String content, String img, String targetUrl){
            // mWebView is set to null in onDestroy, so calls arriving after that are ignored.
            if(mWebView != null){
                LogUtils.v("type="  + type + "--title=" + title + "--text=" + content + "--img=" + img +
                "--targetUrl=" + targetUrl);
                if(SHARE_WECHAT.equals(type)){
                    mUMengShare.onShare(SHARE_MEDIA.WEIXIN,title,content,img,targetUrl);
                }else if(SHARE_WECHAT_CIRCLE.equals(type)){
                    mUMengShare.onShare(SHARE_MEDIA.WEIXIN_CIRCLE,title,content,img,targetUrl);
                }else if(SHARE_WEIBO.equals(type)){
                    mUMengShare.onShare(SHARE_MEDIA.SINA,title,content,img,targetUrl);
                }else if(SHARE_QQ.equals(type)){
                    mUMengShare.onShare(SHARE_MEDIA.QQ,title,content,img,targetUrl);
                }else if(SHARE_QZONE.equals(type)){
                    mUMengShare.onShare(SHARE_MEDIA.QZONE,title,content,img,targetUrl);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, with repeat count 0, steps back in history, so holding the
        // key goes back one page. Other keys, and back with no history, fall through to the
        // default handling.
        if (mWebView.canGoBack()
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            mWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after destruction; MeiaBridge checks for null before sharing.
        mWebView = null;
    }

    /**
     * Handles every link the page follows and returns true, so the WebView never navigates by
     * itself; staying in the app means an explicit view.loadUrl.
     */
    class MyWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL without a host, such as a mailto: link, gives a null host and so falls through
            // to the last branch.
            String host = url == null ? null : Uri.parse(url).getHost();
            // The site's login page is not shown in the WebView: the app's activity list is
            // cleared and LoginActivity is opened instead.
            if(url != null && url.contains("https://u.edu-site.example/account/login")){
                MeiaApplication app = (MeiaApplication) getApplication();
                app.clearActivity();
                Intent intent = new Intent(mContext,LoginActivity.class);
                startActivity(intent);
            }else if(url != null && url.contains("https://u.edu-site.example/account/validate")){
                Intent intent = new Intent(mContext,TestSuccessActivity.class);
                String email = getIntent().getStringExtra("email");
                intent.putExtra("email",email);
                startActivity(intent);
                MeiaApplication app = (MeiaApplication) getApplication();
                app.clearActivity();
                finish();
            }else if(host != null && (host.equals(Uri.parse(String.valueOf(view.getUrl())).getHost())
                    || host.equals("edu-site.example") || host.endsWith(".edu-site.example"))){
                view.loadUrl(url);
            }else{
                // another site (not the page's own, nor the site's that gets the login cookie) opens
                // in the browser, away from meiaBridge and the cookie
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            return true;
        }
    }

    /**
     * Feeds the page's title and load progress into the header views.
     */
    class MyWebChromeClient extends WebChromeClient{
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The header always shows the page's own title, replacing any title set before.
            mTitleTxt.setText(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setProgress(newProgress);
            // Once the bar is hidden at 100 nothing here shows it again, so later loads in this
            // activity, such as the reload in onRestart, run without it.
            if(newProgress == 100){
                mProgressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onRestart() {
        // Re-applies the cookie before reloading, so the reloaded page uses the cookie state from
        // the current user info.
        setCookie();
        mWebView.reload();
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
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
