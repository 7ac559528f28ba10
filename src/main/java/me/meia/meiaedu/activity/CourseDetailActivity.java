/*
 * Shows one course's detail page, with a 16:9 video area on top and a DetailIntroFragment below,
 * for both recorded and live courses. onCreate sends an encoded detail request. The first
 * successful response builds the page, registers four broadcast receivers and picks which period
 * to play. Each play attempt then fetches a PlayInfo, and videoPlayState routes it to playback, a
 * trial overlay, a pay sheet or a login popup. mCurrIndex, mPlayIndex and mIsFirstShow are shared
 * across these steps: the index is moved before a request and rolled back when playback is
 * refused, and mIsFirstShow keeps the first automatic check from raising prompts. Reward payments,
 * subscription packages and login come back here through broadcasts or activity results, which
 * then reload the detail data or check the pay state.
 */
package me.meia.meiaedu.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.util.ScreenTool;
import com.polyv.polyvsdk.player.PolyvPlayerLiveMediaController;
import com.polyv.polyvsdk.player.PolyvPlayerMediaController;
import com.polyv.polyvsdk.util.PolyvScreenUtils;
import com.umeng.socialize.UMShareAPI;
import com.xing.iosdialog.ActionSheetDialog;
import com.xing.iosdialog.AlertDialog;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.SimpleSubscribeAdapter;
import me.meia.meiaedu.bean.CourseDetailResult;
import me.meia.meiaedu.bean.PlayInfo;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.bean.SubmitOrderResult;
import me.meia.meiaedu.bean.TeamPayInfo;
import me.meia.meiaedu.bean.TeamSubscribeResult;
import me.meia.meiaedu.bean.WechatPayResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.cache.MeiaCacheManager;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.AddStudyService;
import me.meia.meiaedu.common.service.network.retrofitService.CourseDetailService;
import me.meia.meiaedu.common.service.network.retrofitService.PlayInfoService;
import me.meia.meiaedu.common.service.network.retrofitService.RewardService;
import me.meia.meiaedu.common.service.network.retrofitService.SubmitOrderService;
import me.meia.meiaedu.common.service.network.retrofitService.TeamSubscribeService;
import me.meia.meiaedu.common.service.network.retrofitService.TeamWechatPayStateService;
import me.meia.meiaedu.common.utils.AppUtils;
import me.meia.meiaedu.common.utils.DialogUtils;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.fragment.courseDetail.DetailIntroFragment;
import me.meia.meiaedu.utils.DateUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.NetUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.StatusBarUtil;
import me.meia.meiaedu.utils.TimeUtils;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.MeiaLiveVideoPlayer;
import me.meia.meiaedu.widget.MeiaVideoPlayer;
import me.meia.meiaedu.widget.RewardDialog;
import me.meia.meiaedu.widget.viewController.ImageLoader;
import me.meia.meiaedu.widget.viewController.Pay;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 课程详情界面
 */
