/*
 * Hosts the main web page, a loading spinner and a full-screen container for web video, and runs
 * the avatar photo flow that ends in an upload. MeiaWebChromeClient swaps the WebView for a
 * page-supplied view and back, and the mCustomView field it sets is what inCustomView, onStop and
 * the back key consult. Photos return through onActivityResult: a camera shot goes to a crop
 * activity, and a crop or gallery result is uploaded on a background thread, saved to preferences
 * and followed by a page reload. On exit pages, two back presses within one second quit the app.
 */
package me.meia.app.meia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import me.zenvoro.lxutil.JsonUtil;
import me.zenvoro.lxutil.Row;
import me.meia.app.meia.Constants;
import me.meia.app.meia.MeiaUtil;
import me.meia.app.meia.MeiaWebViewClient;
import me.meia.app.meia.R;
import me.zenvoro.lxutil.HttpUtil;
import me.meia.app.meia.util.SerializeUtil;

public class MainActivity extends AppCompatActivity {
    private WebView mWebview;
    private ProgressBar mLoadingView;

    private View mCustomView;
    private FrameLayout videoFullContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private WebChromeClient mChromeClient;

    private Uri outputUri;
    private boolean isExit = false;
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mWebview = (WebView) findViewById(R.id.mainWebView);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);
        // MULTIPLY tints the spinner's indeterminate drawable with the brand green.
        mLoadingView.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.greenPrimary),
                PorterDuff.Mode.MULTIPLY);
        // Registers this spinner as the shared client's loading view, replacing whatever view
        // another screen gave it.
        mWebview.setWebViewClient(MeiaWebViewClient.getInstance(mLoadingView));

        videoFullContainer = (FrameLayout) findViewById(R.id.videoFullContainer);
        mChromeClient = new MeiaWebChromeClient();
        mWebview.setWebChromeClient(mChromeClient);

        MeiaUtil.initWebView(mWebview);
        mWebview.loadUrl(Constants.indexUrl);
    }

    public boolean inCustomView() {
        return mCustomView != null;
    }

    public void hideCustomView() {
        mChromeClient.onHideCustomView();
    }

    /**
     * 头像选取、裁剪后的回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                // A gallery pick and a finished crop both upload the file at
                // Constants.outHeadFile, while a raw camera shot is cropped first instead.
                if(requestCode == Constants.SELECT_FROM_GALLERY || requestCode == Constants.SELECT_FROM_CAMERA_CROP) {
                    // “头像”上传
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainActivity.this, getResources().getString(R.string.head_uploading), Toast.LENGTH_LONG).show();
                                }
                            });
                            Row param = new Row();
                            param.put("userid", String.valueOf(Constants.user.getUserid()));
                            param.put("udid", Constants.uuid.toString());

                            String resp = HttpUtil.uploadFile(Constants.outHeadFile, "filedata",
                                    param,
                                    Constants.uploadHeadURL);

                            Log.d("upload resp->", resp);

                            // 上传成功后重新加载首页的“头像”
                            try {
                                // Only a response whose code is 0 updates the user; any other code
                                // does nothing, and a parse failure lands in the catch and is only
                                // printed.
                                Row respJson = JsonUtil.strToRow(resp);
                                if(respJson.getInt("code") == 0) {
                                    // 上传成功，显示提示框
                                    String head = respJson.gets("data");
                                    Constants.user.setHead(head + "!s");

                                    // 保存该用户信息
                                    SharedPreferences prefs = MainActivity.this.getSharedPreferences("info", Context.MODE_PRIVATE);
                                    // The user object is stored serialized under the key user in
                                    // the private info preferences; commit blocks until written,
                                    // which happens on this background thread rather than the UI
                                    // thread.
                                    prefs.edit().putString("user", SerializeUtil.serialize(Constants.user)).commit();

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(MainActivity.this, getResources().getString(R.string.head_uploaded), Toast.LENGTH_SHORT).show();
                                            mWebview.reload();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                else if(requestCode == Constants.SELECT_FROM_CAMERA) {
                    // “头像”裁剪
                    Uri imgUri = Uri.fromFile(Constants.outHeadFile);
                    // The camera wrote its photo to Constants.outHeadFile. imgUri captures that
                    // file before the field is pointed at a new file, so the crop reads the photo
                    // and writes a 1:1, 300 by 300 image to the new file.
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    // 指定要裁剪的图片路路径
                    intent.setDataAndType(imgUri, "image/*");
                    intent.putExtra("crop", "true");
                    // 设置 aspectX,aspectY 是宽高的比例
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    // 设置outputX,outputY 是裁剪图片宽高
                    intent.putExtra("outputX", 300);
                    intent.putExtra("outputY", 300);
                    // With return-data false, the cropped image comes back through the
                    // EXTRA_OUTPUT file rather than in the result intent.
                    intent.putExtra("return-data", false);
                    Constants.outHeadFile = MeiaUtil.createImageFile();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Constants.outHeadFile));
                    // The crop result returns as SELECT_FROM_CAMERA_CROP, which the upload branch
                    // above handles.
                    startActivityForResult(intent, Constants.SELECT_FROM_CAMERA_CROP);
                }
                break;
            case RESULT_CANCELED:
                Toast.makeText(MainActivity.this, getResources().getString(R.string.image_cancel), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen while video is full screen restores the WebView and notifies the page
        // through the saved callback.
        if(inCustomView()) {
            hideCustomView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // 判断键所在页面
            if(!inCustomView() && MeiaUtil.canExit(mWebview.getUrl())) {
                // 判断是否可以返回
                if (!isExit) {
                    // The first press on an exit page warns and sets isExit, and the timer clears
                    // it after 1000 ms. For example, presses at 0 s and 0.6 s quit the app, while
                    // presses at 0 s and 1.5 s just show the warning twice.
                    isExit = true;
                    Toast.makeText(MainActivity.this, getResources().getText(R.string.exit),
                            Toast.LENGTH_SHORT).show();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            isExit = false;
                        }
                    };
                    timer.schedule(task, 1000);
                    return false;
                }
                else {
                    finish();
                    System.exit(0);
                }
            }
            else {
                // Closing fullscreen video takes priority over exit and page history.
                if(inCustomView()) {
                    hideCustomView();
                    return true;
                }

                // With page history left, back steps the WebView back; otherwise the press falls
                // through to the default handling below.
                if(mCustomView == null && mWebview.canGoBack()) {
                    mWebview.goBack();// 返回前一个页面
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inner class so it can read and write the activity's mCustomView, customViewCallback, WebView
     * and video container directly.
     */
    class MeiaWebChromeClient extends WebChromeClient {
        private View mVideoProgressView;
        private Bitmap mDefaultVideoPoster;

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored, and the view is shown the same way as with the
            // two-argument variant.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The page's view takes the WebView's place on screen inside videoFullContainer, and
            // the callback is kept so onHideCustomView can tell the page the view is gone.
            mCustomView = view;
            mWebview.setVisibility(View.GONE);
            videoFullContainer.setVisibility(View.VISIBLE);
            videoFullContainer.addView(view);
            customViewCallback = callback;
        }


        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            // Returns early when nothing is shown, so a second call does nothing.
            if (mCustomView == null)
                return;
            mWebview.setVisibility(View.VISIBLE);
            videoFullContainer.setVisibility(View.GONE);
            mCustomView.setVisibility(View.GONE);
            videoFullContainer.removeView(mCustomView);
            customViewCallback.onCustomViewHidden();
            // Cleared last, so inCustomView stays true until teardown is done, and only then is
            // the next onShowCustomView accepted.
            mCustomView = null;
        }

    }
}
