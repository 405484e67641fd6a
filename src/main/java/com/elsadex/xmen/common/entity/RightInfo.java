/*
 * Carries a poster ID and a rights count as text, plus the int fields isRighted and result, in a
 * serializable bean; with no serialVersionUID declared, its serialized form depends on a hash Java
 * computes from the class.
 */
package com.elsadex.xmen.common.entity;

import java.io.Serializable;

public class RightInfo implements Serializable{

	private String posterId;
	private String rightNumber;
	private int isRighted;
	private int result;

	public String getPosterId() {
		return posterId;
	}

	public void setPosterId(String posterId) {
		this.posterId = posterId;
	}

	public String getRightNumber() {
		return rightNumber;
	}

	public void setRightNumber(String rightNumber) {
		this.rightNumber = rightNumber;
	}

	public int getIsRighted() {
		return isRighted;
	}

	public void setIsRighted(int isRighted) {
		this.isRighted = isRighted;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
