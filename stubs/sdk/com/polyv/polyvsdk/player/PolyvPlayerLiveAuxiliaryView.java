// Stand-in for the live player's advert overlay of the video SDK's player UI (not served by any registry):
// a plain overlay, bound to the live player.
package com.polyv.polyvsdk.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.easefun.polyvsdk.live.video.PolyvLiveVideoView;

public class PolyvPlayerLiveAuxiliaryView extends TextView {

    public PolyvPlayerLiveAuxiliaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    /** No advert comes without the vendor's service, so the overlay stays hidden. */
    public void setPolyvLiveVideoView(PolyvLiveVideoView videoView) {
    }
}
