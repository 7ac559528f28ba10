package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's payment task (a billing service, not rebuilt here): no payment is
 * ever made, every call ends unpaid as if the user had cancelled in Alipay.
 */
public class PayTask {

    /**
     * Set by test code alone: the payment then answers paid (9000), as Alipay does once the user
     * has paid. Nothing else sets it; billing answers unpaid.
     */
    public static volatile boolean sPaid;

    public PayTask(Activity activity) {
    }

    /**
     * Called off the main thread, as the SDK's is. Answers in the SDK's result format, with the
     * status 6001 (cancelled by the user), or 9000 when a test has set {@link #sPaid}.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (sPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
