package com.elsadex.xmen.common.entity;

import com.elsadex.xmen.view.myview.SlideView;

/**
 * One address row. slideView links the item to the view showing it. id and status have no
 * accessors and are read directly.
 */
public class AddressMessageItem {
	public String id;
	public String receviePhone;// 电话
	public String receviePlace;// 地点
	public String recevieUsername;// 姓名
	public String status;
	public SlideView slideView; 
	public String getReceviePlace() {
		return receviePlace;
	}

	public void setReceviePlace(String receviePlace) {
		this.receviePlace = receviePlace;
	}

	public String getRecevieUsername() {
		return recevieUsername;
	}

	public void setRecevieUsername(String recevieUsername) {
		this.recevieUsername = recevieUsername;
	}

	public String getReceviePhone() {
		return receviePhone;
	}

	public void setReceviePhone(String receviePhone) {
		this.receviePhone = receviePhone;
	}

	public SlideView getSlideView() {
		return slideView;
	}

	public void setSlideView(SlideView slideView) {
		this.slideView = slideView;
	}
}
