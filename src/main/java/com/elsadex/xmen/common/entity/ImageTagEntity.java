package com.elsadex.xmen.common.entity;

import java.io.Serializable;

public class ImageTagEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String tagContent;
	private double x;
	private double y;

	public String getTagContent() {
		return tagContent;
	}

	public void setTagContent(String tagContent) {
		this.tagContent = tagContent;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

}
