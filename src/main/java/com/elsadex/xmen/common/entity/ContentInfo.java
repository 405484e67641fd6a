package com.elsadex.xmen.common.entity;

import java.io.Serializable;

public class ContentInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int customerId;
	private int count;
	private int commentID;
	private int parent;
	private int isDelete;
	private int commnetId;
	private String content;
	private String userName;
	private String dataTime;
	private String type;

	public ContentInfo() {

	}

	public ContentInfo(String content, int customerId, String userName,
			String dataTime, String type, int parent, int isDelete, int commnetId) {
		this.content = content;
		this.customerId = customerId;
		this.userName = userName;
		this.dataTime = dataTime;
		this.type = type;
		this.parent = parent;
		this.isDelete = isDelete;
		this.commnetId = commnetId;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCommentID() {
		return commentID;
	}

	public void setCommentID(int commentID) {
		this.commentID = commentID;
	}

	public int getParent() {
		return parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public int getCommnetId() {
		return commnetId;
	}

	public void setCommnetId(int commnetId) {
		this.commnetId = commnetId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDataTime() {
		return dataTime;
	}

	public void setDataTime(String dataTime) {
		this.dataTime = dataTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
