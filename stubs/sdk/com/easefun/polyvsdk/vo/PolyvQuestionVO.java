// Stand-in for the video SDK's in-video question (the SDK is not served by any registry).
package com.easefun.polyvsdk.vo;

public class PolyvQuestionVO {
    private final int type;

    public PolyvQuestionVO(int type) {
        this.type = type;
    }

    /** 0 interactive question, 1 audition question. */
    public int getType() {
        return type;
    }
}
