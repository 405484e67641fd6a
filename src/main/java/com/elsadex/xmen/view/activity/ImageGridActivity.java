/*
 * Shows one customer's published posts in a grid and loads them in pages of 10 as the user
 * scrolls. publishPoster asks for the next page starting at the current list size. The loading
 * field keeps requests from overlapping, and posterLength, taken from the first item of each
 * non-empty page, stops further loads once the list has grown past the server total. Tapping a
 * cell opens DetailActivity with that post and closes this grid.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.ImageGridViewAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/***
 * 查看更多
 */
public class ImageGridActivity extends MyActivity {
	private static final int IMAGE_GRID=458;
	private List<PostInfo> list=new ArrayList<PostInfo>();
	private GridView gridView;
	private ImageGridViewAdapter adapter;
	private String customerId;
	/**
	 * -1 means the total is not known yet, so loading is allowed until a non-empty page sets it.
	 */
	private int posterLength=-1;//服务器给的图片服务器的总长度
	/**
	 * Taken from the first page's first post and sent with each later request.
	 */
	private String firstPid=null;
	private boolean loading=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagegrid);
		ViewManager.getInstance().addActivity(IMAGE_GRID, this);
		initCrotrol();
		setData();
	}
	private void initCrotrol(){
		gridView=(GridView)findViewById(R.id.image_grid);
		adapter=new ImageGridViewAdapter(null,this);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(new OnScrollGridView());
		gridView.setOnItemClickListener(new OnItemClickGridView());
	}
	private void setData(){
		Intent intent=getIntent();
		if(intent != null){
			Bundle bundle=intent.getExtras();
			if(bundle != null){
				customerId=bundle.getString("customerId");
				publishPoster();
			}
		}
	}
	private void publishPoster(){
		// Example with posterLength 25: sizes 20 and 25 still request a page, and size 30 does
		// not.
		if(!loading && list != null && (list.size()<=posterLength || posterLength==-1)){
			loading=true;
			// The offset is the number of posts already held, and the page size is "10".
			XMenModel.getInstance().getPersonService().getPersonPublish(customerId, list.size()+"", "10", firstPid,new CallbackListener() {
				
				@Override
				public void onError(String errorMess) {
					loading=false;
					Toast.makeText(ImageGridActivity.this, errorMess, Toast.LENGTH_SHORT).show();
				}
				
				@SuppressWarnings("unchecked")
				@Override
				public void onCallback(Object response) {
					loading=false;
					List<PostInfo> postInfo=(List<PostInfo>) response;
					// An empty page only refreshes the grid with what is already loaded.
					if(postInfo.size() == 0){
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					}else {
						firstPid=postInfo.get(0).getFristPid()+"";
						posterLength=postInfo.get(0).getPosterLength();
						List<String> postId=new ArrayList<String>();
						int length=postInfo.size();
						for(int i=0;i<length;i++){
							String posterId=postInfo.get(i).getPosterId()+"";
							postId.add(posterId);
						}
						// New posts are appended, and the adapter is given this same list again.
						list.addAll(postInfo);
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewManager.getInstance().destoryActivity(IMAGE_GRID, this);
	}

	private final class OnScrollGridView implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Integer.valueOf("10") / 2 is 5, so a page is requested when scrolling stops
				// within five cells of the end; with 20 cells that is a last visible position of
				// 15 or more.
				if (view.getLastVisiblePosition() >= view.getCount()- Integer.valueOf("10") / 2) {
					publishPoster();
				}
				break;
			default:
				break;
			}
		
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
		
	}
	private final class OnItemClickGridView implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(list != null && list.size() !=0 ){
				// The position is used directly as an index into list, which matches the order the
				// adapter shows.
				PostInfo postInfo=list.get(position);
				Intent intent=new Intent(ImageGridActivity.this,DetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("list", postInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		
		}
		
	}
}
