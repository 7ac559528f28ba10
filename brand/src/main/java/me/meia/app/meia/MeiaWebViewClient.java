/*
 * Serves a fixed set of JavaScript libraries from the app's assets in place of network requests
 * and keeps navigation inside the WebView. It also fades a loading view in when a page starts and
 * hides it when the page finishes. One instance and one static loading view are shared by all
 * callers of getInstance. Both shouldInterceptRequest overloads ask getLocalResource first and
 * fall back to the default handling when it returns null.
 */
package me.meia.app.meia;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

public class MeiaWebViewClient extends WebViewClient {
    public static String EXTRA_URL = "extra_url";
    private static MeiaWebViewClient instance = null;
    /**
     * Whichever caller last passed a view owns it, and a null turns the show and hide steps off
     * for every WebView using this client.
     */
    private static View mLoadingView = null;


    private MeiaWebViewClient() {
    }

    /**
     * 模式“单例”
     */
    public static MeiaWebViewClient getInstance(View loadingView) {
        // Assigned on every call, not just the first, so a later null, as the login screen passes,
        // would clear a spinner set by the main screen.
        mLoadingView = loadingView;
        if (instance == null) {
            instance = new MeiaWebViewClient();
        }

        return instance;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A non-null asset wins; otherwise the default handler's null result lets WebView fetch
        // the URL from the network.
        WebResourceResponse ret = getLocalResource(view, url);
        if (ret == null) {
            ret =  super.shouldInterceptRequest(view, url);
        }

        return ret;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Only the request's URL string is matched, so both overloads pick the same assets.
        WebResourceResponse ret = getLocalResource(view, request.getUrl().toString());
        if (ret == null) {
            ret =  super.shouldInterceptRequest(view, request);
        }

        return ret;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps every link in this same WebView instead of
        // handing it to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mLoadingView != null)
            mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if(mLoadingView != null) {
            // Starting at alpha 0 gives a fade-in over the platform's short animation time, and
            // bringToFront keeps the view above the page.
            mLoadingView.setAlpha(0f);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.bringToFront();

            mLoadingView.animate()
                    .alpha(1f)
                    .setDuration(view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
        }
    }

    /**
     * 用本地 assets 中的脚本替代网络请求
     */
    private WebResourceResponse getLocalResource(WebView view, String url) {
        // A missing asset makes open throw IOException, which is printed and turned into null, so
        // that URL falls through to the network like an unmatched one.
        try {
            // This is a substring match anywhere in the URL, and the first listed name wins. For
            // example, "x.com/js/jquery.min.js?v=2" gets the local jquery; "date.js" is matched
            // with its leading "/", so "x.com/update.js" is not taken for it.
            if(url.contains("/date.js")) {
                return new WebResourceResponse("text/javascript", "utf-8", view.getContext().getAssets().open("js/date.js"));
            }
            else if(url.contains("dropload.min.js")) {
                return new WebResourceResponse("text/javascript", "utf-8", view.getContext().getAssets().open("js/dropload.min.js"));
            }
            else if(url.contains("happy.js")) {
                return new WebResourceResponse("text/javascript", "utf-8", view.getContext().getAssets().open("js/happy.js"));
            }
            else if(url.contains("iscroll.js")) {
                return new WebResourceResponse("text/javascript", "utf-8", view.getContext().getAssets().open("js/iscroll.js"));
            }
            else if(url.contains("jquery.min.js")) {
                return new WebResourceResponse("text/javascript", "utf-8", view.getContext().getAssets().open("js/jquery.min.js"));
            }
            else if(url.contains("lazyload.min.js")) {
                return new WebResourceResponse("text/javascript", "utf-8", view.getContext().getAssets().open("js/lazyload.min.js"));
            }
            else if(url.contains("swiper.min.js")) {
                return new WebResourceResponse("text/javascript", "utf-8", view.getContext().getAssets().open("js/swiper.min.js"));
            }
            else if(url.contains("zepto.min.js")) {
                return new WebResourceResponse("text/javascript", "utf-8", view.getContext().getAssets().open("js/zepto.min.js"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
