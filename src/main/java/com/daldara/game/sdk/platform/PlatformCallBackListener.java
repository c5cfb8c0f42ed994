package com.daldara.game.sdk.platform;

/**
 * Result of a channel SDK step. Flags: 1 init done, 3 login (channel user JSON), 5 login failed,
 * 6 paid, 8 not paid.
 */
public interface PlatformCallBackListener {
    void callBack(int flag, String msg, boolean isShowFloatView);
}
