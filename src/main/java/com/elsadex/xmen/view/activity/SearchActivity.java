/*
 * Runs a search taken from the launching intent's "value" and "type" extras and lists the matching
 * posts. searchKey asks the person service for matching ids. For "content" searches, postContent
 * loads those ids as posts, in pages through CurrentItemUtil.page when there are ten or more, and
 * passes each loaded batch to tagMessage, which fetches tag data and stops the progress dialog.
 * The scroll listener requests later pages, sharing currentItem, arrayId and scrollType with the
 * search callback. For a logged-in user, the user's own entry and an empty entry sit ahead of the
 * results in listPost.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CurrentItemUtil;
import com.elsadex.xmen.common.util.GetUserLocation;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.MainAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索
 */
public class SearchActivity extends MyActivity {

    /**
     * Key under which this screen registers with ViewManager in onCreate and is removed in
     * onDestroy; both calls must use the same value.
     */
    private static final int ACTIVITY_SEARCH = 0x034b;

    private LinearLayout linearSearch, linearHead;

    private TextView textHide, textTitle, textExit;

    private List<PostInfo> listPost = new ArrayList<PostInfo>();

    private ListView listView;

    private MainAdapter adapter;

    /**
     * Paging state: -1 before any result, 0 while more pages may follow, 1 once the last page or
     * the whole short list has been requested; the scroll listener only loads when it is 0.
     */
    protected int scrollType = -1;

    /**
     * Number of ids the search returned, or -1 before that; postContent compares the list size
     * against it to stop loading.
     */
    private int posterLength = -1;

    /**
     * Last visible position recorded when the user starts dragging, so an idle stop only loads
     * more after a downward scroll.
     */
    public int startPosition = 0;
    
    private String userId, position;
    
    /**
     * Index of the next page passed to CurrentItemUtil.page; incremented after each page request.
     */
    private int currentItem = 0;
    
    private String[] arrayId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // 增加Activity
        ViewManager.getInstance().addActivity(ACTIVITY_SEARCH, this);

