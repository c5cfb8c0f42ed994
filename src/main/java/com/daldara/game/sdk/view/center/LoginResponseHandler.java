/*
 * Handles the HTTP reply to a login request for a UserLoginView. It logs the body and decodes it
 * into a map with the view's JSON coder. It then either passes the map and the password to the
 * view's success listener or shows a toast on the view's activity. Progress handling comes from
 * the superclass built with the context, which also runs first on failure before the failure is
 * logged.
 */
package com.daldara.game.sdk.view.center;

import android.content.Context;
import android.util.Log;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.Utils;

import java.util.Map;

import org.json.JSONObject;

class LoginResponseHandler extends SdkAsyncHttpProgressBarResponseHandler {

    final UserLoginView loginView;

    /**
     * Password handed unchanged to onLoginSuccess together with the decoded reply.
     */
    final String password;

    LoginResponseHandler(UserLoginView loginView, Context context, String password) {
        super(context);
        this.loginView = loginView;
        this.password = password;
    }

    @Override
    public void onSuccess(int statusCode, Map<String, String> headers, byte[] bytes) {
        String result = new String(bytes);
        // Parsing into JSONObject only changes what is logged; a body that is not valid JSON is
        // logged as raw text and processing goes on.
        try {
            JSONObject jsonObject = new JSONObject(result);
            Log.d(SdkManager.DaldaRaSdkTag, "登录JSON结果 -> " + jsonObject.toString());
        } catch (Exception e) {
            Log.d(SdkManager.DaldaRaSdkTag, "登录JSON结果 -> " + result);
        }
        Map<String, Object> resultMap = loginView.mJsonObjectCoder.decode(result, null);
        // Success needs HTTP 200, a decoded map and a status key. For example, status 1 calls the
        // listener, status 0 with a msg toasts that msg, and a non-200 code or undecodable body
        // toasts the generic retry text.
        if (statusCode == 200 && resultMap != null && resultMap.get("status") != null) {
            if (Integer.parseInt(resultMap.get("status").toString()) == 1) {
                loginView.mOnLoginSuccessListener.onLoginSuccess(resultMap, password);
            } else {
                Utils.getInstance().toast(loginView.mActivity, resultMap.get("msg") == null ? "登录失败，请重试" : resultMap.get("msg").toString());
            }
        } else {
            Utils.getInstance().toast(loginView.mActivity, "登录失败，请重试");
        }
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, byte[] bytes, Throwable throwable) {
        super.onFailure(statusCode, headers, bytes, throwable);
        Log.d(SdkManager.DaldaRaSdkTag, "登录失败 -> " + throwable.getMessage());
    }

}
