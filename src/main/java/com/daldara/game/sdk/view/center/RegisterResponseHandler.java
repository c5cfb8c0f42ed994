/*
 * Handles the HTTP reply to a user-name registration for a UserNameRegisterView. It logs the raw
 * body and decodes it with the view's JSON coder. On HTTP 200 it hands the map and the password to
 * the view's success listener when status is 1, or toasts the server's msg otherwise.
 */
package com.daldara.game.sdk.view.center;

import android.content.Context;
import android.util.Log;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.Utils;

import java.util.Map;

class RegisterResponseHandler extends SdkAsyncHttpProgressBarResponseHandler {

    final UserNameRegisterView registerView;

    final String password;

    RegisterResponseHandler(UserNameRegisterView registerView, Context context, String password) {
        super(context);
        this.registerView = registerView;
        this.password = password;
    }

    @Override
    public void onSuccess(int statusCode, Map<String, String> headers, byte[] bytes) {
        String result = new String(bytes);
        Log.d(SdkManager.DaldaRaSdkTag, "帐号注册JSON结果 -> " + result);
        Map<String, Object> resultMap = registerView.mJsonObjectCoder.decode(result, null);
        // Only a 200 reply is acted on; any other code reaching onSuccess ends without a toast or
        // callback, unlike the login handler, which toasts a retry text.
        if (statusCode == 200) {
            if (Integer.parseInt(resultMap.get("status").toString()) == 1) {
                registerView.mOnLoginSuccessListener.onLoginSuccess(resultMap, password);
            } else {
                Utils.getInstance().toast(registerView.mActivity, resultMap.get("msg").toString());
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, byte[] bytes, Throwable throwable) {
        // Superclass failure handling runs before the log line; a null throwable message is logged
        // as the text null.
        super.onFailure(statusCode, headers, bytes, throwable);
        Log.d(SdkManager.DaldaRaSdkTag, "帐号注册失败 -> " + throwable.getMessage());
    }

}
