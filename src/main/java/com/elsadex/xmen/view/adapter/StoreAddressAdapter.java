package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 地址提示列表: the address tips for the typed text.
 */
public class StoreAddressAdapter extends TextRowAdapter<String> {

	public StoreAddressAdapter(Context context, List<String> list) {
		super(list, context);
	}

	@Override
	protected void showRow(String item, int position, TextView textContent, ImageView imageMark) {
		textContent.setText(item);
	}
}
