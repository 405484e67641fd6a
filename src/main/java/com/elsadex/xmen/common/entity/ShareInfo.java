/*
 * Holds a post ID and a share count, both as text, in a plain bean that is not Serializable.
 */
package com.elsadex.xmen.common.entity;

public class ShareInfo {
	

	private String postId;
	private String shareNumber;

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getShareNumber() {
		return shareNumber;
	}

	public void setShareNumber(String shareNumber) {
		this.shareNumber = shareNumber;
	}

}
