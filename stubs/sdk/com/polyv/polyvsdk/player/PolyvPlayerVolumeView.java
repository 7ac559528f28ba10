// Stand-in for the volume tip of the video SDK's player UI (not served by any registry):
// a plain text tip, shown while a gesture changes it and hidden when the gesture ends.
package com.polyv.polyvsdk.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class PolyvPlayerVolumeView extends TextView {

    public PolyvPlayerVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void setViewVolumeValue(int volume, boolean end) {
        setText("音量 " + volume + "%");
        setVisibility(end ? View.GONE : View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
