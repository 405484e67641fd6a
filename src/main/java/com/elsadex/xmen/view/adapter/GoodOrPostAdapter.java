package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 发布类型的选择列表: one line per choice.
 */
public class GoodOrPostAdapter extends TextRowAdapter<String> {

	public GoodOrPostAdapter(List<String> list, Context context) {
		super(list, context);
	}

	@Override
	protected void showRow(String item, int position, TextView textContent, ImageView imageMark) {
		textContent.setText(item);
	}
}
