package com.elsadex.xmen.common.entity;

import java.io.Serializable;

public class RecommendInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String recommendName;
	private String content;

	public String getRecommendName() {
		return recommendName;
	}

	public String getContent() {
		return content;
	}

}
