package com.elsadex.xmen.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsadex.xmen.R;

/**
 * One page of the guide pager. GuideActivity gives each page its index (0-4) as "position".
 */
public class OneFragment extends Fragment {

	//引导页的页数
	private static final int PAGE_COUNT = 5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide_one, container, false);
		int position = 0;
		if (getArguments() != null) {
			position = getArguments().getInt("position");
		}
		TextView textPage = (TextView) view.findViewById(R.id.guide_one_page);
		textPage.setText((position + 1) + " / " + PAGE_COUNT);
		return view;
	}
}
