/*
 * Shows a fixed set of five full-screen drawables in a ViewPager. Each call to instantiateItem
 * inflates a fresh page, sizes its image to the screen's width and height, picks the drawable by
 * position, and adds the page to both the container and the list. destroyItem removes the page it
 * is given from the container.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elsadex.xmen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * viewpager里面的适配器
 */
public class ImagesPagerAdapter extends PagerAdapter{

    private LayoutInflater inflater;
    /**
     * Every created page is appended and none is taken out, so the list grows with each
     * instantiation; destroyItem uses it only for a size check.
     */
    private List<View> list=new ArrayList<View>();
    private FrameLayout.LayoutParams params;
    public ImagesPagerAdapter(Context context){
        if(context!=null){
            this.inflater=LayoutInflater.from(context);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int screeWidth = wm.getDefaultDisplay().getWidth();
            int screeHeight = wm.getDefaultDisplay().getHeight();
            params=new FrameLayout.LayoutParams(screeWidth,screeHeight);
        }
    }
    @Override
    public int getCount() {
        // Fixed at five to match the five cases in instantiateItem.
        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        if(container!=null&&list!=null){
            // Removal happens only once at least position+1 pages have been created; e.g. after
            // pages 0 and 1 are built the list has size 2, so destroying position 1 goes ahead.
            if(list.size()>position){
                container.removeView((View) object);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Needs the inflater from a non-null context; params is likewise null without one.
        View view = inflater.inflate(R.layout.view_pager,null);
        ImageView imageView=(ImageView)view.findViewById(R.id.image);
        imageView.setLayoutParams(params);
        // Positions 2 and 3 show images_four and images_three respectively; any other position
        // leaves the image empty.
        switch (position){
            case 0:
                imageView.setImageResource(R.drawable.images_one);
                break;
            case 1:
                imageView.setImageResource(R.drawable.images_two);
                break;
            case 2:
                imageView.setImageResource(R.drawable.images_four);
                break;
            case 3:
                imageView.setImageResource(R.drawable.images_three);
                break;
            case 4:
                imageView.setImageResource(R.drawable.images_five);
                break;

        }

        if(container!=null){
            container.addView(view);
        }

        list.add(view);
        return view;
    }
}
