/*
 * Shows another user's profile as a list: a header entry built from intent extras and the current
 * user's follow status, followed by that user's posts fetched in pages of 10. getPostInfoList
 * first shows any cached list saved under customerId+TAG, then calls refresh(); with no cache it
 * calls attentionMessage() directly. attentionMessage adds the header to list and calls loadMore.
 * Each page is appended, the whole list is cached again, and the adapter is updated.
 * loadGeneration lets refresh() discard page results from earlier requests. Scrolling near the end
 * loads more unless a refresh is waiting on the follow status.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.AttentionInfo;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CustomListView;
import com.elsadex.xmen.common.util.DataCacheManager;
import com.elsadex.xmen.common.util.JSONToMap;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.UserMainAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 他人个人主页
 */
public class UserMainActivity extends MyActivity {
	/**
	 * Key under which this activity registers with ViewManager in onCreate and is removed in
	 * onDestroy.
	 */
	private static final int ACTIVITY_USERMAIN = 787;
	private CustomListView listView;
	private UserMainAdapter adapter;
	private int customerId;//他人id
	private String userNameCustomer;//他人名字
	private String headerPath;
	/**
	 * Index 0 holds the header entry and posts follow it, which is why page requests send
	 * list.size()-1 as the offset.
	 */
	private List<PostInfo> list = new ArrayList<PostInfo>();
	private int startPosition = 0;//滚动时的位置
	private JSONArray jsonArray = null;
	/**
	 * Taken from the first item of each page, or of the cache, and sent with later page requests;
	 * refresh() resets it to null.
	 */
	private String firstPid = null;//第一个的id
	/**
	 * -1 means the length is not known yet; loadMore keeps fetching while list.size() is below
	 * posterLength+1.
	 */
	private int posterLength = -1;//其他listview加载用
	/**
	 * Header entry that carries follow status, name and avatar path; refresh() replaces it with a
	 * new object.
	 */
	private PostInfo postInfo = new PostInfo();//列表首项的用户信息
	private String userId;
	private ImageView imageTop;//置顶
	private boolean isLoading = false;//是否加载
	private String TAG = "UserMainActivity";
	/**
	 * Set to 1 by refresh() and back to 0 when the follow-status call returns; while it is 1,
	 * scrolling does not call loadMore.
	 */
	private int isRefresh = 0;//刷新
	private int loadGeneration = 0;//刷新批次，旧批次的分页结果被忽略

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ACTIVITY_USERMAIN, this);
		setContentView(R.layout.contentlist);
		initCrotrol();//初始化控件	
		setData();//获取数据		
	}
	
	//初始化
	private void initCrotrol(){
		listView = (CustomListView)findViewById(R.id.listView);
		imageTop = (ImageView)findViewById(R.id.top);
	
		adapter = new UserMainAdapter(list, this);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new ListViewRefresh());//下拉刷新
		listView.setonScrollListener(new ListViewScroll());//加滚动监听事件
		imageTop.setOnClickListener(new OnClick());
		
	}
	
	//获取数据
	private void setData(){
		// userId stays null when no one is logged in, and is then passed to the services as null.
		if(LoginInfoManage.getInstance().getUserInfo()!=null){
			userId = ""+LoginInfoManage.getInstance().getUserInfo().get("id");
		}
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The starting intent must carry extras, since the bundle is used without a null check.
		customerId = bundle.getInt("customerId");
		userNameCustomer = bundle.getString("userName");
		headerPath = bundle.getString("headerPath");
		getPostInfoList();
	}
	//获取数据
	private void getPostInfoList(){
		JSONArray jsonArray_temp = null;
		// Each viewed user has a separate cache entry, for example "42UserMainActivity". An entry
		// that does not parse is logged and treated as no cache.
		if(DataCacheManager.getInstance().load(this, customerId+TAG)!=null){
			try {
				jsonArray_temp = new JSONArray((String)DataCacheManager.getInstance().load(this, customerId+TAG));
			} catch (JSONException e) {
				Log.e(TAG,"getPostInfoList JSONException"+e);
				e.printStackTrace();
			}
		}
		if(jsonArray_temp==null){
			listView.setRefreshing();
			attentionMessage();
		}else{
			// The cached list is shown at once, then refresh() clears it and reloads from the
			// network.
			list = JSONToMap.getJsonToMap().getPostInfoList(jsonArray_temp);
			setCacheToView();
			listView.setRefreshing();
			refresh();
		}
	}
	
	//适配数据
	private void setCacheToView(){
		if(list!=null &&  list.size()>=1){
			firstPid = ""+ list.get(0).getFristPid();
			// For example, 11 cached entries set posterLength to 12.
			posterLength = list.size() + 1;			
			adapter.setDate(list);
			adapter.notifyDataSetChanged();	
		}
	}
	/**
	 *刷新 
	 */
	private void refresh(){
		// isRefresh blocks scroll loading. The generation bump makes any page request still in
		// flight be ignored. Clearing isLoading lets the new load start even before an older
		// request returns.
		isRefresh=1;
		loadGeneration++;
		isLoading = false;
		listView.setRefreshing();
		// The adapter keeps showing the old entries until a page callback passes it the new list.
		listView.setAdapter(adapter);
		jsonArray = null;	
		list = null;
		list = new ArrayList<PostInfo>();
		firstPid = null;	
		posterLength = -1;
		postInfo = null;
		postInfo = new PostInfo();
		attentionMessage();		
	}
	//他人主页，自己是否关注
	public void attentionMessage(){
		List<String> sendList = new ArrayList<String>();
		sendList.add(""+customerId);
		XMenModel.getInstance().getAttentionService().getAttention(userId, sendList,
				new CallbackListener() {
					
					@Override
					public void onError(String error) {
						isRefresh=0;
						Toast.makeText(UserMainActivity.this, error, Toast.LENGTH_SHORT).show();
						listView.onRefreshComplete();
					}
					
					@Override
					public void onCallback(Object result) {
						isRefresh=0;
						// The result must be a numeric string; it becomes the header's follow
						// flag. The header is added before the first page loads, so it stays at
						// index 0.
						int isAttention = Integer.parseInt((String)result);
						postInfo.setIsAttention(isAttention);
						postInfo.setCustomerId(customerId);
						postInfo.setUserName(userNameCustomer);
						postInfo.setHeaderPath(headerPath);
						list.add(postInfo);
						loadMore();
					}
				});
	}
	
	/**
	 * Sets the header's following count to the number of entries returned for page 1 of the
	 * "attention" query, then continues with fanNumber.
	 */
	private void attentionNumber(){
		XMenModel.getInstance().getAttentionService().getAttentionInfo(1, ""+customerId, userId, "attention",
				new CallbackListener() {
					
					@Override
					public void onError(String error) {
						listView.onRefreshComplete();
						Toast.makeText(UserMainActivity.this, error, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onCallback(Object result) {
						List<AttentionInfo> attention = (List<AttentionInfo>)result;
						int attentionNumber = 0;
						if(attention==null){
							attentionNumber = 0;
						}else{
							attentionNumber = attention.size();
						}
						postInfo.setUserName(userNameCustomer);
						postInfo.setHeaderPath(headerPath);
						postInfo.setCustomerId(customerId);
						postInfo.setAttentionNumber(attentionNumber);
						fanNumber();
					}
				});
	}
	
	/**
	 * Sets the header's fan count from page 1 of the "fans" query, then adds the header to list
	 * and starts loadMore.
	 */
	private void fanNumber(){
		XMenModel.getInstance().getAttentionService().getAttentionInfo(1, ""+customerId, userId, "fans",
				new CallbackListener() {
					
					@Override
					public void onError(String error) {
						listView.onRefreshComplete();
						Toast.makeText(UserMainActivity.this, error, Toast.LENGTH_SHORT).show();					
					}
					
					@Override
					public void onCallback(Object result) {
						List<AttentionInfo> fan = (List<AttentionInfo>)result;
						int fanNumbers = 0;
						if(fan==null){
							fanNumbers = 0;
						}else{
							fanNumbers = fan.size();
						}
						postInfo.setFanNumber(fanNumbers);
						list.add(postInfo);
						loadMore();
					}
				});
	}
	private void loadMore(){
		if(!isLoading && list!=null ){
			// For example, with posterLength 25 pages load while list holds fewer than 26 entries,
			// meaning the header plus 25 posts. The offset is the number of posts already held: a
			// header plus 10 posts sends "10".
			if(list == null || list.size()<posterLength+1 || posterLength == -1){
			isLoading = true;
			// If refresh() moves loadGeneration from 3 to 4, a request started under 3 returns and
			// is dropped, leaving list and isLoading untouched.
			final int generation = loadGeneration;
			XMenModel.getInstance().getPersonService().getPersonPublish(""+customerId, String.valueOf(list.size()-1), "10",
					firstPid, new CallbackListener() {
						
						@Override
						public void onError(String error) {
							if(generation != loadGeneration) return;
							isLoading=false;
							listView.onRefreshComplete();
							Toast.makeText(UserMainActivity.this, error, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onCallback(Object result) {
							if(generation != loadGeneration) return;
							isLoading=false;
							List<PostInfo> postInfo = (List<PostInfo>)result;
							// An empty or null page adds nothing, but the list is still shown and
							// cached, and the refresh indicator stops.
							if(postInfo == null ||  ( postInfo!=null && postInfo.size()==0 ) ){
									adapter.setDate(list);
									adapter.notifyDataSetChanged();
									listView.onRefreshComplete();
									jsonArray = JSONToMap.getJsonToMap().getJsonArrayListPost(list);
									// The cache holds the whole list, including the header entry,
									// so cached lists start with it.
									DataCacheManager.getInstance().save(UserMainActivity.this, jsonArray,customerId+TAG);
							}else{
								firstPid = "" + postInfo.get(0).getFristPid();
								// posterLength is taken from the first item of the newest page,
								// replacing any earlier value.
								posterLength = postInfo.get(0).getPosterLength();
								list.addAll(postInfo);
								jsonArray = JSONToMap.getJsonToMap().getJsonArrayListPost(list);
								DataCacheManager.getInstance().save(UserMainActivity.this, jsonArray,customerId+TAG);
								adapter.setDate(list);
								adapter.notifyDataSetChanged();
								listView.onRefreshComplete();
							}
						}
					});
		}
		}
	}
	//点击事件
	private final class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			 listView.setSelection(0);
		}
	}
	//下拉刷新
	private final class ListViewRefresh implements CustomListView.OnRefreshListener{
		@Override
		public void onRefresh() {
			refresh();
		}
	}
	//滚动事件
	private final class ListViewScroll implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState){
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// The top button appears when the last visible position moved forward since the
				// touch began, and hides when it moved back; an equal position leaves it as it is.
				int endPositon = view.getLastVisiblePosition();
				if(endPositon>startPosition){
					imageTop.setVisibility(View.VISIBLE);
				}else if(endPositon<startPosition){
					imageTop.setVisibility(View.GONE);
				}
				// Integer.valueOf("10")/2 is 5, so with 21 items, loading starts once position 16
				// or later is the last one visible.
				if(view.getLastVisiblePosition()>=view.getCount()-Integer.valueOf("10")/2){
					if(isRefresh==0){
						loadMore();
					}
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				startPosition = view.getLastVisiblePosition();//获取整个list滑过的位置
				break;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the registration made in onCreate.
		ViewManager.getInstance().destoryActivity(ACTIVITY_USERMAIN, this);
	}
}
