package com.elsadex.xmen.common.entity;

import java.io.Serializable;
import java.util.List;

public class MessageInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String messageId;
	private String ownerId;
	private String headerPath;
	private String ownerName;
	private String messageTime;
	private String messageBody;
	private String postId;
	private String messageStauts;
	private String messageType;
	private String syncKey;
	private String postName;
	private String postContent;
	private String posterType;
	private String receiveName;
	private String receiveHeadPath;
	private String receiveId;
	private String bigDataId;
	private String title;
	private int contentType;
	private int isDelete;
	private int hasMore;
	private int tag;
	private int isSuccess;
	private List<ImageInfoBean> listImage;

	public MessageInfo() {

	}

	/**
	 * A letter sent from this device; bigDataId holds the image or voice file path.
	 */
	public MessageInfo(String headerPath, String ownerId, String messageBody,
			String messageTime, String bigDataId) {
		this.headerPath = headerPath;
		this.ownerId = ownerId;
		this.messageBody = messageBody;
		this.messageTime = messageTime;
		this.bigDataId = bigDataId;
	}

	/**
	 * A sent letter as it is saved: the same String fields that a synced private letter carries.
	 */
	public MessageInfo(String headerPath, String ownerId, String ownerName,
			String messageId, String messageBody, String messageTime,
			String receiveName, String receiveId, String receiveHeadPath,
			String bigDataId, String messageType, String messageStauts, String postId) {
		this.headerPath = headerPath;
		this.ownerId = ownerId;
		this.ownerName = ownerName;
		this.messageId = messageId;
		this.messageBody = messageBody;
		this.messageTime = messageTime;
		this.receiveName = receiveName;
		this.receiveId = receiveId;
		this.receiveHeadPath = receiveHeadPath;
		this.bigDataId = bigDataId;
		this.messageType = messageType;
		this.messageStauts = messageStauts;
		this.postId = postId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getHeaderPath() {
		return headerPath;
	}

	public void setHeaderPath(String headerPath) {
		this.headerPath = headerPath;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getMessageStauts() {
		return messageStauts;
	}

	public void setMessageStauts(String messageStauts) {
		this.messageStauts = messageStauts;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getSyncKey() {
		return syncKey;
	}

	public void setSyncKey(String syncKey) {
		this.syncKey = syncKey;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getPostContent() {
		return postContent;
	}

	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}

	public String getPosterType() {
		return posterType;
	}

	public void setPosterType(String posterType) {
		this.posterType = posterType;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public String getReceiveHeadPath() {
		return receiveHeadPath;
	}

	public void setReceiveHeadPath(String receiveHeadPath) {
		this.receiveHeadPath = receiveHeadPath;
	}

	public String getReceiveId() {
		return receiveId;
	}

	public void setReceiveId(String receiveId) {
		this.receiveId = receiveId;
	}

	public String getBigDataId() {
		return bigDataId;
	}

	public void setBigDataId(String bigDataId) {
		this.bigDataId = bigDataId;
	}

	public String getTitle() {
		return title;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public int getHasMore() {
		return hasMore;
	}

	public void setHasMore(int hasMore) {
		this.hasMore = hasMore;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}

	public List<ImageInfoBean> getListImage() {
		return listImage;
	}

	public void setListImage(List<ImageInfoBean> listImage) {
		this.listImage = listImage;
	}

}
