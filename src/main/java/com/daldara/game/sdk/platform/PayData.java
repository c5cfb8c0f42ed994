/*
 * Holds the order, role, product and currency details for one payment as a mutable bean that
 * callers fill through setters and read through getters. Five getters (role level, VIP, party
 * name, product name, product description and product id among them) return a fixed default
 * instead of a null or empty field, using isNULL for the test. The other getters return the stored
 * value unchanged. toString reads the fields directly, so it shows what was actually set rather
 * than the defaults.
 */
package com.daldara.game.sdk.platform;

/**
* 描述：跟游戏服务器之间交互必须要验证的信息
*/
public class PayData {

	/**订单号**/
	private String boRanOrderNum;

	/**服务器id*/
	private String serverId;
	/**服务器名称*/
	private String serverName;
	/**角色id*/
	private String roleId;
	/**角色名称*/
	private String roleName;
	/**等级*/
	private String roleLevel;
	/**余额*/
	private float balance;

	/**VIP*/
	private String roleVip;
	/**公会名称*/
	private String partyName;
	/**充值金额*/
	private float money;
	/**商品名称*/
	private String productName;
	/**商品描述*/
	private String productDec;
	/**游戏透传参数*/
	private String extInfo;
	/**商品数量*/
	private int productCount;
	/**商品Id*/
	private String productId;
	/**游戏币名称*/
	private String currencyName;
	/**兑换比例*/
	private int exchangeRate;

	public String getBoRanOrderNum() {
		return boRanOrderNum;
	}

	public void setBoRanOrderNum(String boRanOrderNum) {
		this.boRanOrderNum = boRanOrderNum;
	}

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

	/**
	 * A null or empty level is reported as "1", so readers always get a non-empty string; for
	 * example setRoleLevel("") followed by getRoleLevel() returns "1".
	 */
	public String getRoleLevel() {
		return isNULL(roleLevel) ? "1" : roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	/**
	 * Same substitution as the role level: an unset VIP value reads back as "1".
	 */
	public String getRoleVip() {
		return isNULL(roleVip) ? "1" : roleVip;
	}

	public void setRoleVip(String roleVip) {
		this.roleVip = roleVip;
	}

	/**
	 * An unset party name reads back as the placeholder "无" rather than null.
	 */
	public String getPartyName() {
		return isNULL(partyName) ? "无" : partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	/**
	 * The amount is a float, so values such as 0.1 are stored approximately; any formatting or
	 * comparison of the amount inherits that rounding.
	 */
	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	/**
	 * Falls back to the literal "商品名" when no name was set.
	 */
	public String getProductName() {
		return isNULL(productName) ? "商品名" : productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDec() {
		return isNULL(productDec) ? "描述" : productDec;
	}

	public void setProductDec(String productDec) {
		this.productDec = productDec;
	}

	/**
	 * Unlike the defaulted getters, the pass-through value is returned as stored and may be null.
	 */
	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	/**
	 * A missing product id reads back as "1", which is indistinguishable from a real id of "1".
	 */
	public String getProductId() {
		return isNULL(productId) ? "1" : productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getCurrencyName() {
		return currencyName;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	public int getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(int exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	/**
	 * Prints the raw fields, so an unset role level shows as null or empty here even though
	 * getRoleLevel() would return "1".
	 */
	@Override
	public String toString() {
		return "PayData{" +
				"boRanOrderNum='" + boRanOrderNum + '\'' +
				", serverId='" + serverId + '\'' +
				", serverName='" + serverName + '\'' +
				", roleId='" + roleId + '\'' +
				", roleName='" + roleName + '\'' +
				", roleLevel='" + roleLevel + '\'' +
				", balance=" + balance +
				", roleVip='" + roleVip + '\'' +
				", partyName='" + partyName + '\'' +
				", money=" + money +
				", productName='" + productName + '\'' +
				", productDec='" + productDec + '\'' +
				", extInfo='" + extInfo + '\'' +
				", productCount=" + productCount +
				", productId='" + productId + '\'' +
				", currencyName='" + currencyName + '\'' +
				", exchangeRate=" + exchangeRate +
				'}';
	}

	/**
	 * Only null and zero-length strings count as missing; a whitespace-only value such as " " is
	 * treated as set and returned as is.
	 */
	private boolean isNULL(String value) {
		return value == null || value.isEmpty();
	}
}
