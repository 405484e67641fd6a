package com.elsadex.xmen.common.entity;

import java.io.Serializable;
import java.util.List;

public class CouponsInfo implements Serializable {
	/**
	 * Prices, counts and dates are all strings, so callers parse them. Nothing here checks format
	 * or range.
	 */
	private static final long serialVersionUID = 1L;
	/**优惠券id*/
	private String id;
	
	/**用户id*/
	private String customerId;
	
	/**优惠券分类型*/
	private String conponsType;
	
	/**优惠券内容*/
	private String conponsContent;
	
	/**优惠券时间类型*/
	private String conponsTime;
	
	/**优惠券范围*/
	private String conponsRange;
	
	/**优惠券发放数目*/
	private String conponsSended;
	
	/**优惠券已经使用数目*/
	private String conponsUsed;
	
	/**优惠券的状态*/
	private String conponsStatus;
	
	/**发券人的id*/
	private String posterId;
	
	/**优惠券编号*/
	private String conponsNumber;
	
	/**优惠券名字*/
	private String conponsName;
	
	/**优惠券价格*/
	private String conponsPrice;
	
	/**优惠券使用最低价格*/
	private String conponsFullPrice;
	
	/**优惠券适用商品类型*/
	private String conponsRuleType;
	
	/**优惠券开始时间*/
	private String conponsStartTime;
	
	/**优惠券结束时间*/
	private String conponsEndTime;
	
	/**优惠券信息*/
	private String conponsDescrtion;
	
	/**折扣券-折前价格*/
	private String conponsOldPrice;
	
	/**折扣券-折后价格*/
	private String conponsNewPrice;
	
	/**满减券-满*/
	private String conponsFullsPrice;
	
	/**满减券-减*/
	private String conponsReduPrice;
	
	/**赠送券-赠送的描述*/
	private String conponsGift;
	
	/**优惠券列表*/
	private List<CouponsInfo> listCoupons;
	
	/**优惠券使用状态*/
	private int couponsStatus;
	
	/**运费*/
	private double frieght;
	
	/**
	 * Every field stays null, or 0 for couponsStatus and frieght, until a setter runs.
	 */
	public CouponsInfo() {
	}
	
	/**
	 * Sets only the basic fields. Prices, dates, names, posterId, listCoupons, couponsStatus and
	 * frieght stay unset.
	 */
	public CouponsInfo(String id, String customerId,
			String conponsType, String conponsContent, String conponsTime,
			String conponsRange, String conponsSended, String conponsUsed,
			String conponsStatus) {
		super();
		this.id = id;
		this.customerId = customerId;
		this.conponsType = conponsType;
		this.conponsContent = conponsContent;
		this.conponsTime = conponsTime;
		this.conponsRange = conponsRange;
		this.conponsSended = conponsSended;
		this.conponsUsed = conponsUsed;
		this.conponsStatus = conponsStatus;
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getConponsType() {
		return conponsType;
	}

	public void setConponsType(String conponsType) {
		this.conponsType = conponsType;
	}

	public String getConponsContent() {
		return conponsContent;
	}

	public void setConponsContent(String conponsContent) {
		this.conponsContent = conponsContent;
	}

	public String getConponsTime() {
		return conponsTime;
	}

	public void setConponsTime(String conponsTime) {
		this.conponsTime = conponsTime;
	}

	public String getConponsRange() {
		return conponsRange;
	}

	public void setConponsRange(String conponsRange) {
		this.conponsRange = conponsRange;
	}

	public String getConponsSended() {
		return conponsSended;
	}

	public void setConponsSended(String conponsSended) {
		this.conponsSended = conponsSended;
	}

	public String getConponsUsed() {
		return conponsUsed;
	}

	public void setConponsUsed(String conponsUsed) {
		this.conponsUsed = conponsUsed;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	/**
	 * conponsStatus is a string and couponsStatus an int. They are two separate fields that are
	 * not kept in step.
	 */
	public String getConponsStatus() {
		return conponsStatus;
	}

	public void setConponsStatus(String conponsStatus) {
		this.conponsStatus = conponsStatus;
	}

	public String getPosterId() {
		return posterId;
	}

	public void setPosterId(String posterId) {
		this.posterId = posterId;
	}

	public String getConponsNumber() {
		return conponsNumber;
	}

	public void setConponsNumber(String conponsNumber) {
		this.conponsNumber = conponsNumber;
	}

	public String getConponsName() {
		return conponsName;
	}

	public void setConponsName(String conponsName) {
		this.conponsName = conponsName;
	}

	public String getConponsPrice() {
		return conponsPrice;
	}

	public void setConponsPrice(String conponsPrice) {
		this.conponsPrice = conponsPrice;
	}

	public String getConponsFullPrice() {
		return conponsFullPrice;
	}

	public void setConponsFullPrice(String conponsFullPrice) {
		this.conponsFullPrice = conponsFullPrice;
	}

	public String getConponsRuleType() {
		return conponsRuleType;
	}

	public void setConponsRuleType(String conponsRuleType) {
		this.conponsRuleType = conponsRuleType;
	}

	public String getConponsStartTime() {
		return conponsStartTime;
	}

	public void setConponsStartTime(String conponsStartTime) {
		this.conponsStartTime = conponsStartTime;
	}

	public String getConponsEndTime() {
		return conponsEndTime;
	}

	public void setConponsEndTime(String conponsEndTime) {
		this.conponsEndTime = conponsEndTime;
	}

	public String getConponsDescrtion() {
		return conponsDescrtion;
	}

	public void setConponsDescrtion(String conponsDescrtion) {
		this.conponsDescrtion = conponsDescrtion;
	}

	public String getConponsOldPrice() {
		return conponsOldPrice;
	}

	public void setConponsOldPrice(String conponsOldPrice) {
		this.conponsOldPrice = conponsOldPrice;
	}

	public String getConponsNewPrice() {
		return conponsNewPrice;
	}

	public void setConponsNewPrice(String conponsNewPrice) {
		this.conponsNewPrice = conponsNewPrice;
	}

	public String getConponsFullsPrice() {
		return conponsFullsPrice;
	}

	public void setConponsFullsPrice(String conponsFullsPrice) {
		this.conponsFullsPrice = conponsFullsPrice;
	}

	public String getConponsReduPrice() {
		return conponsReduPrice;
	}

	public void setConponsReduPrice(String conponsReduPrice) {
		this.conponsReduPrice = conponsReduPrice;
	}

	public String getConponsGift() {
		return conponsGift;
	}

	public void setConponsGift(String conponsGift) {
		this.conponsGift = conponsGift;
	}

	/**
	 * Nests CouponsInfo in itself. Serializing walks the whole nested list, so the list type must
	 * be Serializable too.
	 */
	public List<CouponsInfo> getListCoupons() {
		return listCoupons;
	}

	public void setListCoupons(List<CouponsInfo> listCoupons) {
		this.listCoupons = listCoupons;
	}

	public int getCouponsStatus() {
		return couponsStatus;
	}

	public void setCouponsStatus(int couponsStatus) {
		this.couponsStatus = couponsStatus;
	}
	/**
	 * The only numeric amount here, a double. Other prices are strings.
	 */
	public double getFrieght() {
		return frieght;
	}
	public void setFrieght(double frieght) {
		this.frieght = frieght;
	}

}
