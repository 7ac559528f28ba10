/*
 * Launch screen that first checks the app's signing certificate and stops if the check fails, then
 * shows a full-screen start image with the version label. On first run a privacy dialog must be
 * accepted, stored as "agreePrivacy" in the "config" preferences, before any routing starts. After
 * that, toMain waits 1.5 s and opens SplashActivity or MainActivity depending on the stored
 * welcome flag and start-ad data. When a current ad applies, its cached image is shown and a
 * ToMain runnable opens MainActivity 3 s later, unless the skip text or the ad image is tapped
 * first; both cancel that runnable. All delayed work runs on the one mHandler, which onDestroy
 * clears.
 */
package me.meia.meiaedu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.StartAdInfo;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.utils.PhoneFileUtil;
import me.meia.meiaedu.utils.SerializeUtil;
import me.meia.meiaedu.utils.SignCheck;
import me.meia.meiaedu.utils.StatusBarUtil;
import me.meia.meiaedu.utils.TimeUtils;
import me.meia.meiaedu.widget.viewController.ImageLoader;

public class BootStartActivity extends BaseActivity {

    private SharedPreferences sp;

    /**
     * Delay in milliseconds before toMain decides where to go.
     */
    private int SPLASH_DISPLAY_LIGHT = 1500;
    /**
     * Extra milliseconds the ad image stays up, counted from when toMain's routing runs, so an ad
     * screen lasts 1500 + 3000 = 4500 ms in total.
     */
    private int SPLASH_DISPLAY_AD_IMG_LIGHT = 3000;

