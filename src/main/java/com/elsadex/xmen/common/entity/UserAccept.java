/*
 * A serializable record of one user's accept entry: message content, price, poster profile,
 * recipient address details, Alipay account, and several ids and counts. The two filling
 * constructors set different subsets of fields. Any field a constructor skips stays null or 0
 * until its setter is called, so callers must know which constructor built an object before
 * reading a field.
 */
package com.elsadex.xmen.common.entity;

import java.io.Serializable;

public class UserAccept  implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private int userId;
	/**
	 * Kept as a string and never parsed here.
	 */
	private String price;
	private String headPath;

	/**
	 * A text field, separate from the int fields addressId and addessInfo.
	 */
	private String addess;

	private String dateTime;
	private String userName;
	private String addressee;
	private String	 aliPay;
	private	String	number;
	private int addressId;
	private int fristPid;
	private int postId;
	private int addessInfo;
	private int commentId;
	/**
	 * Both size and commentLength are stored as given and never derived from content.
	 */
	private int size;
	private int commentLength;

	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public int getFristPid() {
		return fristPid;
	}

	public void setFristPid(int fristPid) {
		this.fristPid = fristPid;
	}

	public int getCommentLength() {
		return commentLength;
	}

	public void setCommentLength(int commentLength) {
		this.commentLength = commentLength;
	}

	public int getAddessInfo() {
		return addessInfo;
	}

	public void setAddessInfo(int addessInfo) {
		this.addessInfo = addessInfo;
	}

	
	
	/**
	 * Leaves every field null or 0 so it can be filled through setters.
	 */
	public UserAccept() {
	}

	/**
	 * Sets the recipient fields together with addressId and addessInfo. It leaves content,
	 * headPath, dateTime, userName, aliPay, commentId, size, postId, fristPid and commentLength at
	 * null or 0.
	 */
	public UserAccept(int userId,String price, String addess,
			 String addressee, String number,int addressId,int addessInfo) 
	{		
		  this.userId = userId;
		  this.price = price;
		  this.addess = addess;
		  this.addressee = addressee;
		  this.number = number;
		  this.addressId = addressId;
		  this.addessInfo = addessInfo;
	}

	
	
	
	/**
	 * This constructor does not set addessInfo, fristPid, postId or commentLength, so they stay 0
	 * until their setters are called.
	 */
	public UserAccept(String content, int userId, String price,
			String headPath, String addess, String dateTime,
			String userName, String addressee,String aliPay, String number, int addressId,int commentId,int size) {
		//接收人姓名\n地址\n电话 支付宝
		  this.content = content;
		  this.userId = userId;
		  this.price = price;
		  this.headPath = headPath;
		  this.addess = addess;
		  this.dateTime = dateTime;
		  this.userName = userName;
		  this.addressee = addressee;
		  this.aliPay = aliPay;
		  this.number = number;
		  this.addressId = addressId;
		  this.commentId= commentId;
		  this.size = size;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public String getAddess() {
		return addess;
	}

	public void setAddess(String addess) {
		this.addess = addess;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAddressee() {
		return addressee;
	}

	public void setAddressee(String addressee) {
		this.addressee = addressee;
	}

	public String getAliPay() {
		return aliPay;
	}

	public void setAliPay(String aliPay) {
		this.aliPay = aliPay;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getAddressId() {
		return addressId;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}
	
	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}
	
	public int getSize(){
		return size;
	}
	
	public void setSize(int size){
		this.size = size;
	}

}
