/*
 * Response handler for the role upload, with the same rules as the anonymous handler in
 * UpdateGameRoleTask: a 200 body with status 1 reports 231, and every other outcome reports 232.
 * The listener given at construction receives the result, and both callbacks log the response or
 * error first. Failures carry the server's msg text when the body decodes, the (1) message when a
 * 200 body does not decode, and the (2) message for a non-200 status or a failed request.
 */
package com.daldara.game.sdk.task.liulian;

import android.util.Log;

import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;

import java.util.Map;

class UpdateGameRoleTaskHandler extends SdkAsyncHttpResponseHandler {
    /**
     * May be null; each callback checks it before calling.
     */
    final SDKCallBackListener listener;

    UpdateGameRoleTaskHandler(UpdateGameRoleTask updateGameRoleTask,
                              SDKCallBackListener listener) {
        this.listener = listener;
    }

    public void onFailure(int statusCode, Map<String, String> headers,
                           byte[] responseBody, Throwable error) {
        // The base handler runs first, then the error is logged and reported.
        super.onFailure(statusCode, headers, responseBody, error);
        Log.d(SdkManager.DaldaRaSdkTag, "上传角色信息失败 -> "
                                               + error.getMessage());
        if (listener != null) listener.callBack(232, "服务器异常，请联系游戏SDK技术(2)");
    }


    public void onSuccess(int statusCode, Map<String, String> headers,
                           byte[] response) {

        String jsonResult = new String(response);

        Log.d(SdkManager.DaldaRaSdkTag, "上传角色信息JSON结果 -> " + jsonResult);
        // Logging happens before this return, so a response without a listener is still recorded.
        if (listener == null) {
            return;
        }

        Map<String, Object> resultObjectMap = null;
        if (statusCode == 200) {
            JsonObjectCoder jsonObjectCoder = new JsonObjectCoder();
            resultObjectMap = jsonObjectCoder.decode(jsonResult, null);
            if (resultObjectMap != null) {
                // Status is parsed as an int from its text form; for example 1 gives 231, and 0
                // gives 232 with the msg text.
                if (Integer.parseInt(resultObjectMap.get("status")
                                             .toString()) == 1) {
                    listener.callBack(231, "玩家角色录入成功");
                } else {
                    listener.callBack(232,
                                             resultObjectMap.get("msg").toString());
                }
            } else {
                listener.callBack(232,
                                         "服务器异常，请联系游戏SDK技术(1)");
            }
        } else {
            // A non-200 status uses the same (2) text that onFailure uses.
            listener.callBack(232,
                                     "服务器异常，请联系游戏SDK技术(2)");
        }
    }
}
