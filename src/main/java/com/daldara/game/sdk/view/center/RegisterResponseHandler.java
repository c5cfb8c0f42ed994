package com.daldara.game.sdk.view.center;

import android.content.Context;
import android.util.Log;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.Utils;

import java.util.Map;

class RegisterResponseHandler extends SdkAsyncHttpProgressBarResponseHandler {

    final UserNameRegisterView loginView;

    final String password;

    RegisterResponseHandler(UserNameRegisterView loginView, Context context, String password) {
        super(context);
        this.loginView = loginView;
        this.password = password;
    }

    @Override
    public void onSuccess(int i, Map<String, String> map, byte[] bytes) {
        String result = new String(bytes);
        Log.d(SdkManager.DaldaRaSdkTag, "帐号注册JSON结果 -> " + result);
        Map<String, Object> resultMap = loginView.mJsonObjectCoder.decode(result, null);
        if (i == 200) {
            if (Integer.parseInt(resultMap.get("status").toString()) == 1) {
                loginView.mOnLoginSuccessListener.onLoginSuccess(resultMap, password);
            } else {
                Utils.getInstance().toast(loginView.mActivity, resultMap.get("msg").toString());
            }
        }
    }

    @Override
    public void onFailure(int i, Map<String, String> map, byte[] bytes, Throwable throwable) {
        super.onFailure(i, map, bytes, throwable);
        Log.d(SdkManager.DaldaRaSdkTag, "帐号注册失败 -> " + throwable.getMessage());
    }

}
