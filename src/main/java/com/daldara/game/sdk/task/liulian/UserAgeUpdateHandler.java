/*
 * Response handler for the age report, with the same rules as the anonymous handler in
 * UserAgeRequest.updateIsAdult. A decoded body whose status reads "1" reports 250 with the
 * server's msg appended. An undecodable body, a failed request or any other status reports 251
 * with a message that tells those cases apart. onFinish marks the report as done by setting
 * isupdateAdult on the UserAgeRequest given at construction, which is why the handler holds that
 * request.
 */
package com.daldara.game.sdk.task.liulian;

import android.util.Log;

import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;

import java.util.Map;

class UserAgeUpdateHandler extends SdkAsyncHttpStandardResponseHandler {
	/**
	 * Kept so onFinish can set the request's public isupdateAdult flag.
	 */
	final UserAgeRequest request;
    /**
     * Never null-checked, so a listener must be supplied.
     */
    final SDKCallBackListener listener;

    UserAgeUpdateHandler(UserAgeRequest userAgeRequest,
                         SDKCallBackListener listener) {
        request = userAgeRequest;
        this.listener = listener;
    }

    public void onFailure(int statusCode, Map<String,String> headers,
                           byte[] responseBody, Throwable error) {
        // The listener is told before the error is logged.
        listener.callBack(
                251,
                "年龄信息上报失败，请重试(2)...");
        Log.d(SdkManager.DaldaRaSdkTag,
                "玩家年龄上报失败 -> " + error.getMessage());

    }

    public void onFinish() {
        // Sets the shared flag without notifying the listener.
        request.isupdateAdult = true;
    }

    public void onSuccess(int statusCode, Map<String,String> headers,
                           byte[] responseBody) {
        String jsonResult = new String(responseBody);
        Log.d(SdkManager.DaldaRaSdkTag, "玩家年龄上报JSON结果 -> "
                + jsonResult);

        JsonObjectCoder jsonObjectCoder = new JsonObjectCoder();
        Map<String, Object> resultObjectMap = jsonObjectCoder
                .decode(jsonResult, null);

        Log.d(SdkManager.SdkManagerTag, "onSuccess: " + resultObjectMap);
        // (1) marks a body that did not decode; onFailure uses (2).
        if (resultObjectMap == null) {
            listener.callBack(251, "年龄信息上报失败，请重试(1)...");
            return;
        }
        // Compared as text, so a decoded status of 1 or "1" both report 250.
        if ("1".equals(resultObjectMap.get("status").toString())) {
            Log.d(SdkManager.SdkManagerTag, "onSuccess:年龄上报成功 ");
            listener.callBack(
                    250,
                    "年龄上报成功!--" + resultObjectMap.get("msg").toString());
        } else {
            Log.d(SdkManager.SdkManagerTag, "onSuccess:年龄信息上报失败 ");
            listener.callBack(
                    251,
                    "年龄信息上报失败--"
                            + resultObjectMap.get("msg").toString());
        }
    }
}
