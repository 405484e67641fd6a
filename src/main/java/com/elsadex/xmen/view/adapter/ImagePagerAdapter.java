/*
 * Pages through one ImageView per string in the given list. All views are created in the
 * constructor and kept in pagerViews. instantiateItem and destroyItem add and remove the same
 * cached view for a position, and isViewFromObject matches by identity.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    List<String> getImages = null;
    private List<View> pagerViews=new ArrayList<View>();
    private ImageView[] contents=null;

    public ImagePagerAdapter(List<String> getImages, Context context){
        if(getImages!=null){
            this.getImages=getImages;
            contents=new ImageView[getImages.size()];
            for(int i=0;i<getImages.size();i++){
                String rl = getImages.get(i);
                contents[i]=new ImageView(context);

                if(contents[i]!=null){
                    pagerViews.add(contents[i]);
                }


            }
        }
    }

    @Override
    public int getCount() {
        // Zero when the constructor got a null list; otherwise one page per string.
        return getImages!=null ? pagerViews.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself, so an identity comparison is enough to
        // match it.
        return (arg0!=null&&arg1!=null) && (arg0 == arg1);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if(container!=null){
            // Adds the cached view; the same instance is returned even when there is no container.
            container.addView(pagerViews.get(position));
        }

        return pagerViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        if(container!=null){
            container.removeView(pagerViews.get(position));
        }
    }
}
