package com.elsadex.xmen.common.entity;

import java.io.Serializable;
import java.util.List;

public class TakeDeliveryTimeInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String startTime;
	private String endTime;
	private String interval;
	private String timeDelay;
	private List<TakeDeliveryTimeInfoBean> intervalTimeDTOs;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getInterval() {
		return interval;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	public String getTimeDelay() {
		return timeDelay;
	}

	public void setTimeDelay(String timeDelay) {
		this.timeDelay = timeDelay;
	}

	public List<TakeDeliveryTimeInfoBean> getIntervalTimeDTOs() {
		return intervalTimeDTOs;
	}

	public void setIntervalTimeDTOs(List<TakeDeliveryTimeInfoBean> intervalTimeDTOs) {
		this.intervalTimeDTOs = intervalTimeDTOs;
	}

}
