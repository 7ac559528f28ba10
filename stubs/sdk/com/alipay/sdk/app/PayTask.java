package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's payment task (a billing service, not rebuilt here): no payment is
 * ever made, every call ends unpaid as if the user had cancelled in Alipay.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Called off the main thread, as the SDK's is. Answers in the SDK's result format, with the
     * status 6001 (cancelled by the user).
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
