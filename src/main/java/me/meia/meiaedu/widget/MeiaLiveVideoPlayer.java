/*
 * Wraps the live SDK's video view in a layout that inflates its player UI and links the video view
 * to its controller, its auxiliary player, and its buffering and no-stream indicators. It then
 * installs listeners that report preparation, buffering and play errors as toasts, and that turn
 * swipes on the left and right of the screen into brightness and volume steps. Both constructors
 * run initViews before initVideoSetting, because the listeners read the video, light and volume
 * views that initViews looks up. Playback starts only when a caller passes a channel to play, and
 * getMediaController hands the controller to the host.
 */
package me.meia.meiaedu.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easefun.polyvsdk.live.video.PolyvLivePlayErrorReason;
import com.easefun.polyvsdk.live.video.PolyvLiveVideoView;
import com.easefun.polyvsdk.live.video.PolyvLiveVideoViewListener;
import com.easefun.polyvsdk.live.video.auxiliary.PolyvLiveAuxiliaryVideoView;
import com.easefun.polyvsdk.live.vo.PolyvLiveChannelVO;
import com.polyv.polyvsdk.fragment.PolyvChatFragment;
import com.polyv.polyvsdk.fragment.PolyvDanmuFragment;
import com.polyv.polyvsdk.player.PolyvPlayerLightView;
import com.polyv.polyvsdk.player.PolyvPlayerLiveAuxiliaryView;
import com.polyv.polyvsdk.player.PolyvPlayerLiveMediaController;
import com.polyv.polyvsdk.player.PolyvPlayerVolumeView;

import me.meia.meiaedu.R;

public class MeiaLiveVideoPlayer extends RelativeLayout {
    /**
     * Host activity, taken by casting the constructor's context, so the player must be built with
     * an Activity context or the cast throws ClassCastException; every toast below uses it.
     */
    private Activity mActivity;
    //布局对象
    private RelativeLayout viewLayout = null;
    //视频区对象
    private PolyvLiveVideoView videoView = null;
    //视频区手势、进度条对象
    private PolyvPlayerLiveMediaController mediaController = null;
    //辅助视频播放视图
    private PolyvLiveAuxiliaryVideoView auxiliaryVideoView = null;
    //视频区辅助视图
    private PolyvPlayerLiveAuxiliaryView auxiliaryView = null;
    //视频区手势-亮度提示视图
    private PolyvPlayerLightView lightView = null;
    //视频区手势-音量提示视图
    private PolyvPlayerVolumeView volumeView = null;
    //播放广告倒计时
    private TextView advertCountDown = null;

    //视频区是否在播放中
    private boolean isPlay = false;

    private PolyvChatFragment polyvChatFragment;
    private PolyvDanmuFragment danmuFragment;

    public MeiaLiveVideoPlayer(Context context) {
        super(context);
        mActivity = (Activity) context;
        // Passing true attaches the inflated views as children of this layout, so the findViewById
        // calls in initViews can find them.
        LayoutInflater.from(context).inflate(R.layout.widget_polyv_live_player, this, true);

        // initViews must come first: initVideoSetting calls methods on videoView, lightView and
        // volumeView, which stay null until initViews assigns them.
        initViews();
        initVideoSetting();
    }

    /**
     * Same setup as the one-argument constructor, used when the player is declared in an XML
     * layout.
     */
    public MeiaLiveVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (Activity) context;
        LayoutInflater.from(context).inflate(R.layout.widget_polyv_live_player, this, true);

