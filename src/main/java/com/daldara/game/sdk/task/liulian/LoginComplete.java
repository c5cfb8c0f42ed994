package com.daldara.game.sdk.task.liulian;

import android.app.Activity;

import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finishes a login: saves it as the current login and, for an account with a password, in the
 * saved-accounts store, then hands the game's login-result JSON on.
 */
public class LoginComplete {
    private static final LoginComplete INSTANCE = new LoginComplete();

    public interface OnHandleCompleteListener {
        void onHandleComplete(String resMsg);
    }

    public static LoginComplete getInstance() {
        return INSTANCE;
    }

    /**
     * @param isPlatformLogin true for a channel login, which has no password to save
     */
    public void onCompletes(Activity activity, LoginData loginData, boolean isPlatformLogin, OnHandleCompleteListener listener) {
        String pwd = new MD5Encode().authEncode(loginData.getPassword(), Utils.getInstance().getDeviceId(activity));
        UserCookies.getInstance(activity).saveUserInfo(loginData.getAccount(), pwd);
        if (!isPlatformLogin) {
            try {
                new LoginHistoryService(activity).saveOrUpdate(new LoginHistory(null, null, loginData.getAccount(), pwd,
                        null, loginData.getGameName(), null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put("account", loginData.getAccount());
            result.put("token", loginData.getSign());
            result.put("gameName", loginData.getGameName());
            result.put("isBindPhone", loginData.isBindPhone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onHandleComplete(result.toString());
    }
}
