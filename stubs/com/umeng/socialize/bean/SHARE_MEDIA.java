/*
 * Stand-in for the Umeng share SDK (UMShare 6.x, not served): the share platforms the app uses.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE
}
