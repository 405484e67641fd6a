/*
 * Shows a user's personal page: header rows and pages of that user's goods in one list, plus
 * follow/unfollow, sharing, private messages and a background upload. onCreate runs initCrotrol,
 * which binds views and calls setData. setData reads the launch extras, decides whose page this
 * is, and calls refresh. refresh clears the lists and calls headMessage, whose success rebuilds
 * the list and calls loadData to fetch goods for the current sort tab. Scrolling near the bottom
 * fetches more pages, and a broadcast or a finished background upload reruns refresh.
 */
package com.elsadex.xmen.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.AndroidTagUtil;
import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.DialogUtil;
import com.elsadex.xmen.common.util.ImageInfoToJsonObjectUtil;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.PersonalHomePagersAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The unchecked warnings come from casting the untyped callback results (Object t) to
 * List<GoodsBean>.
 */
@SuppressWarnings("unchecked")
public class PersonalHomepagerActivity extends MyActivity {
    /**
     * 本页面在ViewManager中的标识
     */
    private static final int ACTIVITY_PERSON_HONME_PAGERS = 9325;

    // 搜索分页的条数
    private static final int SEARCH_LENGTH = 10;

    /**
     * The list holds, in order, the header rows, one sort-bar marker row, then the goods loaded so
     * far; adapter renders that combined list.
     */
    private ListView listView;
    private PersonalHomePagersAdapter adapter;
    private LinearLayout linearBottom;
    private TextView textAttention, textAttentionTag;
    private LinearLayout linearAttention;
    private LinearLayout linearHide;
    private ImageView imageTagHide;
    private LinearLayout linearPointHide;
    /**
     * Id of the user whose page is shown, taken from the launching PostInfo; compared with userId
     * to pick own page or someone else's.
     */
    private int customerId;
    private String name;
    private TextView textNameHide;
    private PostInfo postInfo;
    /**
     * Launch mode read from the "tag" extra; 5 triggers the ViewManager destroy call in setData
     * and opening ShowPublishInfoActivity on back.
     */
    private int tag;
    private TextView textGoodsNumber;

    /**
     * Logged-in user's id from LoginInfoManage; it stays 0 when no user info is stored.
     */
    private int userId;
    // 关注的标识
    private String ATTENTION_SET_TYPE = "set";
    private String ATTENTION_CANCLE_TYPE = "cancle";

    /**
     * Value sent to the attention service: "2" is sent to follow (tag "0" before the click) and
     * "1" to unfollow (tag "1" before the click), as set in updateTextAttention.
     */
    private String attentionType;
    // 防止关注取消关注动态点动，连续发起请求
    public boolean attentionEnable = false;

    /**
     * Receives the friend id after each successful follow change, with 1 after a request sent with
     * "1" and 0 after one sent with "2".
     */
    DialogUtil dialogUtil = new DialogUtil();

    /**
     * Text colours for the selected and unselected sort tabs, read from resources in setData
     * before any changeStyle call.
     */
    private int COLOR_SELECT, COLOR_UN_SELECT;

    private TextView textLastestPublish, textSellFrist, textPriceBelow, textPriceTop;

    /**
     * Selected sort tab, 0 to 3; loadData and changeStyle send currentItem + 1 as the service sort
     * type, so tab 2 requests sort type 3.
     */
    public int currentItem = 0;

    /**
     * Adapter data, rebuilt from scratch on every header or goods result so the header and marker
     * rows always come first.
     */
    private List<GoodsBean> list = new ArrayList<GoodsBean>();

    // 头部信息集合
    private List<GoodsBean> listHead = new ArrayList<GoodsBean>();

    // 商品信息集合
    private List<GoodsBean> listGoods = new ArrayList<GoodsBean>();

    /**
     * Marker row of type 8 placed after the header rows; its index equals listHead.size(), the
     * index onScroll compares against.
     */
    private GoodsBean postInfoSort = new GoodsBean();

    // 总条数
    private int totalCount = -1;

    // 商品分页请求是否正在进行
    private boolean loadingGoods = false;

    /**
     * 0 for the logged-in user's own page, 1 for another user's page; passed to the adapter with
     * customerId.
     */
    private int isOwnerPager = 0;

