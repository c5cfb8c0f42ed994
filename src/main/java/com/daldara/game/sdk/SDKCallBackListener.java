package com.daldara.game.sdk;

/**
 * Receives an SDK result: a code and its message (JSON text for login and pay results).
 */
public interface SDKCallBackListener {
    void callBack(int code, String msg);
}
