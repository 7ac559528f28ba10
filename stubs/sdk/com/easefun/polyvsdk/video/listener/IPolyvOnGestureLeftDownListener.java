// Stand-in for the video SDK's listener of the same name (the SDK is not served by any registry);
// only the methods the app overrides.
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnGestureLeftDownListener {
    void callback(boolean changeDir, boolean isEnd);
}