    /**
     * Counts 401 upload replies; only the first one triggers a token refresh and retry, and
     * nothing in this class resets it, so later 401s just close the dialog.
     */
    private int token_check = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers under ACTIVITY_PERSON_HONME_PAGERS; onDestroy removes the same key, so the two
        // calls must stay paired.
        ViewManager.getInstance().addActivity(ACTIVITY_PERSON_HONME_PAGERS, this);
        setContentView(R.layout.activity_personal_home_pagers);
        initCrotrol();

    }

    /**
     * Binds every view setData touches, so it must run after setContentView and before setData.
     */
    private void initCrotrol() {
        listView = (ListView) findViewById(R.id.person_home_pager_list_view);
        adapter = new PersonalHomePagersAdapter(this, null);
        listView.setAdapter(adapter);
        linearBottom = (LinearLayout) findViewById(R.id.person_home_pagers_bottom);
        textAttention = (TextView) findViewById(R.id.main_attention);
        textAttentionTag = (TextView) findViewById(R.id.main_add_or);
        linearAttention = (LinearLayout) findViewById(R.id.person_home_attention_or);

        linearHide = (LinearLayout) findViewById(R.id.person_home_pagers_hide);
        imageTagHide = (ImageView) findViewById(R.id.goods_tag_image_tag);
        linearPointHide = (LinearLayout) findViewById(R.id.goods_tag_point_linear);

        textNameHide = (TextView) findViewById(R.id.goods_tag_name);
        textLastestPublish = (TextView) findViewById(R.id.lastest_publish);
        textSellFrist = (TextView) findViewById(R.id.sell_number_frist);
        textPriceBelow = (TextView) findViewById(R.id.price_below);
        textPriceTop = (TextView) findViewById(R.id.price_top);
        textGoodsNumber = (TextView) findViewById(R.id.detail_shopping_numbers);
        setData();
    }

    /**
     * Needs all views bound, because it hides views, reads colours and may call attention() and
     * refresh(), which update them.
     */
    private void setData() {
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (map != null) {
            userId = Integer.parseInt(map.get("id").toString());
        }
        // The cart badge shows only for a positive count; null or "0" leaves it as the layout set
        // it.
        String count = LoginInfoManage.getInstance().getCount();
        if (count != null && !count.equals(null) && Integer.parseInt(count) > 0) {
            textGoodsNumber.setVisibility(View.VISIBLE);
            textGoodsNumber.setText(count);
        }

        // 注册广播接收者
        filter = new IntentFilter();
        if (filter != null) {
            filter.addAction("com.main.refresh");
        }
        registerReceiver(refreshReceiver, filter);
        imageTagHide.setVisibility(View.GONE);
        linearPointHide.setVisibility(View.GONE);
        COLOR_SELECT = getResources().getColor(R.color.head_text_color_loginActivity);
        COLOR_UN_SELECT = getResources().getColor(R.color.verifiry_code_registerActivity);

        // 头部固定文字的放置
        postInfoSort.setType(8);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                tag = bundle.getInt("tag", 0);

                // Asks ViewManager to close whatever it holds under this page's key when launched
                // with tag 5.
                if (tag == 5) {
                    ViewManager.getInstance().destroryActiviy(ACTIVITY_PERSON_HONME_PAGERS);
                }
                // 分享跳转从这里进入
                postInfo = (PostInfo) bundle.getSerializable("list");
                int fromWeb = bundle.getInt("fromWeb", 0);
                // When fromWeb is 1 the page opens RecommendActivity with the same PostInfo and
                // skips the owner check, so customerId keeps its default 0 for the requests below.
                if (fromWeb == 1) {
                    Intent intent1 = new Intent(this, RecommendActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("list", postInfo);
                    intent1.putExtras(bundle1);
                    startActivity(intent1);
                } else {

                    // customerId must be known before attention() and refresh(), because both send
                    // it to the services.
                    customerId = postInfo.getCustomerId();
                    if (customerId == userId) {
                        // 表明是自己的主页
                        isOwnerPager = 0;
                        linearBottom.setVisibility(View.GONE);
                        // On the own page the bottom bar is gone, so the list is resized to fill
                        // its parent instead of leaving room for it.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        listView.setLayoutParams(params);
                        adapter.setIsOwnerPager(isOwnerPager, customerId);
                    } else {
                        // 表明是好友的主页
                        isOwnerPager = 1;
                        linearBottom.setVisibility(View.VISIBLE);
                        // The follow state is set up only for other users' pages; on the own page
                        // linearAttention keeps no tag.
                        attention();
                        adapter.setIsOwnerPager(isOwnerPager, customerId);
                    }

                }
                name = postInfo.getUserName();
                textNameHide.setText(name);
                // 开始请求数据
                refresh();
            }
        }
    }

    /**
     * 关注和取消关注的的处理
     */
    private void attention() {

        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (map != null && map.containsKey("friendIds")) {
            Object object = map.get("friendIds");
            // Besides a real null, the literal text "null" is treated as no friends list.
            if (object != null && !object.equals(null) && !object.equals("null")) {
                String[] friendArray = ((String) object).split(";");
                int i;
                for (i = 0; i < friendArray.length; i++) {
                    String friendId = friendArray[i];
                    // Entries are compared as strings, so customerId is turned into its decimal
                    // text first.
                    if (!friendId.equals(customerId + "")) {
                        continue;
                    } else {
                        // 说明我已经关注过这个好友了
                        textAttention.setText(R.string.cancle_attention);
                        textAttention.setTextColor(getResources().getColor(R.color.verifiry_code_registerActivity));
                        textAttentionTag.setText(R.string.jian);
                        textAttentionTag.setTextColor(getResources().getColor(R.color.verifiry_code_registerActivity));
                        attentionType = "1";
                        linearAttention.setTag("1");
                        break;
                    }
                }
                if (i == friendArray.length) {
                    // 说明没有关注该好友,1、本地的数据数组为空、2、有数据但是没有该条目
                    textAttention.setText(R.string.personadd);
                    textAttention.setTextColor(getResources().getColor(R.color.prices_colors));
                    textAttentionTag.setText(R.string.jia);
                    textAttentionTag.setTextColor(getResources().getColor(R.color.prices_colors));
                    attentionType = "2";
                    linearAttention.setTag("0");
                }

            } else {
                // 说明我没有关注该好友
                textAttention.setText(R.string.personadd);
                textAttention.setTextColor(getResources().getColor(R.color.prices_colors));
                textAttentionTag.setText(R.string.jia);
                textAttentionTag.setTextColor(getResources().getColor(R.color.prices_colors));
                attentionType = "2";
                linearAttention.setTag("0");
            }
        } else {
            // 如果都有暂时还没有相关信息，说明没有关注
            textAttention.setText(R.string.personadd);
            textAttention.setTextColor(getResources().getColor(R.color.prices_colors));
            textAttentionTag.setText(R.string.jia);
            textAttentionTag.setTextColor(getResources().getColor(R.color.prices_colors));
            attentionType = "2";
            linearAttention.setTag("0");
        }

    }

    /**
     * 更新文字的显示
     */
    private void updateTextAttention() {
        // The view tag holds the current state ("1" followed, "0" not); it is flipped before the
        // request, so the screen shows the new state at once and onError restores it on failure.
        String tag = (String) linearAttention.getTag();
        // With no tag (the own page) nothing is sent, and the click guard is released so later
        // clicks are not blocked.
        if (tag == null) {
            // 啥都不干
            attentionEnable = false;
        } else {
            if (tag.equals("0")) {
                // 对应加关注
                textAttention.setText(R.string.cancle_attention);
                textAttention.setTextColor(getResources().getColor(R.color.verifiry_code_registerActivity));
                linearAttention.setTag("1");
                textAttentionTag.setText(R.string.jian);
                textAttentionTag.setTextColor(getResources().getColor(R.color.verifiry_code_registerActivity));
                attentionType = "2";
            } else {
                // 对应取消关注
                textAttention.setText(R.string.personadd);
                textAttention.setTextColor(getResources().getColor(R.color.prices_colors));
                textAttentionTag.setText(R.string.jia);
                textAttentionTag.setTextColor(getResources().getColor(R.color.prices_colors));
                linearAttention.setTag("0");
                attentionType = "1";
            }

            // 加关注还是减关注
            attentionAndCancle();
        }
    }

    /**
     * 加关注或者减关注
     */
    private void attentionAndCancle() {

        // 加关注还是减关注
        XMenModel.getInstance().getAttentionService()
                .attention(userId + "", customerId + "", attentionType, new CallbackListener() {
                    @Override
                    public void onError(String errodMessage) {
                        Toast.makeText(PersonalHomepagerActivity.this, errodMessage, Toast.LENGTH_LONG).show();

                        // Undoes the flip from updateTextAttention: a tag of "1" means the follow
                        // failed and the UI goes back to "follow", otherwise it goes back to
                        // "cancel follow".
                        attentionEnable = false;
                        String tag = (String) linearAttention.getTag();
                        if (tag != null && tag.equals("1")) {
                            // 执行操作的恢复
                            textAttention.setText(R.string.personadd);
                            textAttention
                                    .setTextColor(getResources().getColor(R.color.prices_colors));
                            textAttentionTag.setText(R.string.jia);
                            textAttentionTag.setTextColor(getResources().getColor(
                                    R.color.prices_colors));
                            linearAttention.setTag("0");
                        } else {
                            // 执行操作的恢复
                            textAttention.setText(R.string.cancle_attention);
                            textAttention.setTextColor(getResources().getColor(
                                    R.color.verifiry_code_registerActivity));
                            textAttentionTag.setText(R.string.jian);
                            textAttentionTag.setTextColor(getResources().getColor(
                                    R.color.verifiry_code_registerActivity));
                            linearAttention.setTag("1");
                        }
                    }

                    @Override
                    public void onCallback(Object t) {
                        attentionEnable = false;
                        // Flips attentionType after success; updateTextAttention sets it again
                        // before each request anyway.
                        if (attentionType.equals("1")) {
                            attentionType = "2";
                            dialogUtil.setFriendId(customerId + "", 1);
                        } else {
                            attentionType = "1";
                            dialogUtil.setFriendId(customerId + "", 0);
                        }

                    }
                });
    }

    /**
     * 获取商品的相关信息
     */
    public void goodsMessage(int sortType) {
        // Sends listGoods.size() as the paging offset with SEARCH_LENGTH as the page size, so
        // after two pages of 10 the next request starts at 20. loadingGoods stays true until
        // either callback fires, which stops the scroll listener from sending a second request for
        // the same page.
        if (listGoods != null) {
            loadingGoods = true;
            XMenModel.getInstance().getPersonService()
                    .goodsMessage(userId + "", customerId + "", listGoods.size(), SEARCH_LENGTH,
                            sortType, new CallbackListener() {
                                @Override
                                public void onError(String errodMessage) {
                                    loadingGoods = false;
                                    Toast.makeText(PersonalHomepagerActivity.this, errodMessage,
                                            Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void onCallback(Object t) {
                                    loadingGoods = false;
                                    List<GoodsBean> listPost = (List<GoodsBean>) t;
                                    // The new page is appended to listGoods before the list is
                                    // rebuilt, so the next offset includes it.
                                    notifyDataChange(listPost);

                                    // Only a non-empty page updates totalCount and replaces the
                                    // scroll listener; type 1 allows further paging when the
                                    // server reports more than zero items, type 0 turns it off.
                                    if (listPost != null && listPost.size() > 0) {
                                        totalCount = listPost.get(0).getTotalCount();
                                        if (totalCount > 0) {
                                            listView.setOnScrollListener(new OnScrollListView(1));
                                        } else {
                                            listView.setOnScrollListener(new OnScrollListView(0));
                                        }
                                    }
                                }
                            });
        }
    }

    /**
     * 获取头部顶部区域的信息
     */
    private void headMessage() {
        // Fetches the header rows; on success it rebuilds the list as header plus marker, then
        // calls loadData, so goods always load after the header and start from offset 0 after a
        // refresh.
        XMenModel.getInstance().getPersonService()
                .headMessage(userId + "", customerId + "", new CallbackListener() {
                    @Override
                    public void onError(String errodMessage) {
                        Toast.makeText(PersonalHomepagerActivity.this, errodMessage,
                                Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onCallback(Object t) {
                        // Replaces listHead with the returned list object rather than copying into
                        // it.
                        listHead = (List<GoodsBean>) t;

                        list.removeAll(list);
                        list.addAll(listHead);
                        list.add(postInfoSort);
                        adapter.setData(list);
                        adapter.setIsOwnerPager(isOwnerPager, customerId);
                        adapter.notifyDataSetChanged();

                        // 请求商品的相关数据
                        loadData();
                    }
                });

    }

    /**
     * 改变出售排序
     * @param type
     */
    public void changeStyle(int type) {
        listGoods.clear();
        totalCount = -1;
        switch (type) {
            case 0:
                textLastestPublish.setTextColor(COLOR_SELECT);
                textSellFrist.setTextColor(COLOR_UN_SELECT);
                textPriceBelow.setTextColor(COLOR_UN_SELECT);
                textPriceTop.setTextColor(COLOR_UN_SELECT);
                goodsMessage(1);
                break;
            case 1:
                textLastestPublish.setTextColor(COLOR_UN_SELECT);
                textSellFrist.setTextColor(COLOR_SELECT);
                textPriceBelow.setTextColor(COLOR_UN_SELECT);
                textPriceTop.setTextColor(COLOR_UN_SELECT);
                goodsMessage(2);
                break;
            case 2:
                textLastestPublish.setTextColor(COLOR_UN_SELECT);
                textSellFrist.setTextColor(COLOR_UN_SELECT);
                textPriceBelow.setTextColor(COLOR_SELECT);
                textPriceTop.setTextColor(COLOR_UN_SELECT);
                goodsMessage(3);
                break;
            case 3:
                textLastestPublish.setTextColor(COLOR_UN_SELECT);
                textSellFrist.setTextColor(COLOR_UN_SELECT);
                textPriceBelow.setTextColor(COLOR_UN_SELECT);
                textPriceTop.setTextColor(COLOR_SELECT);
                goodsMessage(4);
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds the adapter list as header rows, the marker row, then all goods so far. listPost is
     * added to listGoods here, and goodsMessage reads listGoods.size() as the next offset.
     */
    private void notifyDataChange(List<GoodsBean> listPost) {
        if (list == null || adapter == null || listGoods == null) {
            return;
        }
        list.removeAll(list);
        list.addAll(listHead);
        list.add(postInfoSort);
        listGoods.addAll(listPost);
        list.addAll(listGoods);
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Created and filled in setData with the single action the receiver checks for.
     */
    private IntentFilter filter;

    /**
     * 刷新数据的方法
     */
    public void refresh() {
        // Clears every list and resets totalCount before requesting the header, so the goods chain
        // restarts from offset 0 in the current sort order.
        listGoods.clear();
        totalCount = -1;
        list.clear();
        listHead.clear();
        headMessage();
    }

    /**
     * 加载数据的方法
     */
    private void loadData() {
        // Maps the current tab to a sort type without clearing listGoods, so it fetches the next
        // page after what is already loaded; an unknown tab sends nothing.
        switch (currentItem) {
            case 0:
                goodsMessage(1);
                break;
            case 1:
                goodsMessage(2);
                break;
            case 2:
                goodsMessage(3);
                break;
            case 3:
                goodsMessage(4);
                break;

        }
    }

    /**
     * 开启广播接收者进行数据的刷新
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "com.main.refresh" broadcast reloads the header and goods from the start.
            if (intent != null && intent.getAction().equals("com.main.refresh")) {
                refresh();
            }
        }
    };

    /**
     * 响应控件点击的方法
     * @param view 被点击的控件
     */
    public void click(View view) {
        if (view != null) {
            int key = view.getId();
            switch (key) {
                case R.id.goods_tag_back:
                case R.id.person_home_pagers_back:// 返回按钮
                    // Pages opened with tag 5 start ShowPublishInfoActivity before closing; other
                    // modes just close.
                    if (tag == 5) {
                        // 通知之前的页面进行更新
                        Intent intent = new Intent(this, ShowPublishInfoActivity.class);
                        startActivity(intent);
                    }
                    finish();
                    break;
                case R.id.person_home_pagers_forward:// 转发按钮
                    // Sharing needs the first header row for the image, so it is refused until
                    // headMessage has returned data.
                    if (listHead == null || listHead.size() == 0) {
                        Toast.makeText(this, getResources().getString(R.string.data_geting),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    share(listHead.get(0));
                    break;
                case R.id.person_home_pagers_shoppingCar:// 购物车入口

                    Intent intent2 = new Intent(this, ShowPublishInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // CLEAR_TOP with tag 1 brings an existing ShowPublishInfoActivity to the top
                    // instead of stacking a new one, and this page then closes.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    bundle.putInt("tag", 1);
                    intent2.putExtras(bundle);
                    startActivity(intent2);
                    finish();
                    break;
                case R.id.person_home_pager_private:// 私信入口
                    Intent intent = new Intent(this, PrivateLetterActivity.class);
                    Bundle bundle1 = new Bundle();
                    // The private message page gets the shown user's id, name and avatar path from
                    // the launching PostInfo.
                    bundle1.putInt("userId", customerId);
                    bundle1.putString("userName", postInfo.getUserName());
                    bundle1.putString("headerPath", postInfo.getHeaderPath());
                    bundle1.putInt("position", 0);
                    intent.putExtras(bundle1);
                    startActivity(intent);
                    break;
                case R.id.person_home_attention_or:// 关注或取消关注
                    // 先初始化加关注。并存上标记
                    if (!attentionEnable) {
                        attentionEnable = true;
                        updateTextAttention();
                    }
                    break;
                case R.id.lastest_publish:
                    // Tapping the tab already selected does nothing, so it does not clear and
                    // reload the same goods.
                    if (currentItem != 0) {
                        currentItem = 0;
                        changeStyle(currentItem);
                    }
                    break;
                case R.id.sell_number_frist:
                    if (currentItem != 1) {
                        currentItem = 1;
                        changeStyle(currentItem);
                    }
                    break;
                case R.id.price_below:
                    if (currentItem != 2) {
                        currentItem = 2;
                        changeStyle(currentItem);
                    }
                    break;
                case R.id.price_top:
                    if (currentItem != 3) {
                        currentItem = 3;
                        changeStyle(currentItem);
                    }
                    break;
            }
        }
    }

    /**
     * 分享方法
     * @param goodsBean
     */
    private void share(GoodsBean goodsBean) {
        OnekeyShare oks = new OnekeyShare();
        oks.setUrl("http://www.shop.example/web/UserPosterList?userid=" + customerId);
        oks.setTitleUrl("http://www.shop.example/web/UserPosterList?userid=" + customerId);
        oks.setTitle(name + getResources().getString(R.string.forward_pager));
        oks.setText(name);

        if (goodsBean != null) {
            ImageInfoBean imageInfoBean = goodsBean.getHeaderBigDataDTO();
            if (imageInfoBean != null) {

                String url = imageInfoBean.getPath();
                url = ImageLoaderHelper.getImagePath(url, 100, 100);
                oks.setImageUrl(url);
            }
        }

        // 设置分享流程的回调
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int arg1, Throwable throwable) {
                // 失败
            }

            @Override
            public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
                // 成功
            }

            @Override
            public void onCancel(Platform platform, int arg1) {
                // 取消
            }
        });

        // 分享到微信朋友圈时使用单独的标题
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Only WeChat Moments gets the title built with forward_pager_de; other platforms
                // keep the forward_pager title set above.
                if (platform.getName().equals(WechatMoments.NAME)) {
                    paramsToShare.setTitle(name + getResources().getString(R.string.forward_pager_de));
                }

            }
        });

        oks.show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from any of these request codes reloads the page.
        if ((requestCode == 488 || requestCode == 921 || requestCode == 922
                || requestCode == 923 || requestCode == 108 || requestCode == 925)
                && resultCode == RESULT_OK) {
            refresh();
        }
        // Request code 109 returns a picked image; its uri is turned into a file path and uploaded
        // with the stored token and a new UUID. Any exception on the way shows the "picture not
        // usable" toast and no upload starts.
        if (requestCode == 109 && resultCode == RESULT_OK && data != null) {

            Uri originalUri = data.getData(); // 获得图片的uri
            if (originalUri != null) {
                try {
                    String uploadPhotPath = BitmapUtils.uri2filePath(originalUri, this);
                    // 上传图片，开启进度框直到背景更新结束
                    String token = LoginInfoManage.getInstance().getToken(this);
                    String uuid = AndroidTagUtil.getUUID();
                    upLoadImage(uploadPhotPath, token, uuid, 0);

                } catch (Exception e) {
                    Toast.makeText(this,
                            getResources().getString(R.string.picture_not_use), Toast.LENGTH_SHORT)
                            .show();
                }

            }
        }

    }

    /**
     * Opens the progress dialog and uploads the file; every outcome either closes the dialog or
     * moves on to updateBackGround, which closes it when done. Status 200 moves on to the
     * background update, and status 401 fetches a new token and retries once.
     */
    private void upLoadImage(final String imagePath, String token, String uuid,
            final int position) {
        ProgressDialogManager.getInstance().startProgressDialog(this, "");
        XMenModel.getInstance().getPublishService()
                .uploadImage(imagePath, token, uuid, position, new CallbackListener() {
                    @Override
                    public void onError(String errodMessage) {
                        Toast.makeText(PersonalHomepagerActivity.this, errodMessage,
                                Toast.LENGTH_SHORT).show();
                        ProgressDialogManager.getInstance().stopProgressDialog();
                    }

                    @Override
                    public void onCallback(Object t) {
                        // 回调成功
                        ImageInfoBean imageInfo = (ImageInfoBean) t;
                        if (imageInfo != null) {
                            int status = imageInfo.getImageStatus();
                            switch (status) {
                                case 200:
                                    updateBackGround(imageInfo);
                                    break;
                                case 401:
                                    // token无效，重新获取一次
                                    ProgressDialogManager.getInstance().stopProgressDialog();
                                    token_check++;
                                    // Only the first 401 leads to getUploadToken; the retry calls
                                    // upLoadImage again with a fresh token and UUID and opens a
                                    // new dialog.
                                    if (token_check <= 1) {
                                        getUploadToken(imagePath);
                                    }
                                    break;
                                default:
                                    ProgressDialogManager.getInstance().stopProgressDialog();
                                    break;
                            }
                        } else {
                            ProgressDialogManager.getInstance().stopProgressDialog();
                        }
                    }
                });
    }

    /**
     * 重新获取上传图片的token并再次上传
     */
    private void getUploadToken(final String imagePath) {
        // Saves the new token through LoginInfoManage so later uploads use it, then restarts the
        // upload with the same file path.
        XMenModel.getInstance().getPublishService().uploadImageToken(new CallbackListener() {
            @Override
            public void onError(String errodMessage) {
                Toast.makeText(PersonalHomepagerActivity.this, errodMessage, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onCallback(Object t) {
                String token = (String) t;
                LoginInfoManage.getInstance().saveToken(token, PersonalHomepagerActivity.this);
                String uuid = AndroidTagUtil.getUUID();
                upLoadImage(imagePath, token, uuid, 0);
            }
        });
    }

    /**
     * 执行背景的更新
     */

    private void updateBackGround(ImageInfoBean imageInfoBean) {
        // Builds the background request from the uploaded image data and userId; on success the
        // dialog closes and refresh reloads the header so the new background shows.
        JSONObject jsonObject = ImageInfoToJsonObjectUtil.getJsonObject(imageInfoBean, null,
                userId + "", "0", 1);

        XMenModel.getInstance().getPublishService().updateBackgrond(jsonObject, new CallbackListener() {
        @Override
        public void onError(String errodMessage) {
            Toast.makeText(PersonalHomepagerActivity.this, errodMessage,
                    Toast.LENGTH_SHORT).show();
            ProgressDialogManager.getInstance().stopProgressDialog();
        }

        @Override
        public void onCallback(Object t) {
            ProgressDialogManager.getInstance().stopProgressDialog();
            refresh();
        }
    });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from ViewManager and the broadcast receiver, undoing the registrations from
        // onCreate and setData.
        ViewManager.getInstance().destoryActivity(ACTIVITY_PERSON_HONME_PAGERS, this);
        unregisterReceiver(refreshReceiver);
    }

    /**
     * 监听Listview的滑动
     */

    private final class OnScrollListView implements AbsListView.OnScrollListener {
        /**
         * 1 allows loading more pages when the list stops near its end, 0 turns paging off.
         */
        private int type;

        public OnScrollListView(int type) {
            this.type = type;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 判断滚动到底部

                    if (view.getLastVisiblePosition() >= view.getCount()
                            - Integer.valueOf("10") / 2 && type == 1 && !loadingGoods) {
                        loadData();
                    }
                    break;
                // 滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // 隐藏键盘实现
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                    break;
                // 惯性滚动
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                    break;

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // The floating layout shows once the first visible row is at or past listHead.size(),
            // which is the marker row's index. With 2 header rows it appears when row 2 reaches
            // the top and hides again when row 1 comes back.
            if (listHead != null && listHead.size() > 0) {
                int size = listHead.size();
                if (firstVisibleItem >= size) {
                    linearHide.setVisibility(View.VISIBLE);
                } else {
                    linearHide.setVisibility(View.GONE);
                }
            } else {
                linearHide.setVisibility(View.GONE);
            }
        }
    }
}
