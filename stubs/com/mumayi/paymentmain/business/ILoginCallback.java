package com.mumayi.paymentmain.business;

/** Stand-in for the channel SDK's login callback (see PaymentCenterInstance). */
public interface ILoginCallback {
    void onLoginSuccess(String message);

    void onLoginFail(String message, String message2);
}
