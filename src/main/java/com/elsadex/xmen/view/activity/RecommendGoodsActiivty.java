/*
 * Lists a customer's published posts for picking. A placeholder PostInfo at index 0 carries this
 * screen's flag, and pages of posts follow it. With flag 0 the picked post and the recommended
 * customer go to RecommendForwardActivity, and each non-empty page also forwards at once with its
 * first post. With flag 1 the selected posts are returned to the caller, ordered by tag. Tag 5
 * skips loading and forwards the incoming post as both extras, while loadMore fetches pages and
 * installs a scroll listener that requests more near the list end.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.RecomendGoodAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendGoodsActiivty extends MyActivity {

	private static final int ACTIVITY_RECOMEND_GOOD = 455;
	/**
	 * Keeps loadMore from starting a request while one is running; cleared in both callbacks.
	 */
	private boolean isLoading = false;
	private Button buttonNext;
	private TextView textBack,textTitle,textHide;
	private LinearLayout linearBack;
	private ListView listView;
	private PostInfo postInfo;
	/**
	 * 0 picks one post to forward and 1 returns several selected posts; the value also changes the
	 * title and button text.
	 */
	private int flag;
	private RecomendGoodAdapter adapter;
	/**
	 * Index 0 is the placeholder added in setData; loaded posts follow from index 1.
	 */
	private List<PostInfo> list = new ArrayList<PostInfo>();
	
	/**
	 * Taken from the first post of each page; a value above zero keeps paging on scroll.
	 */
	private int posterLength = -1;
	private int customerId;
	private String firstPid = null;
	
	private int tag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ACTIVITY_RECOMEND_GOOD, this);
		setContentView(R.layout.activity_recommendgood);
		initCrotrol();
	}
	
	private void initCrotrol() {
		textBack = (TextView)findViewById(R.id.tvCancel);
		linearBack = (LinearLayout)findViewById(R.id.login_back);
		textTitle = (TextView)findViewById(R.id.tvTitle);
		textHide = (TextView)findViewById(R.id.tvRegister);
		listView = (ListView)findViewById(R.id.recommend_good_list);
		
		buttonNext = (Button)findViewById(R.id.recommend_next);
		
		// The adapter starts with no data; loadMore hands it the list once a page arrives.
		adapter = new RecomendGoodAdapter(this, null);
		listView.setAdapter(adapter);
		setData();
	}
	
	private void setData() {
		textBack.setVisibility(8);
		linearBack.setVisibility(0);
		textHide.setVisibility(8);
		
		Intent intent = getIntent();
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				postInfo = (PostInfo)bundle.getSerializable("list");
				flag = bundle.getInt("flag",0);
				tag = bundle.getInt("tag", 0);
				
				customerId = postInfo.getCustomerId();
				
				String userName = postInfo.getUserName();
				String recommend = getResources().getString(R.string.main_recommend);
				// Any flag other than 0 or 1 leaves the title and button as laid out.
				switch(flag) {
				   case 0:
					   textTitle.setText(recommend + userName);
					   break;
				   case 1:
					   textTitle.setText(R.string.recommend_goods_post);
					   buttonNext.setText(R.string.recommend_select_more);
					   break;
				} 
			} 
		} 
		
		// Placeholder for index 0; its flag equals the screen's flag, so in flag 0 mode
		// getPosition never selects it.
		PostInfo myPost = new PostInfo();
		myPost.setFlag(flag);
		list.add(myPost);
		//分享的
		if(tag == 5) {
			Intent intents = new Intent(this, RecommendForwardActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", postInfo);
			bundle.putSerializable("listOne", postInfo);
			intents.putExtras(bundle);
			startActivity(intents);
		}
		else {
			loadMore(list);
		}
	}
	
	/**activity的点击事件*/
	public void click(View v) {
		//如果v不为空
		if(v != null) {
			int id = v.getId();
			switch(id) {
			    case R.id.recommend_next://下一步
			    	if(flag == 0) {
			    		int i = getPosition();
			    		if(i != -1) {
				    		PostInfo postInfoOne = list.get(i);
			    			Intent intent = new Intent(RecommendGoodsActiivty.this, RecommendForwardActivity.class);
			    			Bundle bundle = new Bundle();
			    			bundle.putSerializable("list", postInfo);
			    			bundle.putSerializable("listOne", postInfoOne);
			    			intent.putExtras(bundle);
			    			startActivity(intent);
			    		} 
			    	} else if(flag == 1) {
			    		// Returns the sorted selection to the caller with RESULT_OK and closes; an
			    		// empty selection returns an empty list.
			    		List<PostInfo> listS = sortImage();
			    		Intent intent = new Intent();
			    		Bundle bundle = new Bundle();
			    		bundle.putSerializable("list", (Serializable)listS);
			    		intent.putExtras(bundle);
			    		setResult(RESULT_OK, intent);
			    		finish();
			    	}
			    	break;
			    case R.id.login_back://返回
			    	finish();
		    	break;			
			}
		}
	}
	
	/**从全部信息中找出第一个被选中的*/
	private int getPosition() {
		// Returns the index of the first item whose flag is 1, scanning from index 0, or -1 when
		// none is selected; next does nothing on -1.
		int position = -1;
		int size = list.size();
		for(int i=0;i<size;i++) {
			PostInfo post = list.get(i);
			int flag = post.getFlag();
			if(flag == 1) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**从全部信息中得到被选中的*/
	private List<PostInfo> getList() {
		// Collects selected items from index 1 on; with fewer than two items there are no posts,
		// so the result is empty.
		List<PostInfo> listSel = new ArrayList<PostInfo>();
		if(list != null && list.size() >= 2) {
			int size = list.size();
			//注意是从1开始的，第0个是自己
			for(int i=1;i<size;i++) {
				if(list.get(i).getFlag() == 1) {
					listSel.add(list.get(i));
				} 
			}
		}
		return listSel;
	}
	
	/**对图片进行排序*/
	private List<PostInfo> sortImage() {
		// Orders the selected posts by ascending tag with a bubble sort on the tag values, then
		// looks each post up by tag; selected tags 3, 1, 2 come back as the posts tagged 1, 2, 3.
		// If two selected posts share a tag, the map keeps the later one, which then fills both
		// sorted slots.
		List<PostInfo> listImage = getList();
		List<PostInfo> list = new ArrayList<PostInfo>(); 
		if(listImage != null && listImage.size() != 0) {
			HashMap<Integer, PostInfo> map = new HashMap<Integer, PostInfo>();
			int size = listImage.size();
			int array[] = new int[size];
			for(int i=0;i<size;i++) {
				array[i] = listImage.get(i).getTag();
				map.put(array[i], listImage.get(i));
			}
			//进行排序
			for (int i = 0; i < size; i++){
				for (int j = 0; j < size - i - 1; j++) {
					if (array[j] > array[j + 1]) {
						int temp = array[j];
						array[j] = array[j + 1];
						array[j + 1] = temp;
					} 
				}
			} 
			
			for(int i=0;i<size;i++) {
				PostInfo info = map.get(array[i]);
				list.add(info);
			}
		}
		return list;
	}
	
	/**上拉加载更多*/
	private void loadMore(final List<PostInfo> list) {
		//第一个为自己
		if(isLoading == false && list != null) {
			isLoading = true;
			// The offset skips the placeholder: with the placeholder and ten loaded posts the list
			// holds 11 items, so the next request starts at "10".
			String loadNumber = "" + (list.size() - 1);
			String counts = "" + 10;
			XMenModel.getInstance().getPersonService().getPersonPublish(customerId + "", loadNumber, counts, firstPid, new CallbackListener() {
									
									@Override
									public void onError(String error) {
										isLoading = false;
										Toast.makeText(RecommendGoodsActiivty.this, error, Toast.LENGTH_SHORT).show();
									}
									
									@Override
									public void onCallback(Object obj) {
										isLoading = false;
										List<PostInfo> listOne = (List<PostInfo>)obj;
										// Only a non-empty page is appended; an empty one just
										// refreshes the adapter with the current list.
										if(listOne != null && (listOne == null || listOne.size() != 0)) {
											if(flag == 0) {
												Intent intent = new Intent(RecommendGoodsActiivty.this, RecommendForwardActivity.class);
												Bundle bundle = new Bundle();
												bundle.putSerializable("list", postInfo);
												bundle.putSerializable("listOne", listOne.get(0));
												intent.putExtras(bundle);
												startActivity(intent);
											}
											
											posterLength = listOne.get(0).getPosterLength();
											
											//不清空集合，直接添加
											list.addAll(listOne);
											adapter.setData(list);
											adapter.notifyDataSetChanged();
											
											// A new listener replaces the old one after each page;
											// type 0 never triggers more loads.
											if(posterLength > 0) {
												listView.setOnScrollListener(new ListViewScroll(1,list));
											} else {
												listView.setOnScrollListener(new ListViewScroll(0,null));
											}
										} else {
											//第一次查询为空，刷新数据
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
		ViewManager.getInstance().destoryActivity(ACTIVITY_RECOMEND_GOOD, this);
	}
	
	
	
	
	/**listView监听滚动*/
	private final class ListViewScroll implements AbsListView.OnScrollListener {

		private int type = -1;
		private List<PostInfo> list;
		/**
		 * type 1 pages through the given list, the same list loadMore appends to; type 0 gets null
		 * and never loads.
		 */
		public ListViewScroll(int i,List<PostInfo> l) {
			type = i;
			list = l;
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState) {
				case 0:
					//类型不一样就不能进行计算
					if(type != 0) {
						// Loads the next page when scrolling comes to rest (state 0) with the last
						// visible row within five of the end (10/2); with 21 items that means
						// position 16 or later.
						if(view.getLastVisiblePosition() >= view.getCount() - Integer.valueOf(10)/2) {
							loadMore(list);
						}
					}
					break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}
}
