/*
 * Supplies a two-page pager whose fragments are created on first request and cached in fields.
 * Position 0 is an AttentionFragment and position 1 a FansFragment, so repeated getItem calls for
 * the same page return the same instance.
 */
package com.elsadex.xmen.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elsadex.xmen.view.fragment.AttentionFragment;
import com.elsadex.xmen.view.fragment.BaseFragment;
import com.elsadex.xmen.view.fragment.FansFragment;

public class FansPagerAdapter extends FragmentPagerAdapter {

    private AttentionFragment attentionFragment;//我关注的人
    private FansFragment fansFragment;//我的粉丝

    public FansPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 match no case and return null. getCount limits the pager to
        // those two positions.
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                if (attentionFragment == null) {
                    attentionFragment = new AttentionFragment();
                }
                fragment = attentionFragment;
                break;
            case 1:
                if (fansFragment == null) {
                    fansFragment = new FansFragment();
                }
                fragment = fansFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
