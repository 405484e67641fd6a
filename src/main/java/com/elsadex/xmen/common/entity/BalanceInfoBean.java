package com.elsadex.xmen.common.entity;

import java.io.Serializable;

public class BalanceInfoBean implements Serializable {
	/**
	 * amount stays a string, so nothing is parsed or rounded here.
	 */
	private String amount;
	private int hasPayPwd;
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public int getHasPayPwd() {
		return hasPayPwd;
	}
	public void setHasPayPwd(int hasPayPwd) {
		this.hasPayPwd = hasPayPwd;
	}
}