    private Handler mHandler;
    private ImageView mStartImg;
    private TextView mJumpTxt;
    private TextView mVersionTxt;
    /**
     * Created lazily and kept in this field so the skip and ad-tap handlers can cancel the same
     * instance that was posted.
     */
    private ToMain mToMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SignCheck is given the expected certificate fingerprint. On failure onCreate returns
        // before the layout, preferences or handler are set up, so mHandler stays null for
        // onDestroy.
        SignCheck sc = new SignCheck(this, "E6:EB:3D:D1:D9:64:74:5A:D1:C8:A5:67:87:C6:90:6A:96:9C:FF:38");
        //检测签名证书
        if (!sc.check()) {
            sc.showCheckErrorTips();
            return;
        }
        mContext = this;
        sp = getSharedPreferences("config", MODE_PRIVATE);
        //设置顶部状态栏颜色
        StatusBarUtil.setStatusBarColor(this, R.color.black_t_g);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_boot_start);

        mHandler = new Handler();
        mStartImg = findViewById(R.id.iv_start_img);
        mJumpTxt = findViewById(R.id.tv_jump);
        mVersionTxt = findViewById(R.id.tv_version_code);
        mVersionTxt.setText("星光课堂 v" + Constants.sVersionCode);
        // Skip: the pending ToMain is cancelled so MainActivity is not opened twice. finish() then
        // leads to onDestroy, which also drops the routing delay.
        mJumpTxt.setOnClickListener(v -> {
            if (mToMain != null) {
                mHandler.removeCallbacks(mToMain);
            }
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
        // The default is false, so a fresh install always sees the dialog; only the agree button
        // stores true.
        if (!sp.getBoolean("agreePrivacy", false)) {
            showPrivacyWindow();
        } else {
            toMain();
        }
    }

    private void showPrivacyWindow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is shown first and its window content is then replaced by dialog_privacy.
        // Because it is not cancelable, back or outside taps cannot close it; only the two buttons
        // leave it.
        Dialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);
        Window mWindow = dialog.getWindow();
        if (mWindow != null) {
            mWindow.setContentView(R.layout.dialog_privacy);
            mWindow.setGravity(Gravity.CENTER);
            mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // Dims the activity behind the dialog to half brightness.
            lp.dimAmount = 0.5F;
            mWindow.setAttributes(lp);
            TextView tv1 = mWindow.findViewById(R.id.tv_1);
            TextView cancelTxt = mWindow.findViewById(R.id.tv_cancel);
            TextView agreeTxt = mWindow.findViewById(R.id.tv_agree);
            // Declining ends the whole process, so the app cannot be used without agreement.
            cancelTxt.setOnClickListener(v -> {
                dialog.dismiss();
                System.exit(0);
            });
            // toMain only posts a delayed task on this same main-thread looper, so the synchronous
            // commit finishes before any routing runs.
            agreeTxt.setOnClickListener(v -> {
                dialog.dismiss();
                toMain();
                sp.edit().putBoolean("agreePrivacy", true).commit();
            });
            // This plain text is replaced below by the spannable copy, which carries the link.
            tv1.setText("感谢您信任并下载使用星光课堂APP。\n" +
                    "根据相关法律法规，我们将在充分保障您的知情权且获得您的明确授权后收集、使用您的个人信息。请您务必仔细阅读《用户隐私政策条款》，并确保您已全部了解关于您个人信息的收集使用规则");
            // A transparent highlight keeps a tap on the link from flashing a coloured background.
            tv1.setHighlightColor(getResources().getColor(android.R.color.transparent));
            //设置部分文字颜色
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("感谢您信任并下载使用星光课堂APP。\n" +
                    "根据相关法律法规，我们将在充分保障您的知情权且获得您的明确授权后收集、使用您的个人信息。请您务必仔细阅读《用户隐私政策条款》，并确保您已全部了解关于您个人信息的收集使用规则");
            //然后利用ClickableSpan设置点击事件
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("web_load_url", "https://app.example/Privacy-Policy.html");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The span draws its words in blue_k without the default underline.
                    ds.setColor(getResources().getColor(R.color.blue_k)); //设置文字颜色
                    ds.setUnderlineText(false);//没有下划线
                }
            };
            // 71..81 是《用户隐私政策条款》在文本中的位置
            ssb.setSpan(clickableSpan, 71, 81, 0);
            tv1.setMovementMethod(LinkMovementMethod.getInstance());  //否则点击不起效果
            tv1.setText(ssb, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Routing: if the welcome flag is false, or the ad data cannot be restored, the user goes to
     * SplashActivity. If no ad is stored, if it lacks a start or end time, or if it is outside its
     * time window, the user goes to MainActivity. Only an ad inside its window keeps this screen
     * up.
     */
    private void toMain() {
        // removeCallbacks(mToMain) never cancels this delay; onDestroy removes it with the rest.
        mHandler.postDelayed(() -> {
            if (mSpfs.getBoolean("isWelcomeShow", false)) {

                String adInfoJson = mSpfs.getString("startAdInfo", "");
                if (!TextUtils.isEmpty(adInfoJson)) {

                    // The version label is hidden as soon as any ad data is stored, even if
                    // routing then leaves at once.
                    mVersionTxt.setVisibility(View.GONE);
                    String filename = mSpfs.getString("startImgPath", "");

                    StartAdInfo adInfo = (StartAdInfo) SerializeUtil.deSerialization(adInfoJson);
                    if (adInfo != null) {
                        // isjump == 1 hides the skip text, so the ad must run out or be tapped.
                        int isJump = adInfo.getIsjump();
                        if (isJump == 1) {
                            mJumpTxt.setVisibility(View.GONE);
                        } else {
                            mJumpTxt.setVisibility(View.VISIBLE);
                        }

                        String startTime = adInfo.getStarttime();
                        String endTime = adInfo.getEndtime();

                        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                            // Only the TIME_ONGOING state shows the ad; any other state goes
                            // straight to MainActivity.
                            int isInTime = TimeUtils.getTimeStates(startTime, endTime);
                            if (isInTime == TimeUtils.TIME_ONGOING) {
                                final String link = adInfo.getLink();
                                if (TextUtils.isEmpty(link)) {
                                    // Without a link the image is not clickable, so a tap does
                                    // nothing.
                                    mStartImg.setClickable(false);
                                } else {
                                    mStartImg.setClickable(true);
                                    // Tapping the ad cancels the timer and opens MainActivity with
                                    // the link in the "startAd" extra.
                                    mStartImg.setOnClickListener(v -> {
                                        if (mToMain != null) {
                                            mHandler.removeCallbacks(mToMain);
                                        }
                                        Intent intent = new Intent(BootStartActivity.this, MainActivity.class);
                                        intent.putExtra("startAd", link);
                                        startActivity(intent);
                                        finish();
                                    });
                                }
                                // The image is loaded only if the cached file exists; otherwise
                                // the 3 s ad timer still runs over whatever mStartImg already
                                // shows.
                                PhoneFileUtil.init(mContext);
                                if (PhoneFileUtil.isFileExit(filename)) {
                                    ImageLoader.load(mContext, "file:///" + filename, mStartImg);
                                }

                                // Reusing the one ToMain instance lets removeCallbacks in the tap
                                // handlers match the runnable that was posted.
                                if (mToMain == null) {
                                    mToMain = new ToMain();
                                }
                                mHandler.postDelayed(mToMain, SPLASH_DISPLAY_AD_IMG_LIGHT);

                            } else {
                                startActivity(new Intent(BootStartActivity.this, MainActivity.class));
                                finish();
                            }
                        } else {
                            startActivity(new Intent(BootStartActivity.this, MainActivity.class));
                            finish();
                        }
                    } else {
                        startActivity(new Intent(BootStartActivity.this, SplashActivity.class));
                        finish();
                    }
                } else {
                    startActivity(new Intent(BootStartActivity.this, MainActivity.class));
                    finish();
                }
            } else {
                startActivity(new Intent(BootStartActivity.this, SplashActivity.class));
                finish();
            }
        }, SPLASH_DISPLAY_LIGHT);
    }

    /**
     * Timed exit from the ad screen, shared by the timer and the cancel calls.
     */
    class ToMain implements Runnable {

        @Override
        public void run() {
            startActivity(new Intent(BootStartActivity.this, MainActivity.class));
            finish();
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

    @Override
    protected void onDestroy() {
        // a screen left before its timers fire opens nothing after it
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
