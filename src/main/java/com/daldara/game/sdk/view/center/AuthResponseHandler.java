/*
 * Handles the server reply to the real-name check that BindIdentifyView sends, reading that view's
 * package-private activity, listener and JSON coder. A 200 reply whose decoded "status" is 1
 * reports BIND_CONFIRM to the view's listener, sends code 250 to the SDK-wide authentication
 * listener and then asks for the user's age. Any other status, or any non-200 reply, shows a toast
 * and sends code 251 with a message instead.
 */
package com.daldara.game.sdk.view.center;

import android.content.Context;
import android.util.Log;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.DataCallBack;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.task.liulian.UserAgeRequest;
import com.daldara.game.sdk.util.Utils;

import java.util.Map;

class AuthResponseHandler extends SdkAsyncHttpProgressBarResponseHandler {
    /**
     * The view that sent the request; set once in the constructor and read for its activity,
     * listener and coder.
     */
    final BindIdentifyView bindView;

    AuthResponseHandler(BindIdentifyView view, Context context) {
        super(context);
        bindView = view;
    }


    @Override
    public void onFailure(int statusCode, Map<String, String> headers, byte[] res, Throwable error) {

        // Apart from the superclass handling, a transport failure is only logged, so no 251
        // callback is sent to the SDK listener in this case.
        super.onFailure(statusCode, headers, res, error);
        Log.d(SdkManager.DaldaRaSdkTag, "实名认证失败 -> " + error.getMessage());
    }

    @Override
    public void onSuccess(int statusCode, Map<String, String> headers, byte[] res) {
        // Builds the text with the platform default charset.
        final String jsonResult = new String(res);
        Log.d(SdkManager.DaldaRaSdkTag, "实名认证JSON结果 -> " + jsonResult);
        Log.d(SdkManager.DaldaRaSdkTag, "onSuccess: " + statusCode);
        // Decoding happens before the status check, so a 200 reply must carry "status", and also
        // "msg" when status is not 1; a missing key makes get return null and the toString call
        // below throw.
        final Map jsonData = bindView.mJsonObjectCoder.decode(jsonResult, null);
        if (statusCode == 200) {
            int status = Integer.parseInt(jsonData.get("status").toString());
            Log.d(SdkManager.DaldaRaSdkTag, "onSuccess: " + status);
            if (status == 1) {
                // The view's owner hears BIND_CONFIRM before the SDK listener gets code 250.
                bindView.mBindIdentifyListener.bindIdentifyClick(BindIdentifyView.BIND_CONFIRM);
                Log.d(SdkManager.DaldaRaSdkTag, "onSuccess: " +  SdkManager.defaultSDK().getOnAuthenticationListener());
                if(SdkManager.defaultSDK().getOnAuthenticationListener() != null){
                    Log.d(SdkManager.DaldaRaSdkTag, "onSuccess:认证成功 ");
                    SdkManager.defaultSDK().getOnAuthenticationListener().callBack(250,"认证成功");
                }
                // The age lookup's result is only logged, and its errors and finish are ignored,
                // so it does not change the verification outcome.
                UserAgeRequest.getInstance(bindView.mActivity).checkAge(new DataCallBack<Integer>() {
                    @Override
                    public void onSuccess(Integer data) {
                        Log.d(SdkManager.DaldaRaSdkTag, "获取年龄信息JSON结果 -> " + data);
                    }

                    @Override
                    public void onError(String errorMsg) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
            } else {
                Utils.getInstance().toast(bindView.mActivity, jsonData.get("msg").toString());
                if(SdkManager.defaultSDK().getOnAuthenticationListener() != null){
                    Log.d(SdkManager.DaldaRaSdkTag, "onSuccess:认证失败 ");
                    SdkManager.defaultSDK().getOnAuthenticationListener().callBack(251,"认证失败"+jsonData.get("msg").toString());
                }
            }
        } else {
            // A non-200 code gets a fixed message, because the decoded body may not hold "msg".
            Utils.getInstance().toast(bindView.mActivity, "认证失败，请重试");
            if(SdkManager.defaultSDK().getOnAuthenticationListener() != null){
                Log.d(SdkManager.DaldaRaSdkTag, "onSuccess:认证失败 ");
                SdkManager.defaultSDK().getOnAuthenticationListener().callBack(251,"认证失败，请重试");
            }
        }
    }
}
