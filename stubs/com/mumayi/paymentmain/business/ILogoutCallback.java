package com.mumayi.paymentmain.business;

/** Stand-in for the channel SDK's logout callback (see PaymentCenterInstance). */
public interface ILogoutCallback {
    void onLogoutSuccess(String logoutInfo);

    void onLogoutFail(String logoutInfo);
}
