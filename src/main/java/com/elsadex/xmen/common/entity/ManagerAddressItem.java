package com.elsadex.xmen.common.entity;

import java.io.Serializable;

public class ManagerAddressItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String number;
	private int addressId;
	private int status;
	private int userId;
	private String addressee;
	private String address;
	private int provinceId;
	private int cityId;
	private int countyId;
	private int streetId;
	private String province;
	private String city;
	private String county;
	private String street;
	private String postCode;

	public ManagerAddressItem(String number, int addressId, int status,
			int userId, String addressee, String address) {
		this.number = number;
		this.addressId = addressId;
		this.status = status;
		this.userId = userId;
		this.addressee = addressee;
		this.address = address;
	}

	public String getNumber() {
		return number;
	}

	public int getAddressId() {
		return addressId;
	}

	public int getStatus() {
		return status;
	}

	public String getAddressee() {
		return addressee;
	}

	public String getAddress() {
		return address;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getCountyId() {
		return countyId;
	}

	public void setCountyId(int countyId) {
		this.countyId = countyId;
	}

	public int getStreetId() {
		return streetId;
	}

	public void setStreetId(int streetId) {
		this.streetId = streetId;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

}
