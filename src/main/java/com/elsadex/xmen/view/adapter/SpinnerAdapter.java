package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsadex.xmen.common.entity.PostInfo;

import java.util.List;

/**
 * 物流公司的下拉列表.
 */
public class SpinnerAdapter extends TextRowAdapter<PostInfo> {

	public SpinnerAdapter(List<PostInfo> list, Context context) {
		super(list, context);
	}

	@Override
	protected void showRow(PostInfo item, int position, TextView textContent, ImageView imageMark) {
		// posterContent holds the company's name (customerId its code).
		textContent.setText(item.getPosterContent());
	}
}
