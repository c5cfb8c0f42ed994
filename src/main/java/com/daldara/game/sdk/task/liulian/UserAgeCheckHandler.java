/*
 * Handles the age-check response and delivers the result to a DataCallBack as an int age through
 * onSuccess or as a message through onError, with onFinish forwarded unchanged. onSuccess logs the
 * body, decodes it with JsonObjectCoder and checks that status reads "1". If so, it reads ageType,
 * which defaults to 0 when the field is absent. An undecodable body gives the (1) message, a
 * request failure gives the (2) message, and any other status gives the server's msg.
 */
package com.daldara.game.sdk.task.liulian;

import android.util.Log;

import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.DataCallBack;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class UserAgeCheckHandler extends SdkAsyncHttpStandardResponseHandler {
    /**
     * Not null-checked by any method, so a callback must always be supplied.
     */
    final DataCallBack callback;

    UserAgeCheckHandler(UserAgeRequest userAgeRequest,
                        DataCallBack callback) {
        this.callback = callback;
    }

    public void onFailure(int statusCode, Map<String, String> headers,
                           byte[] responseBody, Throwable error) {
        // The caller is told before the error is logged.
        callback.onError(
                "获取年龄信息失败，请重试(2)...");
        Log.d(SdkManager.DaldaRaSdkTag,
                "获取年龄信息失败 -> " + error.getMessage());
    }

    public void onFinish() {
        callback.onFinish();
    }

    public void onSuccess(int statusCode, Map<String, String> headers,
                           byte[] responseBody) {
        String jsonResult = new String(responseBody);
        // The JSONObject parse serves only to log a normalized form; if it throws, the raw text is
        // logged instead and processing continues.
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            Log.d(SdkManager.DaldaRaSdkTag,
                    "获取年龄信息JSON结果 -> " + jsonObject.toString());
        } catch (Exception e) {
            Log.d(SdkManager.DaldaRaSdkTag,
                    "获取年龄信息JSON结果 -> " + jsonResult);
        }
        JsonObjectCoder jsonObjectCoder = new JsonObjectCoder();
        Map<String, Object> resultObjectMap = jsonObjectCoder.decode(
                jsonResult, null);
        Log.d(SdkManager.DaldaRaSdkTag, "stringObjectMap: " + resultObjectMap);
        // (1) marks a body that would not decode, and onFailure uses (2).
        if (resultObjectMap == null) {
            callback.onError("获取年龄信息失败，请重试(1)...");
            return;
        }

        // Compared as text, so a decoded status of 1 or "1" both pass.
        if ("1".equals(resultObjectMap.get("status").toString())) {
            // Stays 0 when ageType is missing; an ageType of "2" becomes 2.
            int age = 0;
            if (resultObjectMap.get("ageType") != null) {
                age = Integer.parseInt(resultObjectMap.get("ageType").toString());
                Log.d(SdkManager.DaldaRaSdkTag, "onSuccess: " + age);
            }
            callback.onSuccess(age);
        } else {
            callback.onError("获取年龄信息失败--"
                    + resultObjectMap.get("msg").toString());
        }
    }
}
