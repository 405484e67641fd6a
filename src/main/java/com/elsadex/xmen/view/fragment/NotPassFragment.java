/*
 * Lists the current user's posts that did not pass review, with pull-to-refresh, paging on scroll
 * and a jump-to-top button. Posts are first read from a local cache keyed by user id plus TAG and
 * shown at once, then replaced by a fresh server load. Each list starts with two placeholder
 * PostInfo entries, so the paging offset sent to the server is the list size minus two. A
 * generation counter, bumped by refresh, makes callbacks from older requests do nothing. After
 * each page the first returned item's poster length decides whether a scroll listener that loads
 * further pages is attached.
 */
package com.elsadex.xmen.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CustomListView;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.MainAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人首页审核未通过Fragment
 */
public class NotPassFragment extends Fragment
{
    private static final String TAG = "NotPassFragment";

    private CustomListView listView;

    private MainAdapter adapter;

    private ImageView imageTop;

    /**
     * Swapped for a new list on every refresh; callbacks append to the list captured when their
     * request began.
     */
    private List<PostInfo> list = new ArrayList<PostInfo>();

    private FrameLayout.LayoutParams params;

    /**
     * Login user id as a string; used for the server query, the cache file name, and parsed back
     * to int for the header entry.
     */
    private String userId;

    private String saveName;

    /**
     * Last visible position recorded when a touch scroll starts, compared at idle to choose
     * whether the top button shows.
     */
    private int startPosition = 0;

    /**
     * Blocks a second page request while one is pending; refresh clears it so a new load can start
     * at once.
     */
    private boolean isLoading = false;

    /**
     * Bumped by each refresh; a callback compares it with the value captured at request time and
     * returns if they differ. Example: a request goes out at 0, the user pulls to refresh (now 1),
     * and when the old response arrives 0 != 1, so it is dropped.
     */
    private int loadGeneration = 0;

    /**
     * Page size sent to the server; half of it (5) is also the distance from the end at which
     * scrolling asks for the next page.
     */
    private String refreshSize = "10";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = null;
        if (inflater != null)
        {
            view = inflater.inflate(R.layout.contentlist, null);
            listView = (CustomListView) view.findViewById(R.id.listView);
            imageTop = (ImageView) view.findViewById(R.id.top);

            adapter = new MainAdapter(getActivity(), list);
            listView.setAdapter(adapter);
            listView.setonRefreshListener(new ListViewRefresh());

            imageTop.setOnClickListener(new OnClick());

            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            listView.setLayoutParams(params);

            // With no login info, userId and saveName stay null.
            if(LoginInfoManage.getInstance().getUserInfo() != null)
            {
                userId = LoginInfoManage.getInstance().getUserInfo().get("id").toString();
                saveName = userId + TAG; // 保存文件名
            }

            getPostInfoList();
        }

