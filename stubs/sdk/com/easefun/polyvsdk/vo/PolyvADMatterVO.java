// Stand-in for the video SDK's advert item (the SDK is not served by any registry).
package com.easefun.polyvsdk.vo;

public class PolyvADMatterVO {
    private final String addrUrl;

    public PolyvADMatterVO(String addrUrl) {
        this.addrUrl = addrUrl;
    }

    /** The advert's link, opened when it is clicked. */
    public String getAddrUrl() {
        return addrUrl;
    }
}
