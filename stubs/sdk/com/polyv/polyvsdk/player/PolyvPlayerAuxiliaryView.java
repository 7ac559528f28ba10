// Stand-in for the advert and teaser overlay of the video SDK's player UI (not served by any registry):
// a plain overlay over the player, shown and hidden by the app.
package com.polyv.polyvsdk.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.vo.PolyvADMatterVO;
import com.polyv.polyvsdk.fragment.PolyvPlayerDanmuFragment;

public class PolyvPlayerAuxiliaryView extends TextView {

    private PolyvVideoView mVideoView;

    public PolyvPlayerAuxiliaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void setPolyvVideoView(PolyvVideoView videoView) {
        mVideoView = videoView;
    }

    public void setDanmakuFragment(PolyvPlayerDanmuFragment danmuFragment) {
    }

    /** Shows an advert. */
    public void show(PolyvADMatterVO adMatter) {
        setText("广告");
        setVisibility(View.VISIBLE);
    }

    /** Shows a teaser (its image URL). */
    public void show(String teaserUrl) {
        setText("片头");
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /** True while an advert stands over a paused video. */
    public boolean isPauseAdvert() {
        return getVisibility() == View.VISIBLE && mVideoView != null && !mVideoView.isPlaying();
    }
}
