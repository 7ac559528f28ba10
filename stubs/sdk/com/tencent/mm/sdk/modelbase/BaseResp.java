package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's response base: errCode 0 done, -1 failed, -2 cancelled by the user.
 */
public abstract class BaseResp {
    public int errCode;
}
