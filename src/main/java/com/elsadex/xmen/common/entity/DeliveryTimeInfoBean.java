package com.elsadex.xmen.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Changing fields makes
 * older serialized data unreadable.
 */
public class DeliveryTimeInfoBean implements Serializable{
	/** 分时期状态 */
	private int isPeriod;
	/** 起始日期 */
	private String startDate;
	/** 总天数 */
	private int ruleDays;
	/** 送货(取货)时间  */
	private List<TakeDeliveryTimeInfoBean> timeRule;

	public int getIsPeriod() {
		return isPeriod;
	}
	public void setIsPeriod(int isPeriod) {
		this.isPeriod = isPeriod;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public int getRuleDays() {
		return ruleDays;
	}
	public void setRuleDays(int ruleDays) {
		this.ruleDays = ruleDays;
	}
	public List<TakeDeliveryTimeInfoBean> getTimeRule() {
		return timeRule;
	}
	public void setTimeRule(List<TakeDeliveryTimeInfoBean> timeRule) {
		this.timeRule = timeRule;
	}
}
