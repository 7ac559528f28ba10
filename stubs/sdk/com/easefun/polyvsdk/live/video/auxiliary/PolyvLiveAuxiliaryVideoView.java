// Stand-in for the live SDK's advert player view (the SDK is not served by any registry):
// a plain view; no advert comes without the vendor's service.
package com.easefun.polyvsdk.live.video.auxiliary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PolyvLiveAuxiliaryVideoView extends FrameLayout {

    public PolyvLiveAuxiliaryVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerBufferingIndicator(ProgressBar indicator) {
    }
}
