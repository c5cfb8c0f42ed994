/*
 * Holds a stored login's columns as given to the constructor; password is the only field that can
 * change afterwards, through setPassword.
 */
package com.daldara.game.sdk.data.bean;

/**
 * A saved login of the login_history table.
 */
public class LoginHistory {
    /**
     * Boxed Integer, so a record that has no row id yet can carry null; getHistoryId returns it
     * unchanged.
     */
    private Integer id;
    private String uid;
    private String account;
    private String password;
    private String p2;
    private String gameName;
    /**
     * Kept as text in whatever form the table stores it; nothing here parses it.
     */
    private String lastLoginTime;

    public LoginHistory(Integer id, String uid, String account, String password, String p2, String gameName, String lastLoginTime) {
        this.id = id;
        this.uid = uid;
        this.account = account;
        this.password = password;
        this.p2 = p2;
        this.gameName = gameName;
        this.lastLoginTime = lastLoginTime;
    }

    public Integer getHistoryId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getP2() {
        return p2;
    }

    public String getGameName() {
        return gameName;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }
}
