package com.elsadex.xmen.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serialized with a fixed serialVersionUID of 1. Fields added later read back as null or 0 from
 * older data. listGroup is flat, while listChild is a list of lists.
 */
public class AreasInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<AddressInfoBean> listProvince;
	private List<AddressInfoBean> listCity;
	private List<AddressInfoBean> listCountis;
	private List<List<AddressInfoBean>> listChild;
	private List<AddressInfoBean> listGroup;
	/**
	 * versionCode travels with the lists and is only stored here.
	 */
	private int versionCode;
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public List<AddressInfoBean> getListGroup() {
		return listGroup;
	}
	public void setListGroup(List<AddressInfoBean> listGroup) {
		this.listGroup = listGroup;
	}
	public List<List<AddressInfoBean>> getListChild() {
		return listChild;
	}
	public void setListChild(List<List<AddressInfoBean>> listChild) {
		this.listChild = listChild;
	}
	public List<AddressInfoBean> getListCity() {
		return listCity;
	}
	public void setListCity(List<AddressInfoBean> listCity) {
		this.listCity = listCity;
	}
	public List<AddressInfoBean> getListCountis() {
		return listCountis;
	}
	public void setListCountis(List<AddressInfoBean> listCountis) {
		this.listCountis = listCountis;
	}
	public List<AddressInfoBean> getListProvince() {
		return listProvince;
	}
	public void setListProvince(List<AddressInfoBean> listProvince) {
		this.listProvince = listProvince;
	}
}
