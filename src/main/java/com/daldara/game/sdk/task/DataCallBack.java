/*
 * A generic callback for a data request's success value, error text and end.
 */
package com.daldara.game.sdk.task;

public interface DataCallBack<T> {
    void onSuccess(T data);

    void onError(String errorMsg);

    void onFinish();
}
