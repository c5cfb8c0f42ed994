package com.daldara.game.sdk.task;

/**
 * Result of a payment SDK call: code 1 is paid, anything else is not.
 */
public interface PayPlatformCallBackListener {
    void callBack(int code, String msg);
}