        initViews();
        initVideoSetting();
    }

    /**
     * 获取视频区的控制器
     *
     * @return 视频区手势、进度条对象
     */
    public PolyvPlayerLiveMediaController getMediaController() {
        return mediaController;
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        polyvChatFragment = new PolyvChatFragment();
        danmuFragment = new PolyvDanmuFragment();

        //获取视图对象
        viewLayout = findViewById(R.id.view_layout);
        videoView = findViewById(R.id.polyv_live_video_view);
        mediaController = findViewById(R.id.polyv_player_media_controller);
        ProgressBar loadingProgress = findViewById(R.id.loading_progress);
        ImageView noStreamView = findViewById(R.id.no_stream);

        auxiliaryVideoView = findViewById(R.id.polyv_live_auxiliary_video_view);
        ProgressBar auxiliaryLoadingProgress = findViewById(R.id.auxiliary_loading_progress);
        auxiliaryView = findViewById(R.id.polyv_player_auxiliary_view);
        lightView = findViewById(R.id.polyv_player_light_view);
        volumeView = findViewById(R.id.polyv_player_volume_view);
        advertCountDown = findViewById(R.id.count_down);

        //将全局容器设置给mediaController，mediaController可以隐藏/显示一些视图
        mediaController.initConfig(viewLayout);

        // The video view is given the controller, the auxiliary player and both indicators; the
        // two indicators stay local because nothing else in this class touches them again.
        videoView.setMediaController(mediaController);
        videoView.setAuxiliaryVideoView(auxiliaryVideoView);
        videoView.setPlayerBufferingIndicator(loadingProgress);
        videoView.setNoStreamIndicator(noStreamView);
        // The auxiliary player gets its own buffering indicator, separate from the main one.
        auxiliaryVideoView.setPlayerBufferingIndicator(auxiliaryLoadingProgress);

        //将辅助播放view设置给PolyvLiveVideoView
        auxiliaryView.setPolyvLiveVideoView(videoView);
    }

    private void initVideoSetting() {
        //是否需要片头广告
        videoView.setOpenAd(true);
        //播放器打开拉流预加载，同时设置预加载最长时长
        videoView.setOpenPreload(true, 2);
        //是否需要手势操作功能
        videoView.setNeedGestureDetector(true);

        videoView.setOnPreparedListener(new PolyvLiveVideoViewListener.OnPreparedListener() {
            @Override
            public void onPrepared() {
                Toast.makeText(mActivity, "准备完毕，可以播放", Toast.LENGTH_SHORT).show();
            }
        });

        videoView.setOnInfoListener(new PolyvLiveVideoViewListener.OnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                // Only the two codes labelled below raise a toast; any other info code falls
                // through and is ignored, and extra is never read.
                switch (what) {
                    case 701: //开始缓冲
                        Toast.makeText(mActivity, "开始缓冲", Toast.LENGTH_SHORT).show();
                        break;
                    case 702: //结束缓冲
                        Toast.makeText(mActivity, "结束缓冲", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

        videoView.setOnVideoPlayErrorListener(new PolyvLiveVideoViewListener.OnVideoPlayErrorListener() {
            @Override
            public void onVideoPlayError(PolyvLivePlayErrorReason reason) {
                // Each listed error type shows a toast that ends with that type's own code; a type
                // not listed here shows nothing.
                switch (reason.getType()) {
                    case NETWORK_DENIED:
                        Toast.makeText(mActivity, "无法连接网络，请连接网络后播放", Toast.LENGTH_SHORT).show();
                        break;
                    case START_ERROR:
                        Toast.makeText(mActivity, "播放错误，请重新播放(error code " + PolyvLivePlayErrorReason.ErrorType.START_ERROR.getCode() + ")", Toast.LENGTH_SHORT).show();
                        break;
                    case CHANNEL_NULL:
                        Toast.makeText(mActivity, "频道信息获取失败，请重新播放(error code " + PolyvLivePlayErrorReason.ErrorType.CHANNEL_NULL.getCode() + ")", Toast.LENGTH_SHORT).show();
                        break;
                    case LIVE_UID_NOT_EQUAL:
                        Toast.makeText(mActivity, "用户id错误，请重新设置(error code" + PolyvLivePlayErrorReason.ErrorType.LIVE_UID_NOT_EQUAL.getCode() + ")", Toast.LENGTH_SHORT).show();
                        break;
                    case LIVE_CID_NOT_EQUAL:
                        Toast.makeText(mActivity, "频道号错误，请重新设置(error code " + PolyvLivePlayErrorReason.ErrorType.LIVE_CID_NOT_EQUAL.getCode() + ")", Toast.LENGTH_SHORT).show();
                        break;
                    case LIVE_PLAY_ERROR:
                        Toast.makeText(mActivity, "播放错误，请稍后重试(error code " + PolyvLivePlayErrorReason.ErrorType.LIVE_PLAY_ERROR.getCode() + ")", Toast.LENGTH_SHORT).show();
                        break;
                    case RESTRICT_NULL:
                        Toast.makeText(mActivity, "限制信息错误，请稍后重试(error code " + PolyvLivePlayErrorReason.ErrorType.RESTRICT_NULL.getCode() + ")", Toast.LENGTH_SHORT).show();
                        break;
                    case RESTRICT_ERROR:
                        // Unlike the other cases, the text here is the reason's own error message
                        // rather than a fixed string.
                        Toast.makeText(mActivity, reason.getErrorMsg() + "(error code " + PolyvLivePlayErrorReason.ErrorType.RESTRICT_ERROR.getCode() + ")", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

        videoView.setOnAdvertisementOutListener(new PolyvLiveVideoViewListener.OnAdvertisementOutListener() {
            @Override
            public void onClick(PolyvLiveChannelVO.ADMatter matter) {
                //广告点击事件
            }

            @Override
            public void onOut(PolyvLiveChannelVO.ADMatter matter) {
            }
        });

        videoView.setOnAdvertisementCountDownListener(new PolyvLiveVideoViewListener.OnAdvertisementCountDownListener() {
            @Override
            public void onCountDown(int time) {
                //广告倒计时时间更新事件
            }

            @Override
            public void onEnd(PolyvLiveChannelVO.ADMatter matter) {
                //广告倒计时结束事件
            }
        });

        videoView.setOnGestureLeftUpListener(new PolyvLiveVideoViewListener.OnGestureLeftUpListener() {
            @Override
            public void callback(boolean isTouchDown, boolean isGestureEnd) {
                //当左屏上滑时调节亮度
                int brightness = videoView.getBrightness() + 5;
                // Brightness moves in steps of 5 and is clamped at the top: from 97, 97 + 5 = 102
                // is stored as 100.
                if (brightness > 100) {
                    brightness = 100;
                }
                videoView.setBrightness(brightness);
                // The light view shows the clamped value, and isGestureEnd is passed through
                // unchanged.
                lightView.setViewLightValue(brightness, isGestureEnd);
            }
        });

        videoView.setOnGestureLeftDownListener(new PolyvLiveVideoViewListener.OnGestureLeftDownListener() {
            @Override
            public void callback(boolean isTouchDown, boolean isGestureEnd) {
                //当左屏下滑时调节亮度
                int brightness = videoView.getBrightness() - 5;
                // Clamp at the bottom: from 3, 3 - 5 = -2 is stored as 0.
                if (brightness < 0) {
                    brightness = 0;
                }
                videoView.setBrightness(brightness);
                lightView.setViewLightValue(brightness, isGestureEnd);
            }
        });

        videoView.setOnGestureRightUpListener(new PolyvLiveVideoViewListener.OnGestureRightUpListener() {
            @Override
            public void callback(boolean isTouchDown, boolean isGestureEnd) {
                //当视频右屏上滑时调节音量
                int volume = videoView.getVolume() + 10;
                // Volume moves in steps of 10, twice the brightness step, also capped at 100: from
                // 95, a step gives 105, which is stored as 100.
                if (volume > 100) {
                    volume = 100;
                }
                videoView.setVolume(volume);
                volumeView.setViewVolumeValue(volume, isGestureEnd);
            }
        });

        videoView.setOnGestureRightDownListener(new PolyvLiveVideoViewListener.OnGestureRightDownListener() {
            @Override
            public void callback(boolean isTouchDown, boolean isGestureEnd) {
                //当视频右屏下滑时调节音量
                int volume = videoView.getVolume() - 10;
                // Clamp at 0, so from 4 a step gives -6, which is stored as 0.
                if (volume < 0) {
                    volume = 0;
                }
                videoView.setVolume(volume);
                volumeView.setViewVolumeValue(volume, isGestureEnd);
            }
        });
    }

    /**
     * Hands the channel id and password to the video view, with isAutoPlay forwarded unchanged;
     * every listener is already registered by then because the constructors install them.
     */
    public void play(String channelId, String channelPwd, boolean isAutoPlay) {
        videoView.setLivePlay(channelId, channelPwd, isAutoPlay);
    }

    //提供给宿主activity，被销毁时调用
    public void onActivityDestory() {

    }

    //提供给宿主activity，被暂停时调用
    public void onActivityPaused() {

    }

    //提供给宿主activity，从后台回到前台时调用
    public void onActivityResumed() {

    }
}
