// Stand-in for the live SDK's player view (the SDK is not served by any registry). A plain
// black view that keeps the channel it plays (user id, channel id) and calls back the
// listeners the app sets; no stream is fetched or decoded. Vertical drags on the left / right
// half go to the brightness / volume gesture listeners.
package com.easefun.polyvsdk.live.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.easefun.polyvsdk.live.video.auxiliary.PolyvLiveAuxiliaryVideoView;
import com.polyv.polyvsdk.player.PolyvPlayerLiveMediaController;

public class PolyvLiveVideoView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private String mUserId;
    private String mChannelId;
    private int mVolume = 50;
    private boolean mNeedGesture;
    private float mDownX, mDownY;

    private ProgressBar mBufferingIndicator;
    private ImageView mNoStreamIndicator;

    private PolyvLiveVideoViewListener.OnPreparedListener mOnPreparedListener;
    private PolyvLiveVideoViewListener.OnInfoListener mOnInfoListener;
    private PolyvLiveVideoViewListener.OnVideoPlayErrorListener mOnVideoPlayErrorListener;
    private PolyvLiveVideoViewListener.OnGestureLeftUpListener mOnGestureLeftUpListener;
    private PolyvLiveVideoViewListener.OnGestureLeftDownListener mOnGestureLeftDownListener;
    private PolyvLiveVideoViewListener.OnGestureRightUpListener mOnGestureRightUpListener;
    private PolyvLiveVideoViewListener.OnGestureRightDownListener mOnGestureRightDownListener;

    public PolyvLiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Plays a channel: an empty user or channel id is a CHANNEL_NULL error; otherwise buffering
     * shows, then (on the main looper) the prepared listener runs and the channel plays.
     */
    public void setLivePlay(String userId, String channelId, boolean isTVMode) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(channelId)) {
            if (mOnVideoPlayErrorListener != null) {
                mOnVideoPlayErrorListener.onVideoPlayError(new PolyvLivePlayErrorReason(
                        PolyvLivePlayErrorReason.ErrorType.CHANNEL_NULL, "频道信息为空"));
            }
            return;
        }
        mUserId = userId;
        mChannelId = channelId;
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(View.VISIBLE);
        }
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        }
        mHandler.post(() -> {
            if (!channelId.equals(mChannelId) || !userId.equals(mUserId)) {
                return;
            }
            if (mBufferingIndicator != null) {
                mBufferingIndicator.setVisibility(View.GONE);
            }
            if (mNoStreamIndicator != null) {
                mNoStreamIndicator.setVisibility(View.GONE);
            }
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared();
            }
        });
    }

    /** The window brightness 0..100; 50 while the window follows the system. */
    public int getBrightness() {
        float b = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
        return b < 0 ? 50 : (int) (b * 100);
    }

    public void setBrightness(int brightness) {
        Activity activity = (Activity) getContext();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness / 100f;
        activity.getWindow().setAttributes(lp);
    }

    public int getVolume() {
        return mVolume;
    }

    public void setVolume(int volume) {
        // Here the value is only kept for getVolume, whereas the SDK's player applies it to the
        // audio that is playing.
        mVolume = volume;
    }

    /** A vertical drag calls its half's up / down listener once per tenth of the view. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mNeedGesture) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - mDownY;
            int stepY = Math.max(1, getHeight() / 10);
            boolean left = mDownX < getWidth() / 2f;
            int steps = (int) (Math.abs(dy) / stepY);
            for (int i = 1; i <= steps; i++) {
                boolean end = i == steps;
                if (left && dy < 0 && mOnGestureLeftUpListener != null) {
                    mOnGestureLeftUpListener.callback(false, end);
                } else if (left && dy > 0 && mOnGestureLeftDownListener != null) {
                    mOnGestureLeftDownListener.callback(false, end);
                } else if (!left && dy < 0 && mOnGestureRightUpListener != null) {
                    mOnGestureRightUpListener.callback(false, end);
                } else if (!left && dy > 0 && mOnGestureRightDownListener != null) {
                    mOnGestureRightDownListener.callback(false, end);
                }
            }
        }
        return true;
    }

    /** The controller finds this view itself (PolyvPlayerLiveMediaController.initConfig). */
    public void setMediaController(PolyvPlayerLiveMediaController controller) {
    }

    /** No advert comes without the vendor's service, so nothing plays beside. */
    public void setAuxiliaryVideoView(PolyvLiveAuxiliaryVideoView view) {
    }

    public void setPlayerBufferingIndicator(ProgressBar indicator) {
        mBufferingIndicator = indicator;
    }

    public void setNoStreamIndicator(ImageView indicator) {
        mNoStreamIndicator = indicator;
    }

    // Adverts and preloading need the vendor's service: accepted and unused.

    public void setOpenAd(boolean open) {
    }

    public void setOpenPreload(boolean open, int seconds) {
    }

    public void setOnAdvertisementOutListener(PolyvLiveVideoViewListener.OnAdvertisementOutListener l) {
    }

    public void setOnAdvertisementCountDownListener(PolyvLiveVideoViewListener.OnAdvertisementCountDownListener l) {
    }

    public void setNeedGestureDetector(boolean need) {
        mNeedGesture = need;
    }

    public void setOnPreparedListener(PolyvLiveVideoViewListener.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnInfoListener(PolyvLiveVideoViewListener.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnVideoPlayErrorListener(PolyvLiveVideoViewListener.OnVideoPlayErrorListener l) {
        mOnVideoPlayErrorListener = l;
    }

    public void setOnGestureLeftUpListener(PolyvLiveVideoViewListener.OnGestureLeftUpListener l) {
        mOnGestureLeftUpListener = l;
    }

    public void setOnGestureLeftDownListener(PolyvLiveVideoViewListener.OnGestureLeftDownListener l) {
        mOnGestureLeftDownListener = l;
    }

    public void setOnGestureRightUpListener(PolyvLiveVideoViewListener.OnGestureRightUpListener l) {
        mOnGestureRightUpListener = l;
    }

    public void setOnGestureRightDownListener(PolyvLiveVideoViewListener.OnGestureRightDownListener l) {
        mOnGestureRightDownListener = l;
    }
}
