/*
 * Holds references to two Android EditText input views as a pair; it keeps the views themselves,
 * not their text, and both start as null.
 */
package com.elsadex.xmen.common.entity;

import android.widget.EditText;

public class PriceEntity {
	// 满额价格输入框
	private EditText editFullPrice;
	// 减免价格输入框
	private EditText editReduPrice;

	public EditText getEditFullPrice() {
		return editFullPrice;
	}

	public void setEditFullPrice(EditText editFullPrice) {
		this.editFullPrice = editFullPrice;
	}

	public EditText getEditReduPrice() {
		return editReduPrice;
	}

	public void setEditReduPrice(EditText editReduPrice) {
		this.editReduPrice = editReduPrice;
	}

}
