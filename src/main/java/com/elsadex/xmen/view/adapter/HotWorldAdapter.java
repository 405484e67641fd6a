package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 热词列表: the tags matching the typed text.
 */
public class HotWorldAdapter extends TextRowAdapter<String> {

	public HotWorldAdapter(List<String> list, Context context) {
		super(list, context);
	}

	@Override
	protected void showRow(String item, int position, TextView textContent, ImageView imageMark) {
		textContent.setText(item);
	}
}
