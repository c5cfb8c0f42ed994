/*
 * A lazily created singleton over one private preference file opened through the application
 * context, so any context passed in gives the same store. Each write uses commit, which blocks
 * until the values are stored. Reads default to the empty string, and isLogin treats an empty
 * account as logged out.
 */
package com.daldara.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The saved login: the account and its password, encoded with the device id.
 */
public class UserCookies {
    private static UserCookies mInstance;
    private final SharedPreferences mSp;

    private UserCookies(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences("ll_user_cookies", Context.MODE_PRIVATE);
    }

    public static synchronized UserCookies getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserCookies(context);
        }
        return mInstance;
    }

    public void saveUserInfo(String account, String pwd) {
        // Account and password are written in one edit, so they change together; LoginComplete
        // calls this for every finished login.
        mSp.edit().putString("account", account).putString("pwd", pwd).commit();
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getAccount());
    }

    public String getAccount() {
        return mSp.getString("account", "");
    }

    public String getPwd() {
        return mSp.getString("pwd", "");
    }

    public void pwdChange(String pwd) {
        mSp.edit().putString("pwd", pwd).commit();
    }

    /**
     * Removes only the saved login; the tips choices stay.
     */
    public void clearUserInfo() {
        mSp.edit().remove("account").remove("pwd").commit();
    }

    /**
     * Saves the player's "don't show again" choice for one kind of tips dialog.
     */
    public void setNotShowTipsDialog(int type, boolean notShow) {
        // One key per type, for example "not_show_tips_2" for type 2.
        mSp.edit().putBoolean("not_show_tips_" + type, notShow).commit();
    }
}
