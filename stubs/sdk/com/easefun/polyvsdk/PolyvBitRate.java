// Stand-in for the video SDK's bit-rate choice (the SDK is not served by any registry).
package com.easefun.polyvsdk;

public enum PolyvBitRate {
    /** 自动选择码率 */
    ziDong(0);

    private final int num;

    PolyvBitRate(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
