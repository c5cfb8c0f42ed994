package com.mumayi.paymentmain.business;

import android.content.Intent;

/** Stand-in for the channel SDK's payment callback (see PaymentCenterInstance). */
public interface ITradeCallback {
    void onTradeSuccess(String message, int flag, Intent intent);

    void onTradeFail(String message, int flag, Intent intent);
}
