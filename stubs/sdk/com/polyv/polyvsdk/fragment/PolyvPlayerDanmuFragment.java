// Stand-in for the danmaku (bullet comment) fragment of the video SDK's player UI (not served by
// any registry): a plain fragment; no comments come without the vendor's service, so there is
// nothing to start, pause, resume or seek, and nothing is drawn.
package com.polyv.polyvsdk.fragment;

import android.support.v4.app.Fragment;

import com.easefun.polyvsdk.video.PolyvVideoView;

public class PolyvPlayerDanmuFragment extends Fragment {

    public PolyvPlayerDanmuFragment() {
    }

    public void setVid(String vid, PolyvVideoView videoView) {
    }

    public void start() {
    }

    public void pause() {
    }

    /** fromUser tells a user's pause from a buffering one. */
    public void pause(boolean fromUser) {
    }

    public void resume() {
    }

    public void resume(boolean fromUser) {
    }

    public void seekTo() {
    }
}
