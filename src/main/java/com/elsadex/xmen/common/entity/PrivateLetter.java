package com.elsadex.xmen.common.entity;

import java.io.Serializable;

public class PrivateLetter implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int noReadNumber;
	private int contentType;
	private String headerPath;
	private String userName;
	private String content;
	private String time;

	public PrivateLetter() {

	}

	public PrivateLetter(String headerPath, String userName, int noReadNumber) {
		this.headerPath = headerPath;
		this.userName = userName;
		this.noReadNumber = noReadNumber;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNoReadNumber() {
		return noReadNumber;
	}

	public void setNoReadNumber(int noReadNumber) {
		this.noReadNumber = noReadNumber;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getHeaderPath() {
		return headerPath;
	}

	public void setHeaderPath(String headerPath) {
		this.headerPath = headerPath;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
