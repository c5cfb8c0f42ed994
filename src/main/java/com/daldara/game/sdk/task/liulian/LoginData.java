/*
 * Holds one login's account, password, game name, sign and phone-binding flag; every value is set
 * once by the constructor, and since there are no setters, the getters only read it back.
 */
package com.daldara.game.sdk.task.liulian;

public class LoginData {
	private  String account;
	private  String password;
	private  String gameName;
	private  String sign;
	private boolean isBindPhone;

	public LoginData(String account, String password, String gameName, String sign,boolean isBindPhone) {
		this.account = account;
		this.password = password;
		this.gameName = gameName;
		this.sign = sign;
		this.isBindPhone =isBindPhone;
	}

	public String  getSign() {
		return sign;
	}

	public String getAccount() {
		return account;
	}

	public String getGameName() {
		return gameName;
	}

	public String getPassword() {
		return password;
	}

	public boolean isBindPhone() {
		return isBindPhone;
	}
}
