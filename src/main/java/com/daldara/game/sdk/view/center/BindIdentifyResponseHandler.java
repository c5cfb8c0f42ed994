/*
 * Response handler for the identity-binding request that reports the outcome through a
 * BindIdentifyDialog. A 200 reply whose status is 1 toasts completion and cancels the dialog, any
 * other status toasts the server's msg, and other codes toast a retry prompt. Failures go to the
 * base handler and are then logged.
 */
package com.daldara.game.sdk.view.center;

import android.content.Context;
import android.util.Log;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.Utils;

import java.util.Map;

class BindIdentifyResponseHandler extends SdkAsyncHttpProgressBarResponseHandler {
	
	final BindIdentifyDialog dialog;
	
	BindIdentifyResponseHandler(BindIdentifyDialog bindIdentifyDialog, Context context) {
		super(context);
		dialog = bindIdentifyDialog;
	}
	
	@Override
    public void onFailure(int statusCode, Map<String, String> headers, byte[] errorResponse,
                          Throwable e) {
        super.onFailure(statusCode, headers, errorResponse, e);
        Log.d(SdkManager.DaldaRaSdkTag, "实名认证失败 -> " + e.getMessage());

    }

    @Override
    public void onSuccess(int statusCode, Map<String, String> headers, byte[] response) {

        String json = new String(response);
        Log.d(SdkManager.DaldaRaSdkTag, "实名认证JSON结果 -> " + json);
        // Uses the dialog's JsonObjectCoder, so the handler keeps no decoder of its own.
        Map<String, Object> maps = dialog.mJsonObjectCoder.decode(json, null);
        if (statusCode == 200) {
            if (Integer.parseInt(maps.get("status").toString()) == 1) {
                Utils.getInstance().toast(dialog.mActivity, "实名认证完成");
                // cancel, not dismiss, so the dialog's cancel listener also runs.
                dialog.cancel();
            } else {
                Utils.getInstance().toast(dialog.mActivity, maps.get("msg").toString());
            }
        } else {
            Utils.getInstance().toast(dialog.mActivity,"认证失败，请重试");
        }
    }
}
