package com.elsadex.xmen.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CustomListView;
import com.elsadex.xmen.common.util.DataCacheManager;
import com.elsadex.xmen.common.util.GetUserLocation;
import com.elsadex.xmen.common.util.JSONToMap;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MessageCache;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.MineActivity;
import com.elsadex.xmen.view.activity.SettingActivity;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;
import com.elsadex.xmen.view.adapter.MainAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 首页fragment
 */

public class MainFragment extends MyFragment {
    // 标记
    final private static String TAG = "MainFragment";
    /**
     * Size of the back-to-top button in dp, converted to pixels with the screen density below. At
     * density 2.0 this gives (int)(40 * 2.0 + 0.5) = 80 px.
     */
    private static final int IMAGE_SIZE = 40;
    /**
     * Used for both the right and the bottom margin of the back-to-top button, in dp. At density
     * 3.0 this gives (int)(18 * 3.0 + 0.5) = 54 px.
     */
    private static final int MARGIN_LEFT = 18;
    // 主容器
    private LinearLayout linearSet, linearMine, linearHide;
    // 适配器数据
    public List<PostInfo> list = new ArrayList<PostInfo>();
    // 布局参数
    private FrameLayout.LayoutParams params, paramsImage;
    // 用户信息
    private String userId;
    public MainAdapter adapter;
    private CustomListView listView;
    // 监听scrollView
    private int startPosition = 0;
    // 是否正在加载
    private boolean isLoading = false;
    // 当前请求的批次，刷新时递增
    private int loadGeneration = 0;
    // 获取图片个数
    private int posterLength = -1;
    // 上翻下拉个数
    private String refreshSize = "10";
    //获取地理位置
    private GetUserLocation locations;
    // 加载首页至本地的key
    private String saveName;
    private JSONArray jsonArray;
    // 放到上面的按钮
    private ImageView imageTop;
    // footview
    private View footView;
    private TextView footText;
    //最上面的帖子pid
    private String firstPid = null;
    //获取缓存数据
    private MessageCache messageCache;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if (inflater != null) {
            view = inflater.inflate(R.layout.contentlist, null);
            linearSet = (LinearLayout) view.findViewById(R.id.adapter_main_set);
            linearMine = (LinearLayout) view.findViewById(R.id.adapter_main_mine);
            linearHide = (LinearLayout) view.findViewById(R.id.linear_hide);
            /**
             * 将上面的按钮显示
             */
            linearHide.setVisibility(View.VISIBLE);
            listView = (CustomListView) view.findViewById(R.id.listView);
            imageTop = (ImageView) view.findViewById(R.id.top);
            adapter = new MainAdapter(getActivity(), null);
            locations = new GetUserLocation(getActivity());
            /********** 添加foodview**********/
            footView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footview, null);
            footText = (TextView) footView.findViewById(R.id.foot_text);
            // The footer is added before setAdapter so the list wraps the adapter and footers can
            // be added later in addFoodView. It is removed right away so no footer shows at first.
            listView.addFooterView(footView);
            listView.setAdapter(adapter);
            // 删除footview
            listView.removeFooterView(footView);
            listView.setonRefreshListener(new ListViewRefresh());
            // 放到顶部按钮点击事件
            imageTop.setOnClickListener(new OnClick(imageTop));
            linearSet.setOnClickListener(new OnClick());
            linearMine.setOnClickListener(new OnClick());
            /*************** 添加布局动作 **************/
            float scale = getActivity().getResources().getDisplayMetrics().density;
            // 其他marginView
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // 顶部箭头
            paramsImage = new FrameLayout.LayoutParams((int) (IMAGE_SIZE * scale + 0.5), (int) (IMAGE_SIZE * scale + 0.5));
            paramsImage.rightMargin = (int) (MARGIN_LEFT * scale + 0.5);
            paramsImage.bottomMargin = (int) (MARGIN_LEFT * scale + 0.5);
            paramsImage.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            imageTop.setLayoutParams(paramsImage);
            listView.setLayoutParams(params);
            messageCache = new MessageCache(getActivity());
            /************** 获取列表信息 **************/
            Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
            if (null != map) {
                if (map.containsKey("id")) {
                    // saveName is the cache key for this user's home list. For id 42 it is
                    // "42MainFragment". If the map has no "id", both userId and saveName stay
                    // null.
                    userId = "" + map.get("id");
                    saveName = userId + TAG;
                }
            }
            getPostInfoList();
        }
        return view;
    }

    /**
     * 从缓存中获取展示的数据
     */
    private void getPostInfoList() {
        // The cached list replaces the field. If the cache has entries they are shown at once and
        // refresh() then reloads from the server. Otherwise only the refresh indicator shows until
        // the first page arrives.
        list = LoginInfoManage.getInstance().getMainFragmentData(getActivity(),saveName);
        if (list !=null && list.size() != 0) {
            // 将缓存中的数据放到view中显示
            setCacheToView();
            // 开启异步请求
            refresh();
        } else {
            listView.setRefreshing();
            userInfo();
        }
    }
    /**
     * 显示缓存中的内容
     */
    public void setCacheToView() {
        adapter.setDate(list);
        adapter.notifyDataSetChanged();
    }


    /**
     * 获取top中需要显示的参数
     */
    private void userInfo() {
        final Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        final String userName = "" + map.get("username");
        final String headerPath = "" + map.get("headerPath");

        PostInfo listInfo = new PostInfo();
        // userId must hold a numeric string here, or Integer.parseInt throws.
        listInfo.setCustomerId(Integer.parseInt(userId));
        listInfo.setUserName(userName);
        listInfo.setHeaderPath(headerPath);
        int attentionNumber = messageCache.getAttentionNumber();
        listInfo.setNoReadAttenion(attentionNumber);
        // The same header entry is added twice so the list always starts with two non-post rows.
        // loadMore subtracts these 2 to get the server offset, and the "mine" click reads entry 0.
        list.add(listInfo);
        list.add(listInfo);
        loadMore(list);

    }


    /**
     * 请求加载更多内容
     *
     * @param list
     */
    public void loadMore(final List<PostInfo> list) {
        // isLoading keeps a second request from starting while one is in flight. The list must
        // already hold the two header rows.
        if (!isLoading && list != null && list.size() >= 2) {
            isLoading = true;
            final int generation = loadGeneration;
            final String localSize = "0";
            // The server offset counts posts only. For 2 header rows plus 10 posts, size 12 gives
            // "10".
            final String serverSize = String.valueOf(list.size() - 2);
            final String area = locations.getPosition();
            XMenModel.getInstance().getPostService().getPosterPagesss(localSize, serverSize, refreshSize, firstPid, area, userId, new CallbackListener() {
                public void onError(String error) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    isLoading = false;
                    listView.onRefreshComplete();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    }
                    // A type-0 listener ignores every scroll event, so after a failure nothing
                    // pages until the next refresh.
                    listView.setOnScrollListener(new ListViewScroll(0, null));
                }

                public void onCallback(Object results) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    isLoading = false;
                    List<PostInfo> postInfo = (List<PostInfo>) results;
                    // Results are appended to the list passed in, so each page extends the same
                    // list the adapter and the cache hold.
                    list.addAll(postInfo);
                    int num = list.size();
                    if (num == 0) {
                        if (getUserVisibleHint()) {
                            String no_content = getActivity().getResources().getString(R.string.no_content);
                            Toast.makeText(getActivity(), no_content, Toast.LENGTH_SHORT).show();
                        }
                        listView.onRefreshComplete();
                        adapter.setDate(null);
                        adapter.notifyDataSetChanged();
                        // 刷新缓存数据
                        LoginInfoManage.getInstance().saveMainFragmentData(new ArrayList<PostInfo>(), getActivity(), saveName);
                    } else {
                        adapter.setDate(list);
                        adapter.notifyDataSetChanged();
                        // The cached list includes the two header rows, which getPostInfoList
                        // shows directly on the next start.
                        LoginInfoManage.getInstance().saveMainFragmentData(list, getActivity(), saveName);

                        listView.onRefreshComplete();
                        // An empty page means there is nothing more to load, so paging is switched
                        // off.
                        if (postInfo.size() == 0) {
                            listView.setonScrollListener(new ListViewScroll(0, null));
                        } else {
                            // The total count comes from the first post of the page. Paging stays
                            // on only while it is positive.
                            posterLength = postInfo.get(0).getPosterLength();
                            if (posterLength > 0) {
                                // The listener is bound to this list so later pages append to it.
                                listView.setonScrollListener(new ListViewScroll(1, list));
                            } else {
                                listView.setonScrollListener(new ListViewScroll(0, null));
                            }
                        }
                    }
                }
            });
        }
    }


    public void refresh() {
        // Starts over from an empty list and clears paging state. The adapter keeps showing the
        // old data until the new first page arrives.
        listView.setRefreshing();
        jsonArray = null;
        list = null;
        list = new ArrayList<PostInfo>();
        firstPid = null;
        posterLength = -1;
        loadGeneration++;
        isLoading = false;
        userInfo();
    }


    /**
     * 加载更多的底部按钮
     */
    private void addFoodView() {
        // Any footer is removed first so footView is never attached twice.
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footView);
        }
        footText.setText(getResources().getString(R.string.load_over));
        listView.addFooterView(footView);
    }


    /**
     * 标签好友请求
     *
     * @param sb
     */
    private void tagMessage(StringBuffer sb) {
        XMenModel.getInstance().getPostService().tagMessage(sb.toString(), new CallbackListener() {
            public void onError(String error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
                listView.onRefreshComplete();
            }

            public void onCallback(Object results) {
                listView.onRefreshComplete();
                List<PostInfo> list = (List<PostInfo>) results;
                int num = MainFragment.this.list.size();
                if (list != null) {
                    int tagnum = list.size();
                    // Tag results apply to the last tagnum entries of the list. For size 12 and 10
                    // results, entries 2 to 11 are updated. Tags other than 0 and 1 leave an entry
                    // unchanged.
                    if (num >= tagnum) {
                        int tag = 0;
                        for (int i = 0; i < tagnum; i++) {
                            tag = list.get(i).getTag();
                            if (tag == 0) {
                                MainFragment.this.list.get(num - tagnum + i).setTag(0);
                            } else if (tag == 1) {
                                MainFragment.this.list.get(num - tagnum + i).setTag(1);
                                MainFragment.this.list.get(num - tagnum + i).setTagContent(list.get(i).getTagContent());
                            }
                        }
                        MainFragment.this.adapter.setDate(MainFragment.this.list);
                        MainFragment.this.adapter.notifyDataSetChanged();
                        jsonArray = JSONToMap.getJsonToMap().getJsonArrayListPost(MainFragment.this.list);
                        // Saved under the same userId + TAG key that saveName uses when the user
                        // id is known.
                        DataCacheManager.getInstance().save(getActivity(), jsonArray, userId + TAG);
                    }
                }
            }
        });
    }

    /**
     * listView事件监听
     */
    private final class ListViewScroll implements AbsListView.OnScrollListener {
        private int type;
        private List<PostInfo> list;

        public ListViewScroll(int type, List<PostInfo> list) {
            this.type = type;
            this.list = list;
        }


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            switch (scrollState) {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Type 0 disables both the back-to-top button and paging.
                    if (type != 0) {
                        int endPositon = view.getLastVisiblePosition();
                        // 获取第一个可现实的item
                        int position = view.getFirstVisiblePosition();
                        // startPosition is the last visible row when the touch scroll began. A
                        // smaller end position away from the top means the user scrolled up, which
                        // shows the button. An equal position changes nothing. Scrolling down or
                        // reaching the top hides it.
                        if (endPositon <= startPosition && position != 0) {
                            if (endPositon < startPosition) {
                                imageTop.setVisibility(View.VISIBLE);
                            }
                        } else {
                            imageTop.setVisibility(View.GONE);
                        }
                        /*******************添加foodview事件******************/
                        // 到达最后一个可显示的item
                        if (view.getLastVisiblePosition() >= view.getCount() - Integer.valueOf("10") / 2) {
                            loadMore(list);
                        }
                        // 已经全部显示出当前页面的图片
                        if (endPositon >= startPosition) {
                            // The "load over" footer appears only once the list holds all
                            // posterLength posts plus the 2 header rows and the last visible row
                            // is exactly posterLength + 2. For 30 posts, that is size 32 or more
                            // and position 32.
                            if (null != list && list.size() >= posterLength + 2) {
                                // 当图片数量减少，并且内容显示完全时
                                if (posterLength != -1 && view.getLastVisiblePosition() == posterLength + 2) {
                                    addFoodView();
                                }
                            }
                        }
                    }
                    break;
                // 当滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    if (type != 0) {
                        // Recorded at the start of a touch scroll so the idle handler can tell the
                        // scroll direction.
                        startPosition = view.getLastVisiblePosition();
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    /**
     * 自定义listView刷新事件
     */
    private final class ListViewRefresh implements CustomListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            refresh();
        }
    }


    /**
     * 顶部控件的点击事件
     */
    private final class OnClick implements View.OnClickListener {
        private ImageView imageView;

        public OnClick() {
        }

        public OnClick(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onClick(View view) {
            if (view != null) {
                int id = view.getId();
                switch (id) {
                    // 设置
                    case R.id.adapter_main_set:
                        Intent intent = new Intent(getActivity(), SettingActivity.class);
                        ((ShowPublishInfoActivity) getActivity()).startActivityForResult(intent, 433);
                        break;
                    // 个人信息
                    case R.id.adapter_main_mine:
                        Intent intent1 = new Intent(getActivity(), MineActivity.class);
                        Bundle bundle = new Bundle();
                        // Entry 0 is the user header row built in userInfo.
                        bundle.putSerializable("list", list.get(0));
                        intent1.putExtras(bundle);
                        startActivity(intent1);
                        break;
                    // 顶部按钮
                    case R.id.top:
                        listView.setSelection(0);
                        // Only the back-to-top button's listener is built with an ImageView, so
                        // the other clicks skip this.
                        if (imageView != null) {
                            imageView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    }

}
