package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's platform list (the SDK can't be had here): the platforms
 * the app signs in with or shares to.
 */
public enum SHARE_MEDIA {
    QQ,
    QZONE,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
