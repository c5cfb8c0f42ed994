/*
 * Holds string constants that serve as keys for payment parameters, such as product name, price,
 * role and server; each constant's value is the same text as its own name.
 */
package com.daldara.game.sdk.util.data;

/**
 * 支付的KEY
 */
public class PayBundleKey {
	public static final String KEY_PRDUCTNAME = "KEY_PRDUCTNAME";		// 产品名称
	public static final String KEY_MONEY = "KEY_MONEY";					// 充值价格
	public static final String KEY_EXTINFO = "KEY_EXTINFO"; 
	public static final String KEY_ROLEID = "KEY_ROLEID";  				// 角色ID
	public static final String KEY_ROLENAME = "KEY_ROLENAME";			// 角色名称
	public static final String KEY_SERVERID = "KEY_SERVERID";			// 服务器ID
	public static final String KEY_IS_Migrate = "KEY_IS_Migrate" ;
}
