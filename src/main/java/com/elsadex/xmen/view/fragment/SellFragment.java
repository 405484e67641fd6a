/*
 * Shows the logged-in user's orders in a pull-to-refresh list that loads page by page and is
 * filtered by five status tabs. A status comes from the fragment arguments or a tab click.
 * changeStyle maps it to a server order type, highlights the matching tab, and starts a new list
 * seeded with one placeholder item before calling loadData. loadData asks the comment service for
 * rows after those already held and appends the reply only if that list is still current. Scroll,
 * refresh and click listeners all re-enter this path, so the list field holds the data and also
 * marks which request is live.
 */
package com.elsadex.xmen.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CustomListView;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.FrimOrderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易订单界面
 */

public class SellFragment extends MyFragment {
    private TextView textAll;//全部
    private TextView textPay;//待支付
    private TextView textSendGoods;//待发货
    private TextView textGetGoods;//待收货
    private TextView textComment;//待评价
    private CustomListView listView;
    /**
     * Always begins with one empty placeholder PostInfo, so the real order count is size() - 1.
     * Its identity tells a callback whether its request is still current.
     */
    private List<PostInfo> list;//数据
    private FrimOrderAdapter adapter;//网络数据适配器
    /**
     * Tab index 0 to 4 (all, to pay, to ship, to receive, to review). It is set from the arguments
     * and from tab clicks.
     */
    public int status;
    /**
     * Server-side filter derived from status. Tab 4 maps to 5, so this is not always equal to
     * status.
     */
    private int orderType;//订单类型
    /**
     * Stays null when no user info is stored; loadData still sends it.
     */
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate. Without a bundle, status stays 0 and the All tab is shown.
        Bundle bundle = getArguments();
        if (bundle != null) {
            status = bundle.getInt("status");
        }
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if (inflater != null) {
            view = inflater.inflate(R.layout.sell_fragment, null);
            // Views and listeners are wired only when an inflater is given; otherwise a null view
            // is returned.
            initCrotrol(view);
        }
        return view;
    }

    private void initCrotrol(View view) {

        if (view != null) {
            textAll = (TextView) view.findViewById(R.id.goods_record_all);
            textPay = (TextView) view.findViewById(R.id.goods_record_wait_pay);
            textSendGoods = (TextView) view.findViewById(R.id.goods_record_send_goods);
            textGetGoods = (TextView) view.findViewById(R.id.goods_record_get_goods);
            textComment = (TextView) view.findViewById(R.id.goods_record_asses);

            textPay.setText(R.string.not_pay);
            textSendGoods.setText(R.string.not_send_goods);
            textGetGoods.setText(R.string.not_get_goods);
            textComment.setText(R.string.not_assess);
            listView = (CustomListView) view.findViewById(R.id.list_fragment);
            list = new ArrayList<>();
            // The adapter starts with no data. Rows reach it through setData in changeStyle and in
            // the load callback.
            adapter = new FrimOrderAdapter(getActivity(), null, 2);
            listView.setAdapter(adapter);
            // userId must be set before the first request below, or it is sent as null.
            setData();

            // Type 1 leaves the adapter alone for the first load; the placeholder list is shown
            // only when the reply arrives.
            changeStyle(1);

            textAll.setOnClickListener(new OnclickCrotrol());
            textPay.setOnClickListener(new OnclickCrotrol());
            textSendGoods.setOnClickListener(new OnclickCrotrol());
            textGetGoods.setOnClickListener(new OnclickCrotrol());
            textComment.setOnClickListener(new OnclickCrotrol());
            listView.setonRefreshListener(new OnRefreshListView());
        }
    }

    private void setData() {

        if (LoginInfoManage.getInstance().getUserInfo() != null){
            // String concatenation turns the id into text; a missing id becomes "null".
            userId = ""+LoginInfoManage.getInstance().getUserInfo().get("id");
        }
    }

    /**
     * @param type (0:切换点击，1：更新$加载)
     */
    public void changeStyle(int type) {

        // An unknown status falls to default, which keeps the previous orderType and tab colours
        // but still reloads.
        switch (status) {
            case 0:
                orderType =0;
                textAll.setTextColor(getResources().getColor(R.color.prices_colors));
                textPay.setTextColor(getResources().getColor(R.color.text_color_start));
                textSendGoods.setTextColor(getResources().getColor(R.color.text_color_start));
                textGetGoods.setTextColor(getResources().getColor(R.color.text_color_start));
                textComment.setTextColor(getResources().getColor(R.color.text_color_start));
                break;
            case 1://待支付
                orderType =1;
                textAll.setTextColor(getResources().getColor(R.color.text_color_start));
                textPay.setTextColor(getResources().getColor(R.color.prices_colors));
                textSendGoods.setTextColor(getResources().getColor(R.color.text_color_start));
                textGetGoods.setTextColor(getResources().getColor(R.color.text_color_start));
                textComment.setTextColor(getResources().getColor(R.color.text_color_start));
                break;
            case 2://待发货
                orderType =2;

                textAll.setTextColor(getResources().getColor(R.color.text_color_start));
                textPay.setTextColor(getResources().getColor(R.color.text_color_start));
                textSendGoods.setTextColor(getResources().getColor(R.color.prices_colors));
                textGetGoods.setTextColor(getResources().getColor(R.color.text_color_start));
                textComment.setTextColor(getResources().getColor(R.color.text_color_start));
                break;
            case 3://待收货
                orderType =3;

                textAll.setTextColor(getResources().getColor(R.color.text_color_start));
                textPay.setTextColor(getResources().getColor(R.color.text_color_start));
                textSendGoods.setTextColor(getResources().getColor(R.color.text_color_start));
                textGetGoods.setTextColor(getResources().getColor(R.color.prices_colors));
                textComment.setTextColor(getResources().getColor(R.color.text_color_start));
                break;
            case 4://待评价
                // The review tab sends 5, not 4, matching the server values listed in loadData.
                orderType =5;//评论更新5,
                textAll.setTextColor(getResources().getColor(R.color.text_color_start));
                textPay.setTextColor(getResources().getColor(R.color.text_color_start));
                textSendGoods.setTextColor(getResources().getColor(R.color.text_color_start));
                textGetGoods.setTextColor(getResources().getColor(R.color.text_color_start));
                textComment.setTextColor(getResources().getColor(R.color.prices_colors));
                break;
            default:
                break;
        }

        // Replacing the field makes any reply still pending for the old list fail the identity
        // check and be dropped.
        list = new ArrayList<>();
        list.add(new PostInfo());
        // A tab click (type 0) shows the placeholder-only list at once, so the old tab's rows
        // disappear. A refresh keeps the old rows until the reply replaces them.
        if (type == 0) {
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
        loadData(list,orderType);
    }


    /**
     * 加载更新数据
     */
    private void loadData(final List<PostInfo> list,int orderType) {
        // The placeholder guarantees size >= 1. The start offset passed is size() - 1: for a fresh
        // list it is 0, and with the placeholder plus 10 orders it is 10.
        if (list != null && list.size() >=1) {
            /**
             * orderType	int	否	状态：全部 0，待支付 1,待发货 2， 待收货 3，待评价 5
             * userId	int	否	userId
             * start	int	否	分页数
             */
            XMenModel.getInstance().getCommentService().findOrder(userId,1,orderType,list.size() - 1, new CallbackListener() {
                @Override
                public void onError(String error) {
                    // The activity may already be gone when the reply arrives, so the toast needs
                    // a context check.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    }
                    listView.onRefreshComplete();
                    // A type-0 listener turns off paging, so further scrolling does not retry the
                    // failed request.
                    listView.setonScrollListener(new OnScrollListView(0, null));
                }

                @Override
                    public void onCallback(Object response) {
                        List<PostInfo> listPost = (List<PostInfo>) response;
                        // Drops replies for a list that a later tab click or refresh has replaced,
                        // so rows from another filter never mix in.
                        if (list != SellFragment.this.list) {
                            return;
                        }
                        // New rows go after the existing ones. The adapter gets the same list
                        // object, placeholder included.
                        list.addAll(listPost);
                        adapter.setData(list);
                        adapter.notifyDataSetChanged();
                        // More than one element means at least one real order has been loaded so
                        // far.
                        if (list != null && list.size() > 1) {
                            // An empty page ends paging, but rows already shown stay.
                            if(listPost == null || listPost.size() == 0){
                                listView.onRefreshComplete();
                                listView.setonScrollListener(new OnScrollListView(0, null));
                            }else {
                                listView.onRefreshComplete();

                                if (listPost != null && listPost.size() > 0) {
                                    // The first row's getPosterLength serves as the has-more flag
                                    // for the whole page.
                                    int hasMore = listPost.get(0).getPosterLength();
                                    if (hasMore == 1) {//hasMore=1代表还有更多数据可以加载
                                        listView.setonScrollListener(new OnScrollListView(1, list));
                                    } else {//hasMore=0代表没有更多的数据
                                        listView.setonScrollListener(new OnScrollListView(0, null));
                                    }
                                } else {
                                    listView.setonScrollListener(new OnScrollListView(0, null));
                                }
                            }
                        } else {
                            // Only the placeholder is left, so the filter has no orders and the
                            // user gets the no-data message.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_order_data), Toast.LENGTH_SHORT).show();
                            }
                            listView.onRefreshComplete();
                        }
                    }
            });
        }
    }



    /**
     * AbsListView 的滑动监听
     */
    private final class OnScrollListView implements AbsListView.OnScrollListener {
        /**
         * Cleared to 0 once a load starts, so one listener triggers at most one page request.
         */
        private int type; //是否需要加载更多(0:已加载完成   1：还有更多)
        /**
         * The list to extend. It is null whenever paging is off, which also blocks loading.
         */
        private List<PostInfo> list;

        public OnScrollListView(int type, List<PostInfo> list) {
            this.type = type;
            this.list = list;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // 当不滚动时
                case SCROLL_STATE_IDLE:
                    // 滑动到接近底部时
                    if (view.getLastVisiblePosition() >= view.getCount() - Integer.valueOf("15") / 2) {
                        // 分页加载
                        if (list != null && type != 0) {
                            // Integer.valueOf("15") / 2 is 7 by integer division, so with 30 rows
                            // a load starts once the last visible position reaches 23. Clearing
                            // type first stops repeated idle events from requesting the same page
                            // twice; the load callback installs a fresh listener.
                            type = 0;
                            // Passing the same list keeps the offset growing (placeholder plus 20
                            // rows gives start 20). The reply passes the identity check only if no
                            // tab change or refresh has happened since.
                            loadData(list,orderType);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }


    private final class OnRefreshListView implements CustomListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            // A pull-to-refresh reloads the current tab from offset 0, with type 1 so the old rows
            // stay until the reply arrives.
            changeStyle(1);
        }
    }

    private final class OnclickCrotrol implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view != null) {
                int key = view.getId();
                switch (key) {
                    case R.id.goods_record_all:
                        status =0;
                        break;
                    case R.id.goods_record_wait_pay:
                        status =1;
                        break;
                    case R.id.goods_record_send_goods:
                        status =2;
                        break;
                    case R.id.goods_record_get_goods:
                        status =3;
                        break;
                    case R.id.goods_record_asses:
                        status =4;
                        break;
                    default:
                        break;
                }
                // Any click, even on an id not matched above, reloads with type 0 and clears the
                // displayed rows.
                changeStyle(0);
            }
        }
    }


    @Override
    public void onPause() {
        // Adds nothing beyond the base pause handling.
        super.onPause();
    }
}
