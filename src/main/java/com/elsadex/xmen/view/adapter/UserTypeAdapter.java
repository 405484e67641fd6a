package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsadex.xmen.common.entity.PostInfo;

import java.util.List;

/**
 * 证件类型的选择列表.
 */
public class UserTypeAdapter extends TextRowAdapter<PostInfo> {

	public UserTypeAdapter(List<PostInfo> list, Context context) {
		super(list, context);
	}

	@Override
	protected void showRow(PostInfo info, int position, TextView textContent, ImageView imageMark) {
		textContent.setText(info.getPosterContent());
		// Row 0 is the heading of the list and cannot be chosen. Tag 1 marks the chosen type.
		textContent.setTextColor(position == 0 ? 0xFF999999 : 0xFF333333);
		imageMark.setVisibility(info.getTag() == 1 ? View.VISIBLE : View.GONE);
	}
}
