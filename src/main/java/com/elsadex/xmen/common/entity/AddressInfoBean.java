package com.elsadex.xmen.common.entity;

import java.io.Serializable;
import java.util.List;

public class AddressInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int tag;
	private int status;
	private int flag;
	private String name;
	private List<AddressInfoBean> subEntity;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<AddressInfoBean> getSubEntity() {
		return subEntity;
	}

}
