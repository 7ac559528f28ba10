// Stand-in for the live chat fragment of the video SDK's player UI (not served by any
// registry); the app only creates it.
package com.polyv.polyvsdk.fragment;

import android.support.v4.app.Fragment;

public class PolyvChatFragment extends Fragment {

    public PolyvChatFragment() {
    }
}
