/*
 * Runs one login and reports it to the game's listener. platformLogin either asks the channel SDK
 * for a user and trades it with the server in channelLogin, or opens the SDK's own login screen.
 * On a channel success, LoginDataContainer stores the server's answer and LoginComplete saves the
 * account and builds the text sent as 210. Every channel failure goes through fail. On the
 * own-screen path this class reports nothing, because SDKActivity handles the result.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.bean.ChannelUser;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.daldara.game.sdk.task.liulian.LoginComplete;
import com.daldara.game.sdk.task.liulian.LoginData;
import com.daldara.game.sdk.util.SdkUrl;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts a login: through the channel SDK when there is one and the server's login status is 2, else
 * through the SDK's own login dialog (SDKActivity position 1). The listener gets JSON text: 210 with
 * the login result, 211 with the reason of a failure.
 */
public class PlatformLogin {
    private final Activity mActivity;
    private final DaldaRaSdkSetting mSetting;
    /**
     * May be null, which sends the login to the SDK's own screen.
     */
    private final IPlatformSdk mPlatformSdk;
    private final SDKCallBackListener mListener;

    public PlatformLogin(Activity activity, DaldaRaSdkSetting setting, IPlatformSdk platformSdk, SDKCallBackListener listener) {
        mActivity = activity;
        mSetting = setting;
        mPlatformSdk = platformSdk;
        mListener = listener;
    }

    public void platformLogin() {
        // && stops at a null mPlatformSdk, so mSetting is read only when a channel SDK exists.
        if (mPlatformSdk != null && mSetting.getLockLoginChannelStatus() == 2) {
            mPlatformSdk.loginPlatformSdk(mActivity, mSetting, new PlatformCallBackListener() {
                @Override
                public void callBack(int flag, String msg, boolean isShowFloatView) {
                    // Flags other than 3 and 5 are dropped, and the listener then hears nothing.
                    if (flag == 3) {
                        channelLogin(new Gson().fromJson(msg, ChannelUser.class));
                    } else if (flag == 5) {
                        fail(msg);
                    }
                }
            });
        } else {
            // mListener is never called on this path.
            Intent intent = new Intent(mActivity, SDKActivity.class);
            intent.putExtra("KEY_POSITION", 1);
            intent.putExtra("KEY_IS_NOT_AUTO_LOGIN", false);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Exchanges the channel user for the SDK's login at /login/channel.
     */
    private void channelLogin(ChannelUser channelUser) {
        Map<String, String> params = new HashMap<>();
        params.put("channel_user_id", channelUser.getChannel_user_id());
        params.put("channel_user_age", String.valueOf(channelUser.getChannel_user_age()));
        // fetchParams adds the common fields and signs the whole map, so both channel fields must
        // be put in before this call to be covered by the sign.
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/login/channel"), new NewFetchSdkUrlParams(mActivity).fetchParams(params),
                new SdkAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        // new String uses the platform default charset, which is UTF-8 on Android.
                        String json = new String(responseBody);
                        Log.d(SdkManager.DaldaRaSdkTag, "渠道登录JSON结果 -> " + json);
                        Map<String, Object> dataMap = new JsonObjectCoder().decode(json, null);
                        // Comparing String.valueOf with "1" accepts the integer 1 or the string
                        // "1". A missing status becomes "null" and fails, and so does a map that
                        // did not decode.
                        if (dataMap == null || !"1".equals(String.valueOf(dataMap.get("status")))) {
                            fail(dataMap == null ? "登录失败，请重试" : String.valueOf(dataMap.get("msg")));
                            return;
                        }
                        // Fills the shared login data, the container fetchParams reads userToken
                        // from, before LoginComplete runs.
                        LoginDataContainer.getInstance().initData(dataMap);
                        // account, gameName and token must be present, because toString on a
                        // missing one throws. parseBoolean is true only for "true" in any case, so
                        // a missing isBindPhone gives false.
                        LoginData loginData = new LoginData(dataMap.get("account").toString(), "",
                                dataMap.get("gameName").toString(), dataMap.get("token").toString(),
                                Boolean.parseBoolean(String.valueOf(dataMap.get("isBindPhone"))));
                        // true marks a channel login, so LoginComplete keeps it as the current
                        // login but leaves the saved-accounts store alone.
                        LoginComplete.getInstance().onCompletes(mActivity, loginData, true, new LoginComplete.OnHandleCompleteListener() {
                            @Override
                            public void onHandleComplete(String resMsg) {
                                mListener.callBack(210, resMsg);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                        // super logs the status and error before the player-facing message is
                        // sent.
                        super.onFailure(statusCode, headers, responseBody, error);
                        fail("登录失败，请重试");
                    }
                });
    }

    private void fail(String msg) {
        try {
            // Wraps the message as {"msg": ...}. JSONObject.put removes the key for a null value,
            // so a null msg gives {}.
            mListener.callBack(211, new JSONObject().put("msg", msg).toString());
        } catch (JSONException e) {
            // With a fixed key and a string value put does not throw here, so the listener is
            // reached.
            e.printStackTrace();
        }
    }
}
