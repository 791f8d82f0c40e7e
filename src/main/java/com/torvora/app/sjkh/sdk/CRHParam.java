/*
 * Names of launch parameters: each constant carries the key string that getName returns.
 */
package com.torvora.app.sjkh.sdk;

/**
 * 启动开户模块时可传入的参数名
 */
public enum CRHParam {
    /*启动页背景色，如 #ff3b30*/
    STATUS_BAR_COLOR("statusBarColor");

    private final String name;

    CRHParam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
