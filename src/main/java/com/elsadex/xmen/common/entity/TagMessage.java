package com.elsadex.xmen.common.entity;

import java.io.Serializable;

public class TagMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private String key;
	private String type;
	private String content;
	private String x;
	private String y;
	private String labelContent;
	private String width;
	private String height;

	public TagMessage() {

	}

	public TagMessage(String key, String type, String content, String x, String y) {
		this.key = key;
		this.type = type;
		this.content = content;
		this.x = x;
		this.y = y;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getLabelContent() {
		return labelContent;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

}
