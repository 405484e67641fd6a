package com.elsadex.xmen.common;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elsadex.xmen.common.util.Log;

import java.util.HashMap;
import java.util.List;

/**
 * ViewPager that shares touch handling with its parent. A tap (under 10 px of travel on both axes)
 * toggles the views registered for the current page.
 */
public class ChildViewPager extends ViewPager{
	public ChildViewPager(Context context) {
		super(context);
	}
	/**
	 * Starts true. The next tap hides the registered views; the tap after that shows them. One
	 * flag serves every page.
	 */
	private boolean flag=true;
	/**
	 * Page index from getCurrentItem() mapped to the views a tap shows or hides. Pages with no
	 * entry ignore taps.
	 */
	public HashMap<Integer, List<View>> list = new HashMap<Integer, List<View>>();
	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// If the base pager throws here, the gesture is not intercepted.
		try {
			return super.onInterceptTouchEvent(arg0);
		} catch (Exception e) {
		}
		return false;
	}

	PointF downP = new PointF();
    PointF curP = new PointF();
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			curP.x=ev.getX();
            curP.y=ev.getY();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
    			Log.e("==========", "ACTION_DOWN");
    			downP.x = ev.getX();
    			downP.y = ev.getY();
    			// Claim the gesture on down so the parent cannot take it before the drag direction
    			// is known.
    			getParent().requestDisallowInterceptTouchEvent(true);
    		}

    		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
    			float nowX = ev.getX();
    			int disX = (int) Math.abs(nowX - downP.x);

    			float nowY = ev.getY();
    			int disY = (int) Math.abs(nowY - downP.y);
    			// Ties count as vertical. A 12 px across and 12 px down drag goes back to the
    			// parent.
    			if (disY >= disX) {
    				getParent().requestDisallowInterceptTouchEvent(false);
    			} else {
    				getParent().requestDisallowInterceptTouchEvent(true);
    			}
    		}
     
            
        	if(ev.getAction()==MotionEvent.ACTION_UP)
        	{
        		float upx = ev.getX();
    			float moveY = ev.getY();
    			float disMoveXabs = Math.abs(upx - downP.x);
    			float disMoveYabs = Math.abs(moveY - downP.y);
    			System.out.println(disMoveXabs + "                   " + disMoveYabs);
        		// Travel is measured from the down point. 9 and 3 counts as a tap; 10 and 0 does
        		// not.
        		if(disMoveXabs<10 && disMoveYabs<10)
        		{
        			if(list!=null&&list.get(getCurrentItem())!=null)
        			{
        				if(flag)
        				{
        					for(int i=0;i<list.get(getCurrentItem()).size();i++)
        					{
        						Log.e("====", "===="+getCurrentItem());
        						list.get(getCurrentItem()).get(i).setVisibility(View.INVISIBLE);
        					}
        					flag = false;
        				}else{
        					for(int i=0;i<list.get(getCurrentItem()).size();i++)
        					{
        						list.get(getCurrentItem()).get(i).setVisibility(View.VISIBLE);
        					}
        					flag = true;
        				}
        			}
        		}
        	}
			return super.onTouchEvent(ev);
		} catch (Exception e) {
		}
		// Any exception during handling still reports the event as consumed.
		return true;
	}
	
}
