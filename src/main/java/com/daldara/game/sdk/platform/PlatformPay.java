/*
 * Drives one payment from SdkManager.payData, which must be filled before platformPay is called.
 * The singleton holds only the channel SDK, set through setPlatformSdk. The order data, setting
 * and pay listener are read from SdkManager at each call. On the channel path the server first
 * creates an order, then the SDK pays it, and each reported outcome goes through result as JSON
 * with orderNum and msg.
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
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.data.PayBundleKey;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays SdkManager.payData: through the channel SDK, after an order number from /pay/order, when there is
 * one and the server's login status is 2; else through the SDK's pay pages (SDKActivity position 2). The
 * pay listener gets JSON text: 223 paid, 222 not paid.
 */
public class PlatformPay {
    /**
     * Built eagerly. mPlatformSdk starts null, so payments use the own pages until setPlatformSdk
     * is called.
     */
    private static final PlatformPay INSTANCE = new PlatformPay();
    private IPlatformSdk mPlatformSdk;

    public static PlatformPay getInstance() {
        return INSTANCE;
    }

    public void setPlatformSdk(IPlatformSdk platformSdk) {
        mPlatformSdk = platformSdk;
    }

    /**
     * Returns before the payment ends, and results reach the pay listener later. On the own-page
     * path they never pass through this class.
     */
    public void platformPay(final Activity activity) {
        final PayData payData = SdkManager.payData;
        final DaldaRaSdkSetting setting = SdkManager.defaultSDK().getBoRanSdkSetting();
        // Unlike PlatformLogin, setting is read even when there is no SDK, so it must not be null
        // here.
        if (mPlatformSdk == null || setting.getLockLoginChannelStatus() != 2) {
            Intent intent = new Intent(activity, SDKActivity.class);
            intent.putExtra("KEY_POSITION", 2);
            // Only these six fields go to the pages; server name, role level, product id and
            // description travel only on the channel path.
            intent.putExtra(PayBundleKey.KEY_MONEY, payData.getMoney());
            intent.putExtra(PayBundleKey.KEY_PRDUCTNAME, payData.getProductName());
            intent.putExtra(PayBundleKey.KEY_EXTINFO, payData.getExtInfo());
            intent.putExtra(PayBundleKey.KEY_ROLEID, payData.getRoleId());
            intent.putExtra(PayBundleKey.KEY_ROLENAME, payData.getRoleName());
            intent.putExtra(PayBundleKey.KEY_SERVERID, payData.getServerId());
            activity.startActivity(intent);
            return;
        }
        // A final local copy, so the callbacks use the SDK seen at this call even if
        // setPlatformSdk changes the field before the reply.
        final IPlatformSdk platformSdk = mPlatformSdk;
        Map<String, String> params = new HashMap<>();
        params.put("serverId", payData.getServerId());
        params.put("serverName", payData.getServerName());
        params.put("roleId", payData.getRoleId());
        params.put("roleName", payData.getRoleName());
        params.put("roleLevel", payData.getRoleLevel());
        params.put("orderMoney", String.valueOf(payData.getMoney()));
        params.put("product", payData.getProductName());
        params.put("productId", payData.getProductId());
        params.put("productDesc", payData.getProductDec());
        params.put("extInfo", payData.getExtInfo());
        // Asked of the SDK before the request, so the pay way is among the signed fields.
        params.put("payWayCode", platformSdk.getPayWayCode(activity));
        // fetchParams adds the common fields and signs the map, so every field above is covered by
        // sign.
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/pay/order"), new NewFetchSdkUrlParams(activity).fetchParams(params),
                new SdkAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        String json = new String(responseBody);
                        Log.d(SdkManager.DaldaRaSdkTag, "下单JSON结果 -> " + json);
                        Map<String, Object> dataMap = new JsonObjectCoder().decode(json, null);
                        // A failed order reports 222 with no order number, and the channel SDK is
                        // never called.
                        if (dataMap == null || !"1".equals(String.valueOf(dataMap.get("status")))) {
                            result(222, null, dataMap == null ? "下单失败，请重试" : String.valueOf(dataMap.get("msg")));
                            return;
                        }
                        // orderNum must be present, because toString on a missing value throws.
                        final String orderNum = dataMap.get("orderNum").toString();
                        // Stored on the shared payData before payPlatformSdk, so the SDK reads the
                        // server's order number from it.
                        payData.setBoRanOrderNum(orderNum);
                        platformSdk.payPlatformSdk(activity, payData, setting, new PlatformCallBackListener() {
                            @Override
                            public void callBack(int flag, String msg, boolean isShowFloatView) {
                                // Both outcomes carry the server's order number. Flags other than
                                // 6 and 8 are dropped, and the pay listener then hears nothing.
                                if (flag == 6) {
                                    result(223, orderNum, msg);
                                } else if (flag == 8) {
                                    result(222, orderNum, msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        // A network failure reports 222 with no order number.
                        result(222, null, "下单失败，请重试");
                    }
                });
    }

    /**
     * JSONObject.put removes a key whose value is null, so a failed order gives only {"msg": ...}.
     * The listener is looked up when the result arrives, not when the payment started.
     */
    private void result(int code, String orderNum, String msg) {
        SDKCallBackListener listener = SdkManager.defaultSDK().getOnPayListener();
        try {
            listener.callBack(code, new JSONObject().put("orderNum", orderNum).put("msg", msg).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
