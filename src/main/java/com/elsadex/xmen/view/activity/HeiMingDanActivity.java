/*
 * Shows one of two lists for the current user, picked by the intent's "type". Type 1 pages through
 * getDongJieList ten items at a time, loading more as the user nears the end. Any other type,
 * including a missing one, loads getHeiMingDan with "black" in a single request. init reads the
 * type, resolves the user id and creates the adapter. It must run before the mode switch, because
 * both callbacks write into that adapter.
 */
package com.elsadex.xmen.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.HeiMingDanAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class HeiMingDanActivity extends MyActivity implements View.OnClickListener {
    //常量值
    protected static final String TAG = "HeiMingDanActivity";

    private static final int ACTIVITY_HEI_MING_DAN = 9699;
    //控件
    private TextView back;// 返回
    private TextView title;// 标题
    private TextView hide;// 隐藏控件
    private LinearLayout linearBack;
    private ListView HeiMingDanList;// ListView
    private HeiMingDanAdapter adapter;// adapter
    private int type;// 传递过来的type值
    /**
     * Holds every page fetched so far in type-1 mode. Its size is the offset for the next request.
     */
    private List<GoodsBean> list = new ArrayList<GoodsBean>();
    private int userId;
    /**
     * Set while a page request is in flight, so idle scroll events in the meantime do not start a
     * second request.
     */
    private boolean loading;// 是否正在加载下一页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.heimiangdan);
        ViewManager.getInstance().addActivity(ACTIVITY_HEI_MING_DAN, this);
        init();

        // type is only known after init, which defaults it to -1 and so lands on the default
        // branch.
        switch (type) {
            case 1:     //冻结账户
                setDataDongJie();
                break;
            default://黑名单
                setData();
                break;
        }
    }

    /**
     * Requests 10 items starting at offset list1.size(). For example, the first call asks from 0,
     * and after 10 items arrive the next asks from 10. A null list or a request in flight makes
     * this a no-op.
     */
    protected void loadMore(final List<GoodsBean> list1) {
        if(list1 != null && !loading){
            loading = true;
            XMenModel.getInstance().getYinSiService().getDongJieList(10, list1.size(),
                    "" + userId, new CallbackListener() {

                        @Override
                        public void onError(String error) {
                            loading = false;
                            Toast.makeText(HeiMingDanActivity.this, error, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCallback(Object modal) {
                            List<GoodsBean> list = (List<GoodsBean>) modal;
                            loading = false;
                            // New items are appended to the shared list, and the adapter is handed
                            // the whole accumulated list.
                            list1.addAll(list);
                            adapter.setData(list1);
                            adapter.notifyDataSetChanged();
                            // Each response installs a fresh listener. A non-empty page keeps
                            // paging on with type 1. An empty page installs type 0, which never
                            // calls loadMore again.
                            if(list!=null&&list.size()>0){
                                HeiMingDanList.setOnScrollListener(new OnScrollListView(1,list1));
                            }else {
                                HeiMingDanList.setOnScrollListener(new OnScrollListView(0,null));
                            }
                        }
                    });
        }
    }

    /**
     * 数据的设置
     */
    private void setDataDongJie() {
        //查看冻结用户
        loadMore(list);
    }

    /**
     * 数据的设置
     */
    private void setData() {

        // Makes one request with no paging. The adapter's data is replaced by whatever list comes
        // back.
        XMenModel.getInstance().getYinSiService().getHeiMingDan(userId, "black",
                new CallbackListener() {

                    @Override
                    public void onError(String error) {
                        Toast.makeText(HeiMingDanActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCallback(Object modal) {
                        List<GoodsBean> list = (List<GoodsBean>) modal;
                        adapter.setData(list);
                        adapter.notifyDataSetChanged();
                    }
                });
    }


    /**
     * 初始化控件
     */

    private void init() {
        // When no type is passed, this is -1, which selects the second list mode and its title.
        type = this.getIntent().getIntExtra("type", -1);// 获取传递过来的type值
        // userId stays 0 when no user info is stored, and that 0 is what the requests send.
        if(LoginInfoManage.getInstance().getUserInfo()!=null) {
            userId = Integer.parseInt("" + LoginInfoManage.getInstance().getUserInfo().get("id"));
        }
        back = (TextView) findViewById(R.id.tvCancel);
        title = (TextView) findViewById(R.id.tvTitle);
        hide = (TextView) findViewById(R.id.tvRegister);
        linearBack = (LinearLayout) findViewById(R.id.login_back);
        hide.setVisibility(View.GONE);
        if(type == 1 ){
            title.setText(R.string.juBaoList);
        }else{
            title.setText(R.string.yingsi_list);
        }
        linearBack.setOnClickListener(this);//监听


        HeiMingDanList = (ListView) findViewById(R.id.heiMingDan);
        // The adapter starts with no data and is told the mode, so it can render either list.
        adapter = new HeiMingDanAdapter(this, null,type);
        HeiMingDanList.setAdapter(adapter);

    }

    /**
     * Once scrolling stops, loads the next page if the last visible row is within 5 of the end,
     * but only in type 1. Type 0 marks the end of the data.
     */
    private final class OnScrollListView implements AbsListView.OnScrollListener {
        private int type;
        private List<GoodsBean> list;

        public OnScrollListView(int type, List<GoodsBean> list) {
            this.type = type;
            this.list = list;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //  获取ListView可见区域的最后一个子ListItem 加载下一页数据
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 当停止滚动时
                    // 10/2 gives a margin of 5. For example, with 20 rows, stopping with row 15
                    // visible triggers loadMore, but row 14 does not.
                    if (view.getLastVisiblePosition() >= view.getCount() - Integer.valueOf("10")/2&&type==1) {
                        loadMore(list);
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // 当按住或抬起时
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_back://返回键
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This removes the registration that onCreate made under the same key.
        ViewManager.getInstance().destoryActivity(ACTIVITY_HEI_MING_DAN, this);
    }
}
