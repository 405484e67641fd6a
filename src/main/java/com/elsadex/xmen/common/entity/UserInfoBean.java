package com.elsadex.xmen.common.entity;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String username;
	private String sex;
	private String age;
	private ImageInfoBean headerBigDataDTO;

	public String getUsername() {
		return username;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public ImageInfoBean getHeaderBigDataDTO() {
		return headerBigDataDTO;
	}

}
