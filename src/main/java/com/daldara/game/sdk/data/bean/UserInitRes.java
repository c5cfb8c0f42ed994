/*
 * Filled by Gson through JsonDataParser, which sets the private fields by reflection. Each field
 * name must therefore match its JSON key exactly, as splash_p and splash_h do, and no setters are
 * needed.
 */
package com.daldara.game.sdk.data.bean;

/**
 * The answer of the user-center's /init.
 */
public class UserInitRes {
    private int status;
    private String msg;
    private int loginMode;
    private int floatingMode;
    private String splash_p;
    private String splash_h;
    private String forgotPwdUrl;
    private String loginFbTips;
    private String bulletinUrl;
    private String sdkTitle;
    private String userClauseUrl;

    /**
     * Only status 1 is success; any other value is a failure, including the 0 left when the key is
     * missing.
     */
    public boolean isSuccess() {
        return status == 1;
    }

    public String getMsg() {
        return msg;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public int getFloatingMode() {
        return floatingMode;
    }

    public String getSplash_p() {
        return splash_p;
    }

    public String getSplash_h() {
        return splash_h;
    }

    public String getForgotPwdUrl() {
        return forgotPwdUrl;
    }

    public String getLoginFbTips() {
        return loginFbTips;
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

    @Override
    public String toString() {
        // Lists only five fields, leaving out the splash images, titles and most links.
        return "UserInitRes{status=" + status + ", msg='" + msg + "', loginMode=" + loginMode
                + ", floatingMode=" + floatingMode + ", bulletinUrl='" + bulletinUrl + "'}";
    }
}
