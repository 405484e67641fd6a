/*
 * Describes one freight rule for a poster in a serializable bean: the areas it covers, the charges
 * for the first unit and for extra units, and the free-shipping thresholds. Money amounts and the
 * free-shipping count are stored as text, while units and flags are ints, so any freight
 * calculation must parse the strings itself. The nested timeRuleDTO is written along with the bean
 * when it is serialized.
 */
package com.elsadex.xmen.common.entity;

import java.io.Serializable;

public class ShippingInfoBean implements Serializable{
	
	/**
	 * Fixed at 1L; changing it makes previously serialized instances fail to read back.
	 */
	private static final long serialVersionUID = 1L;
	// 运费Id
	private int id;
	private int posterId;
	private int deliveryType;
	private int shipType;
	private int customerId;
	private int isDefaultFreight;
	// 逗号间隔ID
	private String areaIds;
	// 名称
	private String areaNames;
	private int isLastest;
	private String units;
	/**
	 * Null until set; when it is non-null, TakeDeliveryTimeInfoBean must be serializable too, or
	 * writing this bean fails.
	 */
	private TakeDeliveryTimeInfoBean timeRuleDTO;
	// 续件运费
	private String increasedFreight;
	// 续件单位
	private int increasedUnit;
	// 首件运费
	private String unitFreight;
	// 是否选择首件运费
	private int isSeparatedFreight;
	// 包邮单位
	private int freeShipUnit;
	// 包邮开关
	private int freeShipUnitFlag;
	// 包邮件数
	private String maxUnit;
	// 包邮金额
	private String freeShipPrice;
	/**
	 * An int flag that reads 0 on a new bean; nothing in this class ties it to unitFreight.
	 */
	public int getIsSeparatedFreight() {
		return isSeparatedFreight;
	}

	public void setIsSeparatedFreight(int isSeparatedFreight) {
		this.isSeparatedFreight = isSeparatedFreight;
	}

	public String getUnitFreight() {
		return unitFreight;
	}

	public void setUnitFreight(String unitFreight) {
		this.unitFreight = unitFreight;
	}

	public String getAreaNames() {
		return areaNames;
	}

	public void setAreaNames(String areaNames) {
		this.areaNames = areaNames;
	}

	public int getPosterId() {
		return posterId;
	}

	public void setPosterId(int posterId) {
		this.posterId = posterId;
	}

	public int getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(int deliveryType) {
		this.deliveryType = deliveryType;
	}

	public String getIncreasedFreight() {
		return increasedFreight;
	}

	public void setIncreasedFreight(String increasedFreight) {
		this.increasedFreight = increasedFreight;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getShipType() {
		return shipType;
	}

	public void setShipType(int shipType) {
		this.shipType = shipType;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public int getIsDefaultFreight() {
		return isDefaultFreight;
	}

	public void setIsDefaultFreight(int isDefaultFreight) {
		this.isDefaultFreight = isDefaultFreight;
	}

	/**
	 * Returned unsplit; a caller splitting "3,8" on commas gets the two IDs "3" and "8", and must
	 * handle a null value itself.
	 */
	public String getAreaIds() {
		return areaIds;
	}

	public void setAreaIds(String areaIds) {
		this.areaIds = areaIds;
	}

	public int getIsLastest() {
		return isLastest;
	}

	public void setIsLastest(int isLastest) {
		this.isLastest = isLastest;
	}

	public TakeDeliveryTimeInfoBean getTimeRuleDTO() {
		return timeRuleDTO;
	}

	public void setTimeRuleDTO(TakeDeliveryTimeInfoBean timeRuleDTO) {
		this.timeRuleDTO = timeRuleDTO;
	}

	public int getIncreasedUnit() {
		return increasedUnit;
	}

	public void setIncreasedUnit(int increasedUnit) {
		this.increasedUnit = increasedUnit;
	}

	public int getFreeShipUnit() {
		return freeShipUnit;
	}

	public void setFreeShipUnit(int freeShipUnit) {
		this.freeShipUnit = freeShipUnit;
	}

	public int getFreeShipUnitFlag() {
		return freeShipUnitFlag;
	}

	public void setFreeShipUnitFlag(int freeShipUnitFlag) {
		this.freeShipUnitFlag = freeShipUnitFlag;
	}

	/**
	 * Text, unlike the int freeShipUnit and freeShipUnitFlag, so comparing it to a count needs
	 * parsing first.
	 */
	public String getMaxUnit() {
		return maxUnit;
	}

	public void setMaxUnit(String maxUnit) {
		this.maxUnit = maxUnit;
	}

	/**
	 * Kept as text like unitFreight and increasedFreight, and null on a new bean.
	 */
	public String getFreeShipPrice() {
		return freeShipPrice;
	}

	public void setFreeShipPrice(String freeShipPrice) {
		this.freeShipPrice = freeShipPrice;
	}

	/**
	 * Returns null until setUnits is called; it is a string, separate from the int increasedUnit
	 * and freeShipUnit.
	 */
	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

}
