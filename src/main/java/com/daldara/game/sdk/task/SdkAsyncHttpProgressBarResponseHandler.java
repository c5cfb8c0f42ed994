package com.daldara.game.sdk.task;

import android.content.Context;

import com.daldara.game.sdk.util.Utils;

import java.util.Map;

/**
 * Handler for a request behind the progress the caller opened: a failure is told to the player, and
 * the progress is closed when the request ends.
 */
public abstract class SdkAsyncHttpProgressBarResponseHandler extends SdkAsyncHttpResponseHandler {
    private final Context mContext;

    public SdkAsyncHttpProgressBarResponseHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        Utils.getInstance().toast(mContext, "网络请求失败，请检查网络后重试");
    }

    @Override
    public void onFinish() {
        Utils.getInstance().dissmissProgress();
    }
}
