/*
 * Plain value holder with no logic: each getter returns its field as last set, and unset fields
 * stay null, or false for hasNewMsg.
 */
package com.daldara.game.sdk.data.bean;

/**
 * An item of the floating button's menu.
 */
public class FloatingItemInfo {
    private String name;
    private String icon;
    private String linkUrl;
    /**
     * The getter is named isHasNewMsg, the form a boolean property hasNewMsg takes under the
     * is-prefix convention.
     */
    private boolean hasNewMsg;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public boolean isHasNewMsg() {
        return hasNewMsg;
    }

    public void setHasNewMsg(boolean hasNewMsg) {
        this.hasNewMsg = hasNewMsg;
    }
}
