// Stand-in for the video SDK's advert/teaser player view (the SDK is not served by any
// registry): a plain view; no advert or teaser comes without the vendor's service.
package com.easefun.polyvsdk.video.auxiliary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PolyvAuxiliaryVideoView extends FrameLayout {

    private ProgressBar mBufferingIndicator;

    public PolyvAuxiliaryVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerBufferingIndicator(ProgressBar indicator) {
        mBufferingIndicator = indicator;
    }

    public void hide() {
        setVisibility(View.GONE);
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(View.GONE);
        }
    }
}
