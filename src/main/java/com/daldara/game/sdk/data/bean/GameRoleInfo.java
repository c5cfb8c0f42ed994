/*
 * Serializable description of a player's game role, written through setters and read through
 * getters. Several getters return defaults for unset values instead of null or zero. Level, VIP
 * and fighting capacity read "1", reincarnation reads "0" and party name reads "无". An unset
 * creation time falls back to the current time in seconds. toString prints the raw fields, so it
 * shows null or 0 where the getters would show those defaults.
 */
package com.daldara.game.sdk.data.bean;

import java.io.Serializable;

public class GameRoleInfo implements Serializable {
    private String serverId;		//	区服ID
    private String serverName;		//	区服名
    private String roleId;			//	角色ID
    private String roleName;		//	角色名
    private String roleLevel;		//	角色等级
    private long roleCTime;			//	创建时间
    private float balance;			//	用户余额
    private String roleVip;			//	VIP等级
    private String partyName;		//	工会名
    private int uploadType;
    private String reincarnation;   //  转生次数
    private String fightingCapacity;//  战斗力

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        // isNULL treats null and "" alike, so setRoleLevel("") also reads back as "1". A blank " "
        // is kept because it is not empty.
        return isNULL(roleLevel) ? "1" : roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getRoleCTime() {
        // Zero means unset, and the fallback is current epoch seconds computed on each call, so
        // two reads of an unset role can differ. A nonzero value comes back as set, in whatever
        // unit the caller used.
        return roleCTime == 0 ? System.currentTimeMillis()/1000 : roleCTime;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public float getBalance() {
        // Balance has no fallback, so an unset value reads 0.0.
        return this.balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public String getRoleVip() {
        return isNULL(roleVip) ? "1" : roleVip;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public String getPartyName() {
        return isNULL(this.partyName) ? "无" : this.partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public int getUploadType() {
        // No fallback either, so an unset upload type reads 0.
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    /**
     * 获取转生次数
     */
    public String getReincarnation() {
        return isNULL(reincarnation) ? "0" : reincarnation;
    }

    /**
     * 设置转生次数
     */
    public void setReincarnation(String reincarnation) {
        this.reincarnation = reincarnation;
    }

    /**
     * 获取战斗力
     * @return :此数据是String类型属性
     */
    public String getFightingCapacity() {
        return isNULL(fightingCapacity) ? "1" : fightingCapacity;
    }

    /**
     * 设置战斗力:此数据是String类型属性
     */
    public void setFightingCapacity(String fightingCapacity) {
        this.fightingCapacity = fightingCapacity;
    }

    @Override
    public String toString() {
        return "GameRoleInfo{" +
                "serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", roleCTime=" + roleCTime +
                ", balance=" + balance +
                ", roleVip='" + roleVip + '\'' +
                ", partyName='" + partyName + '\'' +
                ", uploadType=" + uploadType +
                ", reincarnation='" + reincarnation + '\'' +
                ", fightingCapacity='" + fightingCapacity + '\'' +
                '}';
    }

    /**
     * Shared emptiness test for the defaulting getters; true only for null or a zero-length
     * string.
     */
    private boolean isNULL (String str){
        if (str==null||str.isEmpty()){
            return true;
        }else {
            return false;
        }
    }
}
