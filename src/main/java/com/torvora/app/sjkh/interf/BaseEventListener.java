package com.torvora.app.sjkh.interf;

/**
 * 宿主应用接收页面基础事件的回调
 */
public interface BaseEventListener {

    /** 页面要求打开宿主的外部模块 */
    void openExtraModule(String params);

    /** 页面要求宿主使用其他方式登录 */
    void callOtherLogin();
}
