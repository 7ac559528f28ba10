// Stand-in for the live SDK's listener types (the SDK is not served by any registry); only
// the listeners and methods the app implements.
package com.easefun.polyvsdk.live.video;

import com.easefun.polyvsdk.live.vo.PolyvLiveChannelVO;

public interface PolyvLiveVideoViewListener {

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    interface OnVideoPlayErrorListener {
        void onVideoPlayError(PolyvLivePlayErrorReason reason);
    }

    interface OnAdvertisementOutListener {
        void onClick(PolyvLiveChannelVO.ADMatter matter);

        void onOut(PolyvLiveChannelVO.ADMatter matter);
    }

    interface OnAdvertisementCountDownListener {
        void onCountDown(int time);

        void onEnd(PolyvLiveChannelVO.ADMatter matter);
    }

    interface OnGestureLeftUpListener {
        void callback(boolean isTouchDown, boolean isGestureEnd);
    }

    interface OnGestureLeftDownListener {
        void callback(boolean isTouchDown, boolean isGestureEnd);
    }

    interface OnGestureRightUpListener {
        void callback(boolean isTouchDown, boolean isGestureEnd);
    }

    interface OnGestureRightDownListener {
        void callback(boolean isTouchDown, boolean isGestureEnd);
    }
}
