/*
 * Shows a paged feed of posts for the logged-in user: a per-user cached copy is shown first, then
 * the feed is fetched again from the server. A fetched list begins with two local rows, a user
 * header and a blank ad entry, so the server offset is the list size minus two. loadMore appends
 * each page to the list it was given and ignores responses for a list that refresh has since
 * replaced, and isLoading allows one request at a time for the current list. After each response a
 * new scroll listener decides whether reaching the bottom loads another page.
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

public class UnanditFragment extends Fragment {
    /**
     * Also used as the suffix of the per-user cache name built in onCreateView.
     */
    private static final String TAG = "UnanditFragment";
    // 回到顶部按钮
    private ImageView imageTop;
    private MainAdapter adapter;
    // 下拉加载更多
    private CustomListView listView;
    /**
     * Replaced as a whole by getPostInfoList and refresh; the callbacks compare their list against
     * this field to tell the current list from an old one.
     */
    private List<PostInfo> list = new ArrayList<>();
    private FrameLayout.LayoutParams params;
    /**
     * Last visible position recorded when a touch scroll starts; it is compared when scrolling
     * stops to show or hide the back-to-top button.
     */
    private int startPosition = 0;
    /**
     * True while a page request for the current list is pending; loadMore returns early while it
     * is set.
     */
    private boolean isLoading = false;
    /**
     * Page size sent with every request, as a string.
     */
    private String refreshSize = "10";
    // 用户信息
    private String userId;
    // 缓存中的文件名
    private String saveName;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = null;
        if (inflater != null) {
            view = inflater.inflate(R.layout.contentlist, null);
            listView = (CustomListView) view.findViewById(R.id.listView);
            imageTop = (ImageView) view.findViewById(R.id.top);
            // 实例化
            adapter = new MainAdapter(getActivity(), list);
            listView.setAdapter(adapter);
            // 监听
            listView.setonRefreshListener(new ListViewRefresh());
            imageTop.setOnClickListener(new OnClick());
            // 动态设置控件大小
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            listView.setLayoutParams(params);
            // 获取的用户信息
            if (LoginInfoManage.getInstance().getUserInfo() != null) {
                userId = LoginInfoManage.getInstance().getUserInfo().get("id")
                        .toString();
                // With no user info, both userId and saveName stay null.
                saveName = userId + TAG;
            }
            // 获取缓存
            getPostInfoList();
        }

        return view;
    }

    /**
     * 获取首页缓存
     */
    private void getPostInfoList() {
        // 先加载返回首先保存的缓存
        list = LoginInfoManage.getInstance().getMainFragmentData(getActivity(),
                saveName);
        // A cached list is shown at once and is then replaced by a fresh first page from refresh.
        if (list != null && list.size() != 0) {
            // 设置缓存
            setCacheToView();
            // 刷新数据
            refresh();
        } else {
            listView.setRefreshing();
            userInfo();
        }
    }

    /**
     * 头像信息
     */
    private void userInfo() {
        PostInfo postInfo = new PostInfo();
        // userId must hold a decimal integer here, because Integer.parseInt throws otherwise.
        postInfo.setCustomerId(Integer.parseInt(userId));
        // Flag 3 marks the user header row.
        postInfo.setFlag(3);
        postInfo.setStatus(0);
        list.add(postInfo);
        // 广告条
        PostInfo infoAd = new PostInfo();
        // The ad entry is a blank PostInfo; together with the header it makes the two fixed rows
        // that loadMore subtracts from the offset.
        list.add(infoAd);
        loadMore(list);
    }

    /**
     * 根据缓存设置adapter
     */
    private void setCacheToView() {
        adapter.setDate(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * 下拉刷新
     */
    public void refresh() {
        listView.setRefreshing();
        // Clearing the flag lets the new list load even while a request for the old list is
        // pending; that old response is then dropped by the identity checks in loadMore.
        isLoading = false;
        list = null;
        list = new ArrayList<>();
        // 获取服务器最新数据
        userInfo();

    }

    /**
     * 上拉加载更多
     */
    public void loadMore(final List<PostInfo> list) {
        // With fewer than two rows the fixed rows are missing, so no request is made.
        if (isLoading || list == null || list.size() < 2) {
            return;
        }
        isLoading = true;
        // The offset skips the two fixed rows: with 12 rows after a first page of 10, the next
        // request starts at "10".
        XMenModel.getInstance().getPostService()
                .getPosterPages(String.valueOf(list.size() - 2), refreshSize, userId, 2,
                        new CallbackListener() {
                            @Override
                            public void onError(String message) {
                                // A response for a list that refresh has since replaced is
                                // ignored, which leaves isLoading to the newer request.
                                if (list != UnanditFragment.this.list) {
                                    return;
                                }
                                isLoading = false;
                                listView.onRefreshComplete();
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), message,
                                            Toast.LENGTH_LONG).show();
                                }
                                listView.setonScrollListener(new ListViewScroll(0,
                                        null));

                            }

                            @SuppressWarnings("unchecked")
                            @Override
                            public void onCallback(Object object) {
                                if (list != UnanditFragment.this.list) {
                                    return;
                                }
                                isLoading = false;
                                List<PostInfo> postInfo = (List<PostInfo>) object;
                                // Adds to the list passed in, which is still the field's list.
                                list.addAll(postInfo);
                                // Two or fewer rows after appending means the first page came back
                                // empty, so an empty cache is saved, the adapter is cleared and
                                // further loading is turned off.
                                if (list == null || list.size() <= 2) {
                                    if (getActivity() != null) {
                                        String noContent = getActivity().getResources()
                                                .getString(R.string.no_content);
                                        Toast.makeText(getActivity(), noContent,
                                                Toast.LENGTH_SHORT).show();
                                        LoginInfoManage.getInstance().saveMainFragmentData(
                                                new ArrayList<PostInfo>(),
                                                getActivity(), saveName);
                                    }
                                    adapter.setDate(null);
                                    adapter.notifyDataSetChanged();
                                    listView.onRefreshComplete();
                                    listView.setonScrollListener(new ListViewScroll(0,
                                            null));
                                    return;
                                }
                                // An empty later page ends paging without redrawing the list.
                                if (postInfo.size() == 0) {
                                    listView.onRefreshComplete();
                                    listView.setonScrollListener(new ListViewScroll(0,
                                            null));
                                    return;
                                }
                                adapter.setDate(list);
                                adapter.notifyDataSetChanged();
                                // 记录信息
                                LoginInfoManage.getInstance().saveMainFragmentData(
                                        list, getActivity(), saveName);
                                listView.onRefreshComplete();
                                // The posterLength of the first returned post decides paging: 0
                                // stops it, 1 installs a listener that loads the next page, and
                                // any other value keeps the current listener.
                                int hasMore = postInfo.get(0).getPosterLength();
                                switch (hasMore) {
                                    case 0:
                                        listView.setonScrollListener(new ListViewScroll(0,
                                                null));
                                        break;
                                    case 1:
                                        listView.setonScrollListener(new ListViewScroll(1,
                                                list));
                                        break;
                                    default:
                                        break;
                                }

                            }
                        });

    }

    private final class ListViewRefresh implements CustomListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            refresh();
        }
    }

    /**
     * 条目滚动监听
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
            // 监听条目停止滚动
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 停止
                    int endPositon = view.getLastVisiblePosition();
                    // Stopping further down than where the touch began shows the back-to-top
                    // button, stopping higher up hides it, and the same position leaves it
                    // unchanged.
                    if (endPositon > startPosition) {
                        imageTop.setVisibility(View.VISIBLE);
                    } else if (endPositon < startPosition) {
                        imageTop.setVisibility(View.GONE);
                    }
                    // 刷新条目
                    if (view.getLastVisiblePosition() >= view.getCount()
                            - Integer.valueOf("10") / 2 && 1 == type) {
                        // Loads when paging is on and the last visible row is within 5 of the end;
                        // with 22 rows, stopping at row 17 or later triggers a load. It passes the
                        // list captured when this listener was made.
                        loadMore(list);
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // Recorded when a drag starts, for the comparison made in the idle case.
                    startPosition = view.getLastVisiblePosition();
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

    private final class OnClick implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Jumps straight to the first row, the user header.
            listView.setSelection(0);
        }
    }
}
