package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's callback of the app's wxapi entry screens (called members only).
 */
public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
