package com.torvora.app.sjkh.interf;

/**
 * 开户模块回到宿主应用时的通知
 */
public interface CrhTextMsgEvent {

    /** msg: 例如 "quit" 表示用户关闭了开户 */
    void returnApp(String msg);
}
