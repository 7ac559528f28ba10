// Stand-in for the video SDK's on-demand player view (the SDK is not served by any registry).
// A plain black view that keeps the player's state - video id, prepared, playing or paused,
// position - and calls back the listeners the app sets. Nothing is fetched, decoded or drawn;
// with no media to measure, every video is taken to be an hour long. Touch gestures are reported
// to the gesture listeners when the detector is on.
package com.easefun.polyvsdk.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.easefun.polyvsdk.video.auxiliary.PolyvAuxiliaryVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreloadPlayListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionAnswerTipsListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener;
import com.polyv.polyvsdk.player.PolyvPlayerMediaController;

import java.util.HashMap;
import java.util.Map;

public class PolyvVideoView extends PolyvVideoViewListenerEvent {

    /**
     * Every loaded video reports this hour as its length, and seeks and positions are clamped to
     * it; the SDK's player reports the real media's duration instead.
     */
    private static final int DURATION = 60 * 60 * 1000;

    /** Positions kept per video id for setAutoContinue. */
    private static final Map<String, Integer> sLastPositions = new HashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private String mVid;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mPlayingAtStop;
    private int mPosition;
    /** A seek made while loading, where playback starts once prepared (-1: none). */
    private int mPendingSeek = -1;
    private long mPlayStartedAt;
    private int mVolume = 50;

    private boolean mAutoContinue;
    private boolean mNeedGesture;
    private float mDownX, mDownY;

    private ProgressBar mBufferingIndicator;

    private IPolyvOnPreloadPlayListener mOnPreloadPlayListener;
    private IPolyvOnGestureLeftUpListener mOnGestureLeftUpListener;
    private IPolyvOnGestureLeftDownListener mOnGestureLeftDownListener;
    private IPolyvOnGestureRightUpListener mOnGestureRightUpListener;
    private IPolyvOnGestureRightDownListener mOnGestureRightDownListener;
    private IPolyvOnGestureSwipeLeftListener mOnGestureSwipeLeftListener;
    private IPolyvOnGestureSwipeRightListener mOnGestureSwipeRightListener;
    private IPolyvOnGestureClickListener mOnGestureClickListener;
    private IPolyvOnPlayPauseListener mOnPlayPauseListener;

    public PolyvVideoView(Context context) {
        this(context, null);
    }

    public PolyvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Loads a video: buffering is shown, then (on the main looper) the player is prepared, the
     * prepared listener runs and playback starts at 0, or where this video was left when
     * auto-continue is on.
     */
    public void setVid(String vid, int bitrate, boolean mustFromLocal) {
        release();
        mVid = vid;
        showBuffering(true);
        if (onInfoListener != null) {
            onInfoListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        }
        // Preparing is only a post to the main looper, with no fetching or decoding, so prepared,
        // the listeners and playback follow on the next turn of the loop and never fail; bitrate
        // and mustFromLocal are ignored.
        mHandler.post(() -> {
            if (vid == null || !vid.equals(mVid)) {
                return;
            }
            mPrepared = true;
            Integer last = sLastPositions.get(vid);
            mPosition = mPendingSeek >= 0 ? mPendingSeek : mAutoContinue && last != null ? last : 0;
            mPendingSeek = -1;
            showBuffering(false);
            if (onInfoListener != null) {
                onInfoListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
            start();
            if (mOnPreloadPlayListener != null) {
                mOnPreloadPlayListener.onPlay();
            }
        });
    }

    public void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        mPlaying = true;
        mPlayStartedAt = SystemClock.uptimeMillis();
        if (mOnPlayPauseListener != null) {
            mOnPlayPauseListener.onPlay();
        }
    }

    public void pause() {
        if (!mPlaying) {
            return;
        }
        mPosition = getCurrentPosition();
        mPlaying = false;
        if (mOnPlayPauseListener != null) {
            mOnPlayPauseListener.onPause();
        }
    }

    public void resume() {
        start();
    }

    public void seekTo(long pos) {
        if (!mPrepared) {
            mPendingSeek = mVid == null ? -1 : (int) Math.max(0, Math.min(DURATION, pos));
            return;
        }
        mPosition = (int) Math.max(0, Math.min(DURATION, pos));
        mPlayStartedAt = SystemClock.uptimeMillis();
        if (onSeekCompleteListener != null) {
            onSeekCompleteListener.onSeekComplete();
        }
    }

    /** Milliseconds played, counted on the uptime clock while playing. */
    public int getCurrentPosition() {
        if (mPlaying) {
            // No completion is ever reported: the position just stops at the hour, and neither the
            // completion listener nor onCompletion of the play/pause listener is called, whereas a
            // real player reports the end of a video.
            return (int) Math.min(DURATION, mPosition + SystemClock.uptimeMillis() - mPlayStartedAt);
        }
        return mPosition;
    }

