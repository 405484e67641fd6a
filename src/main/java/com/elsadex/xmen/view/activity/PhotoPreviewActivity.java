/*
 * Full-screen swipe preview of every image in the device albums. onCreate gathers the images of
 * each bucket from AlbumHelper into one flat list in bucket order and gives it to
 * MyPreviewPageAdapter. It then opens the pager at the index passed in the "ID" extra, or 0 when
 * none is passed. The back label finishes the activity, and the ViewManager registration under key
 * 208 is removed in onDestroy.
 */
package com.elsadex.xmen.view.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ImageBucket;
import com.elsadex.xmen.common.entity.ImageItem;
import com.elsadex.xmen.common.util.AlbumHelper;
import com.elsadex.xmen.view.adapter.MyPreviewPageAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *功能描述：图片预览
 */
public class PhotoPreviewActivity extends MyActivity
{
    
    private TextView photoExit;
    
    private ViewPager pager;
    
    private MyPreviewPageAdapter adapter;
    
    private ArrayList<View> listViews = null;
    
    protected static final int ISNOT_SELECTED = 1;
    
    private AlbumHelper helper;
    
    /**
     *全部图片数据
     */
    private List<ImageItem> dataList;
    
    /**
     *相册列表
     */
    private List<ImageBucket> contentList;
    
    /**
     * Index of the page last selected in the pager.
     */
    private int count;
    
    /**
     * ViewManager key used for both registration and removal.
     */
    private static final int PHOTO_PREVIEW_ACTIVITY = 208;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        
        super.onCreate(savedInstanceState);
        ViewManager.getInstance().addActivity(PHOTO_PREVIEW_ACTIVITY, this);
        setContentView(R.layout.previewphoto_viewpage);
        photoExit = (TextView) findViewById(R.id.tvPhotoPreviewBack);
        pager = (ViewPager) findViewById(R.id.pager);
        
        photoExit.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        dataList = new ArrayList<>();
        
        // init must run before getImagesBucketList; the application context is used so the helper
        // holds no reference to this activity.
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        contentList = helper.getImagesBucketList(false);
        
        int contentListSize = contentList.size();
        // Buckets are appended in order, so with buckets of 3 and 2 images the first fills indices
        // 0–2 and the second 3–4; the "ID" extra must index this flattened order.
        for (int i = 0; i < contentListSize; i++)
        {
            dataList.addAll(contentList.get(i).imageList);
        }
        
        pager.setOnPageChangeListener(pageChangeListener);
        // 为pager准备数据
        adapter = new MyPreviewPageAdapter(dataList, this);
        pager.setAdapter(adapter);
        // Keeps three pages on each side of the current one built, trading memory for smoother
        // swipes.
        pager.setOffscreenPageLimit(3);
        int id = getIntent().getIntExtra("ID", 0);
        pager.setCurrentItem(id);
    }
    
    private OnPageChangeListener pageChangeListener = new OnPageChangeListener()
    {
        
        @Override
        public void onPageSelected(int position)
        {
            count = position;
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
            
        }
        
        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }
    };
    
    @Override
    protected void onDestroy()
    {
        // Unregisters from ViewManager before the superclass teardown.
        ViewManager.getInstance().destoryActivity(PHOTO_PREVIEW_ACTIVITY, this);
        super.onDestroy();
    }
    
}
