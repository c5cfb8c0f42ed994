package com.daldara.game.sdk;

/**
 * Thrown when an SDK call is given no listener to answer.
 */
public class SDKCallbackListenerNullException extends Exception {
    public SDKCallbackListenerNullException(String message) {
        super(message);
    }
}
