/*
 * A default TwitterRestClient handler: subclasses must supply onSuccess, while onStart and
 * onFinish do nothing unless overridden.
 */
package com.daldara.game.sdk.task;

import android.util.Log;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.sdk.SdkManager;

import java.util.Map;

/**
 * Base of the SDK's answers to TwitterRestClient requests; a failure is logged.
 */
public abstract class SdkAsyncHttpResponseHandler implements TwitterRestClient.ResponseHandler {

    @Override
    public void onStart() {
    }

    @Override
    public abstract void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody);

    /**
     * Overrides that call super keep this log line. A null error is logged as "null".
     */
    @Override
    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
        Log.d(SdkManager.DaldaRaSdkTag, "请求失败 statusCode = " + statusCode + " -> "
                + (error != null ? error.getMessage() : null));
    }

    @Override
    public void onFinish() {
    }
}
