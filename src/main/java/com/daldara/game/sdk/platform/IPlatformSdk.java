/*
 * The contract a channel SDK implements for this build. PlatformLogin calls loginPlatformSdk, and
 * PlatformPay calls getPayWayCode and then payPlatformSdk. Each is used only when the setting's
 * login-channel status is 2, and results come back as PlatformCallBackListener flags.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.view.KeyEvent;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.data.bean.GameRoleInfo;

/**
 * A channel SDK that this build carries, driven by SdkManager.
 */
public interface IPlatformSdk {
    void initPlatformSdk(Activity activity, DaldaRaSdkSetting settingData, PlatformCallBackListener initPlatformCallBackListener);

    /**
     * Report flag 3 with JSON that Gson maps onto ChannelUser by field name, or flag 5 with the
     * failure message; PlatformLogin drops any other flag.
     */
    void loginPlatformSdk(Activity activity, DaldaRaSdkSetting settingData, PlatformCallBackListener loginPlatformCallBackListener);

    /**
     * Called only after /pay/order succeeded, with the server's order number already set on
     * payData; flag 6 or 8 ends the payment.
     */
    void payPlatformSdk(Activity activity, PayData payData, DaldaRaSdkSetting settingData, PlatformCallBackListener payPlatformCallBackListener);

    void commitGameRole(GameRoleInfo gameRoleInfo);

    boolean exitGame(Activity activity, int keyCode, KeyEvent event, SDKCallBackListener l);

    void setOnLogoutListener(SDKCallBackListener l);

    void setOnAuthenticationListener(SDKCallBackListener l);

    void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting settingData);

    void showFloatView(Activity activity);

    void closeFloatView(Activity activity);

    String getPlatformName(Activity activity);

    /**
     * Sent as payWayCode in the signed /pay/order request.
     */
    String getPayWayCode(Activity activity);

    IPlatformSdkLifecycle getLifecycle();

    boolean isDelayInit();

    boolean isSkipSplash();
}
