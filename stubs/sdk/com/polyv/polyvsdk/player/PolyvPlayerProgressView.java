// Stand-in for the seek progress tip of the video SDK's player UI (not served by any registry):
// a plain text tip, shown while a gesture changes it and hidden when the gesture ends.
package com.polyv.polyvsdk.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class PolyvPlayerProgressView extends TextView {

    public PolyvPlayerProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    /** Target position and duration in milliseconds. */
    public void setViewProgressValue(int position, int duration, boolean end, boolean forward) {
        setText((forward ? ">> " : "<< ") + format(position) + " / " + format(duration));
        setVisibility(end ? View.GONE : View.VISIBLE);
    }

    private static String format(int ms) {
        int s = Math.max(0, ms) / 1000;
        return String.format("%02d:%02d", s / 60, s % 60);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
