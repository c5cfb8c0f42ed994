package com.daldara.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's small notes: the splash picture addresses and what was already shown today.
 */
public class UtilSharedPreferences {
    private static UtilSharedPreferences mInstance;
    private final SharedPreferences mSp;

    private UtilSharedPreferences(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences("ll_sdk_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized UtilSharedPreferences getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UtilSharedPreferences(context);
        }
        return mInstance;
    }

    public String getSplashPicUrl(boolean isPortrait) {
        return mSp.getString(isPortrait ? "splash_p" : "splash_h", "");
    }

    public void setSplashPicUrl(boolean isPortrait, String url) {
        mSp.edit().putString(isPortrait ? "splash_p" : "splash_h", url).commit();
    }

    /**
     * @return true when the overlay-permission check already ran today
     */
    public boolean getDayFloatPermissionShow() {
        return today().equals(mSp.getString("day_float_permission", null));
    }

    public void saveDayFloatPermissionShow() {
        mSp.edit().putString("day_float_permission", today()).commit();
    }

    /**
     * Notes that the account was asked for its real name today.
     */
    public void saveDayIdentifyNotify(String account) {
        mSp.edit().putString("day_identify_" + account, today()).commit();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }
}
