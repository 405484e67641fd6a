package com.elsadex.xmen.common.entity;

import java.io.Serializable;

public class BandCardInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int isDelete;
	private String customerId;
	private String cardNumber;
	private String cardType;
	private String certType;
	private String certNumber;
	private String username;
	private String phone;

	public int getId() {
		return id;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}

	public void setCertNumber(String certNumber) {
		this.certNumber = certNumber;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
