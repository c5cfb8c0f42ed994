/*
 * Keeps the values from one init response in a single process-wide instance, and the SDK reads
 * them back through the getters. initData copies five fields and sets the success flag. It does
 * this only when isSDKInvoke finds that its caller belongs to the SDK package. Otherwise the call
 * is ignored, and every getter keeps returning null.
 */
package com.daldara.game.sdk.data;

import android.text.TextUtils;

import com.daldara.game.sdk.data.bean.UserInitRes;

public class InitDataContainer {
    private static InitDataContainer mInstance;

    private InitDataContainer() {
    }

    /**
     * Creates the instance lazily. The null check runs again inside the class lock, so two threads
     * that both pass the first check still create only one instance.
     */
    public static InitDataContainer getInstance() {
        if (null == mInstance) {
            synchronized (InitDataContainer.class) {
                if (null == mInstance) {
                    mInstance = new InitDataContainer();
                }
            }
        }

        return mInstance;
    }

    private String forgotPwdUrl;
    private String loginFbTips;
    private String bulletinUrl;
    private String sdkTitle;
    private String userClauseUrl;
    private boolean isInitSuc = false;

    public void initData(UserInitRes res){
        // Returning here leaves isInitSuc false and all fields unchanged.
        if (!isSDKInvoke()) return;
        isInitSuc = true;
        forgotPwdUrl = res.getForgotPwdUrl();
        loginFbTips = res.getLoginFbTips();
        bulletinUrl = res.getBulletinUrl();
        sdkTitle = res.getSdkTitle();
        userClauseUrl = res.getUserClauseUrl();
    }

    public boolean isInitSuc() {
        return isInitSuc;
    }

    /**
     * Gets the stack by forcing an index-out-of-range exception. Element 0 is this method and
     * element 1 is initData, so element 2 is the class that called initData. A missing stack,
     * fewer than three frames or an empty class name all count as allowed.
     */
    public static boolean isSDKInvoke() {
        StackTraceElement[] stackTraceElements = null;

        try {
            int[] array = new int[2];
            int i = array[4];
        } catch (ArrayIndexOutOfBoundsException aobe) {
            stackTraceElements = aobe.getStackTrace();
        }

        if (stackTraceElements != null && stackTraceElements.length >= 3) {
            String className = stackTraceElements[2].getClassName();

            if (TextUtils.isEmpty(className)) return true;

            return className.startsWith("com.daldara.game.sdk");
        }

        return true;
    }

    public String getLoginFbTips() {
        return loginFbTips;
    }

    public String getForgotPwdUrl() {
        return forgotPwdUrl;
    }

    public String getBulletinUrl() {
        return bulletinUrl;
    }

    public String getSdkTitle() {
        return sdkTitle;
    }

    public String getUserClauseUrl() {
        return userClauseUrl;
    }
}
