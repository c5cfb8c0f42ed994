package com.mumayi.paymentmain.business;

/** Stand-in for the channel SDK's real-name callback (see PaymentCenterInstance). */
public interface IVerificationCallback {
    void onVerification(String name, String id, String isAuth, String gender);
}
