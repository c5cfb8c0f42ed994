package com.daldara.game.sdk.task.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.task.PayPlatformCallBackListener;
import com.daldara.game.sdk.view.pay.PayWebView;

import java.util.Map;

/**
 * Pays an order with Alipay. Type PayWebView.PAY_COIN is notified at the coin notify address, type
 * PayWebView.PAY_GAME at the goods one. The listener gets 1 with the order number once paid, else 2
 * with Alipay's memo.
 */
public class Alipay {
    private static final String STATUS_PAID = "9000";
    private final Activity mActivity;

    public Alipay(Activity activity) {
        mActivity = activity;
    }

    public void doAlipay(String productName, String money, final String orderNum, int type, final PayPlatformCallBackListener listener) {
        String notifyUrl = type == PayWebView.PAY_COIN ? LoginDataContainer.getInstance().getAliPayCoinNotifyUrl()
                : LoginDataContainer.getInstance().getAliPayNotifyUrl();
        final String orderInfo = "subject=" + productName + "&total_amount=" + money + "&out_trade_no=" + orderNum
                + "&notify_url=" + notifyUrl;
        // Alipay blocks until the player is done, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(mActivity).payV2(orderInfo, true);
                Log.d(SdkManager.DaldaRaSdkTag, "支付宝支付结果 -> " + result);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (STATUS_PAID.equals(result.get("resultStatus"))) {
                            listener.callBack(1, orderNum);
                        } else {
                            listener.callBack(2, result.get("memo"));
                        }
                    }
                });
            }
        }).start();
    }
}
