/*
 * Lists one customer's goods under a single tag, ten per page, in one of four sort orders, and
 * lets the owner pin or unpin the tag. setData reads customerId, tagCode, the pin state and the
 * owner flag from the intent, then loadData requests pages at offset list.size() and appends each
 * page to the shared list shown by the adapter. After every page a fresh scroll listener is
 * installed, and it can load more only when the first returned item reports a positive total
 * count. loadSeq makes callbacks from superseded requests do nothing after a sort change. tagTop
 * flips the pin state through skipTop, and isLoading blocks repeat taps until it answers.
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
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.TagMessageBean;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.GoodsTagAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class GoodsTagActivity extends MyActivity {
    private static final int ACTIVITY_GOODS_TAG = 9845;
    private TextView textTagName;
    private ListView listView;
    private GoodsTagAdapter adapter;
    /**
     * 1 hides the pin button; the value is also passed to the adapter.
     */
    private int isOwnerPager = 0;
    private TextView textPublishLast;
    private TextView textSellFrist;
    private TextView textPriceBelow;
    private TextView textPriceTop;
    private TextView textTagToTop;
    private LinearLayout linearPoint;
    /**
     * Shown pin state: 0 offers "to top", 1 offers "cancel"; isSticks holds the value sent in the
     * pending request, 1 to pin and 2 to unpin.
     */
    private int isStick;
    private int isSticks;
    private String customerId;
    private String tagCode;
    /**
     * One list shared by loadData, the adapter and the scroll listener; refresh clears it in
     * place, so all of them see it empty.
     */
    private List<GoodsBean> list = new ArrayList<GoodsBean>();
    /**
     * 1 latest published, 2 most sold, 3 price low, 4 price high, matching the ids in click.
     */
    private int sortType = 1;
    /**
     * Set while a page request is pending, so a scroll stop cannot start a second request for the
     * same offset.
     */
    private boolean isPageLoading = false;
    /**
     * Each request captures ++loadSeq; a callback whose seq no longer matches returns at once.
     * Example: page 2 is sent with seq 2, the user changes sort and seq 3 is sent, then seq 2
     * answers: 2 != 3, so its old-order items are not appended to the cleared list.
     */
    private int loadSeq = 0;
    private int COLOR_PRESS;
    private int COLOR_UNPRESS;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewManager.getInstance().addActivity(ACTIVITY_GOODS_TAG, this);
        setContentView(R.layout.activity_goods_tag);
        initCrotrol();

    }

    /**
     * 初始化控件
     */
    private void initCrotrol() {
        textTagName = (TextView) findViewById(R.id.goods_tag_name);
        listView = (ListView) findViewById(R.id.list_view);
        textPublishLast = (TextView) findViewById(R.id.lastest_publish);
        textSellFrist = (TextView) findViewById(R.id.sell_number_frist);
        textPriceBelow = (TextView) findViewById(R.id.price_below);
        textPriceTop = (TextView) findViewById(R.id.price_top);

        textTagToTop = (TextView) findViewById(R.id.goods_tag_point_to_top);

        linearPoint = (LinearLayout) findViewById(R.id.goods_tag_point_linear);
        COLOR_PRESS = getResources().getColor(R.color.head_text_color_loginActivity);
        COLOR_UNPRESS = getResources().getColor(R.color.verifiry_code_registerActivity);
        setData();

    }

    /**
     * 设置数据
     */
    private void setData() {
        textTagToTop.setVisibility(View.VISIBLE);
        // The point layout is always hidden here, and the pin button starts visible until the
        // owner check below.
        linearPoint.setVisibility(View.GONE);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                isOwnerPager = bundle.getInt("isOwnerPager");
                customerId = bundle.getString("customerId");
                TagMessageBean tagMessageBean = (TagMessageBean) bundle.getSerializable("TagMessageBean");
                if (tagMessageBean != null) {
                    String tagMessage = tagMessageBean.getXproperties();
                    textTagName.setText(tagMessage);
                    tagCode = tagMessageBean.getEncodeLabel();
                    isStick = tagMessageBean.getIsStick();
                }
                if (isOwnerPager == 1) {
                    // 别人看别人的标签，并没有置顶，只显示对方的引导页
                    textTagToTop.setVisibility(View.GONE);
                } else {
                    // 如果是自己看自己主页的标签，需要相应显示
                    textTagToTop.setVisibility(View.VISIBLE);
                    // Values other than 0 or 1 leave the button with its layout text.
                    switch (isStick) {
                        case 0:
                            textTagToTop.setText(R.string.adapter_to_tops);
                            break;
                        case 1:
                            textTagToTop.setText(R.string.adapter_to_tops_cancle);
                            break;
                        default:
                            break;
                    }

                }

            }
        }

        // The adapter starts with no data and is filled by the first callback.
        adapter = new GoodsTagAdapter(this, null);
        adapter.setIsOwnPager(isOwnerPager);

        listView.setAdapter(adapter);
        // The list is empty at this point, so the first request starts at offset 0.
        loadData(list);

    }

    /**
     * 加载数据
     *
     * @param list
     */
    private void loadData(final List<GoodsBean> list) {
        if (list != null) {
            isPageLoading = true;
            final int seq = ++loadSeq;
            // The offset is the number of items already loaded and the page size is 10; for
            // example, with 20 items loaded the next request starts at 20.
            XMenModel.getInstance().getPersonService().getGoodsBelongSameLable(customerId, tagCode, list.size(), 10, sortType, new CallbackListener() {
                @Override
                public void onError(String error) {
                    if (seq != loadSeq) {
                        return;
                    }
                    isPageLoading = false;
                    Toast.makeText(GoodsTagActivity.this, error, Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onCallback(Object result) {
                    if (seq != loadSeq) {
                        return;
                    }
                    isPageLoading = false;
                    List<GoodsBean> lists = (List<GoodsBean>) result;
                    // Appends to the parameter, which is the activity's list, so the next offset
                    // grows by the page size.
                    list.addAll(lists);
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                    if (lists != null && lists.size() > 0) {
                        // More pages are assumed only when the first returned item's total count
                        // is positive; a zero count or an empty page installs a listener with type
                        // 0, which never loads again.
                        int hasMore = lists.get(0).getTotalCount();
                        if (hasMore > 0) {
                            //还有数据
                            listView.setOnScrollListener(new OnScrollListView(1, list));
                        } else {
                            listView.setOnScrollListener(new OnScrollListView(0, null));
                        }
                    } else {
                        listView.setOnScrollListener(new OnScrollListView(0, null));

                    }

                }
            });

        }

    }

    /**
     * type 1 enables loading more into list; type 0 turns paging off for this listener.
     */
    private final class OnScrollListView implements AbsListView.OnScrollListener {
        private int type;
        private List<GoodsBean> list;

        public OnScrollListView(int type, List<GoodsBean> list) {
            this.type = type;
            this.list = list;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            switch (scrollState) {
                case SCROLL_STATE_FLING:

                    break;
                case SCROLL_STATE_IDLE:
                    // Integer.valueOf(10) / 2 is 5, so loading begins once the last visible row is
                    // within five of the end; with 20 rows that means position 15 or later,
                    // checked only when scrolling stops.
                    if (view.getLastVisiblePosition() >= view.getCount() - Integer.valueOf(10) / 2) {
                        if (type == 1 && !isPageLoading) {
                            loadData(list);
                        }


                    }
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    break;

                default:
                    break;
            }
        }

    }

    public void click(View view) {
        if (view != null) {
            int id = view.getId();
            switch (id) {
                case R.id.goods_tag_back:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case R.id.goods_tag_point_to_top:
                    // 每次点击之后需要验证数据
                    // 限定点击一次之后一定要下一次请求有反馈
                    if (!isLoading) {
                        // Set before the request and cleared in both skipTop callbacks, so a
                        // second tap is ignored while a request is pending.
                        isLoading = true;
                        tagTop();
                    }
                    break;
                case R.id.lastest_publish:
                    // Choosing the sort already in use does nothing; any other choice clears the
                    // list and reloads from offset 0.
                    if (sortType != 1) {
                        sortType = 1;
                        refresh();
                    }
                    break;
                case R.id.sell_number_frist:
                    if (sortType != 2) {
                        sortType = 2;
                        refresh();
                    }
                    break;
                case R.id.price_below:
                    if (sortType != 3) {
                        sortType = 3;
                        refresh();
                    }
                    break;
                case R.id.price_top:
                    if (sortType != 4) {
                        sortType = 4;
                        refresh();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 标签置顶
     */
    private void tagTop() {
        // Starting at 1 means an isStick outside 0 and 1 sends a pin request.
        isSticks = 1;
        switch (isStick) {
            case 0:
                isSticks = 1;
                break;
            case 1:
                isSticks = 2;
                break;
            default:
                break;

        }
        // The progress dialog is closed in both callbacks.
        ProgressDialogManager.getInstance().startProgressDialog(this, "");
        XMenModel.getInstance().getPersonService().skipTop(customerId, 2, isSticks, "0", tagCode, new CallbackListener() {
            @Override
            public void onError(String error) {
                isLoading = false;
                ProgressDialogManager.getInstance().stopProgressDialog();
                Toast.makeText(GoodsTagActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object result) {
                isLoading = false;
                ProgressDialogManager.getInstance().stopProgressDialog();
                Toast.makeText(GoodsTagActivity.this, getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                // The shown state is updated from the value just sent, so the next tap sends the
                // opposite; isSticks cannot change in between because isLoading blocks taps.
                switch (isSticks) {
                    case 1:
                        isStick = 1;
                        textTagToTop.setText(R.string.adapter_to_tops_cancle);
                        break;
                    case 2:
                        isStick = 0;
                        textTagToTop.setText(R.string.adapter_to_tops);
                        break;
                    default:
                        break;
                }

            }
        });


    }

    /**
     * 刷新排序数据
     */
    public void refresh() {
        // Only the chosen sort label gets the pressed color; the other three are reset.
        switch (sortType) {
            case 1:
                textPublishLast.setTextColor(COLOR_PRESS);
                textSellFrist.setTextColor(COLOR_UNPRESS);
                textPriceBelow.setTextColor(COLOR_UNPRESS);
                textPriceTop.setTextColor(COLOR_UNPRESS);
                break;
            case 2:
                textPublishLast.setTextColor(COLOR_UNPRESS);
                textSellFrist.setTextColor(COLOR_PRESS);
                textPriceBelow.setTextColor(COLOR_UNPRESS);
                textPriceTop.setTextColor(COLOR_UNPRESS);
                break;
            case 3:
                textPublishLast.setTextColor(COLOR_UNPRESS);
                textSellFrist.setTextColor(COLOR_UNPRESS);
                textPriceBelow.setTextColor(COLOR_PRESS);
                textPriceTop.setTextColor(COLOR_UNPRESS);
                break;
            case 4:
                textPublishLast.setTextColor(COLOR_UNPRESS);
                textSellFrist.setTextColor(COLOR_UNPRESS);
                textPriceBelow.setTextColor(COLOR_UNPRESS);
                textPriceTop.setTextColor(COLOR_PRESS);
                break;
            default:
                break;
        }
        // Clearing in place gives loadData offset 0, and its new loadSeq makes any pending page
        // callback return without effect; the old scroll listener stays blocked by isPageLoading
        // until the new page arrives.
        list.clear();
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        loadData(list);

    }



    /**
     * 防止点击该按钮，快速人为不停点击 限制加载
     */
    private boolean isLoading = false;

    @Override
    public void onBackPressed() {
        // Back gives the same OK result as the back button in click.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added in onCreate under the same key.
        ViewManager.getInstance().destoryActivity(ACTIVITY_GOODS_TAG, this);
    }

}
