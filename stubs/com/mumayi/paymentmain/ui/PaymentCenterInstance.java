package com.mumayi.paymentmain.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mumayi.paymentmain.business.ILoginCallback;
import com.mumayi.paymentmain.business.ILogoutCallback;
import com.mumayi.paymentmain.business.ITradeCallback;
import com.mumayi.paymentmain.business.IVerificationCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Plain stand-in for the channel SDK (sign-in and billing), which cannot be had here. It signs the
 * player in as one channel user with no real name, answering on the main looper after the call (the
 * caller sets its login callback after go2Login); pay answers unpaid (see PaymentUsercenterContro).
 * Everything else is stored, where a test can read it, or does nothing.
 */
public class PaymentCenterInstance {
    private static PaymentCenterInstance sInstance;

    public final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    public String appKey, appName, userArea, userName;
    public int userLevel;
    public boolean testMode;
    public ILoginCallback loginCallback;
    public ILogoutCallback logoutCallback;
    public ITradeCallback tradeCallback;
    public IVerificationCallback verificationCallback;
    final PaymentUsercenterContro userCenter = new PaymentUsercenterContro(this);

    public static synchronized PaymentCenterInstance getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PaymentCenterInstance();
        }
        return sInstance;
    }

    public PaymentUsercenterContro getUsercenterApi(Context context) {
        return userCenter;
    }

    public void checkFloatPermission() {
    }

    public void findUserInfo() {
    }

    public void initial(String appKey, String appName) {
        this.appKey = appKey;
        this.appName = appName;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setVerificationCallback(IVerificationCallback callback) {
        verificationCallback = callback;
    }

    public void setTradeCallback(ITradeCallback callback) {
        tradeCallback = callback;
    }

    public void setLogoutCallback(ILogoutCallback callback) {
        logoutCallback = callback;
    }

    public void setLoginCallBack(ILoginCallback callback) {
        loginCallback = callback;
    }

    public void go2Login(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    loginCallback.onLoginSuccess(new JSONObject().put("login_state", "success").put("uid", uid)
                            .put("isAuthenticated", false).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public void setUserArea(String userArea) {
        this.userArea = userArea;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public void finish() {
    }
}
