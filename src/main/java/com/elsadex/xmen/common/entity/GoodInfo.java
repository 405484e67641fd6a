package com.elsadex.xmen.common.entity;

import java.io.Serializable;

public class GoodInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int type;
	private String style;
	private String price;
	private String number;
	private String saleNumber;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setSaleNumber(String saleNumber) {
		this.saleNumber = saleNumber;
	}

}
