package com.elsadex.xmen.common.entity;

import java.io.Serializable;

public class VersionInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int upgradeLevel;

	public int getUpgradeLevel() {
		return upgradeLevel;
	}

}
