package com.elsadex.xmen.common.entity;

import java.io.Serializable;

/**
 * All fields are primitives or strings, so the whole object serializes.
 */
public class CommentInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/** 用户名 */
	private String userName;

	/** 头像网址 */
	private String headerPath;

	/** 评论内容 */
	private String content;

	/** 时间 */
	private String datatime;

	/** 评论回复者用户名 */
	private String replyUserName;

	/** 评论回复者头像 */
	private String replyHeadPath;

	/** 用户ID */
	private int userId;
	
	/**发帖人id */
	private int commentOwnerId;

	/** 父节点 */
	private int parent;

	/** 是否删除 */
	private int isDelete;

	/** 评论id */
	private int commentId;

	/** 判断类型 */
	private int type;

	/** 结束标识 */
	private int isEnd;

	private String bigDataId;
	/**
	 * replyHeaderPath and replyHeadPath are separate fields. Setting one never changes the other.
	 */
	private String replyHeaderPath;
	/**
	 * A string, unlike the int isDelete.
	 */
	private String isPosterDelete;//是否删除
	/**
	 * Defaults to 0, so comments never set read as not order reviews.
	 */
	private int isOrderComment = 0;//是否为订单评价       0：否，1：是
	private int contentType;
	private int tag ;
	public CommentInfo() {

	}

	/**
	 * Leaves replyHeadPath, replyHeaderPath, bigDataId and isPosterDelete null. isEnd, contentType
	 * and tag stay 0, and isOrderComment keeps its default 0.
	 */
	public CommentInfo(String userName, String headerPath, String content,
			String datatime, String replyUserName, int userId,int commentOwnerId,
			int parent, int isDelete, int commentId, int type) {

		this.userName = userName;
		this.headerPath = headerPath;
		this.content = content;
		this.datatime = datatime;
		this.replyUserName = replyUserName;
		this.userId = userId;
		this.commentOwnerId = commentOwnerId;
		this.parent = parent;
		this.isDelete = isDelete;
		this.commentId = commentId;
		this.type = type;
	}
	
	public String getIsPosterDelete() {
		return isPosterDelete;
	}

	public void setIsPosterDelete(String isPosterDelete) {
		this.isPosterDelete = isPosterDelete;
	}

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public int getIsEnd() {
		return isEnd;
	}

	public void setIsEnd(int isEnd) {
		this.isEnd = isEnd;
	}

	public int getCommentOwnerId() {
		return commentOwnerId;
	}

	public void setCommentOwnerId(int commentOwnerId) {
		this.commentOwnerId = commentOwnerId;
	}
	
	public int getParent() {
		return parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public String getReplyHeaderPath() {
		return replyHeaderPath;
	}

	public void setReplyHeaderPath(String replyHeaderPath) {
		this.replyHeaderPath = replyHeaderPath;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public String getReplyHeadPath() {
		return replyHeadPath;
	}

	public void setReplyHeadPath(String replyHeadPath) {
		this.replyHeadPath = replyHeadPath;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeaderPath() {
		return headerPath;
	}

	public void setHeaderPath(String headerPath) {
		this.headerPath = headerPath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDatatime() {
		return datatime;
	}

	public void setDatatime(String datatime) {
		this.datatime = datatime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getBigDataId() {
		return bigDataId;
	}

	public void setBigDataId(String bigDataId) {
		this.bigDataId = bigDataId;
	}

	@Override
	public String toString() {
		// Prints only type and isEnd with no separator. type 2 and isEnd 1 give "messageType
		// =2isEnd =1".
		return "messageType =" + type + "isEnd =" + isEnd;
	}

	public int getIsOrderComment() {
		return isOrderComment;
	}

	public void setIsOrderComment(int isOrderComment) {
		this.isOrderComment = isOrderComment;
	}
	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

}
