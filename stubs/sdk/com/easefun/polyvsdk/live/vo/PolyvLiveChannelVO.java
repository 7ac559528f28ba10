// Stand-in for the live SDK's channel data (the SDK is not served by any registry); only the
// advert type the app's listeners name.
package com.easefun.polyvsdk.live.vo;

public class PolyvLiveChannelVO {

    /** A channel advert. */
    public static class ADMatter {
    }
}