        setContentView(R.layout.fragment_search);
        initCrotrol();
    }

    /**
     * 初始化控件
     */
    private void initCrotrol() {
        linearSearch = (LinearLayout) findViewById(R.id.search_head_linear);
        linearHead = (LinearLayout) findViewById(R.id.search_head);

        textHide = (TextView) findViewById(R.id.tvRegister);
        textTitle = (TextView) findViewById(R.id.tvTitle);

        linearSearch.setVisibility(View.GONE);
        linearHead.setVisibility(View.VISIBLE);
        textHide.setVisibility(View.GONE);

        textTitle.setText(R.string.search_contents);

        textExit = (TextView) findViewById(R.id.search_no_text);
        listView = (ListView) findViewById(R.id.search_list);

        adapter = new MainAdapter(this, listPost);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new OnScrollList());
        
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        // When logged in, the user's own entry (flag 3) and an empty PostInfo go ahead of the
        // results, so listPost starts with two entries; otherwise userId stays null and is sent as
        // such with every request.
        if (map != null) {
        	userId = "" + map.get("id");
        	String userName = "" + map.get("username");
        	String headerPath = "" + map.get("headerPath");
        	
        	PostInfo postInfo = new PostInfo();
        	// The id is turned into text before parsing, so a missing entry becomes "null" and
        	// parseInt throws NumberFormatException.
        	postInfo.setCustomerId(Integer.parseInt(userId));
        	postInfo.setUserName(userName);
        	postInfo.setHeaderPath(headerPath);
        	postInfo.setFlag(3);
        	
        	listPost.add(postInfo);
            adapter.setDate(listPost);
            adapter.notifyDataSetChanged();
            
            listPost.add(new PostInfo());
        }
        
        GetUserLocation location = new GetUserLocation(this);
        position = location.getPosition();
        
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String value = bundle.getString("value", "");
                String type = bundle.getString("type", "");                
                
                // The dialog stays up across the whole request chain and is stopped by whichever
                // callback ends it.
                ProgressDialogManager.getInstance().startProgressDialog(this, "");
                searchKey(value, type);
            }
        }
    }
    
    private void searchKey(String value, String type) {
    	XMenModel.getInstance().getPersonService()
    		.searchKey(value, userId, position, "", type, new CallbackListener() {
				
				@Override
				public void onError(String result) {
					ProgressDialogManager.getInstance().stopProgressDialog();
					// An error text of "0" means no matches and swaps the list for the
					// empty-result text; any other error text is shown as a toast.
					if (result != null && result.equals("0")) {
						textExit.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						
						textExit.setText(R.string.search_no_exit);
					} else {
						Toast.makeText(SearchActivity.this, result, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onCallback(Object result) {
					String vStr = (String) result;
					
					// Only "content" searches load posts; other types only stop the dialog on success.
					if (type != null && type.equals("content")) {
						if (vStr != null) {
							arrayId = vStr.split(",");
						} else {
							ProgressDialogManager.getInstance().stopProgressDialog();
							return;
						}
						
						if (arrayId != null) {
							int arrayLength = arrayId.length;
							posterLength = arrayId.length;
							// Ten or more ids are paged, so only the first page is requested here
							// and the scroll listener fetches the rest. Fewer go out in one
							// request as the unsplit comma-separated string, e.g. 7 ids sent at
							// once with scrollType 1.
							if (arrayLength >= 10) {
								scrollType = 0;
								postContent(CurrentItemUtil.page(currentItem, arrayId));
								currentItem++;
							} else {
								scrollType = 1;
								postContent(vStr);
							}
						}
					} else {
						ProgressDialogManager.getInstance().stopProgressDialog();
					}
				}
			});
    }
    
    private void postContent(String posterId) {
        // Since listPost is never null, the test reduces to: size below posterLength + 2, or
        // posterLength still -1. Example: 25 ids with the two leading entries allow loads while
        // the size is under 27; after that only the dialog is stopped.
        if (listPost != null && (listPost == null || (listPost != null && listPost.size() < posterLength + 2) || posterLength == -1)) {
        	
            XMenModel.getInstance().getPersonService()
                .searchContent(userId, posterId,
                            new CallbackListener() {

                                @Override
                                public void onError(String result) {
                                	ProgressDialogManager.getInstance().stopProgressDialog();
                                	Toast.makeText(SearchActivity.this, result, Toast.LENGTH_SHORT).show();
                                }

                                @Override
								@SuppressWarnings("unchecked")
                                public void onCallback(Object result) {
                                    List<PostInfo> list = (List<PostInfo>) result;
                                    
                                    // Each batch is appended, so earlier pages stay in the list.
                                    listPost.addAll(list);
                                    adapter.setDate(listPost);
                                    adapter.notifyDataSetChanged();
                                    
                                    // Builds "id;id;...;" from this batch's poster ids in list
                                    // order; tagMessage matches the reply back to the posts by
                                    // that order.
                                    StringBuffer sb = new StringBuffer();
                                    int sizeLength = list.size();
                                    for (int i = 0; i < sizeLength; i++) {
                                    	sb.append(list.get(i).getPosterId() + ";");
                                    }
                                    
                                    tagMessage(sb);
                                }
                            });
        } else {
        	ProgressDialogManager.getInstance().stopProgressDialog();
        }
    }    
    
    /**
     * Click handler taking the clicked view; only login_back does anything, finishing the screen.
     */
    public void click(View view) {
        if (view != null) {
            int id = view.getId();

            switch (id) {
                case R.id.login_back:
                    finish();
                    break;

                default:
                    break;
            }
        }
    }
    
    /**
	 * 获取标签消息
	 */
	private void tagMessage(StringBuffer stringId) {
		// Size taken when the request is sent, so the reply's indices refer to the posts that
		// existed at that moment.
		final int postLength = listPost.size();
		XMenModel.getInstance().getPostService().tagMessage(stringId.toString(), new CallbackListener() {

					@Override
					public void onError(String result) {
						ProgressDialogManager.getInstance().stopProgressDialog();
						Toast.makeText(SearchActivity.this, result, Toast.LENGTH_SHORT).show();
					}

					@Override
					@SuppressWarnings("unchecked")
					public void onCallback(Object result) {
						ProgressDialogManager.getInstance().stopProgressDialog();
						
						List<PostInfo> listInfo = (List<PostInfo>) result;
						
						// Tags are matched by position: entry i of the reply updates listPost[size
						// - n + i], where size is taken when the request is sent, so these are the
						// n posts appended just before it. Example: size 12 with 10 tags
						// updates indices 2..11.
						if (listInfo != null) {
							int sizeLength = listInfo.size();
							for (int i = 0; i < sizeLength; i++) {
								int tag = listInfo.get(i).getTag();
								// Tag 0 clears the mark and tag 1 sets it and copies the tag
								// content; any other value leaves the post unchanged.
								if (tag == 0) {
									listPost.get(postLength - sizeLength + i).setTag(0);
								} else if (tag == 1) {
									listPost.get(postLength - sizeLength + i).setTag(1);
									listPost.get(postLength - sizeLength + i).setTagContent(listInfo.get(i).getTagContent());
								}
							}												
							
							adapter.setDate(listPost);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}
    
	/**
     * 滚动监听
     */
    private final class OnScrollList implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 当停止滚动
                    // Loads the next page only when the drag ended past where it started, the last
                    // visible row is within five rows of the end (10 / 2), and scrollType is 0.
                    // Example: 20 rows, drag from 12 to 16: 16 > 12 and 16 >= 15, so a page is
                    // requested.
                    int lastPosition = view.getLastVisiblePosition();
                    if (lastPosition > startPosition && (view.getLastVisiblePosition() >= view.getCount()
                                    - Integer.valueOf("10") / 2 && scrollType == 0)) {
                    	String id = CurrentItemUtil.page(currentItem, arrayId);
                        // A null page requests nothing and leaves scrollType and currentItem
                        // unchanged.
                        if (id != null) {
                            String[] sizeStr = id.split(",");
                            // A full page of ten keeps paging on; a shorter page is treated as the
                            // last one.
                            if (sizeStr.length == 10) {
                                scrollType = 0;
                            } else {
                                scrollType = 1;
                            }

                            postContent(id);
                            currentItem++;
                        }
                    }
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    startPosition = view.getLastVisiblePosition();
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
        // Removes the registration made in onCreate under the same key.
        ViewManager.getInstance().destoryActivity(ACTIVITY_SEARCH, this);
    }
}
