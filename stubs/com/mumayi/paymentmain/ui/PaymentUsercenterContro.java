package com.mumayi.paymentmain.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for the channel SDK's user center (see PaymentCenterInstance). No payment is ever made:
 * pay answers on the main looper through the trade callback with flag 0, unpaid.
 */
public class PaymentUsercenterContro {
    public boolean floatShowing;
    private final PaymentCenterInstance center;

    PaymentUsercenterContro(PaymentCenterInstance center) {
        this.center = center;
    }

    public void pay(Activity activity, String productName, String productPrice, String orderId) {
        final Intent intent = new Intent();
        intent.putExtra("orderId", orderId);
        intent.putExtra("productName", productName);
        intent.putExtra("productPrice", productPrice);
        intent.putExtra("productDesc", productName);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                center.tradeCallback.onTradeSuccess("支付未完成", 0, intent);
            }
        });
    }

    public void checkUserState(Activity activity) {
    }

    public void showFloat() {
        floatShowing = true;
    }

    public void closeFloat() {
        floatShowing = false;
    }
}