        return view;
    }

    /**
     * 获得数据集合
     */
    private void getPostInfoList()
    {
        // 读取本地缓存数据
        list = LoginInfoManage.getInstance().getMainFragmentData(getActivity(), saveName);
        // An empty or missing cache shows the refresh indicator and loads straight from the
        // server. Otherwise the cache is shown first and refresh fetches new data, with the
        // adapter keeping the cached list until a response arrives.
        if (list == null || list.size() == 0)
        {
            if (list == null)
            {
                list = new ArrayList<PostInfo>();
            }
            listView.setRefreshing();
            userInfo();
        }
        else
        {
            setCacheToView();
            refresh();
        }
    }

    /**
     * Appends the two placeholder entries (a header built from the user id with flag 3 and status
     * 0, then an empty "more" marker) and requests the first page from offset 0.
     */
    private void userInfo()
    {
        PostInfo postInfo = new PostInfo();
        postInfo.setCustomerId(Integer.parseInt(userId));
        postInfo.setFlag(3);
        postInfo.setStatus(0);
        list.add(postInfo);
        list.add(new PostInfo()); // 添加判断是否还有更多标识

        loadMore(list);
    }

    /**
     * 初次加载缓存数据填充到View
     */
    private void setCacheToView()
    {
        adapter.setDate(list);
        adapter.notifyDataSetChanged();
    }

    public void refresh() // 重置
    {
        listView.setRefreshing();
        list = null;
        list = new ArrayList<PostInfo>();

        isLoading = false;
        loadGeneration++;
        userInfo();
    }

    public void loadMore(final List<PostInfo> list)
    {
        if (!isLoading && list != null && list.size() >= 2)
        {
            isLoading = true;
            final int generation = loadGeneration;
            // Offset is the real post count: size 12 after one page of 10 gives "10". The 1
            // selects this fragment's review state; ReportFragment passes 3.
            XMenModel.getInstance().getPostService().getPosterPages(String.valueOf(list.size() - 2), refreshSize, userId, 1, new CallbackListener()
            {
                @Override
                public void onError(String error)
                {
                    if (generation != loadGeneration)
                        return;
                    isLoading = false;
                    listView.onRefreshComplete();
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                    listView.setonScrollListener(new ListViewScroll(0, null));
                }

                @Override
                public void onCallback(Object result)
                {
                    if (generation != loadGeneration)
                        return;
                    isLoading = false;
                    List<PostInfo> postInfo = (List<PostInfo>) result;
                    list.addAll(postInfo);
                    // More than two entries means at least one real post; only the placeholders
                    // left means the user has none.
                    if (list != null && list.size() > 2)
                    {
                        adapter.setDate(list);
                        adapter.notifyDataSetChanged();
                        // An empty page still refreshes the adapter, then turns paging off.
                        if (postInfo.size() == 0)
                        {
                            listView.onRefreshComplete();
                            listView.setonScrollListener(new ListViewScroll(0, null));
                        }
                        else
                        {
                            LoginInfoManage.getInstance().saveMainFragmentData(list, getActivity(), saveName);
                            listView.onRefreshComplete();
                            // The first new item's poster length says whether another page exists:
                            // 0 turns paging off, 1 attaches a listener holding this list for the
                            // next load. The switch has no default, so any other value keeps the
                            // current listener.
                            int hasMore = postInfo.get(0).getPosterLength();
                            switch (hasMore)
                            {
                                case 0:
                                    listView.setonScrollListener(new ListViewScroll(0, null));
                                    break;
                                case 1:
                                    listView.setonScrollListener(new ListViewScroll(1, list));
                                    break;
                            }
                        }
                    }
                    else
                    {
                        if (getActivity() != null)
                        {
                            String noContent = getActivity().getResources().getString(R.string.no_content);
                            Toast.makeText(getActivity(), noContent, Toast.LENGTH_SHORT).show();

                            // 本地缓存保存List
                            LoginInfoManage.getInstance().saveMainFragmentData(new ArrayList<PostInfo>(), getActivity(), saveName);
                        }
                        adapter.setDate(null);
                        adapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                        listView.setonScrollListener(new ListViewScroll(0, null));
                    }
                }
            });
        }
    }

    /**
     * 返回顶部
     */
    private final class OnClick implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            listView.setSelection(0);
        }
    }

    private final class ListViewRefresh implements CustomListView.OnRefreshListener
    {

        @Override
        public void onRefresh()
        {
            refresh();
        }
    }

    /**
     * Scroll handler whose type decides whether reaching the end loads more (1) or does nothing
     * (0, built with a null list).
     */
    private final class ListViewScroll implements AbsListView.OnScrollListener
    {
        private int type;

        private List<PostInfo> list;

        public ListViewScroll(int type, List<PostInfo> list)
        {
            this.type = type;
            this.list = list;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            switch (scrollState)
            {
                // State 0 is AbsListView.SCROLL_STATE_IDLE and 1 is SCROLL_STATE_TOUCH_SCROLL.
                case 0:
                {
                    int endPositon = view.getLastVisiblePosition();
                    if (endPositon > startPosition)
                        imageTop.setVisibility(View.VISIBLE);
                    else if (endPositon < startPosition)
                        imageTop.setVisibility(View.GONE);

                    // Example: with 22 rows the next page is requested once the last visible
                    // position reaches 22 - 10/2 = 17; isLoading stops repeat requests while one
                    // is pending.
                    if ((view.getLastVisiblePosition()) >= (view.getCount() - Integer.valueOf(refreshSize) / 2)) // 滚到底一半开始加载下页数据
                    {
                        if (type == 1) // 加载更多
                            loadMore(this.list);
                    }
                    break;
                }
                case 1:
                {
                    startPosition = view.getLastVisiblePosition();
                    break;
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {

        }
    }

}
