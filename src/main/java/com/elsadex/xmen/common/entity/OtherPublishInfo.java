package com.elsadex.xmen.common.entity;

import java.io.Serializable;

public class OtherPublishInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content;
	private String time;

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
