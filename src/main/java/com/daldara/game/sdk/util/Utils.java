/*
 * A singleton of player-facing helpers plus one shared progress dialog. showProgress replaces any
 * dialog still open, and dissmissProgress closes it; SdkAsyncHttpProgressBarResponseHandler calls
 * it when each request ends. All input checks go through check, so a form can stop at the first
 * false. getDeviceId feeds both the common request fields and the saved-password encoding, so its
 * value must stay the same for an install.
 */
package com.daldara.game.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.daldara.game.common.util.CommonUtils;
import com.daldara.game.sdk.SdkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Player-facing helpers: toasts, the progress dialog, the network check and the input checks. Each
 * check tells the player what is wrong and returns false.
 */
public class Utils {
    private static final Utils INSTANCE = new Utils();
    /**
     * Holding the dialog here keeps its activity referenced until dissmissProgress clears it.
     */
    private ProgressDialog mProgressDialog;

    public static Utils getInstance() {
        return INSTANCE;
    }

    public void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgress(Context context, String msg) {
        // Closing first means a second showProgress replaces the open dialog instead of stacking
        // another.
        dissmissProgress();
        // A finishing activity cannot show a dialog, so none is created.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(msg);
        // Not cancelable, so only dissmissProgress closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void dissmissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.d(SdkManager.DaldaRaSdkTag, "dissmissProgress: " + e.getMessage());
            }
        }
        mProgressDialog = null;
    }

    public boolean checkNet(Context context) {
        if (CommonUtils.getInstance().hasConnectedNetwork(context)) {
            return true;
        }
        toast(context, "网络不可用，请检查网络设置");
        return false;
    }

    /**
     * @return true when the text is null or empty
     */
    public boolean isEntity(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * @return the device's Android id, or an id made once for this install when there is none
     */
    public String getDeviceId(Context context) {
        // ANDROID_ID is used when present. Otherwise a random id of 32 hex characters is made once
        // and kept in ll_device, so later calls return the same value.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("ll_device", Context.MODE_PRIVATE);
        id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).commit();
        }
        return id;
    }

    public int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Shared by every input check: it shows the message only on failure and passes the result
     * through.
     */
    private boolean check(Context context, boolean ok, String msg) {
        if (!ok) {
            toast(context, msg);
        }
        return ok;
    }

    public boolean formatUser(Context context, String user) {
        return check(context, !TextUtils.isEmpty(user), "请输入账号");
    }

    public boolean formatPass(Context context, String password) {
        return check(context, !TextUtils.isEmpty(password), "请输入密码");
    }

    public boolean formatUserName(Context context, String userName) {
        // For example, "abc_123" (7 characters) passes, "abc" fails as too short, and "abc-123"
        // fails on the hyphen.
        return check(context, userName != null && userName.matches("[A-Za-z0-9_]{6,20}"), "账号须为6-20位字母、数字或下划线");
    }

    public boolean formatPhonePassword(Context context, String password) {
        // \S allows any non-space character, so "pa$s12" passes while "pa$s 12" fails on the
        // space.
        return check(context, password != null && password.matches("\\S{6,20}"), "密码须为6-20位字母、数字或符号");
    }

    public boolean formatRePassword(Context context, String password, String rePassword) {
        // Uses password.equals, so password must not be null; rePassword may be.
        return check(context, password.equals(rePassword), "两次输入的密码不一致");
    }

    public boolean formatPhone(Context context, String phone) {
        // Exactly 11 digits starting with 1; a 12-digit input fails.
        return check(context, phone != null && phone.matches("1\\d{10}"), "请输入正确的手机号");
    }

    public boolean formatPhoneCode(Context context, String code) {
        return check(context, code != null && code.matches("\\d{4,6}"), "请输入正确的验证码");
    }

    public boolean formatRealName(Context context, String realName) {
        // Allows 2 to 20 characters from the basic CJK range or the middle dot.
        return check(context, realName != null && realName.matches("[\\u4e00-\\u9fa5·]{2,20}"), "请输入正确的中文姓名");
    }

    public boolean formatIdentify(Context context, String identify) {
        // Checks only the shape: 18 characters, a non-zero first digit, 16 digits, then a digit or
        // X in either case. The check digit is not verified.
        return check(context, identify != null && identify.matches("[1-9]\\d{16}[0-9Xx]"), "请输入正确的身份证号");
    }

    /**
     * Logs every field of the map under the tag.
     */
    public static void ergodicMap(Map<String, String> map, String tag) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            Log.d(tag, entry.getKey() + " = " + entry.getValue());
        }
    }

    /**
     * @param birthday a date as yyyyMMdd or yyyy-MM-dd, or an ID number
     * @return a map whose "age" is the age in whole years, as text
     */
    public static Map<String, String> getBirAgeSex(String birthday) {
        Map<String, String> map = new HashMap<>();
        // Only the "age" key is filled, with the text SdkManager.getAge returns.
        map.put("age", SdkManager.getAge(birthday));
        return map;
    }
}
