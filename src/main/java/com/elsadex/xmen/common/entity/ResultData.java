package com.elsadex.xmen.common.entity;

import java.io.Serializable;
import java.util.List;

public class ResultData implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<String> contentImage;
	private int userImage;
	private String userName;
	private String time;
	private String content;

	public List<String> getContentImage() {
		return contentImage;
	}

	public int getUserImage() {
		return userImage;
	}

	public String getUserName() {
		return userName;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

}
