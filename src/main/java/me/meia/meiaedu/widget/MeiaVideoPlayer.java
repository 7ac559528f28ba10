/*
 * Wraps the SDK's PolyvVideoView in a RelativeLayout that inflates its own layout, wires in the
 * media controller, danmu fragment, question, audition, advert, teaser, subtitle and gesture
 * overlays, and gives the hosting Activity play, seek, trial and lifecycle entry points. Each
 * constructor inflates the layout, looks up the child views, binds the overlays to the video view,
 * then registers listeners that send SDK events to the matching overlay. play resets the overlays
 * and loads the vid either at once or after a preview click. setVideoTrial swaps in listeners that
 * post MSG_TRIAL to mHandler once playback passes the trial limit; mHandler then pauses and
 * notifies OnTrialListener, and clearVideoTrialStatus undoes those swaps. The host must forward
 * its pause, resume, stop and destroy callbacks to the onActivity* methods.
 */
package me.meia.meiaedu.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.srt.PolyvSRTItemVO;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.auxiliary.PolyvAuxiliaryVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreloadPlayListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionAnswerTipsListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener;
import com.easefun.polyvsdk.vo.PolyvADMatterVO;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;
import com.polyv.polyvsdk.fragment.PolyvPlayerDanmuFragment;
import com.polyv.polyvsdk.player.PolyvPlayerAuditionView;
import com.polyv.polyvsdk.player.PolyvPlayerAuxiliaryView;
import com.polyv.polyvsdk.player.PolyvPlayerLightView;
import com.polyv.polyvsdk.player.PolyvPlayerMediaController;
import com.polyv.polyvsdk.player.PolyvPlayerPreviewView;
import com.polyv.polyvsdk.player.PolyvPlayerProgressView;
import com.polyv.polyvsdk.player.PolyvPlayerQuestionView;
import com.polyv.polyvsdk.player.PolyvPlayerVolumeView;
import com.polyv.polyvsdk.util.PolyvErrorMessageUtils;

import java.net.MalformedURLException;
import java.net.URL;

import me.meia.meiaedu.R;
import me.meia.meiaedu.common.utils.AppUtils;
import me.meia.meiaedu.common.utils.LogUtils;

public class MeiaVideoPlayer extends RelativeLayout {

    /**
     * Message code that the trial checks post to mHandler; it is the only value handleMessage acts
     * on, and every other code falls through to the empty default.
     */
    private static final int MSG_TRIAL = 2;

    /**
     * Cast from the constructor's Context, so the view can only be built with an Activity context,
     * otherwise the cast throws. It is used for toasts, dialogs, brightness and starting link
     * intents.
     */
    private Activity mActivity;
    /**
     * Set by setVideoTrial and called from mHandler when a trial ends. It stays set after
     * clearVideoTrialStatus, but nothing posts MSG_TRIAL once the trial listeners are replaced.
     */
    private OnTrialListener mOnTrialListener;

    /**
     * The repeating trial check built in the trial onPrepared. It is null until the first trial
     * prepare, and it is the handle that clearVideoTrialStatus and onActivityDestory remove from
     * mHandler.
     */
    private Runnable mRunnable;

    private RelativeLayout mVideoPanelRL = null;

    private PolyvVideoView mVideoView = null;
    private PolyvPlayerMediaController mMediaController = null;

    private TextView srtTextView = null;

    private PolyvPlayerQuestionView questionView = null;
    private PolyvPlayerAuditionView auditionView = null;

    /**
     * Second video view handed to mVideoView for advert and teaser playback, with its own
     * buffering indicator.
     */
    private PolyvAuxiliaryVideoView auxiliaryVideoView = null;
    private ProgressBar auxiliaryLoadingProgress = null;
    private PolyvPlayerAuxiliaryView auxiliaryView = null;
    private TextView advertCountDown = null;

    /**
     * Preview overlay shown by play when hasLogin is false; its callback starts loading the vid.
     */
    private PolyvPlayerPreviewView firstStartView = null;

    private PolyvPlayerLightView lightView = null;
    private PolyvPlayerVolumeView volumeView = null;
    private PolyvPlayerProgressView progressView = null;

