package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsadex.xmen.common.entity.PostInfo;

import java.util.List;

/**
 * 时间间隔和延迟时间的选择列表.
 */
public class TimeDelayIntervalAdapter extends TextRowAdapter<PostInfo> {

	public TimeDelayIntervalAdapter(Context context, List<PostInfo> list) {
		super(list, context);
	}

	@Override
	protected void showRow(PostInfo info, int position, TextView textContent, ImageView imageMark) {
		textContent.setText(info.getContent());
		// Tag 1 marks the option chosen last time.
		imageMark.setVisibility(info.getTag() == 1 ? View.VISIBLE : View.GONE);
	}
}
