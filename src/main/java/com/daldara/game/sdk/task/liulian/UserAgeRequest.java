/*
 * Runs two age calls against the SDK user server through one shared instance. updateIsAdult posts
 * an ageType to /user/send/age_type and reports to an SDKCallBackListener as 250 on success or 251
 * on failure, and its onFinish sets isupdateAdult. checkAge posts only the base parameters to
 * /user/check/age_type and hands the returned age to a DataCallBack as an int, or a message to
 * onError. Both calls check connectivity first, build their parameter map with
 * NewFetchSdkUrlParams using the statically stored context, and decode the reply with
 * JsonObjectCoder, where a status of "1" means success.
 */
package com.daldara.game.sdk.task.liulian;

import android.content.Context;
import android.util.Log;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.CommonUtils;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.DataCallBack;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserAgeRequest {

    /**
     * Starts false and is set to true by updateIsAdult's onFinish; nothing in this class sets it
     * back.
     */
    public boolean isupdateAdult = false;
    String ageType;

    private static UserAgeRequest instance;
    /**
     * Static and set only by the one-time constructor, so the first context passed to getInstance
     * serves every later request.
     */
    private static Context mContext;

    private UserAgeRequest(Context context) {
        mContext = context;
    }

    /**
     * Reports the given ageType and replies through listener with 250 plus the server's msg, or
     * with 251 plus the reason.
     */
    public void updateIsAdult(String ageType, final SDKCallBackListener listener) {
        Log.d(SdkManager.DaldaRaSdkTag,
                "调用方法 -> 玩家年龄上报 updateIsAdult()");

        // Only this offline branch checks listener for null; the response callbacks call it
        // directly, so requests that go out need a non-null listener.
        if (!CommonUtils.getInstance().hasConnectedNetwork(mContext)) {
            if (listener != null) {
                listener.callBack(251,
                        "网络连接异常");
            }
            return;
        }

        // A LinkedHashMap keeps keys in insertion order when the map is handed to fetchParams.
        Map<String, String> keyParams = new LinkedHashMap<String, String>();
        keyParams.put("ageType", ageType);

        Map<String, String> signString = new NewFetchSdkUrlParams(mContext)
                .fetchParams(keyParams);

        TwitterRestClient.post(
                SdkUrl.getNewUserUrl("/user/send/age_type"), signString,
                new SdkAsyncHttpStandardResponseHandler() {

                    public void onSuccess(int statusCode,
                                          Map<String, String> headers, byte[] responseBody) {
                        String jsonResult = new String(responseBody);
                        Log.d(SdkManager.DaldaRaSdkTag, "玩家年龄上报JSON结果 -> "
                                + jsonResult);

                        JsonObjectCoder jsonObjectCoder = new JsonObjectCoder();
                        Map<String, Object> resultObjectMap = jsonObjectCoder
                                .decode(jsonResult, null);

                        // These lines log under SdkManagerTag, while the request's other lines use
                        // DaldaRaSdkTag.
                        Log.d(SdkManager.SdkManagerTag, "onSuccess: " + resultObjectMap);
                        if (resultObjectMap == null) {
                            listener.callBack(251, "年龄信息上报失败，请重试(1)...");
                            return;
                        }
                        // On success the msg is appended; for example, a msg of "ok" gives
                        // "年龄上报成功!--ok".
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

                    @Override
                    public void onFailure(int statusCode,
                                          Map<String, String> headers, byte[] responseBody,
                                          Throwable error) {
                        // (2) marks a failed request, and (1) marks a body that did not decode.
                        listener.callBack(251,
                                "年龄信息上报失败，请重试(2)...");
                        Log.d(SdkManager.DaldaRaSdkTag,
                                "玩家年龄上报失败 -> " + error.getMessage());

                    }

                    @Override
                    public void onFinish() {
                        // Marks the report as finished on the shared instance; the listener is not
                        // told here.
                        isupdateAdult = true;
                    }

                });

    }

    /**
     * Fetches the player's age type and passes it to dataCallBack.onSuccess as an int, or a
     * message to onError, then forwards onFinish.
     */
    public void checkAge(final DataCallBack<Integer> dataCallBack) {
        Log.d(SdkManager.DaldaRaSdkTag,
                "调用方法 -> 获取年龄信息 useragecheck()");

        if (!CommonUtils.getInstance().hasConnectedNetwork(mContext)) {
            if (dataCallBack != null) {
                dataCallBack.onError("网络连接异常");
            }
            return;
        }

        // Null adds no extra keys, so only the parameters fetchParams builds itself are sent.
        Map<String, String> signString = new NewFetchSdkUrlParams(mContext)
                .fetchParams(null);

        TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/check/age_type"), signString,
                new SdkAsyncHttpStandardResponseHandler() {

                    public void onSuccess(int statusCode,
                                          Map<String, String> headers, byte[] responseBody) {
                        String jsonResult = new String(responseBody);
                        // This parse serves only to log a normalized form of the body; on failure
                        // the raw text is logged and decoding still goes ahead below.
                        try {
                            JSONObject jsonObject = new JSONObject(jsonResult);
                            Log.d(SdkManager.DaldaRaSdkTag,
                                    "获取年龄信息JSON结果 -> " + jsonObject.toString());
                        } catch (Exception e) {
                            Log.d(SdkManager.DaldaRaSdkTag,
                                    "获取年龄信息JSON结果 -> " + jsonResult);
                        }
                        JsonObjectCoder jsonObjectCoder = new JsonObjectCoder();
                        Map<String, Object> resultObjectMap = jsonObjectCoder
                                .decode(jsonResult, null);
                        Log.d(SdkManager.DaldaRaSdkTag, "stringObjectMap: " + resultObjectMap);
                        // dataCallBack is null-checked only in the offline branch, so a request
                        // that goes out needs a non-null callback.
                        if (resultObjectMap == null) {
                            dataCallBack.onError("获取年龄信息失败，请重试(1)...");
                            return;
                        }

                        if ("1".equals(resultObjectMap.get("status").toString())) {
                            // Defaults to 0 when ageType is absent; an ageType of "1" gives 1.
                            int age = 0;
                            if (resultObjectMap.get("ageType") != null) {
                                age = Integer.parseInt(resultObjectMap.get("ageType").toString());
                                Log.d(SdkManager.DaldaRaSdkTag, "onSuccess: " + age);
                            }
                            dataCallBack.onSuccess(age);
                        } else {
                            dataCallBack.onError("获取年龄信息失败--"
                                    + resultObjectMap.get("msg").toString());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Map<String, String> headers, byte[] responseBody,
                                          Throwable error) {
                        dataCallBack.onError(
                                "获取年龄信息失败，请重试(2)...");
                        Log.d(SdkManager.DaldaRaSdkTag,
                                "获取年龄信息失败 -> " + error.getMessage());

                    }

                    @Override
                    public void onFinish() {
                        // Forwarded unchanged, so the caller learns the request is over whatever
                        // its outcome.
                        dataCallBack.onFinish();
                    }
                }
        );

    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public synchronized static UserAgeRequest getInstance(Context context) {
        if (instance == null) {
            instance = new UserAgeRequest(context);
        }
        return instance;
    }
}
