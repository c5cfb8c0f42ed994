package com.daldara.game.sdk.task;

import android.content.Context;
import android.text.TextUtils;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds the fields every user-center request carries, and their sign with the app key.
 */
public class NewFetchSdkUrlParams {
    private final Context mContext;

    public NewFetchSdkUrlParams(Context context) {
        mContext = context;
    }

    /**
     * @param params the request's own fields, or null
     * @return a new mutable map: the fields, appid, sdkPlatform, deviceId, sdkVersion, time, userToken
     * when logged in, and sign
     */
    public Map<String, String> fetchParams(Map<String, String> params) {
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            map.putAll(params);
        }
        map.put("appid", SdkManager.defaultSDK().getBoRanSdkSetting().getAppid());
        map.put("sdkPlatform", SdkManager.getChannel());
        map.put("deviceId", Utils.getInstance().getDeviceId(mContext));
        map.put("sdkVersion", String.valueOf(SdkManager.SDK_VERSION_CODE));
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        String userToken = LoginDataContainer.getInstance().getUserToken();
        if (!TextUtils.isEmpty(userToken)) {
            map.put("userToken", userToken);
        }
        map.put("sign", SdkUrl.sign(map, SdkManager.defaultSDK().getBoRanSdkSetting().getAppkey()));
        return map;
    }
}