    private ProgressBar loadingProgress = null;

    // 手势快进/快退的目标位置，左右滑动共用
    private int fastForwardPos = 0;

    // 弹幕显示Fragment
    private PolyvPlayerDanmuFragment danmuFragment;
    /**
     * Cover image that play hides the first time a non-empty vid arrives.
     */
    private ImageView iv_vlms_cover;

    /**
     * Code-side constructor. mHandler is already non-null here, because field initializers run
     * before the constructor body, so listeners registered in initVideoSetting can safely refer to
     * it.
     */
    public MeiaVideoPlayer(Context context) {
        super(context);
        mActivity = (Activity) context;
        LayoutInflater.from(context).inflate(R.layout.widget_polyv_player, this, true);
        initViews();
        initVideoSetting();
    }

    /**
     * Layout-inflation constructor. It runs the same inflate, initViews, initVideoSetting
     * sequence, and initVideoSetting depends on initViews having filled in the fields first.
     */
    public MeiaVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (Activity) context;
        LayoutInflater.from(context).inflate(R.layout.widget_polyv_player, this, true);
        initViews();
        initVideoSetting();
    }

    /**
     * Exposes the controller so the host can drive it, for example for fullscreen or panel actions
     * that this class does not handle.
     */
    public PolyvPlayerMediaController getMediaController() {
        return mMediaController;
    }

    /**
     * Looks up the inflated children and binds them together. The danmu fragment is created here,
     * so the controller and auxiliary view share one instance with the listeners registered later.
     */
    private void initViews() {
        danmuFragment = new PolyvPlayerDanmuFragment();
        mVideoPanelRL = (RelativeLayout) findViewById(R.id.view_layout);

        mVideoView = (PolyvVideoView) findViewById(R.id.polyv_video_view);
        mMediaController = (PolyvPlayerMediaController) findViewById(R.id.polyv_player_media_controller);

        srtTextView = (TextView) findViewById(R.id.srt);

        questionView = (PolyvPlayerQuestionView) findViewById(R.id.polyv_player_question_view);
        auditionView = (PolyvPlayerAuditionView) findViewById(R.id.polyv_player_audition_view);

        auxiliaryVideoView = (PolyvAuxiliaryVideoView) findViewById(R.id.polyv_auxiliary_video_view);
        auxiliaryLoadingProgress = (ProgressBar) findViewById(R.id.auxiliary_loading_progress);
        auxiliaryView = (PolyvPlayerAuxiliaryView) findViewById(R.id.polyv_player_auxiliary_view);
        advertCountDown = (TextView) findViewById(R.id.count_down);

        firstStartView = (PolyvPlayerPreviewView) findViewById(R.id.polyv_player_first_start_view);

        lightView = (PolyvPlayerLightView) findViewById(R.id.polyv_player_light_view);
        volumeView = (PolyvPlayerVolumeView) findViewById(R.id.polyv_player_volume_view);
        progressView = (PolyvPlayerProgressView) findViewById(R.id.polyv_player_progress_view);

        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);

        // 封面图片
        iv_vlms_cover = (ImageView) findViewById(R.id.iv_vlms_cover);
        // 绑定播放器布局
        mMediaController.initConfig(mVideoPanelRL);
        // 绑定弹幕
        mMediaController.setDanmuFragment(danmuFragment);
        // init questionView
        questionView.setPolyvVideoView(mVideoView);
        auditionView.setPolyvVideoView(mVideoView);
        // init auxiliaryView
        auxiliaryVideoView.setPlayerBufferingIndicator(auxiliaryLoadingProgress);
        auxiliaryView.setPolyvVideoView(mVideoView);
        auxiliaryView.setDanmakuFragment(danmuFragment);

        // Controller and auxiliary player are attached after the controller has been configured
        // with the panel and the overlays have been bound to mVideoView, so the video view
        // receives fully set-up helpers.
        mVideoView.setMediaController(mMediaController);
        mVideoView.setAuxiliaryVideoView(auxiliaryVideoView);
        // 配置播放器
        mVideoView.setPlayerBufferingIndicator(loadingProgress);
    }

    /**
     * Turns on the SDK features and registers one listener per SDK event. These are the baseline
     * listeners; setVideoTrial and clearVideoTrialStatus later replace the prepared, play/pause
     * and seek-complete ones.
     */
    private void initVideoSetting() {
        mVideoView.setOpenAd(true);// 开启贴片
        mVideoView.setOpenTeaser(true);// 开启片头
        mVideoView.setOpenQuestion(true);// 开启问答
        mVideoView.setOpenSRT(true);// 开启字幕
        mVideoView.setOpenPreload(true, 2);// 开启预加载
        mVideoView.setAutoContinue(true);// 断点续播
        mVideoView.setNeedGestureDetector(true);// 手势控制
        // Baseline prepare handling: the controller updates its view and the video view takes
        // focus, which key events rely on.
        mVideoView.setOnPreparedListener(new IPolyvOnPreparedListener2() {
            @Override
            public void onPrepared() {
                mMediaController.preparedView();
                mVideoView.requestFocus();
            }
        });

        // 弹幕控制
        mVideoView.setOnPreloadPlayListener(new IPolyvOnPreloadPlayListener() {
            @Override
            public void onPlay() {
                danmuFragment.start();
            }
        });
        // Returns true for every info code, including the ones the switch ignores.
        mVideoView.setOnInfoListener(new IPolyvOnInfoListener2() {
            @Override
            public boolean onInfo(int what, int extra) {
                switch (what) {
                    case 701:
                        // 开始缓冲
                        danmuFragment.pause(false);
                        break;
                    case 702:
                        // 缓冲结束
                        danmuFragment.resume(false);
                        break;
                }
                return true;
            }
        });
        // Status values below 60 show a toast with the raw number; anything else is only logged.
        mVideoView.setOnVideoStatusListener(new IPolyvOnVideoStatusListener() {
            @Override
            public void onStatus(int status) {
                if (status < 60) {
                    Toast.makeText(mActivity, "状态错误 " + status, Toast.LENGTH_SHORT).show();
                } else {
                    LogUtils.d(String.format("状态正常 %d", status));
                }
            }
        });
        // Turns the SDK error code into a readable message with the code appended, for example
        // code 5 gives its message plus "(error code 5)", and shows it in a one-button dialog;
        // returning true marks the error as handled.
        mVideoView.setOnVideoPlayErrorListener(new IPolyvOnVideoPlayErrorListener2() {
            @Override
            public boolean onVideoPlayError(int errorCode) {
                String errorMsg = PolyvErrorMessageUtils.getPlayErrorMessage(errorCode);
                errorMsg = errorMsg + "(error code " + errorCode + ")";
                AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                dialog.setTitle("错误").setMessage(errorMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return true;
            }
        });

        // Generic player error: a fixed toast message, with true returned so the SDK treats it as
        // handled.
        mVideoView.setOnErrorListener(new IPolyvOnErrorListener2() {
            @Override
            public boolean onError() {
                Toast.makeText(mActivity, "当前视频无法播放，请向管理员反馈(error code 20001)",
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // The advert's material object is passed to the auxiliary overlay for display while the
        // advert plays.
        mVideoView.setOnAdvertisementOutListener(new IPolyvOnAdvertisementOutListener2() {

            @Override
            public void onOut(PolyvADMatterVO instance) {
                auxiliaryView.show(instance);
            }
        });
        // Each tick rewrites the label with the remaining seconds and keeps it visible; onEnd
        // hides the label and the auxiliary overlay together.
        mVideoView.setOnAdvertisementCountDownListener(new IPolyvOnAdvertisementCountDownListener() {
            @Override
            public void onCountDown(int time) {
                advertCountDown.setText("广告也精彩：" + time + "秒");
                advertCountDown.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnd() {
                advertCountDown.setVisibility(View.GONE);
                auxiliaryView.hide();
            }
        });
        mVideoView.setOnAdvertisementEventListener(new IPolyvOnAdvertisementEventListener2() {
            @Override
            public void onShow(PolyvADMatterVO instance) {
                // 广告开始播放
                LogUtils.i("开始播放视频广告");
            }

            // An empty address is ignored. A non-empty one is first parsed with java.net.URL only
            // to reject malformed text (logged, no intent); a well-formed one is opened with an
            // ACTION_VIEW intent.
            @Override
            public void onClick(PolyvADMatterVO instance) {
                if (!TextUtils.isEmpty(instance.getAddrUrl())) {
                    try {
                        // 校验广告链接格式
                        new URL(instance.getAddrUrl());
                    } catch (MalformedURLException e) {
                        LogUtils.e(PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(instance.getAddrUrl());
                    intent.setData(uri);
                    mActivity.startActivity(intent);
                }
            }
        });

        // Type 0 opens the interactive question overlay and type 1 the audition overlay; any other
        // type is silently dropped.
        mVideoView.setOnQuestionOutListener(new IPolyvOnQuestionOutListener2() {
            @Override
            public void onOut(PolyvQuestionVO instance) {
                int questionType = instance.getType();
                switch (questionType) {
                    case 0:
                        // 互动式问题界面
                        questionView.show(instance);
                        break;
                    case 1:
                        // 试听问题
                        auditionView.show(instance);
                        break;
                }
            }
        });

        // The teaser arrives as a String and goes to the same auxiliary overlay as adverts; the
        // countdown listener below only hides it at the end.
        mVideoView.setOnTeaserOutListener(new IPolyvOnTeaserOutListener() {
            @Override
            public void onOut(String instance) {
                auxiliaryView.show(instance);
            }
        });
        mVideoView.setOnTeaserCountDownListener(new IPolyvOnTeaserCountDownListener() {
            @Override
            public void onEnd() {
                auxiliaryView.hide();
            }
        });

        // Answer feedback for a question is shown inside the question overlay that shows the
        // question.
        mVideoView.setOnQuestionAnswerTipsListener(new IPolyvOnQuestionAnswerTipsListener() {
            @Override
            public void onTips(String tips) {
                questionView.showAnswerTips(tips);
            }
        });

        // Playing to the end pauses danmu; SwipeLeft and SwipeRight resume it when a seek restarts
        // a completed video.
        mVideoView.setOnCompletionListener(new IPolyvOnCompletionListener2() {
            @Override
            public void onCompletion() {
                // 暂停弹幕
                danmuFragment.pause();
            }
        });

        // A null item clears the text but still leaves the subtitle view visible, so the view
        // becomes visible on the first callback after play hides it.
        mVideoView.setOnVideoSRTListener(new IPolyvOnVideoSRTListener() {
            @Override
            public void onVideoSRT(PolyvSRTItemVO vo) {
                if (vo == null)
                    srtTextView.setText("");
                else
                    srtTextView.setText(vo.getSubTitle());
                srtTextView.setVisibility(View.VISIBLE);
            }
        });

        /** 手势控制 */

        mVideoView.setOnGestureLeftUpListener(new IPolyvOnGestureLeftUpListener() {
            @Override
            public void callback(boolean changeDir, boolean isEnd) {
                LogUtils.d(String.format("LeftUp %b %b brightness %d", changeDir, isEnd,
                        mVideoView.getBrightness(mActivity)));
                // Each callback raises brightness by 5 and clamps it at 100, for example 97 gives
                // 102 and is set to 100; the light overlay shows the value and uses isEnd to know
                // the gesture is over.
                int brightness = mVideoView.getBrightness(mActivity) + 5;
                if (brightness > 100)
                    brightness = 100;
                mVideoView.setBrightness(mActivity, brightness);
                lightView.setViewLightValue(brightness, isEnd);
            }
        });

        mVideoView.setOnGestureLeftDownListener(new IPolyvOnGestureLeftDownListener() {
            @Override
            public void callback(boolean changeDir, boolean isEnd) {
                LogUtils.d(String.format("LeftDown %b %b brightness %d", changeDir, isEnd,
                        mVideoView.getBrightness(mActivity)));
                // Mirror of LeftUp: steps down by 5 with a floor of 0, for example 3 becomes 0.
                int brightness = mVideoView.getBrightness(mActivity) - 5;
                if (brightness < 0)
                    brightness = 0;
                mVideoView.setBrightness(mActivity, brightness);
                lightView.setViewLightValue(brightness, isEnd);
            }
        });

        mVideoView.setOnGestureRightUpListener(new IPolyvOnGestureRightUpListener() {
            @Override
            public void callback(boolean changeDir, boolean isEnd) {
                LogUtils.d(String.format("RightUp %b %b volume %d", changeDir, isEnd, mVideoView.getVolume()));
                // Volume moves in steps of 10 clamped to 100, so 95 becomes 100; the volume
                // overlay shows the result.
                int v = mVideoView.getVolume() + 10;
                if (v > 100)
                    v = 100;
                mVideoView.setVolume(v);
                volumeView.setViewVolumeValue(v, isEnd);
            }
        });

        mVideoView.setOnGestureRightDownListener(new IPolyvOnGestureRightDownListener() {
            @Override
            public void callback(boolean changeDir, boolean isEnd) {
                LogUtils.d(String.format("RightDown %b %b volume %d", changeDir, isEnd, mVideoView.getVolume()));
                // Steps volume down by 10 with a floor of 0, for example 4 becomes 0.
                int v = mVideoView.getVolume() - 10;
                if (v < 0)
                    v = 0;
                mVideoView.setVolume(v);
                volumeView.setViewVolumeValue(v, isEnd);
            }
        });

        // Builds up a seek target while the swipe continues and commits it with one seekTo when
        // isEnd arrives, so intermediate callbacks only move the progress overlay.
        mVideoView.setOnGestureSwipeLeftListener(new IPolyvOnGestureSwipeLeftListener() {
            @Override
            public void callback(boolean changeDir, boolean isEnd) {
                LogUtils.d(String.format("SwipeLeft %b %b", changeDir, isEnd));
                // Zero means no gesture is in progress, so the first callback seeds the target
                // from the playback position; a swipe that starts exactly at position 0 is
                // reseeded on each callback.
                if (fastForwardPos == 0)
                    fastForwardPos = mVideoView.getCurrentPosition();

                if (!isEnd) {
                    // 每次后退10秒
                    fastForwardPos -= 10000;
                    if (fastForwardPos <= 0)
                        fastForwardPos = -1;
                } else {
                    // When isEnd is true, the accumulated target is committed. The -1 marker
                    // becomes position 0 before seeking, and the field is then reset to 0 so the
                    // next gesture starts fresh.
                    if (fastForwardPos < 0)
                        fastForwardPos = 0;

                    mVideoView.seekTo(fastForwardPos);
                    danmuFragment.seekTo();
                    // A seek alone does not restart a video that has finished, so a completed
                    // player is started again and danmu resumed.
                    if (mVideoView.isCompletedState()) {
                        mVideoView.start();
                        danmuFragment.resume();
                    }

                    fastForwardPos = 0;
                }
                // After the end branch the field is already back to 0, so the overlay receives 0
                // with isEnd true; the last flag is false here and true in SwipeRight.
                progressView.setViewProgressValue(fastForwardPos, mVideoView.getDuration(), isEnd, false);
            }
        });

        mVideoView.setOnGestureSwipeRightListener(new IPolyvOnGestureSwipeRightListener() {
            @Override
            public void callback(boolean changeDir, boolean isEnd) {
                LogUtils.d(String.format("SwipeRight %b %b", changeDir, isEnd));
                // Same zero marker as SwipeLeft, so a left swipe and a right swipe share one
                // target until one of them ends.
                if (fastForwardPos == 0)
                    fastForwardPos = mVideoView.getCurrentPosition();

                if (!isEnd) {
                    // 每次前进10秒
                    fastForwardPos += 10000;
                    if (fastForwardPos > mVideoView.getDuration())
                        fastForwardPos = mVideoView.getDuration();
                } else {
                    // The clamp is repeated at the end because a swipe whose first callback
                    // already has isEnd true skips the accumulating branch.
                    if (fastForwardPos > mVideoView.getDuration())
                        fastForwardPos = mVideoView.getDuration();

                    mVideoView.seekTo(fastForwardPos);
                    danmuFragment.seekTo();
                    if (mVideoView.isCompletedState()) {
                        mVideoView.start();
                        danmuFragment.resume();
                    }

                    fastForwardPos = 0;
                }
                progressView.setViewProgressValue(fastForwardPos, mVideoView.getDuration(), isEnd, true);
            }
        });

        mVideoView.setOnGestureClickListener(new IPolyvOnGestureClickListener() {
            @Override
            public void callback(boolean changeDir, boolean isEnd) {
                // A tap toggles the controller only once the player is in a playback state; taps
                // before that do nothing.
                if (mVideoView.isInPlaybackState() && mMediaController != null) {
                    if (mMediaController.isShowing()) {
                        mMediaController.hide();
                    } else {
                        mMediaController.show();
                    }
                }
            }
        });
    }

    /**
     * True if either SDK state check reports playing.
     */
    public boolean isPlay() {
        return mVideoView.isPlayState() || mVideoView.isPlaying();
    }

    /**
     * 播放新视频时清除试看的设置
     */
    public void clearVideoTrialStatus() {
        // Reinstalls a prepare handler without the trial seek and repeating check, and without the
        // requestFocus call of the baseline handler.
        mVideoView.setOnPreparedListener(new IPolyvOnPreparedListener2() {
            @Override
            public void onPrepared() {
                mMediaController.preparedView();
            }
        });
        // Removing the play/pause listener and making the seek listener a no-op stops the two
        // remaining paths that post MSG_TRIAL.
        mVideoView.setOnPlayPauseListener(null);
        mVideoView.setOnSeekCompleteListener(new IPolyvOnSeekCompleteListener2() {
            @Override
            public void onSeekComplete() {

            }
        });
        // Stops the repeating check; without this the old runnable would keep rescheduling itself
        // every 2000 ms.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        mVideoView.onActivityResume();
    }

    /**
     * Puts playback under a trial limit. Call it before the video prepares, since the seek to 0
     * and the repeating check start only from the prepared callback registered here.
     */
    public void setVideoTrial(OnTrialListener onTrialListener) {
        mOnTrialListener = onTrialListener;

        // Resumes the video view before the trial listeners are installed.
        mVideoView.onActivityResume();
        mVideoView.resume();
        mVideoView.setOnPreparedListener(new IPolyvOnPreparedListener2() {
            @Override
            public void onPrepared() {
                mMediaController.preparedView();
                mVideoView.requestFocus();
                // Trial playback always restarts from 0 whatever position the view would otherwise
                // continue from.
                mVideoView.seekTo(0);
                LogUtils.d("Video view preparing................isTrialOver:");
                // The check reschedules itself every 2000 ms with no end condition. It stops only
                // when clearVideoTrialStatus or onActivityDestory removes mRunnable. Each onPrepared
                // removes the runnable before it and makes a new one.
                mHandler.removeCallbacks(mRunnable);
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        int position = mVideoView.getCurrentPosition();
                        int d = position / 1000;
                        // Position is in milliseconds and integer-divided to seconds, so 180000 ms
                        // gives 180 and passes while 179999 ms gives 179 and does not; both SDK
                        // play checks must also be true, so a paused video at the limit posts
                        // nothing.
                        if (d >= 180 && mVideoView.isPlayState() && mVideoView.isPlaying()) {
                            // 试看结束
                            LogUtils.e("播放时间d：：：" + d);
                            Message message = Message.obtain();
                            message.what = MSG_TRIAL;
                            mHandler.sendMessage(message);
                        }
                        // Reschedules even after posting MSG_TRIAL, so while playback stays past
                        // the limit a message is posted every 2000 ms; the isFastClick(4000) check
                        // in mHandler decides which of them act.
                        mHandler.postDelayed(this, 2000);
                    }
                };
                mHandler.postDelayed(mRunnable, 2000);
            }
        });

        mVideoView.setOnPlayPauseListener(new IPolyvOnPlayPauseListener() {
            @Override
            public void onPlay() {
                int position = mVideoView.getCurrentPosition();
                int d = position / 1000;
                // Resuming play at 179 s or later posts at once instead of waiting for the next
                // 2000 ms check; 179500 ms gives 179 and triggers.
                if (d >= 179) {
                    Message message = Message.obtain();
                    message.what = MSG_TRIAL;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onCompletion() {
            }
        });

        mVideoView.setOnSeekCompleteListener(new IPolyvOnSeekCompleteListener2() {
            @Override
            public void onSeekComplete() {
                // A seek into the last second before the limit or beyond it ends the trial right
                // away, so a viewer cannot skip past the limit by seeking.
                int position = mVideoView.getCurrentPosition();
                int d = position / 1000;
                if (d >= 179) {
                    Message message = Message.obtain();
                    message.what = MSG_TRIAL;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Forwards straight to the video view with no trial check; if trial listeners are set, the
     * seek-complete listener still applies once the seek finishes.
     */
    public void seekTo(long time) {
        mVideoView.seekTo(time);
    }

    /**
     * An empty or null vid returns before anything is reset, so the current video keeps playing.
     */
    public void play(String vid, boolean hasLogin) {
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        // Quality passed to setVid is the SDK's automatic bitrate constant.
        int defaultQuality = PolyvBitRate.ziDong.getNum(); // 自动选择码率

        // 隐藏封面图片
        if (iv_vlms_cover != null) {
            if (iv_vlms_cover.getVisibility() == View.VISIBLE) {
                iv_vlms_cover.setVisibility(View.GONE);
            }
        }

        // Releases the previous video first, then hides every overlay that could be left over from
        // it, so none of its state carries into the new vid.
        mVideoView.release();
        srtTextView.setVisibility(View.GONE);
        mMediaController.hide();
        loadingProgress.setVisibility(View.GONE);
        questionView.hide();
        auditionView.hide();
        auxiliaryVideoView.hide();
        auxiliaryLoadingProgress.setVisibility(View.GONE);
        auxiliaryView.hide();
        advertCountDown.setVisibility(View.GONE);
        firstStartView.hide();
        // 设置弹幕的vid
        danmuFragment.setVid(vid, mVideoView);

        // With hasLogin the vid is loaded at once; without it nothing loads until the preview
        // callback runs.
        if (hasLogin) {
            // 直接播放
            mVideoView.setVid(vid, defaultQuality, false);
        } else {
            // 显示预览界面，点击后再播放
            firstStartView.setCallback(new PolyvPlayerPreviewView.Callback() {
                @Override
                public void onClickStart() {
                    // The lambda-like callback captures vid and defaultQuality, which is allowed
                    // because neither is reassigned in play.
                    mVideoView.setVid(vid, defaultQuality, false);
                }
            });
            firstStartView.show(vid);
        }
    }

    // 以下内容绑定对应生命周期，请完全集成
    public void onActivityPaused() {
        /** 手势控制 */
        mVideoView.clearGestureInfo();
        // Clears gesture state and hides the three gesture overlays so a half-finished swipe is
        // not shown when the Activity returns.
        progressView.hide();
        volumeView.hide();
        lightView.hide();
        mMediaController.pause();
    }

    /**
     * Resumes the video view, danmu and controller; a pause-type advert that was on screen is
     * hidden rather than kept.
     */
    public void onActivityResumed() {
        mVideoView.onActivityResume();
        danmuFragment.resume();

        if (auxiliaryView.isPauseAdvert()) {
            auxiliaryView.hide();
        }

        mMediaController.resume();
    }

    public void onActivityDestory() {
        // The trial runnable is removed first so it cannot run against the destroyed video view.
        mHandler.removeCallbacks(mRunnable);
        mVideoView.destroy();
        questionView.hide();
        auditionView.hide();
        auxiliaryView.hide();
        firstStartView.hide();
        mMediaController.disable();
    }

    /**
     * Pauses danmu and passes on the video view's own stop result to the host.
     */
    public boolean onActivityStop() {
        danmuFragment.pause();
        return mVideoView.onActivityStop();
    }

    /**
     * 试看监听接口
     */
    public interface OnTrialListener {
        /**
         * Called on the main handler when the trial limit is reached, right after the video is
         * paused.
         */
        void onTrialOver();
    }

    /**
     * Bound to the looper of the thread that constructs the view, which is the one the trial
     * runnable and the posted messages run on.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TRIAL:
                    // 试看结束
                    if (!AppUtils.isFastClick(4000)) {
                        mVideoView.pause();
                        if (mOnTrialListener != null)
                            mOnTrialListener.onTrialOver();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