public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The request codes (101, 102, 103) are matched in onActivityResult. The TRI_* values are only
     * passed between videoPlayState and its trial-over listener, to choose the overlay text and
     * what its button does.
     */
    private static final int REQ_LOGIN_SUB = 101; //去登陆再去订阅
    private static final int REQ_LOGIN_GOON = 102; //试看结束后去登录的请求码
    /**
     * Chosen when a member course is opened by a logged-in user with no valid membership. The
     * trial-over button then opens the subscription package list.
     */
    private static final int TRI_TOSUB_LOGIN = 1;   //试看_会员课程_已登录
    /**
     * Chosen for a member course with no logged-in user. The trial-over button starts login with
     * REQ_LOGIN_SUB, and a successful return turns the button into a subscribe button.
     */
    private static final int TRI_TOSUB_UNLOGIN = 2; //试看_会员课程_未登录
    /**
     * Chosen for a non-member course with no logged-in user. The button starts login with
     * REQ_LOGIN_GOON, and a successful return only reloads the detail data.
     */
    private static final int TRI_UNSUB_UNLOGIN = 3; //试看_非会员课程_未登录
    /**
     * Chosen for a non-member course when the user is logged in. The button delegates to the intro
     * fragment's own click handling.
     */
    private static final int TRI_UNPURCHASE = 4;    //试看_非会员课程_未购买
    /**
     * Used when opening TeamPayActivity from the subscription dialog. A RESULT_OK return reloads
     * the detail data so the fragment's pay info is refreshed.
     */
    private static final int REQ_PAY_STATUS = 103;  //去支付拼团的请求码

    private RelativeLayout mRootRL = null;
    private MeiaVideoPlayer mMeiaVideoPlayer; //视频播放的view
    private MeiaLiveVideoPlayer mMeiaLiveVideoPlayer; //直播播放的view
    /**
     * Stays null until the first successful detail response. getDetailData uses that null check to
     * tell the initial load apart from a later refresh.
     */
    private CourseDetailResult mResult; //页面数据
    private PlayInfo mPlayInfo; //视频信息
    /**
     * Set in onStop from the player's own report. onResume resumes playback only when this is
     * true.
     */
    private boolean isPlay = false; //停止前是否在播放
    /**
     * False only for live courses until their first automatic check runs. While it is false,
     * refusals roll back the index without showing toasts, pay sheets or login popups, so opening
     * the page does not prompt the user.
     */
    private boolean mIsFirstShow = false; //是否是第一次显示
    private MyVideoPlayReceiver mMyVideoPlayReceiver;
    private ShowRewardReceiver mRewardReceiver;
    private CourseRewardReceiver mCourseRewardReceiver;
    private PaySuccessReceiver mPaySuccessReceiver;
    private RelativeLayout mFirstStartView; //播放前的view
    private ImageView mStartPlayIV; //开始播放按钮
    private ImageView mTrialBackIV; //试看返回按钮
    private RelativeLayout mTrialOverRL; //试看结束的弹窗view
    private TextView mTrialTV; //试看的提示文字
    private TextView mTrialOverTV; //试看结束的弹窗view的描述
    private TextView mTrialOverOperTV; //试看结束的弹窗view的操作文字
    private RewardDialog mRewardDialog; //打赏的对话框
    private ProgressDialog mProgressDialog; //显示加载的对话框
    private String orderNo; //支付的订单号
    /**
     * Set only in rewardPay, once a reward order is created and the pay SDK is launched.
     * PaySuccessReceiver ignores pay broadcasts while it is false and clears it on the first one
     * it handles.
     */
    private boolean mPaying = false; //本页发起（打赏）、尚未有结果的支付
    private boolean mIsAutoPlay = false; //是否自动播放
    /**
     * Read from the intent extra "currPeriodIndex". Only values above 0 are acted on, so a history
     * index of 0 behaves the same as having no history.
     */
    private int mHisPeriodIndex = 0; //上次播放期数的索引
    /**
     * Both sizes are computed once in initViews. changeToPortrait reuses them to restore the video
     * area after landscape.
     */
    private int mWidth = 0; //默认宽
    private int mAdjustedHeight = 0; //默认高
    /**
     * Starts at -1 so that the first increment on play (or in initVideo) lands on index 0.
     */
    private int mCurrIndex = -1; //当前播放的课程索引
    /**
     * Holds the index that was playing before a catalog selection or history jump. videoPlayState
     * restores it when the new period is refused while the player is still playing.
     */
    private int mPlayIndex;
    private DetailIntroFragment mIntroFragment; //详情介绍的Fragment
    /**
     * Set in the trial-over callback.
     */
    private boolean isTrialOver = false; //试看结束

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Clears the support library's saved fragment state before super.onCreate, so no old
        // fragments are restored. initPage adds a fresh DetailIntroFragment only after the detail
        // data arrives.
        if (savedInstanceState != null) {
            String fragmentTag = "android:support:fragments";
            savedInstanceState.putParcelable(fragmentTag, null);

        }
        super.onCreate(savedInstanceState);

        //设置状态栏的颜色
        StatusBarUtil.setStatusBarColor(this, R.color.black_g);
        // Portrait is locked here. Landscape happens only through the player controllers'
        // orientation callbacks, which call changeToLandscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_course_detail);

        mProgressDialog = ProgressDialogUtils.creteDialog(this);
        initViews(); //初始化
        // Must run after initViews, because the response callback uses mFirstStartView, the
        // players and mStartPlayIV, which are looked up there.
        getDetailData(); //请求详情数据
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        // Keeps the screen awake for as long as this window is shown, so long videos are not cut
        // off by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mWidth = ScreenTool.getNormalWH(CourseDetailActivity.this)[0];
        // Dividing by 16/9 gives a 16:9 box, rounded up. Example: a width of 1080 gives 1080 /
        // 1.777… = 607.5, which ceil turns into 608.
        mAdjustedHeight = (int) Math.ceil(mWidth / (16 / 9f));
        mRootRL = (RelativeLayout) findViewById(R.id.rl);
        mRootRL.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mAdjustedHeight));
        mStartPlayIV = (ImageView) findViewById(R.id.iv_play_img);
        mMeiaVideoPlayer = (MeiaVideoPlayer) findViewById(R.id.meia_video_player);
        mMeiaLiveVideoPlayer = (MeiaLiveVideoPlayer) findViewById(R.id.meia_video_live_player);
        // Both controllers send their full-screen toggles back to this activity, so the layout
        // size and requested orientation always change together.
        PolyvPlayerMediaController mediaController = mMeiaVideoPlayer.getMediaController();
        PolyvPlayerLiveMediaController liveMediaController = mMeiaLiveVideoPlayer.getMediaController();
        if (mediaController != null) {
            // Only the recorded-video controller has its unused UI hidden. The live controller
            // keeps its default controls.
            mediaController.hideUnusedUI();
            mediaController.setOrientChangedListener(new PolyvPlayerMediaController.OnOrientChangedListener() {
                @Override
                public void changePortrait() {
                    changeToPortrait();
                }

                @Override
                public void changeLandscape() {
                    changeToLandscape();
                }
            });
        }
        if (liveMediaController != null) {
            liveMediaController.setOrientChangedListener(new PolyvPlayerLiveMediaController.OnOrientChangedListener() {
                @Override
                public void changePortrait() {
                    //竖屏
                    changeToPortrait();
                }

                @Override
                public void changeLandscape() {
                    //横屏
                    changeToLandscape();
                }
            });
        }
        mFirstStartView = (RelativeLayout) findViewById(R.id.rl_first_start_view);
        mTrialTV = (TextView) findViewById(R.id.trial_tv);
        mTrialOverRL = (RelativeLayout) findViewById(R.id.trial_over_rl);
        mTrialOverTV = (TextView) findViewById(R.id.trial_over_tv);
        mTrialOverOperTV = (TextView) findViewById(R.id.trial_over_oper_tv);
        mTrialBackIV = (ImageView) findViewById(R.id.tri_back_iv);
        // The trial back button is wired here, before the data loads, because the trial overlay
        // can be shown before initPage would set other listeners.
        mTrialBackIV.setOnClickListener(this);
    }

    /**
     * 获取详情页面的数据
     */
    private void getDetailData() {

        // The request map is turned into JSON, passed through SecurityUtil.enMove, and sent as the
        // single parameter of the service call. Every network method in this class builds its
        // request the same way.
        String id = getIntent().getStringExtra("courseId"); //课程ID
        mIsAutoPlay = getIntent().getBooleanExtra("isAutoPlay", false);
        mHisPeriodIndex = getIntent().getIntExtra("currPeriodIndex", 0);
        Map<String, Object> requestBeanMap = new HashMap<>();
        requestBeanMap.put("id", id);
        requestBeanMap.put("userid", UserUtils.getUserId(this));
        // The device id goes with every request, whether or not a user is logged in.
        requestBeanMap.put("udid", Constants.sUuid.toString());
        requestBeanMap.put("source", "android");
        String json = GsonUtils.mapToString(requestBeanMap);
        LogUtils.e("getDetailData=" + json);
        LogUtils.e("courseId=" + id);
        String encryKey = SecurityUtil.enMove(json);
        mProgressDialog.show(); //显示加载的对话框
        Call<CourseDetailResult> call = ServiceGenerator.createService(CourseDetailService.class)
                .getResult(encryKey); //获取课程详情的数据
        call.enqueue(new Callback<CourseDetailResult>() {
            @Override
            public void onResponse(Call<CourseDetailResult> call, Response<CourseDetailResult> response) {
                mProgressDialog.dismiss(); //隐藏加载的对话框
                LogUtils.e("response=" + response.body());
                if (response.isSuccessful()) {

                    // The first response is the only one that can reach initPage. When
                    // onActivityResult calls this method again after login or payment, only
                    // mResult is replaced and the fragment is told about the new pay info.
                    // Receivers and the player are not set up a second time.
                    if (mResult == null) {
                        mResult = response.body();
                        // A non-zero code leaves mResult set but the page empty. A second call
                        // would then take the refresh branch instead of building the page.
                        if (mResult.getCode() == 0) {

                            initPage();
                        } else {

                            DiyToast.makeToast(CourseDetailActivity.this, mResult.getMsg() ).show();
                        }
                    } else {

                        mResult = response.body();
                        if (mIntroFragment != null) {

                            mIntroFragment.changePayInfo(mResult);
                        }
                    }
                } else {

                    DiyToast.makeToast(CourseDetailActivity.this, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<CourseDetailResult> call, Throwable t) {
                mProgressDialog.dismiss(); //隐藏加载的对话框
                DiyToast.makeToast(CourseDetailActivity.this, R.string.net_error_tip).show();
            }
        });
    }

    /**
     * 页面初始化
     */
    private void initPage() {

        FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
        // A positive history index is written into the result before the fragment is created, so
        // the fragment receives the course already pointed at the last watched period.
        if (mHisPeriodIndex > 0) {

            mResult.setCurrPeriodIndex(mHisPeriodIndex);
        }
        mIntroFragment = DetailIntroFragment.newInstance(mResult);
        // commitAllowingStateLoss is used because this runs in a network callback, which may
        // arrive after the activity has saved its state. A plain commit would throw at that point.
        ftr.add(R.id.view_detail, mIntroFragment).commitAllowingStateLoss();
        mFirstStartView.setVisibility(View.VISIBLE);
        ImageView firstImg = (ImageView) findViewById(R.id.iv_first_img);
        ImageLoader.loadImg(this, mResult.getData().getFirstimg(), firstImg);
        mStartPlayIV.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView playTimeTV = (TextView) findViewById(R.id.tv_play_time);
        // The course type string decides which of the two players is visible at first. Live
        // courses also show the live status text over the cover image.
        if ("直播课程".equals(mResult.getData().getType())) {

            playTimeTV.setText(getVideoTime()); //显示视频时间
            mMeiaVideoPlayer.setVisibility(View.GONE);
            mMeiaLiveVideoPlayer.setVisibility(View.VISIBLE);
        } else {

            mMeiaLiveVideoPlayer.setVisibility(View.GONE);
            mMeiaVideoPlayer.setVisibility(View.VISIBLE);
        }
        mRewardDialog = new RewardDialog(this); //创建打赏项目的弹窗
        // The reward dialog's choice goes straight to getCourseReward. CourseRewardReceiver makes
        // the same call when the request arrives as a broadcast instead.
        mRewardDialog.setRewardListener((payType, price) -> getCourseReward(payType, price));
        // All four receivers are registered here, only after a successful first load. onDestroy
        // therefore checks each field for null before unregistering, because unregistering a
        // receiver that was never registered throws.
        mMyVideoPlayReceiver = new MyVideoPlayReceiver();
        IntentFilter myVideoPlayFilter = new IntentFilter();
        myVideoPlayFilter.addAction("me.meia.course.VIDEO_PLAY");
        registerReceiver(mMyVideoPlayReceiver, myVideoPlayFilter);

        mRewardReceiver = new ShowRewardReceiver();
        IntentFilter rewardFilter = new IntentFilter();
        rewardFilter.addAction("me.meia.SHOW_REWARD_DIALOG");
        registerReceiver(mRewardReceiver, rewardFilter);

        mCourseRewardReceiver = new CourseRewardReceiver();
        IntentFilter courseRewardFilter = new IntentFilter();
        courseRewardFilter.addAction("me.meia.COURSE_REWARD");
        registerReceiver(mCourseRewardReceiver, courseRewardFilter);

        mPaySuccessReceiver = new PaySuccessReceiver();
        IntentFilter payFilter = new IntentFilter();
        payFilter.addAction("me.meia.PAY_RESULT_ACTION");
        registerReceiver(mPaySuccessReceiver, payFilter);
        // Runs last, so that the receivers and reward dialog exist before any automatic playback
        // can send or receive broadcasts.
        initVideo();
    }

    /**
     * 获取视频的时间
     */
    private String getVideoTime() {

        //1、校验当前是否有直播课
        if (mResult.getNowPeriod() != null) {

            return "正在直播";
        }
        //2、没有直播课，则查询是否有下节预告，有则提示用户开始时间，没有则提示直播已结束

        if (mResult.getNextPeriod() != null) {

            return TimeUtils.getDateStr(mResult.getNextPeriod().getStarttime(), true) + "开始直播";
        }
        return "直播已结束";
    }

    /**
     * 初始化视频
     */
    private void initVideo() {

        LogUtils.d("##################视频播放器相关初始化#################");
        // Resets the video area to its portrait size before choosing a period, even if the player
        // had asked for landscape.
        changeToPortrait();
        if ("直播课程".equals(mResult.getData().getType())) {

            // A "pid" extra selects a specific live period. The loop calls checkVideoState for
            // each period whose id matches, so the chosen replay is requested directly instead of
            // going through the live-state rules.
            int periodId = getIntent().getIntExtra("pid", -1);
            if (periodId != -1) {

                for (int i = 0; i < mResult.getPlist().size(); i++) {

                    if (mResult.getPlist().get(i).getId() == periodId) {

                        mCurrIndex = i; //当前播放索引
                        checkVideoState();
                    }
                }
            } else {

                // With no pid, the index moves from -1 to 0 before checkLiveState. checkLiveState
                // may then overwrite it with the index of the current or next live period.
                mCurrIndex = ++mCurrIndex;
                checkLiveState();
            }
        } else {

            // Recorded courses skip the quiet first check, so any refusal after the first tap
            // shows its toast or dialog right away.
            mIsFirstShow = true;
        }
        if (mIsAutoPlay) {

            // Example: opened with currPeriodIndex 3 and autoplay. mPlayIndex keeps the current
            // index (-1 for a recorded course) as the value to roll back to, mCurrIndex becomes 3,
            // and period 3 is requested.
            if (mHisPeriodIndex > 0) {

                mPlayIndex = mCurrIndex;
                mCurrIndex = mHisPeriodIndex;
                checkVideoState();
            } else {

                // Without history, autoplay behaves like a tap on the play button: the index is
                // incremented, the course type is checked, and the course is cached as last
                // watched.
                mStartPlayIV.callOnClick();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back: //返回按钮
                finish();
                break;
            case R.id.iv_play_img: //开始播放按钮
                // Incremented before the request and decremented again by videoPlayState when
                // playback is refused. From the initial -1, the first tap requests index 0.
                mCurrIndex = ++mCurrIndex;
                if ("直播课程".equals(mResult.getData().getType())) {

                    checkLiveState();
                } else if ("录播课程".equals(mResult.getData().getType())) {

                    checkVideoState();
                }
                // Runs on every tap, even before the play info request returns, so the course is
                // cached as last watched whether or not playback is allowed.
                MeiaCacheManager.addCachedLastWatch(this, mResult);
                break;
            case R.id.tri_back_iv: //试看返回按钮
                // There is no break, so control falls into default, which only breaks.
                finish();
            default:
                break;
        }
    }

    /**
     * 提示使用非WIFI网络的弹窗
     */
    private void showNetDialog(PlayInfo info) {

        new AlertDialog(this).builder()
                .setTitle("网络播放设置")
                .setMsg("当前非Wifi网络，是否使用手机流量播放？")
                .setCancelable(false)
                .setPositiveButton("确认", v -> {

                    // Confirming writes false to "isWifiPlay" and runs videoPlayState again with
                    // the same info. This time netSatesCheck returns true and only shows a toast.
                    // The choice persists, so later plays on mobile data do not ask again.
                    mSpfs.edit().putBoolean("isWifiPlay", false).apply();
                    videoPlayState(info);
                }).setNegativeButton("取消", v -> {

        }).show();
    }

    /**
     * 网络状态检查，如果是非WIFI网络就提示
     */
    private boolean netSatesCheck() {

        if (!NetUtils.isWifi(CourseDetailActivity.this)) {

            boolean isWifiPlay = mSpfs.getBoolean("isWifiPlay", true);
            if (isWifiPlay) {

                return false;
            } else {

                DiyToast.makeToast(this, R.string.net_play).show();
            }
        }
        return true;
    }

    /**
     * 检查直播的播放状态
     */
    private void checkLiveState() {

        //1、校验当前是否有直播课
        if (mResult.getNowPeriod() != null) {

            mCurrIndex = getCurrIndex(mResult.getNowPeriod().getId());
            getPlayInfo(mResult.getNowPeriod().getId());
        } else {

            if (mResult.getNextPeriod() != null) {

                // On the first automatic check with only an upcoming session, no request is made.
                // The cover is hidden only when the intro has a video, and the page waits for a
                // tap.
                if (!mIsFirstShow) {
                    if (!TextUtils.isEmpty(mResult.getInfo().getIntrovideo())) {

                        mFirstStartView.setVisibility(View.GONE);
                    }
                    mIsFirstShow = true;
                } else {

                    //此时是非首页显示，就应该获取下次直播的视频id,用以更新catalogfragment的直播进度条
                    mCurrIndex = getCurrIndex(mResult.getNextPeriod().getId());
                    getPlayInfo(mResult.getNextPeriod().getId());
                }
            } else {

                // With no current or upcoming session, the course is treated as a replay of
                // mCurrIndex. An out-of-range index falls back to 0, so the period list must hold
                // at least one entry.
                if (mCurrIndex < mResult.getPlist().size() &&
                        mCurrIndex >= 0) {

                    getPlayInfo(mResult.getPlist().get(mCurrIndex).getId());
                } else {

                    mCurrIndex = 0;
                    getPlayInfo(mResult.getPlist().get(mCurrIndex).getId());
                }
            }
        }
    }

    /**
     * 检查录播的播放状态
     */
    private void checkVideoState() {

        LogUtils.d("检查视频播放状态。");
        // Clamps the index into the period list before requesting. Example: with three periods and
        // mCurrIndex 5 (or -1), mCurrIndex becomes 0 and period 0 is requested.
        if (mCurrIndex < mResult.getPlist().size() &&
                mCurrIndex >= 0) {

            getPlayInfo(mResult.getPlist().get(mCurrIndex).getId());
        } else {

            mCurrIndex = 0;
            getPlayInfo(mResult.getPlist().get(mCurrIndex).getId());
        }
    }

    /**
     * 获取目录索引
     *
     * @param periodId
     */
    private int getCurrIndex(int periodId) {

        // Linear search that returns the position of the first period whose id matches, or -1 when
        // no period has that id. Callers store the result in mCurrIndex unchanged, so -1 is
        // possible there.
        for (int i = 0; i < mResult.getPlist().size(); i++) {

            if (periodId ==
                    mResult.getPlist().get(i).getId()) {

                return i;
            }
        }
        return -1;
    }

    /**
     * 获取视频信息
     *
     * @param periodId 期数id
     */
    private void getPlayInfo(int periodId) {

        Map<String, Object> requestBeanMap = new HashMap<>();
        // The user id is added only when a user is logged in. The server can then answer with a
        // trial, pay or login code based on the anonymous device alone.
        if (UserUtils.getUserInfo(this) != null) {
            requestBeanMap.put("userid", UserUtils.getUserId(this));
        }
        requestBeanMap.put("udid", Constants.sUuid.toString());
        requestBeanMap.put("courseid", mResult.getData().getId());
        requestBeanMap.put("periodid", periodId);
        requestBeanMap.put("source", "android");
        String json = GsonUtils.mapToString(requestBeanMap); //转成json字符串
        String encryKey = SecurityUtil.enMove(json);
        LogUtils.v("getPlayInfo=" + encryKey);
        PlayInfoService playInfoService = ServiceGenerator.createService(PlayInfoService.class);
        // The shared progress dialog is shown for the request and dismissed in both callbacks,
        // before the result is handled.
        mProgressDialog.show();
        Call<PlayInfo> call = playInfoService.getResult(encryKey);
        call.enqueue(new Callback<PlayInfo>() {
            @Override
            public void onResponse(Call<PlayInfo> call, Response<PlayInfo> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    PlayInfo info = response.body(); //返回的数据
                    // The info is handled before it is stored in mPlayInfo, so mPlayInfo still
                    // holds the previous response while videoPlayState runs.
                    videoPlayState(info);
                    mPlayInfo = info;
                } else {
                    DiyToast.makeToast(CourseDetailActivity.this, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<PlayInfo> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(CourseDetailActivity.this, R.string.net_error_tip).show();
            }
        });
    }

    /**
     * 视频播放的状态
     *
     * @param info
     */
    private void videoPlayState(PlayInfo info) {

        LogUtils.d("========视频播放状态");
        // Code 0 means playback is allowed, possibly as a trial. The negative codes -1 to -6 are
        // handled below, and any other code is ignored without rolling back mCurrIndex.
        if (info.getCode() == 0) {

            if (netSatesCheck()) {

                // Any earlier trial-over overlay is hidden before a new play decision is made.
                mTrialOverRL.setVisibility(View.GONE);
                if (info.getAction() != null &&
                        info.getAction().equals("trial")) {
                    //试听的显示逻辑
                    LogUtils.d("==试看3分钟的视频");
                    // On the quiet first check of a live course the trial is not started. The
                    // index is stepped back instead, so the next tap lands on the same period.
                    if (mIsFirstShow) {
                        LogUtils.d("==试看3分钟的视频提示部分");
                        mFirstStartView.setVisibility(View.GONE);
                        mTrialTV.setVisibility(View.VISIBLE);
                        boolean isShowTrialTip = false; //是否显示试听的弹窗
                        int msgArg = 0; //消息体参数

                        //课程会员视频
                        if (mResult.getIsMemberCourse() == 1) {
                            //判断是否有会员信息，有，判断会员是否已过期，没过期隐藏试看的提示
                            if (mResult.getMemberuser() != null) {
                                // Membership counts as valid only while the server's end time is
                                // later than the device clock. A valid member gets no tip and no
                                // trial listener, and plays normally.
                                Date serverEndDate = DateUtils.parseDate(mResult.getMemberuser().getEndtime());
                                Date localCurrDate = new Date();
                                if (serverEndDate.getTime() > localCurrDate.getTime()) {
                                    mTrialTV.setVisibility(View.GONE);
                                } else {
                                    isShowTrialTip = true;
                                    if (UserUtils.getUserInfo(CourseDetailActivity.this) != null) {
                                        msgArg = TRI_TOSUB_LOGIN;
                                        mTrialTV.setText(getText(R.string.trial_tosub_login));
                                    } else {
                                        msgArg = TRI_TOSUB_UNLOGIN;
                                        mTrialTV.setText(getText(R.string.trial_tosub_unlogin));
                                    }
                                }
                            } else {
                                //会员已过期/未加入会员，试看3分钟/未登陆，试看3分钟/已登陆
                                isShowTrialTip = true;
                                if (UserUtils.getUserInfo(CourseDetailActivity.this) != null) {
                                    msgArg = TRI_TOSUB_LOGIN;
                                    mTrialTV.setText(getText(R.string.trial_tosub_login));
                                } else {
                                    msgArg = TRI_TOSUB_UNLOGIN;
                                    mTrialTV.setText(getText(R.string.trial_tosub_unlogin));
                                }
                            }
                        } else {
                            //未加入会员，试看3分钟/未登陆，试看3分钟/未购买
                            isShowTrialTip = true;
                            if (UserUtils.getUserInfo(CourseDetailActivity.this) == null) {
                                msgArg = TRI_UNSUB_UNLOGIN;
                                mTrialTV.setText(getText(R.string.trial_unsub_unlogin));
                            } else {
                                msgArg = TRI_UNPURCHASE;
                                mTrialTV.setText(getText(R.string.trial_unpurchase));
                            }
                        }
                        if (isShowTrialTip) {
                            LogUtils.d("开始对试看课程添加监听3分钟的处理");
                            //添加试看结束的监听
                            int finalMsgArg = msgArg;
                            mMeiaVideoPlayer.setVideoTrial(new MeiaVideoPlayer.OnTrialListener() {
                                @Override
                                public void onTrialOver() {

                                    // When the trial time runs out, the recorded player is paused
                                    // and the overlay is shown. The overlay's text, background and
                                    // button action then follow the case chosen above.
                                    mMeiaVideoPlayer.onActivityPaused(); //停止播放
                                    mTrialOverRL.setVisibility(View.VISIBLE);
                                    switch (finalMsgArg) {
                                        case TRI_TOSUB_LOGIN:
                                            mTrialOverTV.setText(getText(R.string.trial_over_tosub_login));
                                            mTrialOverOperTV.setText(getText(R.string.trial_ins_sub));
                                            mTrialOverOperTV.setBackgroundResource(R.drawable.btn_yellow_bg_sel);
                                            mTrialOverOperTV.setOnClickListener(new InstantlySubscribeListener());
                                            break;
                                        case TRI_TOSUB_UNLOGIN:
                                            mTrialOverTV.setText(getText(R.string.trial_over_tosub_unlogin));
                                            mTrialOverOperTV.setText(getText(R.string.trial_login));
                                            mTrialOverOperTV.setBackgroundResource(R.drawable.btn_white_border_bg);
                                            mTrialOverOperTV.setOnClickListener(v -> {

                                                startActivityForResult(new Intent(CourseDetailActivity.this, LoginActivity.class), REQ_LOGIN_SUB);
                                            });
                                            break;
                                        case TRI_UNSUB_UNLOGIN:
                                            mTrialOverTV.setText(getText(R.string.trial_over_unsub_unlogin));
                                            mTrialOverOperTV.setText(getText(R.string.trial_login));
                                            mTrialOverOperTV.setBackgroundResource(R.drawable.btn_white_border_bg);
                                            mTrialOverOperTV.setOnClickListener(v -> {

                                                startActivityForResult(new Intent(CourseDetailActivity.this, LoginActivity.class), REQ_LOGIN_GOON);
                                            });
                                            break;
                                        case TRI_UNPURCHASE:
                                            mTrialOverTV.setText(getText(R.string.trial_over_unpurchase));
                                            mTrialOverOperTV.setText(getText(R.string.trial_ins_buy));
                                            mTrialOverOperTV.setBackgroundResource(R.drawable.btn_yellow_bg_sel);
                                            mTrialOverOperTV.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    if (mIntroFragment != null) {

                                                        mIntroFragment.clickBtn();
                                                    }
                                                }
                                            });
                                            break;
                                    }
                                    // Set only after the overlay is configured.
                                    isTrialOver = true;
                                }
                            });
                        }
                        playVideo(info); //播放视频
                    } else {
                        // Undoes the increment made before the request.
                        mCurrIndex = --mCurrIndex;
                    }
                    mIsFirstShow = true;
                } else {

                    // Full access clears any trial limit left over from an earlier trial period,
                    // so it cannot stop this video.
                    mMeiaVideoPlayer.clearVideoTrialStatus();
                    mTrialTV.setVisibility(View.GONE);
                    playVideo(info); //播放视频
                }
            } else {
                //弹出对话框，是否使用手机流量播放
                showNetDialog(info);
            }
        } else {

            // Codes -1 to -3 only show the server's message. If a video is already playing, the
            // index goes back to that video's period. Otherwise it steps back one, and the message
            // is shown only after the first check.
            if (info.getCode() == -1 ||
                    info.getCode() == -2 ||
                    info.getCode() == -3) {

                // mPlayIndex was saved by MyVideoPlayReceiver or the history jump before the
                // switch. Restoring it keeps addStudy and the catalog pointed at the video still
                // on screen.
                if (mMeiaVideoPlayer.isPlay()) {

                    mCurrIndex = mPlayIndex;
                    DiyToast.makeToast(this, info.getMsg_content()).show();
                } else {

                    if (mIsFirstShow) {

                        DiyToast.makeToast(this, info.getMsg_content()).show();
                    }
                    mIsFirstShow = true;
                    mCurrIndex = --mCurrIndex;
                }

            } else if (info.getCode() == -4) {

                //需要支付
                if (mIsFirstShow) {

                    showNeedPayDialog();
                }
                mIsFirstShow = true;
                mCurrIndex = --mCurrIndex;
            } else if (info.getCode() == -5 ||
                    info.getCode() == -6) {

                //未登录
                if (mIsFirstShow) {

                    showLoginPopwindow();
                }
                mIsFirstShow = true;
                mCurrIndex = --mCurrIndex;
            }
        }
    }

    /**
     * 显示登陆的Popwindow
     */
    private void showLoginPopwindow() {

        View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        View popView = View.inflate(this, R.layout.popwindow_login, null);
        TextView descTV = (TextView) popView.findViewById(R.id.desc_tv);
        TextView sureTV = (TextView) popView.findViewById(R.id.sure_tv);
        TextView cancelTV = (TextView) popView.findViewById(R.id.cancel_tv);
        descTV.setText("本课程登录后才能观看，请先登录");
        // The popup is sized to the full display so its layout covers the whole screen. The window
        // behind it is dimmed to 0.4 and set back to 1.0 in onDismiss, which also runs when a
        // button dismisses the popup.
        final int w = getResources().getDisplayMetrics().widthPixels;
        final int h = getResources().getDisplayMetrics().heightPixels;
        PopupWindow popWindow = new PopupWindow(popView, w, h);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        setBackgroundAlpha(0.4f); //设置背景透明度
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                setBackgroundAlpha(1.0f);
            }
        });
        sureTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login is started without a request code, so returning from it does not pass
                // through onActivityResult and does not reload the detail data.
                startActivity(new Intent(CourseDetailActivity.this, LoginActivity.class));
                popWindow.dismiss();
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popWindow.dismiss();
            }
        });
    }

    /**
     * 设置背景区域的透明度
     *
     * @param f 透明度
     */
    private void setBackgroundAlpha(float f) {

        // Changes the alpha of the whole activity window, not of a single view. That is why the
        // popup's dismiss listener must restore it to 1.0.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
    }

    /**
     * 播放视频
     *
     * @param info
     */
    private void playVideo(PlayInfo info) {

        LogUtils.d("playVideo");
        // Every playback hides the cover image. A type string other than the three cases starts no
        // player, but the catalog broadcast and addStudy below still run.
        mFirstStartView.setVisibility(View.GONE);
        switch (info.getType()) {
            case "video":
                //点播
                mMeiaLiveVideoPlayer.setVisibility(View.GONE);
                mMeiaVideoPlayer.setVisibility(View.VISIBLE);
                // Recorded periods and "live_fake" both use the recorded player with its video id.
                // Real live sessions use the live player with a user id and a room.
                mMeiaVideoPlayer.play(info.getVid(), true);
                break;
            case "live":
                //直播
                mMeiaVideoPlayer.setVisibility(View.GONE);
                mMeiaLiveVideoPlayer.setVisibility(View.VISIBLE);
                mMeiaLiveVideoPlayer.play(info.getUid(), info.getRoom(), false);
                break;
            case "live_fake":
                //直播伪录播
                mMeiaLiveVideoPlayer.setVisibility(View.GONE);
                mMeiaVideoPlayer.setVisibility(View.VISIBLE);
                mMeiaVideoPlayer.play(info.getVid(), true);
                // A replayed live session jumps to the offset between the server's current time
                // and the current period's start time, so the viewer joins where the live
                // broadcast would be. This branch needs getNowPeriod() to be set in the detail
                // data.
                long curr = TimeUtils.getCurrSeek(mResult.getCurtime(),
                        mResult.getNowPeriod().getStarttime()); //当前跳转的时间
                mMeiaVideoPlayer.seekTo(curr);
                break;
        }
        //1、通知更新目录列表，并回传播放的视频
        Intent intent = new Intent("me.meia.course.UPDATE_CATALOG");
        intent.putExtra("currPid", info.getPeriodid());
        sendBroadcast(intent);

        //2.往服务器添加在看此视频的用户信息
        addStudy();
        // Set after every playback, so later refusals always show their prompts.
        mIsFirstShow = true;
    }

    /**
     * 添加在看此视频的用户信息
     */
    private void addStudy() {

        int index = 0;
        // Clamps the index as checkVideoState does. Example: mCurrIndex -1, which is possible
        // after a live lookup finds no match, reports period 0.
        if (mCurrIndex < 0 || mCurrIndex >= mResult.getPlist().size()) {

            index = 0;
        } else {

            index = mCurrIndex;
        }
        Map<String, Object> requestBeanMap = new HashMap<>();
        // Unlike getPlayInfo, the user id is always sent, even when no user is logged in.
        requestBeanMap.put("userid", UserUtils.getUserId(this));
        requestBeanMap.put("udid", Constants.sUuid.toString());
        requestBeanMap.put("courseid", mResult.getData().getId());
        requestBeanMap.put("periodid", mResult.getPlist().get(index).getId());
        requestBeanMap.put("source", "android");
        String json = GsonUtils.mapToString(requestBeanMap); //转成json字符串
        String encryKey = SecurityUtil.enMove(json);
        LogUtils.v("addStudy=" + encryKey);
        Call<ResultData> call = ServiceGenerator.createService(AddStudyService.class)
                .getResult(encryKey); //添加在看此视频的用户信息
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                // The result is only logged. A failed report does not affect playback, and when
                // the server code is non-zero the log shows the HTTP status code.
                if (response.isSuccessful()) {

                    if (response.body().getCode() == 0) {

                        LogUtils.v("add study success");
                    } else {

                        LogUtils.v("add study,net error,error code=" + response.code());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {

                LogUtils.v("add study error,error=" + t.getMessage());
            }
        });
    }

    /**
     * 显示用户需要支付的界面
     */
    private void showNeedPayDialog() {

        // The sheet cannot be dismissed by touching outside it, and it offers a single item.
        // Logged-in users go straight to order creation, while others are sent to login without a
        // request code.
        new ActionSheetDialog(this)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle("本课程购买后才能观看")
                .addSheetItem("去购买", ActionSheetDialog.SheetItemColor.Blue,
                        which -> {
                            //判断是否有登陆，已登录，去购买；未登录，先去登陆
                            if (UserUtils.getUserInfo(CourseDetailActivity.this) != null) {

                                commitOrder();
                            } else {

                                startActivity(new Intent(CourseDetailActivity.this, LoginActivity.class));
                            }
                        }).show();
    }

    /**
     * 提交订单
     */
    public void commitOrder() {

        // Creates an order for the whole course. On code 0, the returned order id is passed to
        // PayDetailActivity as a string extra "orderId".
        Map<String, Object> requestBeanMap = new HashMap<>();
        requestBeanMap.put("userid", UserUtils.getUserId(this));
        requestBeanMap.put("udid", Constants.sUuid.toString());
        requestBeanMap.put("courseid", mResult.getData().getId());
        requestBeanMap.put("source", "android");
        String json = GsonUtils.mapToString(requestBeanMap); //转成json字符串
        String encryKey = SecurityUtil.enMove(json);
        LogUtils.v("commitOrder=" + encryKey);
        SubmitOrderService service = ServiceGenerator.createService(SubmitOrderService.class);
        mProgressDialog.show(); //显示加载的对话框
        Call<SubmitOrderResult> call = service.getResult(encryKey); //提交订单
        call.enqueue(new Callback<SubmitOrderResult>() {
            @Override
            public void onResponse(Call<SubmitOrderResult> call, Response<SubmitOrderResult> response) {
                mProgressDialog.dismiss(); //隐藏加载的对话框
                if (response.isSuccessful()) {

                    SubmitOrderResult result = response.body();
                    if (result.getCode() == 0) {

                        //获取订单成功
                        Intent intent = new Intent(CourseDetailActivity.this, PayDetailActivity.class);
                        intent.putExtra("orderId", result.getData().getId() + "");
                        startActivity(intent);
                    } else {

                        DiyToast.makeToast(CourseDetailActivity.this, result.getMsg()).show();
                    }
                } else {

                    DiyToast.makeToast(CourseDetailActivity.this, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<SubmitOrderResult> call, Throwable t) {

                mProgressDialog.dismiss(); //隐藏加载的对话框
                DiyToast.makeToast(CourseDetailActivity.this, R.string.net_error_tip).show();
            }
        });
    }

    /**
     * 打赏以后去支付
     *
     * @param payType 支付类型
     * @param json    返回的数据
     */
    private void rewardPay(int payType, String json) {

        // payType 1 is parsed as a WeChat order and any other value as an Alipay order. This
        // matches the "wxpay"/"alipay" choice in getCourseReward.
        Pay pay = new Pay(this);
        if (payType == 1) {

            //微信
            WechatPayResult result = GsonUtils.getGson().fromJson(json, WechatPayResult.class);
            if (result.getCode() == 0) {

                // The order number is kept so that getWechatPayState can ask the server for this
                // order's state when the pay broadcast arrives.
                orderNo = result.getData().getOrderno();
                // The flag is set only when an order was created and the pay SDK is about to open.
                // Without it, PaySuccessReceiver would ignore the result.
                mPaying = true;
                pay.wechatPay(result.getData());
            } else {

                DiyToast.makeToast(CourseDetailActivity.this, result.getMsg()).show();
            }
        } else {

            ResultData result = GsonUtils.getGson().fromJson(json, ResultData.class);
            if (result.getCode() == 0) {

                mPaying = true;
                pay.aliPay(result.getData());
            } else {

                DiyToast.makeToast(CourseDetailActivity.this, result.getMsg()).show();
            }
        }
    }

    /**
     * 获取课程打赏的接口
     */
    private void getCourseReward(int type, String price) {

        Map<String, Object> requestBeanMap = new HashMap<>();
        requestBeanMap.put("userid", UserUtils.getUserId(this));
        requestBeanMap.put("udid", Constants.sUuid.toString());
        requestBeanMap.put("courseid", mResult.getData().getId());
        requestBeanMap.put("money", price);
        // Any type other than 1 is sent as "alipay", so callers must pass 1 for WeChat.
        requestBeanMap.put("paytype", type == 1 ? "wxpay" : "alipay");
        requestBeanMap.put("source", "android");
        String json = GsonUtils.mapToString(requestBeanMap); //转成json字符串
        String encryKey = SecurityUtil.enMove(json);
        LogUtils.v("getCourseReward=" + encryKey);
        RewardService service = ServiceGenerator.createService(RewardService.class);
        mProgressDialog.show(); //显示加载的对话框
        // The body is requested as raw text because its shape depends on the pay type. rewardPay
        // parses it into one of two result classes.
        Call<ResponseBody> call = service.getResult(encryKey); //获取打赏的支付数据
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss(); //隐藏加载的对话框
                if (response.isSuccessful()) {

                    try {
                        String result = response.body().string();
                        rewardPay(type, result);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {

                    DiyToast.makeToast(CourseDetailActivity.this, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                mProgressDialog.dismiss(); //隐藏加载的对话框
                DiyToast.makeToast(CourseDetailActivity.this, R.string.net_error_tip).show();
            }
        });
    }

    /**
     * 打赏时微信支付的结果
     */
    private void getWechatPayState() {

        Map<String, Object> requestBeanMap = new HashMap<>();
        requestBeanMap.put("userid", UserUtils.getUserId(this));
        requestBeanMap.put("udid", Constants.sUuid.toString());
        // Uses orderNo from the most recent WeChat reward order, so this is only meaningful after
        // rewardPay has run with payType 1.
        requestBeanMap.put("orderno", orderNo);
        requestBeanMap.put("source", "android");
        String json = GsonUtils.mapToString(requestBeanMap); //转成json字符串
        String encryKey = SecurityUtil.enMove(json);
        LogUtils.v("getWechatPayState=" + encryKey);
        TeamWechatPayStateService service = ServiceGenerator.createService(TeamWechatPayStateService.class);
        mProgressDialog.show(); //显示加载的对话框
        Call<ResultData> call = service.getResult(encryKey); //查询微信支付的结果
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mProgressDialog.dismiss(); //隐藏加载的对话框
                if (response.isSuccessful()) {

                    ResultData result = response.body();
                    if (result.getCode() == 0) {

                        // A server code of 0 is treated as a confirmed payment. Any other code
                        // shows the server's message, and the reward dialog stays open.
                        paySuccess();
                    } else {

                        DiyToast.makeToast(CourseDetailActivity.this, result.getMsg()).show();
                    }
                } else {

                    DiyToast.makeToast(CourseDetailActivity.this, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {

                mProgressDialog.dismiss(); //隐藏加载的对话框
                DiyToast.makeToast(CourseDetailActivity.this, R.string.net_error_tip).show();
            }
        });
    }

    /**
     * 支付成功的回调
     */
    private void paySuccess() {

        DiyToast.makeSuccessToast(this, "支付成功").show();
        if (mRewardDialog != null) {

            if (mRewardDialog.isShowing()) {

                mRewardDialog.dismiss();
            }
        }
        // After a reward payment, the intro fragment is asked to hide its view.
        mIntroFragment.hideShowView();
    }

    /**
     * 更改到横屏
     */
    public void changeToLandscape() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Landscape sizes the video area to the full screen size reported by ScreenTool. Portrait
        // puts back the 16:9 size computed once in initViews.
        int[] whs = ScreenTool.getNormalWH(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(whs[0], whs[1]);
        mRootRL.setLayoutParams(layoutParams);
    }

    /**
     * 更改到竖屏
     */
    public void changeToPortrait() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, mAdjustedHeight);
        mRootRL.setLayoutParams(layoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the recorded player is resumed. The live player is not touched by these lifecycle
        // methods.
        if (isPlay) {

            mMeiaVideoPlayer.onActivityResumed();
        }
        LogUtils.d("页面开始渲染-onresume：" + isPlay);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        ScreenTool.reSetStatusBar(this); //重新设置状态栏
        LogUtils.d("页面开始渲染-onrestart");
    }

    @Override
    protected void onPause() {

        // The player is paused before super.onPause so playback stops while the activity is still
        // in a known state.
        if (mMeiaVideoPlayer != null) {

            mMeiaVideoPlayer.onActivityPaused();
        }
        super.onPause();
        LogUtils.d("页面开始渲染-onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mMeiaVideoPlayer != null) {

            // The player's return value is recorded here and read back in onResume, so playback
            // resumes only if a video was running when the page was left.
            isPlay = mMeiaVideoPlayer.onActivityStop();
        }
        LogUtils.d("页面开始渲染-onStop");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player is released before the receivers are unregistered. Each receiver field is
        // null-checked because it exists only if the first detail load succeeded.
        if (mMeiaVideoPlayer != null) {

            mMeiaVideoPlayer.onActivityDestory();
        }

        //注销广播接收者
        if (mMyVideoPlayReceiver != null) {

            unregisterReceiver(mMyVideoPlayReceiver);
        }

        //注销广播接收者
        if (mRewardReceiver != null) {

            unregisterReceiver(mRewardReceiver);
        }

        //注销广播接收者
        if (mCourseRewardReceiver != null) {

            unregisterReceiver(mCourseRewardReceiver);
        }

        //注销广播
        if (mPaySuccessReceiver != null) {

            unregisterReceiver(mPaySuccessReceiver);
        }
        LogUtils.d("页面开始渲染-ondestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first passed to the sharing SDK, which handles its own callbacks from
        // share screens opened from this page.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // Each of the three request codes reloads the detail data on success. Because mResult
            // is already set, this takes getDetailData's refresh branch and only updates the
            // fragment.
            if (requestCode == REQ_LOGIN_SUB || requestCode == REQ_LOGIN_GOON || requestCode == REQ_PAY_STATUS) {
                getDetailData();
            }
            // After a login started from a member trial, the trial-over overlay switches from a
            // login button to a subscribe button that opens the package list.
            if (requestCode == REQ_LOGIN_SUB) {

                mTrialOverTV.setText(getText(R.string.trial_over_tosub_login));
                mTrialOverOperTV.setText(getText(R.string.trial_ins_sub));
                mTrialOverOperTV.setBackgroundResource(R.drawable.btn_yellow_bg_sel);
                mTrialOverOperTV.setOnClickListener(new InstantlySubscribeListener());
            }
        }
    }

    // Configuration被更改才会调用这个方法
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        //这个参数有横纵两个属性
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Re-applies the video area size so it matches the new orientation.
            changeToLandscape();
        } else {

            changeToPortrait();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 按返回键的处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // In landscape, Back returns to portrait and consumes the key instead of leaving the page.
        // In portrait it finishes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && PolyvScreenUtils.isLandscape(this)) {

            changeToPortrait();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives period selections from the catalog. Before switching, it saves the current index
     * into mPlayIndex so a refused request can roll back to it.
     */
    private class MyVideoPlayReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra defaults to index 0.
            int index = intent.getIntExtra("currIndex", 0);
            mPlayIndex = mCurrIndex;
            mCurrIndex = index; //当前播放的索引
            checkVideoState();
            // The selected index is stored on the result before caching, so the cached
            // last-watched entry opens at this period next time.
            mResult.setCurrPeriodIndex(index);//存储当前播放期数的索引
            //缓存最后观看的课程
            MeiaCacheManager.addCachedLastWatch(CourseDetailActivity.this, mResult);
        }
    }

    /**
     * mRewardDialog is created in initPage before this receiver is registered, so it always exists
     * when a broadcast arrives.
     */
    private class ShowRewardReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            mRewardDialog.show();
        }
    }

    private class CourseRewardReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int payType = intent.getIntExtra("payType", -1); //支付的类型
            String price = intent.getStringExtra("price"); //支付的价格
            // A broadcast without a pay type (-1) or with an empty price is ignored.
            if (payType != -1 && !TextUtils.isEmpty(price)) {

                getCourseReward(payType, price); //获取课程打赏的接口
            }
        }
    }

    private class PaySuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // 支付结果的广播也发给订单、套餐的支付页面：只处理本页发起的支付
            if (!mPaying) {
                return;
            }
            mPaying = false;
            String resultCode = intent.getStringExtra("resultCode");
            // "0" is confirmed with the server using orderNo. "1" counts as success without a
            // server check. "-1", "-2" and "-3" show failure, cancel and pending messages. Any
            // other value is ignored after the flag is cleared.
            switch (resultCode) {
                case "0": //微信
                    getWechatPayState();
                    break;
                case "-1":
                    mProgressDialog.dismiss();
                    DiyToast.makeToast(CourseDetailActivity.this, R.string.pay_error).show();
                    break;
                case "-2":
                    mProgressDialog.dismiss();
                    DiyToast.makeToast(CourseDetailActivity.this, R.string.cancel_pay).show();
                    break;
                case "-3":
                    mProgressDialog.dismiss();
                    DiyToast.makeToast(CourseDetailActivity.this, "支付结果确认中...").show();
                    break;
                case "1":
                    paySuccess(); //支付成功
                    break;
            }
        }
    }

    /**
     * 立即订阅的点击事件
     */
    public class InstantlySubscribeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Repeated taps within AppUtils' fast-click window are dropped, so only one package
            // request is sent.
            if (AppUtils.isFastClick()) return;

            if (UserUtils.getUserInfo(CourseDetailActivity.this) != null) {

                DialogUtils.showRoundProcessDialog(CourseDetailActivity.this); //显示加载的对话框
                Map<String, Object> requestBeanMap = new HashMap<>();
                // The package list is requested for the course's education team, using the team id
                // from mResult.
                requestBeanMap.put("eduteamid", mResult.getTeam().getId()); //教育机构id
                if (UserUtils.getUserInfo(CourseDetailActivity.this) != null) {

                    requestBeanMap.put("userid", UserUtils.getUserId(CourseDetailActivity.this)); //用户id
                }
                requestBeanMap.put("udid", Constants.sUuid.toString());
                requestBeanMap.put("source", "android");
                String json = GsonUtils.mapToString(requestBeanMap); //转成json字符串
                String encryKey = SecurityUtil.enMove(json);
                LogUtils.v("isSubscribe=" + encryKey);
                TeamSubscribeService service = ServiceGenerator.createService(TeamSubscribeService.class);
                Call<TeamSubscribeResult> call = service.getResult(encryKey); //获取订阅套餐列表

                //启用异步任务处理请求
                call.enqueue(new Callback<TeamSubscribeResult>() {
                    @Override
                    public void onResponse(Call<TeamSubscribeResult> call,
                                           Response<TeamSubscribeResult> response) {

                        DialogUtils.closeRoundProcessDialog(); //隐藏加载的对话框
                        if (response.isSuccessful()) {

                            TeamSubscribeResult result = response.body(); //请求成功
                            if (result.getCode() == 0) {

                                showSubscribeDialog(result); //显示订阅弹出框
                            } else {

                                DiyToast.makeToast(CourseDetailActivity.this, result.getMsg()).show();
                            }
                        } else {

                            DiyToast.makeToast(CourseDetailActivity.this, R.string.net_error_tip).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<TeamSubscribeResult> call, Throwable t) {

                        DialogUtils.closeRoundProcessDialog(); //隐藏加载的对话框
                        DiyToast.makeToast(CourseDetailActivity.this, R.string.net_error_tip).show();
                    }
                });
            } else {

                // Users who are not logged in are sent to login without a request code, so they
                // need to tap subscribe again afterwards.
                startActivity(new Intent(CourseDetailActivity.this, LoginActivity.class));
            }
        }
    }

    /**
     * 显示订阅的弹出框
     *
     * @param result 订阅的结果
     */
    private void showSubscribeDialog(TeamSubscribeResult result) {

        // Uses a translucent, title-less dialog that does not close on outside touches. Only its
        // cancel view or choosing a package closes it.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_style_ios_list);
        View cancelTV = dialog.findViewById(R.id.cancel_tv);
        cancelTV.setOnClickListener(v -> {

            dialog.dismiss();
        });
        TextView titleTV = (TextView) dialog.findViewById(R.id.title_tv);
        titleTV.setText(getText(R.string.sub_title));
        TextView descTV = (TextView) dialog.findViewById(R.id.desc_tv);
        descTV.setText(getText(R.string.sub_content));
        RecyclerView contentRV = (RecyclerView) dialog.findViewById(R.id.content_rv);
        SimpleSubscribeAdapter adapter = new SimpleSubscribeAdapter(this, result.getTaocanList());
        // Choosing a package builds a TeamPayInfo from the course's team and the chosen package,
        // closes the dialog, and opens TeamPayActivity with REQ_PAY_STATUS so a successful payment
        // reloads the detail data.
        adapter.setOnItemClickListener(position -> {

            //跳转到拼团的支付页面
            TeamPayInfo payInfo = new TeamPayInfo();
            payInfo.setDetailId(mResult.getTeam().getId() + "");
            payInfo.setDetailImg(mResult.getTeam().getLogo());
            payInfo.setDetailName(mResult.getTeam().getName());
            payInfo.setTaoCanId(result.getTaocanList().get(position).getId());
            payInfo.setTaoCanName(result.getTaocanList().get(position).getName());
            payInfo.setTaoCanPrice(result.getTaocanList().get(position).getPrice());
            Intent intent = new Intent(CourseDetailActivity.this, TeamPayActivity.class);
            intent.putExtra("payInfo", payInfo);
            dialog.dismiss();
            startActivityForResult(intent, REQ_PAY_STATUS);
        });
        contentRV.setAdapter(adapter);
        contentRV.setHasFixedSize(false);
        // The list lays out its items vertically, one package per row.
        contentRV.setLayoutManager(new LinearLayoutManager(this));
        dialog.show();
    }
}
