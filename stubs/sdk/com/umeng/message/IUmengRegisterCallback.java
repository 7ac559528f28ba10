package com.umeng.message;

/**
 * Stand-in for Umeng push's registration callback (called members only).
 */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
