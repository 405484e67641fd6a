/*
 * Lists the current user's posts awaiting review, with pull-to-refresh, paging on scroll and a
 * jump-to-top button. The cache read, the two placeholder entries, the size-minus-two paging
 * offset and the page-size trigger work as in NotPassFragment, but the server is asked for state
 * 3. Stale responses are detected by identity instead of a counter: refresh replaces the list
 * field, so a callback whose captured list is no longer that field returns without doing anything.
 * Calls to getActivity are null-checked before the toast and cache writes here.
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
 * 个人首页审核待审核Fragment
 *
 */
public class ReportFragment extends Fragment
{
    private static final String TAG = "ReportFragment";

    private CustomListView listView;

    private MainAdapter adapter;

    private ImageView imageTop;

    /**
     * Replaced by refresh; its identity marks which request is current.
     */
    private List<PostInfo> list = new ArrayList<PostInfo>();

    private FrameLayout.LayoutParams params;

    private String userId;

    private String saveName;

    private int startPosition = 0;

    /**
     * Set while a page request is pending so scroll events cannot start a second one; refresh
     * resets it.
     */
    private boolean isLoading = false;

    /**
     * Page size for the server, and half of it (5) is the end distance that triggers the next
     * page.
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
        // A missing or empty cache loads straight from the server; otherwise the cached posts are
        // shown first and then refreshed.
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
            refresh(); // 刷新新数据
        }
    }

    /**
     * Adds the header entry (user id, flag 3, status 0) and an empty "more" marker before the
     * first request, so loadMore's size >= 2 guard passes and the offset starts at 0.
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

    /**
     * Resets the loading flag and installs a fresh list, which makes any in-flight callback's
     * captured list differ from the field so its result is ignored, then starts over from the
     * placeholders.
     */
    public void refresh()
    {
        listView.setRefreshing();
        isLoading = false;
        list = null;
        list = new ArrayList<PostInfo>();

        userInfo();
    }

    public void loadMore(final List<PostInfo> list)
    {
        if (!isLoading && list != null && list.size() >= 2)
        {
            isLoading = true;
            // Offset counts only real posts: one page of 10 makes size 12 and the next offset
            // "10". State 3 selects posts awaiting review.
            XMenModel.getInstance().getPostService().getPosterPages(String.valueOf(list.size() - 2), refreshSize, userId, 3, new CallbackListener()
            {
                @Override
                public void onError(String error)
                {
                    // The parameter list shadows the field; comparing them by reference tells
                    // whether a refresh has happened since this request.
                    if (list != ReportFragment.this.list)
                        return;
                    isLoading = false;
                    listView.onRefreshComplete();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                    listView.setonScrollListener(new ListViewScroll(0, null));
                }

                @Override
                public void onCallback(Object result)
                {
                    if (list != ReportFragment.this.list)
                        return;
                    isLoading = false;
                    List<PostInfo> postInfo = (List<PostInfo>) result;
                    list.addAll(postInfo);
                    // More than two entries means real posts exist; exactly two means the server
                    // returned none.
                    if (list != null && list.size() > 2)
                    {
                        // Here the adapter is updated only when the page has items.
                        if (postInfo.size() == 0) // 没有更多
                        {
                            listView.onRefreshComplete();
                            listView.setonScrollListener(new ListViewScroll(0, null));  // 解绑scroll
                        }
                        else // 有更多
                        {
                            adapter.setDate(list);
                            adapter.notifyDataSetChanged();
                            if (getActivity() != null)
                                LoginInfoManage.getInstance().saveMainFragmentData(list, getActivity(), saveName);
                            listView.onRefreshComplete();
                            // The first new item's poster length controls paging: 1 attaches a
                            // listener holding this list, and 0 detaches it. Other values leave
                            // the existing listener as it was.
                            int hasMore = postInfo.get(0).getPosterLength();
                            switch (hasMore)
                            {
                                case 0:
                                    listView.setonScrollListener(new ListViewScroll(0, null)); // 解绑scroll
                                    break;
                                case 1:
                                    listView.setonScrollListener(new ListViewScroll(1, list));
                                    break;
                            }
                        }
                    }
                    else // 没有数据
                    {
                        // The empty state is saved as an empty cache, so the next start skips
                        // showing cached posts and loads from the server.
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
     * Type 1 pages on reaching the end using the held list; type 0 (null list) only toggles the
     * top button.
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
                // Idle state (SCROLL_STATE_IDLE). If the last visible row moved down since the
                // touch began, the top button shows; if it moved up, it hides.
                case 0:
                {
                    int endPositon = view.getLastVisiblePosition();
                    if (endPositon > startPosition)
                        imageTop.setVisibility(View.VISIBLE);
                    else if (endPositon < startPosition)
                        imageTop.setVisibility(View.GONE);

                    // Example: with 22 rows the next page is requested once the last visible
                    // position is at least 17 (22 - 10/2).
                    if ((view.getLastVisiblePosition()) >= (view.getCount() - Integer.valueOf(refreshSize) / 2)) // 滚到底一半开始加载下页数据
                    {
                        if (type == 1) // 加载更多
                            loadMore(this.list);
                    }
                    break;
                }
                // Touch-scroll start (SCROLL_STATE_TOUCH_SCROLL), recorded as the baseline for the
                // idle comparison.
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