    /** An hour for a loaded video, 0 while none is. */
    public int getDuration() {
        return mPrepared ? DURATION : 0;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public boolean isPlayState() {
        return mPlaying;
    }

    public boolean isInPlaybackState() {
        return mPrepared;
    }

    public boolean isCompletedState() {
        // This turns true only after an hour of uninterrupted counting or a seek to the end, since
        // no real media ends sooner.
        return mPrepared && getCurrentPosition() >= DURATION;
    }

    /** Stops and forgets the current video, keeping its position for auto-continue. */
    public void release() {
        if (mVid != null && mPrepared) {
            sLastPositions.put(mVid, getCurrentPosition());
        }
        mPlaying = false;
        mPrepared = false;
        mPosition = 0;
        mPendingSeek = -1;
        showBuffering(false);
    }

    public void destroy() {
        release();
        mVid = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onActivityResume() {
        if (mPlayingAtStop) {
            mPlayingAtStop = false;
            start();
        }
    }

    /** Pauses; returns whether it was playing, and then onActivityResume plays on. */
    public boolean onActivityStop() {
        mPlayingAtStop = mPlaying;
        pause();
        return mPlayingAtStop;
    }

    public void clearGestureInfo() {
        mDownX = 0;
        mDownY = 0;
    }

    /** The window brightness 0..100; 50 while the window follows the system. */
    public int getBrightness(Activity activity) {
        float b = activity.getWindow().getAttributes().screenBrightness;
        return b < 0 ? 50 : (int) (b * 100);
    }

    public void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness / 100f;
        activity.getWindow().setAttributes(lp);
    }

    public int getVolume() {
        return mVolume;
    }

    public void setVolume(int volume) {
        // The value is only stored, starting at 50; no audio stream's volume changes.
        mVolume = volume;
    }

    private void showBuffering(boolean show) {
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A tap goes to the click listener; a drag goes, once per tenth of the view, to the swipe
     * (horizontal) or to the left / right half's up / down listener, with isEnd true at the end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mNeedGesture) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - mDownX;
            float dy = event.getY() - mDownY;
            int stepX = Math.max(1, getWidth() / 10);
            int stepY = Math.max(1, getHeight() / 10);
            if (Math.abs(dx) < stepX && Math.abs(dy) < stepY) {
                if (mOnGestureClickListener != null) {
                    mOnGestureClickListener.callback(false, true);
                }
            } else if (Math.abs(dx) >= Math.abs(dy)) {
                int steps = (int) (Math.abs(dx) / stepX);
                for (int i = 0; i <= steps; i++) {
                    boolean end = i == steps;
                    if (dx < 0 && mOnGestureSwipeLeftListener != null) {
                        mOnGestureSwipeLeftListener.callback(false, end);
                    } else if (dx > 0 && mOnGestureSwipeRightListener != null) {
                        mOnGestureSwipeRightListener.callback(false, end);
                    }
                }
            } else {
                boolean left = mDownX < getWidth() / 2f;
                int steps = (int) (Math.abs(dy) / stepY);
                for (int i = 0; i <= steps; i++) {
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
        }
        return true;
    }

    /** The controller finds this view itself (PolyvPlayerMediaController.initConfig). */
    public void setMediaController(PolyvPlayerMediaController controller) {
    }

    /** No adverts or teasers come without the vendor's service, so nothing plays beside. */
    public void setAuxiliaryVideoView(PolyvAuxiliaryVideoView view) {
    }

    public void setPlayerBufferingIndicator(ProgressBar indicator) {
        mBufferingIndicator = indicator;
    }

    // Adverts, teasers, questions, subtitles, status and play errors come from the vendor's
    // service, which the stand-in has not: these options and listeners are accepted and unused.

    public void setOpenAd(boolean open) {
    }

    public void setOpenTeaser(boolean open) {
    }

    public void setOpenQuestion(boolean open) {
    }

    public void setOpenSRT(boolean open) {
    }

    public void setOpenPreload(boolean open, int seconds) {
    }

    public void setAutoContinue(boolean autoContinue) {
        mAutoContinue = autoContinue;
    }

    public void setNeedGestureDetector(boolean need) {
        mNeedGesture = need;
    }

    public void setOnPreloadPlayListener(IPolyvOnPreloadPlayListener l) {
        mOnPreloadPlayListener = l;
    }

    public void setOnVideoStatusListener(IPolyvOnVideoStatusListener l) {
    }

    public void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 l) {
    }

    public void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener2 l) {
    }

    public void setOnAdvertisementCountDownListener(IPolyvOnAdvertisementCountDownListener l) {
    }

    public void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener2 l) {
    }

    public void setOnQuestionOutListener(IPolyvOnQuestionOutListener2 l) {
    }

    public void setOnTeaserOutListener(IPolyvOnTeaserOutListener l) {
    }

    public void setOnTeaserCountDownListener(IPolyvOnTeaserCountDownListener l) {
    }

    public void setOnQuestionAnswerTipsListener(IPolyvOnQuestionAnswerTipsListener l) {
    }

    public void setOnVideoSRTListener(IPolyvOnVideoSRTListener l) {
    }

    public void setOnGestureLeftUpListener(IPolyvOnGestureLeftUpListener l) {
        mOnGestureLeftUpListener = l;
    }

    public void setOnGestureLeftDownListener(IPolyvOnGestureLeftDownListener l) {
        mOnGestureLeftDownListener = l;
    }

    public void setOnGestureRightUpListener(IPolyvOnGestureRightUpListener l) {
        mOnGestureRightUpListener = l;
    }

    public void setOnGestureRightDownListener(IPolyvOnGestureRightDownListener l) {
        mOnGestureRightDownListener = l;
    }

    public void setOnGestureSwipeLeftListener(IPolyvOnGestureSwipeLeftListener l) {
        mOnGestureSwipeLeftListener = l;
    }

    public void setOnGestureSwipeRightListener(IPolyvOnGestureSwipeRightListener l) {
        mOnGestureSwipeRightListener = l;
    }

    public void setOnGestureClickListener(IPolyvOnGestureClickListener l) {
        mOnGestureClickListener = l;
    }

    public void setOnPlayPauseListener(IPolyvOnPlayPauseListener l) {
        mOnPlayPauseListener = l;
    }
}
