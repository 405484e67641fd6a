package com.elsadex.xmen.common.entity;

import java.io.Serializable;

public class TagMessageBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String encodeLabel;
	private String xproperties;
	private int isStick;

	public String getEncodeLabel() {
		return encodeLabel;
	}

	public void setEncodeLabel(String encodeLabel) {
		this.encodeLabel = encodeLabel;
	}

	public String getXproperties() {
		return xproperties;
	}

	public void setXproperties(String xproperties) {
		this.xproperties = xproperties;
	}

	public int getIsStick() {
		return isStick;
	}

	public void setIsStick(int isStick) {
		this.isStick = isStick;
	}

}
