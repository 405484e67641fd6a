/*
 * Shows one user's homepage in a single ListView whose adapter switches between two tab lists.
 * Each list holds the header post at index 0, a featured-recommendation row at index 1 and the
 * user's posts from index 2 on. setData reads the caller's Bundle, decides whether the viewer owns
 * the page and calls refresh, which resets the current tab and runs the callback chain starNumber,
 * recommendContent, then loadMore or rightPoster. Each page of posts then goes through tagMessage,
 * which patches tag data onto that page and redraws; scrolling near the end asks for the next
 * page, and a footer appears once the server's total is reached. Loaded lists are cached in
 * LoginInfoManage and cleared on leaving, and the follow control updates the screen first and
 * reverts if the request fails.
 */
package com.elsadex.xmen.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ContentInfo;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.DialogUtil;
import com.elsadex.xmen.common.util.GetUserLocation;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.MainAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class PersonalHomepagerssActivity extends MyActivity {
    public static final String TAG = "PersonalHomepagerActivity";
    /**
     * Key under which this activity registers itself with ViewManager in onCreate and unregisters
     * in onDestroy.
     */
    private static final int PERSONAL_HOMEPAGE = 455;
    //用户个人主页
    private ListView listView;
    //自定义适配器
    private MainAdapter adapter;
    //列表集合
    private List<PostInfo> list = new ArrayList<PostInfo>();
    /**
     * Second tab's list, laid out like list: the shared header postInfo, the recommendation row,
     * then posts.
     */
    private List<PostInfo> postRitght = new ArrayList<PostInfo>();
    //帖子总数
    private int posterLength = -1;
    /**
     * pid taken from the first item of the last page received; the scroll listener passes it with
     * the next loadMore, while refresh passes null. posterLength above stays -1 until a page
     * reports the total, and while it is -1 the end-of-list checks are off.
     */
    private String firstPid = null;

    /**
     * Second-tab counterpart of firstPid, passed by the scroll listener to rightPoster.
     */
    private String firstPidRight = null;
    //帖子总数
    private int posterLengthRight = -1;
    //正在请求的分页起始位置, -1 表示没有请求
    private int loadingOffset = -1;
    /**
     * In-flight offset for the second tab; like loadingOffset it blocks a repeat request for the
     * same offset and is reset to -1 on success or error, so a failed page can be asked for again.
     */
    private int loadingOffsetRight = -1;
    //回到顶部image
    private ImageView imageTop;
    //起始位置
    private int startPosition = 0;

    //当前item位置
    public int currentItem = 0;
    //底部view
    private View footView;
    /**
     * Footer label, set to the load-over text by addFoodView.
     */
    private TextView footText;
    //sell button
    private Button buttonRight;
    private Button buttonSell;
    /**
     * Shown by onScroll once the first visible row is past the header and recommendation rows.
     */
    private RelativeLayout relativeHide;

    /**
     * Logged-in user's id, parsed in setData; stays 0 when LoginInfoManage has no user info.
     */
    private int userId;
    /**
     * Position string from GetUserLocation, sent with every second-tab page request.
     */
    private String location;

    /**
     * Receives the owner's id and the new state after a follow change succeeds.
     */
    DialogUtil dialogUtil = new DialogUtil();

    //heard
    private LinearLayout linearBottom;
    /**
     * Match-parent params applied to listView when the viewer owns the page and the bottom bar is
     * hidden.
     */
    private FrameLayout.LayoutParams params;
    private LinearLayout imageBack;
    private LinearLayout imageCart;
    private TextView textUserName;
    private LinearLayout linearPrivate;
    private LinearLayout linearAttention;
    private LinearLayout linearRecommend;
    private TextView textAttention;
    /**
     * Action that attentionAndCancle sends, one of the two strings below.
     */
    private String attentionType;
    /**
     * Owner of the page, read from the passed PostInfo; every person and attention request uses
     * it.
     */
    private int customerId;
    /**
     * Header post from the caller's Bundle; the same object sits at index 0 of both tab lists, so
     * its tag records which tab most recently received a page.
     */
    private PostInfo postInfo;
    private String ATTENTION_SET_TYPE = "set";
    private String ATTENTION_CANCLE_TYPE = "cancle";
    /**
     * Caller's tag extra; 5 makes setData call ViewManager.destroryActiviy with this activity's
     * key, and makes leaving the page open ShowPublishInfoActivity.
     */
    private int tag = 0;
    /**
     * Guard against overlapping follow requests: set when the follow control is clicked, cleared
     * when the request answers or when no follow state is known yet.
     */
    public boolean attentionEnable = false;
    private IntentFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contentlist);

        // Registration happens before setData, which may call ViewManager with this same key when
        // tag is 5.
        ViewManager.getInstance().addActivity(PERSONAL_HOMEPAGE, this);

        // Views must be bound before setData, which writes to textUserName, linearBottom and
        // listView.
        initCrotrol();
        setData();
    }

    //初始化
    private void initCrotrol() {
        // Inflated without a parent and kept, so addFoodView can attach and detach the same view
        // repeatedly.
        footView = LayoutInflater.from(this).inflate(R.layout.listview_footview, null);
        footText = (TextView) footView.findViewById(R.id.foot_text);
        listView = (ListView) findViewById(R.id.listView);
        linearBottom = (LinearLayout) findViewById(R.id.bottom);
        imageTop = (ImageView) findViewById(R.id.top);

        adapter = new MainAdapter(PersonalHomepagerssActivity.this, null);
        // Adding a footer before setAdapter makes the ListView wrap the adapter for footers, which
        // older Android versions need for the later addFooterView in addFoodView; it is removed at
        // once so it only shows when all posts are loaded.
        listView.addFooterView(footView);
        listView.setAdapter(adapter);
        listView.removeFooterView(footView);

        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        linearPrivate = (LinearLayout) findViewById(R.id.main_private);
        linearAttention = (LinearLayout) findViewById(R.id.main_attention_or);
        textAttention = (TextView) findViewById(R.id.main_attention);

        //heard
        imageBack = (LinearLayout) findViewById(R.id.adapter_main_back);
        imageCart = (LinearLayout) findViewById(R.id.adapter_main_cart);
        textUserName = (TextView) findViewById(R.id.adapter_main_userName);
        buttonSell = (Button) findViewById(R.id.adapter_main_selling);
        buttonRight = (Button) findViewById(R.id.adapter_main_attenion);
        relativeHide = (RelativeLayout) findViewById(R.id.hide);
        linearRecommend = (LinearLayout) findViewById(R.id.main_recommend);
        imageCart.setVisibility(View.GONE);

        // Each view gets its own OnclickCrotrol; the instances hold no state and dispatch on the
        // view id.
        imageBack.setOnClickListener(new OnclickCrotrol());
        imageCart.setOnClickListener(new OnclickCrotrol());
        buttonSell.setOnClickListener(new OnclickCrotrol());
        buttonRight.setOnClickListener(new OnclickCrotrol());
        linearPrivate.setOnClickListener(new OnclickCrotrol());
        linearAttention.setOnClickListener(new OnclickCrotrol());
        imageTop.setOnClickListener(new OnclickCrotrol());
        linearRecommend.setOnClickListener(new OnclickCrotrol());
        listView.setOnScrollListener(new ListViewScroll());
    }

    //set data
    private void setData() {
        filter = new IntentFilter();
        if (filter != null) {
            filter.addAction("com.main.refresh");
        }
        // Registered here and unregistered in onDestroy; a com.main.refresh broadcast reloads the
        // current tab.
        registerReceiver(refreshReceiver, filter);

        location = new GetUserLocation(this).getPosition();
        if (LoginInfoManage.getInstance().getUserInfo() != null) {
            // The id is turned into text and parsed, so a value that is not a number throws
            // NumberFormatException.
            userId = Integer.parseInt("" + LoginInfoManage.getInstance().getUserInfo().get("id"));
        }

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                tag = bundle.getInt("tag", 0);
                // Calls ViewManager with the key this activity registered under in onCreate.
                if (tag == 5) {
                    ViewManager.getInstance().destroryActiviy(PERSONAL_HOMEPAGE);
                }
                // Header post; every later step reads it, and below it gets owner-dependent flag
                // and status values.
                postInfo = (PostInfo) bundle.getSerializable("list");
                // Starting tab: 0 for the first list, 1 for the second; other values match no
                // switch in refresh, so nothing loads.
                currentItem = bundle.getInt("currentItem", 0);
                postInfo.setFromWeb(tag);
                int fromWeb = bundle.getInt("fromWeb", 0);

                customerId = postInfo.getCustomerId();
                String userName = postInfo.getUserName();

                textUserName.setText(userName);

                // On the viewer's own page the bottom bar is hidden and the list stretched over
                // its space; on anyone else's page the bar shows and the current follow state is
                // fetched.
                if (userId == customerId) {
                    linearBottom.setVisibility(View.GONE);
                    postInfo.setFlag(0);
                    postInfo.setStatus(1);
                    listView.setLayoutParams(params);
                } else {
                    linearBottom.setVisibility(View.VISIBLE);
                    postInfo.setFlag(1);
                    postInfo.setStatus(1);
                    attentionMessage();
                }
                // With fromWeb 1 the recommendation screen opens on top right away, while refresh
                // still loads this page underneath.
                if (fromWeb == 1) {
                    Intent intentRecomend = new Intent(PersonalHomepagerssActivity.this, RecommendActivity.class);
                    Bundle bundleRecomend = new Bundle();
                    bundleRecomend.putSerializable("list", postInfo);
                    intentRecomend.putExtras(bundleRecomend);
                    startActivity(intentRecomend);
                }

                refresh();
            }
        }
    }

    //获取是否已经关注这用户信息
    private void attentionMessage() {
        // Asks for the follow state of customerId alone. A reply of "0" means already followed:
        // the control reads cancel, its tag is "1" and the action is cancle; any other number
        // shows the follow text with tag "0" and action set. A reply that is not a number makes
        // parseInt throw.
        List<String> sendList = new ArrayList<String>();
        sendList.add("" + customerId);
        XMenModel.getInstance().getAttentionService().getAttention("" + userId, sendList, new CallbackListener() {
            @Override
            public void onError(String msg) {
                Toast.makeText(PersonalHomepagerssActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object msg) {
                int isAttention = Integer.parseInt((String) msg);
                if (isAttention == 0) {
                    textAttention.setText(R.string.cancle_attention);
                    attentionType = ATTENTION_CANCLE_TYPE;
                    linearAttention.setTag("1");
                } else {
                    textAttention.setText(R.string.adapter_other_add_attentions);
                    attentionType = ATTENTION_SET_TYPE;
                    linearAttention.setTag("0");
                }
            }
        });
    }

    //分页加载
    private void loadMore(String pid) {
        // Stops when there is no list, or when the total is known and reached. Two rows come
        // before the posts, so with posterLength 25 the list is complete at 27 entries.
        if (list == null || ((list != null && list.size() >= posterLength + 2) && posterLength != -1)) {
            return;
        }
        // Offset counts posts already loaded: right after refresh the list holds header and
        // recommendation row, so offset is 0, and after one page of 10 it is 10. A negative offset
        // means the recommendation row is not there yet; an offset equal to loadingOffset is
        // already being fetched.
        final int offset = list.size() - 2;
        if (offset < 0 || offset == loadingOffset) {
            return;
        }
        loadingOffset = offset;
        // Requests 10 posts of customerId starting at offset, passing pid as given.
        XMenModel.getInstance().getPersonService().getPersonPublish("" + customerId, String.valueOf(offset),
                "10", pid, new CallbackListener() {
                    @Override
                    public void onError(String msg) {
                        loadingOffset = -1;
                        Toast.makeText(PersonalHomepagerssActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCallback(Object msg) {
                        loadingOffset = -1;
                        List<PostInfo> postInfo = (List<PostInfo>) msg;
                        // An empty or missing page just redraws the current list.
                        if (postInfo == null || (postInfo != null && postInfo.size() == 0)) {
                            adapter.setDate(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Every page overwrites firstPid and the total from its first item.
                            firstPid = "" + postInfo.get(0).getFristPid();
                            posterLength = postInfo.get(0).getPosterLength();
                            list.addAll(postInfo);

                            int length = postInfo.size();
                            StringBuffer buffer = new StringBuffer();
                            for (int i = 0; i < length; i++) {
                                buffer.append(postInfo.get(i).getPosterId() + ";");
                            }
                            // Marks the shared header as first-tab data, so tagMessage redraws
                            // only if the first tab is still showing.
                            list.get(0).setTag(0);
                            tagMessage(buffer, list);

                            // Caches the list so a later refresh can show it at once while
                            // reloading.
                            LoginInfoManage.getInstance().setListPublish(list);
                        }
                    }
                });
    }

    private void rightPoster(String pid) {
        // Second-tab twin of loadMore with the same end and offset rules; the request also carries
        // the viewer's id and location besides the owner's id.
        if (postRitght == null || (postRitght != null && postRitght.size() >= posterLengthRight + 2) && posterLengthRight != -1) {
            return;
        }
        final int offset = postRitght.size() - 2;
        if (offset < 0 || offset == loadingOffsetRight) {
            return;
        }
        loadingOffsetRight = offset;
        XMenModel.getInstance().getPersonService().getPersonRight("" + userId, "" + customerId, location,
                String.valueOf(offset), "10", pid, new CallbackListener() {
                    @Override
                    public void onError(String msg) {
                        loadingOffsetRight = -1;
                        Toast.makeText(PersonalHomepagerssActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCallback(Object msg) {
                        loadingOffsetRight = -1;
                        List<PostInfo> postInfo = (List<PostInfo>) msg;
                        if (postInfo.size() == 0) {
                            adapter.setDate(postRitght);
                            adapter.notifyDataSetChanged();
                        } else {
                            firstPidRight = "" + postInfo.get(0).getFristPid();
                            posterLengthRight = postInfo.get(0).getPosterLength();
                            postRitght.addAll(postInfo);

                            int length = postInfo.size();
                            StringBuffer buffer = new StringBuffer();
                            for (int i = 0; i < length; i++) {
                                buffer.append(postInfo.get(i).getPosterId() + ";");
                            }
                            // Marks the shared header as second-tab data for the check in
                            // tagMessage.
                            postRitght.get(0).setTag(1);
                            tagMessage(buffer, postRitght);

                            LoginInfoManage.getInstance().setListRight(postRitght);
                        }
                    }
                });
    }

    public void refresh() {
        // pid stays null, so the first page of a reload is requested without one.
        String pid = null;
        if(listView.getFooterViewsCount() > 0) {
            // Removes the load-over footer because the rebuilt list is no longer complete.
            listView.removeFooterView(footView);
        }
        switch (currentItem) {
            case 0:
                // Forgets the total and rebuilds the list with only the header; if a cached list
                // exists it is shown meanwhile so the screen is not bare, and the rebuilt list
                // replaces it when its first page arrives.
                posterLength = -1;
                updateStyle(currentItem);
                list = null;
                list = new ArrayList<PostInfo>();
                list.add(postInfo);
                adapter.setDate(list);
                adapter.notifyDataSetChanged();
                List<PostInfo> listPublish = LoginInfoManage.getInstance().getListPublish();
                if (listPublish != null)  {
                    adapter.setDate(listPublish);
                    adapter.notifyDataSetChanged();
                }
                // Starts the chain starNumber, recommendContent, then loadMore; an error at any
                // step shows a toast and ends the chain there.
                starNumber(pid);
                break;
            case 1:
                // Same reset as case 0, applied to the second tab's list, total and cache.
                posterLengthRight = -1;
                updateStyle(currentItem);
                postRitght = null;
                postRitght = new ArrayList<PostInfo>();
                postRitght.add(postInfo);
                adapter.setDate(postRitght);
                adapter.notifyDataSetChanged();
                List<PostInfo> ListRitght = LoginInfoManage.getInstance().getListRight();
                if (ListRitght != null)  {
                    adapter.setDate(ListRitght);
                    adapter.notifyDataSetChanged();
                }
                starNumber(pid);
                break;
        }
    }

    //获取星级
    private void starNumber(String pid) {
        // Stores the owner's star rating on the header post before the recommendation row is
        // fetched, so the header carries it when the list is redrawn.
        XMenModel.getInstance().getPersonService().starNumber("" + customerId, new CallbackListener() {
            @Override
            public void onError(String msg) {
                Toast.makeText(PersonalHomepagerssActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object msg) {
                String starNumber = (String) msg;
                postInfo.setStarNumber(starNumber);
                recommendContent(pid);
            }
        });
    }

    //获取精选推荐
    private void recommendContent(String pid) {
        // Asks for the owner's featured content with arguments 0 and 3 and wraps the result in a
        // new PostInfo that becomes row 1, after the header. Only once that row exists can
        // loadMore or rightPoster compute an offset of 0 or more.
        XMenModel.getInstance().getPersonService().recommendContent("" + customerId,
                0, 3, new CallbackListener() {
                    @Override
                    public void onError(String msg) {
                        Toast.makeText(PersonalHomepagerssActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCallback(Object msg) {
                        List<ContentInfo> contentList = (List<ContentInfo>) msg;
                        PostInfo postInfo = new PostInfo();
                        postInfo.setContentInfo(contentList);
                        // currentItem is read when the answer arrives, so if the tab changed
                        // meanwhile the row and first page go to the tab now showing.
                        switch (currentItem) {
                            case 0:
                                list.add(postInfo);
                                loadMore(pid);
                                break;
                            case 1:
                                postRitght.add(postInfo);
                                rightPoster(pid);
                                break;
                        }
                    }
                });
    }

    //添加底部view
    private void addFoodView() {
        // Removes any existing footer first so the footer is never attached twice.
        if(listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footView);
        }
        footText.setText(getResources().getString(R.string.load_over));
        listView.addFooterView(footView);
    }

    //切换关注状态
    private void updateTextAttention() {
        // No tag means attentionMessage has not answered yet, so the click is dropped and the
        // guard released.
        String tag = (String) linearAttention.getTag();
        if (tag == null) {
            attentionEnable = false;
            return;
        }
        // Flips label and tag before the server answers: tag "0" (not followed) becomes "1" with
        // action set, and "1" becomes "0" with action cancle.
        if (tag.equals("0")) {
            textAttention.setText(R.string.cancle_attention);
            linearAttention.setTag("1");
            attentionType = ATTENTION_SET_TYPE;
        } else {
            textAttention.setText(R.string.adapter_other_add_attentions);
            linearAttention.setTag("0");
            attentionType = ATTENTION_CANCLE_TYPE;
        }
        attentionAndCancle();
    }

    //关注或者取消
    private void attentionAndCancle() {
        // Sends the chosen action for viewer and owner; every outcome clears attentionEnable so
        // the control can be used again.
        XMenModel.getInstance().getAttentionService().attention("" + userId,
                "" + customerId, attentionType, new CallbackListener() {
            @Override
            public void onError(String msg) {
                Toast.makeText(PersonalHomepagerssActivity.this, msg, Toast.LENGTH_LONG).show();
                attentionEnable = false;
                // On error the change made by updateTextAttention is undone by flipping tag and
                // label back.
                String tag = (String) linearAttention.getTag();
                if (tag != null && tag.equals("1")) {
                    textAttention.setText(R.string.adapter_other_add_attentions);
                    linearAttention.setTag("0");
                } else {
                    textAttention.setText(R.string.cancle_attention);
                    linearAttention.setTag("1");
                }
            }

            @Override
            public void onCallback(Object msg) {
                attentionEnable = false;
                // Only a reply of "0" counts as success: the action flips and DialogUtil gets 1
                // after a cancel and 0 after a follow. Any other reply leaves the already-changed
                // label in place.
                if (msg.equals("0")) {
                    if (attentionType.equals(ATTENTION_CANCLE_TYPE)) {
                        attentionType = ATTENTION_SET_TYPE;
                        dialogUtil.setFriendId("" + customerId, 1);
                    } else {
                        attentionType = ATTENTION_CANCLE_TYPE;
                        dialogUtil.setFriendId("" + customerId, 0);
                    }
                }
            }
        });
    }

    /**
     * Sets the follow control directly: 0 shows the followed state with tag "1", 1 the unfollowed
     * state with tag "0"; other values change nothing.
     */
    public void updateAttention(int type) {
        switch (type) {
            case 0:
                textAttention.setText(R.string.cancle_attention);
                linearAttention.setTag("1");
                attentionType = ATTENTION_SET_TYPE;
                break;

            case 1:
                textAttention.setText(R.string.adapter_other_add_attentions);
                linearAttention.setTag("0");
                attentionType = ATTENTION_CANCLE_TYPE;
                break;
        }
    }

    //接收刷新广播
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        // Registered in setData for com.main.refresh; reloads whichever tab is showing.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals("com.main.refresh")) {
                refresh();
            }
        }
    };

    //监听
    private final class ListViewScroll implements AbsListView.OnScrollListener {
        /**
         * On idle it toggles the back-to-top image, pages in more posts and adds the end footer;
         * startPosition, saved when a touch scroll begins, is the reference for direction.
         */
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE://停止滑动
                    // Moving down since the touch began shows the back-to-top image, moving up
                    // hides it, and no movement leaves it as it was.
                    int endPositon = absListView.getLastVisiblePosition();
                    if (endPositon > startPosition) {
                        imageTop.setVisibility(View.VISIBLE);
                    } else if (endPositon < startPosition) {
                        imageTop.setVisibility(View.GONE);
                    }
                    // Integer.valueOf("10") / 2 is 5, so the next page is requested once the last
                    // visible position is within 5 of the item count, which includes the footer
                    // when shown; with 12 rows the request starts when position 7 is visible.
                    if (absListView.getLastVisiblePosition() >= absListView.getCount() - Integer.valueOf("10") / 2) {
                        switch (currentItem) {
                            case 0:
                                loadMore(firstPid);
                                break;

                            case 1:
                                rightPoster(firstPidRight);
                                break;
                        }
                    }
                    // After scrolling up, startPosition moves to the new position and the footer
                    // check is skipped.
                    if (endPositon < startPosition) {
                        startPosition = absListView.getLastVisiblePosition();
                        return;
                    }
                    switch (currentItem) {
                        case 0:
                            // The footer is considered only when the total is known and every post
                            // is in the list.
                            if (list == null || ((list != null && list.size() < posterLength + 2) || posterLength == -1)) {
                                return;
                            }
                            // Posts occupy positions 2 to posterLength + 1, so this is the position
                            // of the last post.
                            if (absListView.getLastVisiblePosition() == posterLength + 1) {
                                addFoodView();
                            }
                            break;

                        case 1:
                            // Same completeness rule as case 0, using the second tab's list and
                            // total.
                            if (postRitght == null || ((postRitght != null && postRitght.size() < posterLengthRight + 2) || posterLengthRight == -1)) {
                                return;
                            }
                            if (absListView.getLastVisiblePosition() == posterLengthRight + 1) {
                                addFoodView();
                            }
                            break;
                    }
                    break;

                case SCROLL_STATE_TOUCH_SCROLL://开始滚动
                    startPosition = absListView.getLastVisiblePosition();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Positions 0 and 1 are the header and recommendation row; once the first visible row
            // is past them the hidden bar shows.
            if (firstVisibleItem > 1) {
                relativeHide.setVisibility(View.VISIBLE);
            } else {
                relativeHide.setVisibility(View.GONE);
            }
        }
    }

    //标签
    private void tagMessage(StringBuffer buffer, final List<PostInfo> list) {
        // Sends the page's poster ids joined with semicolons, e.g. "12;15;" for two posts, and
        // fills in tag data on that page when the server answers.
        XMenModel.getInstance().getPostService().tagMessage(buffer.toString(), new CallbackListener() {
            @Override
            public void onError(String msg) {
                Toast.makeText(PersonalHomepagerssActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object message) {
                List<PostInfo> postInfo = (List<PostInfo>) message;
                int size = list.size();
                if (postInfo != null) {
                    int length = postInfo.size();
                    for (int i = 0; i < length; i++) {
                        int tag = postInfo.get(i).getTag();
                        if (tag == 0) {
                            // Reply items map onto the last length entries of the list, the page
                            // just appended: with 12 entries and 10 replies, reply 0 goes to index
                            // 2. This needs the reply in request order and no other page appended
                            // in between; tags other than 0 and 1 are left alone.
                            list.get(size - length + i).setTag(0);
                        } else if (tag == 1) {
                            list.get(size - length + i).setTag(1);
                            list.get(size - length + i).setTagContent(postInfo.get(i).getTagContent());
                        }
                    }
                    // Index 0 is the shared header, tagged with the tab that last received a page;
                    // the adapter switches only if that tab is still the one showing.
                    int tag = list.get(0).getTag();
                    if (tag == currentItem) {
                        adapter.setDate(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    //设置按钮状态
    private void updateStyle(int currentItme) {
        // Highlights the selected tab's button and dims the other; values other than 0 and 1 leave
        // both unchanged.
        switch (currentItme) {
            case 0:
                buttonSell.setBackgroundResource(R.drawable.adapter_main_press);
                buttonSell.setTextColor(getResources().getColor(R.color.userName_password_background_loginActivity));
                buttonRight.setBackgroundResource(R.drawable.adapter_main_unpress);
                buttonRight.setTextColor(getResources().getColor(R.color.prices_colors));
                break;

            case 1:
                buttonSell.setBackgroundResource(R.drawable.adapter_main_unpress_fan);
                buttonSell.setTextColor(getResources().getColor(R.color.prices_colors));
                buttonRight.setBackgroundResource(R.drawable.adapter_main_press_fan);
                buttonRight.setTextColor(getResources().getColor(R.color.userName_password_background_loginActivity));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 488 with RESULT_OK reloads the current tab.
        switch (requestCode) {
            case 488:
                if (resultCode == RESULT_OK) {
                    refresh();
                }
                break;
        }
    }

    //点击事件
    private final class OnclickCrotrol implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            int key = view.getId();
            switch (key) {
                case R.id.adapter_main_back:
                    // Both cached lists are cleared so the next homepage opened does not show this
                    // user's posts.
                    LoginInfoManage.getInstance().setListPublish(null);
                    LoginInfoManage.getInstance().setListRight(null);
                    if (tag == 5) {
                        Intent intent = new Intent(PersonalHomepagerssActivity.this, ShowPublishInfoActivity.class);
                        startActivity(intent);
                    }
                    finish();
                    break;

                //卖
                case R.id.adapter_main_selling:
                    // Tapping the tab already shown does nothing; switching tabs reloads the
                    // target tab from scratch.
                    if (currentItem != 0) {
                        currentItem = 0;
                        refresh();
                    }
                    break;

                //转发
                case R.id.adapter_main_attenion:
                    if (currentItem != 1) {
                        currentItem = 1;
                        refresh();
                    }
                    break;

                //私信
                case R.id.main_private:
                    Intent intentLetter = new Intent(PersonalHomepagerssActivity.this, PrivateLetterActivity.class);
                    Bundle bundlePrivate = new Bundle();
                    // Opens private messages with the owner's id, name and avatar path, and
                    // position 0.
                    bundlePrivate.putInt("userId", customerId);
                    bundlePrivate.putString("userName", postInfo.getUserName());
                    bundlePrivate.putString("headerPath", postInfo.getHeaderPath());
                    bundlePrivate.putInt("position", 0);
                    intentLetter.putExtras(bundlePrivate);
                    startActivity(intentLetter);
                    break;

                //关注
                case R.id.main_attention_or:
                    // Ignored while a follow request is in flight.
                    if (!attentionEnable) {
                        attentionEnable = true;
                        updateTextAttention();
                    }
                    break;

                //精选推荐
                case R.id.main_recommend:
                    // Size 2 or less means only the header and recommendation row, so the first
                    // tab has no posts; this checks the first tab's list even when the second tab
                    // is showing.
                    if (list == null || (list != null && list.size() <= 2)) {
                        String title = getResources().getString(R.string.not_goods);
                        String publish_goods = getResources().getString(R.string.person_publish_goods);
                        Toast.makeText(PersonalHomepagerssActivity.this, title + postInfo.getUserName() + publish_goods, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intentRecomend = new Intent(PersonalHomepagerssActivity.this, RecommendActivity.class);
                        Bundle bundleRecomend = new Bundle();
                        bundleRecomend.putSerializable("list", postInfo);
                        intentRecomend.putExtras(bundleRecomend);
                        startActivity(intentRecomend);
                    }
                    break;

                case R.id.top:
                    // Jumps back to the header row.
                    listView.setSelection(0);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same clean-up as the back control in OnclickCrotrol: clears both cached lists and, for
        // tag 5, opens ShowPublishInfoActivity.
        super.onBackPressed();
        LoginInfoManage.getInstance().setListPublish(null);
        LoginInfoManage.getInstance().setListRight(null);
        if (tag == 5) {
            Intent intent = new Intent(PersonalHomepagerssActivity.this, ShowPublishInfoActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from ViewManager under the key used in onCreate and drops the receiver
        // registered in setData.
        ViewManager.getInstance().destoryActivity(PERSONAL_HOMEPAGE, this);
        unregisterReceiver(refreshReceiver);
    }
}
