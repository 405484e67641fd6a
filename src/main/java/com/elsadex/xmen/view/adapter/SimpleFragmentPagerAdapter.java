package com.elsadex.xmen.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pager over a fixed list of fragments, as GuidePagerAdapter.
 */
public class SimpleFragmentPagerAdapter extends GuidePagerAdapter {

	public SimpleFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm, list);
	}
}
