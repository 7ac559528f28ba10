// Stand-in for the video SDK's subtitle item (the SDK is not served by any registry).
package com.easefun.polyvsdk.srt;

public class PolyvSRTItemVO {
    private final String subTitle;

    public PolyvSRTItemVO(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
