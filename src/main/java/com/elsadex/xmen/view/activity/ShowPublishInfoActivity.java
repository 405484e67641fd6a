/*
 * Hosts the app's bottom-tab screen, where four tab fragments take turns in one container and a
 * chooser opens the publish screens. onCreate builds the controls and loads labels and the user
 * id, then reads the launch extras. When flag is 1 it looks up the cached message that matches a
 * notification and forwards to the matching detail screen. When tag is set it shows the chooser
 * popup, opens the shopping tab or opens a web detail page. A broadcast receiver and onResume keep
 * the unread badge and the main list's attention counter up to date. onActivityResult patches rows
 * of the message and main fragments in place. currentItem and count together drive the back key.
 */
package com.elsadex.xmen.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.MessageInfo;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.PrivateLetter;
import com.elsadex.xmen.common.entity.VersionInfoBean;
import com.elsadex.xmen.common.util.AutoUpdate;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.Constants;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginAutoUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MessageCache;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.GoodOrPostAdapter;
import com.elsadex.xmen.view.adapter.MainAdapter;
import com.elsadex.xmen.view.adapter.MessageListAdapter;
import com.elsadex.xmen.view.adapter.SimpleFragmentPagerAdapter;
import com.elsadex.xmen.view.fragment.MainFragment;
import com.elsadex.xmen.view.fragment.MessageFragment;
import com.elsadex.xmen.view.fragment.SearchFragment;
import com.elsadex.xmen.view.fragment.ShoppingFragment;
import com.elsadex.xmen.view.viewmanager.ViewManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab host activity: each fragment is created once in initCrotrol and the same instance is swapped
 * back into R.id.main_frame whenever its tab is chosen.
 */
@SuppressLint("ShowToast")
@SuppressWarnings({ "unchecked", "deprecation" })
public class ShowPublishInfoActivity extends FragmentActivity {
    // Passed to startActivityForResult by the publish chooser; a RESULT_OK under either code
    // refreshes mainFragment in onActivityResult.
    private static final int REQUEST_CONDE_PUBLISH = 33;
    private static final int REQUEST_CONDE_PUBLISH_POST = 34;
    private static final String TAG = "ShowPublishInfoActivity";
    // Reassigned to a new transaction before every switch, because a transaction that has been
    // committed cannot be committed again.
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    // Public so that the receiver and onActivityResult can reach its list and adapter fields and
    // patch rows in place.
    public MainFragment mainFragment;
    private SearchFragment searchFragment;
    private MessageFragment messageFragment;
    private ImageView imageMain, imageSearch, imageMessage, imageShopping;
    private TextView textMain, textSearch, textMessage, textShopping;
    private TextView textMessageNotRead;
    private LinearLayout layoutSearch, layoutMain,layoutShopping;
    private RelativeLayout layoutMessage, frameParent;
    private PopupWindow popupWindow;
    private LinearLayout layoutPublish;
    // Filled from the login info in setData. It runs before notification handling, so a type 7
    // notification can pass it on as "sendId"; it stays 0 when there is no login map.
    private int userId;
    private MessageCache messageCache;
    //    私信界面的相关资源
    private String comment, forward, right, get;
    private String systemMessage;
    IntentFilter filter;
    // Set to true once a notification has been matched to a cached message; onDestroy then skips
    // the ViewManager release call.
    private Boolean isForMessage = false;
    public int style = 0;
    // Launch extra that selects a follow-up action: -1 shows the chooser popup after a delay, 1
    // opens the shopping tab, 5 opens a web detail page; 0 (absent) does nothing.
    private int tag;
    public SimpleFragmentPagerAdapter pageViewAdapter;
    // Index of the selected tab: 0 main, 1 message, 2 search, 3 shopping. Any value other than 0
    // makes the back key return to the main tab.
    private int currentItem = 0;
    // Unread private-message count shown on the badge, fed by the push broadcast or, in onResume,
    // by the message cache.
    private int number;
    private int attentionNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The same key is passed to destroryActiviy first and then to addActivity with this
        // instance; onDestroy releases the instance under that key unless a notification was
        // handled.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpagerss);
        ViewManager.getInstance().destroryActiviy(Constants.ACTIVITY_SHOWPUBLISHINFO);
        ViewManager.getInstance().addActivity(Constants.ACTIVITY_SHOWPUBLISHINFO,
                ShowPublishInfoActivity.this);
        initCrotrol();
    }

    /**
     * 初始化控件
     */
    private void initCrotrol() {
        // Starts an asynchronous fetch of the cart count; the result lands in LoginInfoManage, not
        // in this screen.
        shoppingCart();
        imageMain = (ImageView) findViewById(R.id.main);
        textMain = (TextView) findViewById(R.id.main_text);
        imageSearch = (ImageView) findViewById(R.id.main_search);
        textSearch = (TextView) findViewById(R.id.main_search_text);
        imageMessage = (ImageView) findViewById(R.id.main_message);
        textMessage = (TextView) findViewById(R.id.main_message_text);
        imageShopping = (ImageView) findViewById(R.id.main_shopping);
        textShopping = (TextView) findViewById(R.id.main_shopping_text);
        layoutMain = (LinearLayout) findViewById(R.id.main_layout);
        layoutSearch = (LinearLayout) findViewById(R.id.search_layout);
        layoutMessage = (RelativeLayout) findViewById(R.id.message_layout);
        layoutShopping = (LinearLayout)findViewById(R.id.shopping_layout);
        layoutPublish = (LinearLayout) findViewById(R.id.camera_layout);
        textMessageNotRead = (TextView) findViewById(R.id.message_not_read);
        frameParent = (RelativeLayout) findViewById(R.id.main_showpublish);
        // Must exist before the notification branch below reads and updates cached messages, and
        // before onResume reads counts from it.
        messageCache = new MessageCache(this);
//      获取FragmentManager
        fragmentManager = getSupportFragmentManager();
        // Shows the main tab first. commitAllowingStateLoss does not throw if the activity's state
        // has already been saved.
        fragmentTransaction = fragmentManager.beginTransaction();
        mainFragment = new MainFragment();
        searchFragment = new SearchFragment();
        messageFragment = new MessageFragment();
        shoppingFragment = new ShoppingFragment();
//      设置默认选择展示的Fragment
        fragmentTransaction.replace(R.id.main_frame, mainFragment);
        fragmentTransaction.commitAllowingStateLoss();
//     为控件添加事件
        layoutMain.setOnClickListener(new OnClicks());
        layoutSearch.setOnClickListener(new OnClicks());
        layoutMessage.setOnClickListener(new OnClicks());
        layoutShopping.setOnClickListener(new OnClicks());
        layoutPublish.setOnClickListener(new OnClicks());
        // The popup must be built before the tag == -1 branch posts code that shows it.
        initpopupWindow();
        // Registers the refresh receiver and loads userId, which the type 7 branch below needs.
        setData();
        // 点击通知事件
        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when "flag" is absent, so only a launch that sets flag to 1 is treated
        // as coming from a notification.
        if (extras != null) {
            int flag = extras.getInt("flag");
            if (flag == 1) {
                String type = extras.getString("type");
                String messageId = extras.getString("messageId");
                String time = extras.getString("time");
                String content = extras.getString("content");
                // Scans the cached messages for the one with the notification's messageId, marks
                // just that one through updateMessage with a one-item list, and stops at the first
                // match.
                List<MessageInfo> messageList = messageCache.readMessage();
                if (messageList != null) {
                    int size = messageList.size();
                    for (int i = 0; i < size; i++) {
                        MessageInfo messageInfo = messageList.get(i);
                        String messageIds = messageInfo.getMessageId();
                        if (messageId.equals(messageIds)) {
                            List<MessageInfo> mess=new ArrayList<MessageInfo>();
                            mess.add(messageInfo);
                            messageCache.updateMessage(mess);
                            isForMessage = true;
                            // Types 3, 4, 5 and 8 open a post detail built from the cached
                            // message. For example, postType "2" opens DetailPostActivity with tag
                            // 1; any other postType opens DetailActivity.
                            if (type != null
                                    && (type.equals("3") || type.equals("4") || type.equals("5") 
                                    		|| type.equals("8"))) {
                                String posterId = messageInfo.getPostId();
                                String userName = messageInfo.getPostName();
                                String postContent = messageInfo.getPostContent();
                                String postType = messageInfo.getPosterType();
                                List<ImageInfoBean> listImage = messageInfo.getListImage();
                                PostInfo postInfos = new PostInfo();
                                // posterId and postType must hold decimal integers;
                                // Integer.parseInt throws NumberFormatException otherwise.
                                postInfos.setPosterId(Integer.parseInt(posterId));
                                postInfos.setUserName(userName);
                                postInfos.setPosterType(Integer.parseInt(postType));
                                postInfos.setPosterContent(postContent);
                                postInfos.setListImageInfoBean(listImage);
                                Intent intent = new Intent(this,
                                        DetailActivity.class);
                                Bundle bundle = new Bundle();
                                if (postType != null && postType.equals("2")) {
                                    intent = new Intent(this,DetailPostActivity.class);
                                    bundle.putInt("tag", 1);
                                }
                                bundle.putSerializable("list", postInfos);
                                bundle.putInt("type", Integer.parseInt(type));
                                bundle.putString("content", content);
                                bundle.putString("time", time);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                // The notification screen takes this host's place; finish() closes
                                // the tab host after forwarding.
                                finish();
                                break;
                            } else if(type != null && type.equals("7")) {
                            	Intent intentAttention = new Intent(this,AttentionActivity.class);
                        		Bundle bundleAttention = new Bundle();
                            	bundleAttention.putInt("sendId", userId);
                            	bundleAttention.putInt("type", 1);
                            	intentAttention.putExtras(bundleAttention);
                            	startActivity(intentAttention);
                            	finish();
                            	break;
                            } else if(type != null && type.equals("10")) {
                            	Intent intentPrivate = new Intent(this,PrivateLetterActivity.class);
                        		Bundle bundlePrivate = new Bundle();
                        		String id = messageInfo.getOwnerId();
                        		String name = messageInfo.getOwnerName();
                        		String headPath = messageInfo.getHeaderPath();
                        		bundlePrivate.putInt("userId", Integer.parseInt(id));
                        		bundlePrivate.putString("userName", name);
                        		bundlePrivate.putString("headerPath", headPath);
                        		intentPrivate.putExtras(bundlePrivate);
                            	startActivity(intentPrivate);
                            	finish();
                            	break;
                            } else if(type != null && type.equals("1")) {
                            	if(content != null && content.contains(getResources().getString(R.string.show_publish_buy_orderd))) {
                            		Intent intentNotPay = new Intent(this,GoodsRecordActivity.class);
                            		Bundle bundleNotPay = new Bundle();
                            		bundleNotPay.putInt("flag", 1);
                            		bundleNotPay.putInt("status", 1);
                            		intentNotPay.putExtras(bundleNotPay);
                            		startActivity(intentNotPay);
                            		break;
                            	} else if(content != null && content.contains(getResources().getString(R.string.show_publish_buy_payed))) {
                            		Intent intentNotSend = new Intent(this,GoodsRecordActivity.class);
                            		Bundle bundleNotSend = new Bundle();
                            		bundleNotSend.putInt("flag", 1);
                            		bundleNotSend.putInt("status", 2);
                            		intentNotSend.putExtras(bundleNotSend);
                            		startActivity(intentNotSend);
                            		break;
                            	} else if(content != null && content.contains(getResources().getString(R.string.show_publish_sell_send))) {
                            		Intent intentGet = new Intent(this,GoodsRecordActivity.class);
                            		Bundle bundleGet = new Bundle();
                            		bundleGet.putInt("flag", 0);
                            		bundleGet.putInt("status", 3);
                            		intentGet.putExtras(bundleGet);
                            		startActivity(intentGet);
                            		break;
                            	} else if(content != null && content.contains(getResources().getString(R.string.show_publish_buy_get))) {
                            		Intent intentNotComment = new Intent(this,GoodsRecordActivity.class);
                            		Bundle bundleNotComment = new Bundle();
                            		bundleNotComment.putInt("flag", 1);
                            		bundleNotComment.putInt("status", 4);
                            		intentNotComment.putExtras(bundleNotComment);
                            		startActivity(intentNotComment);
                            		break;
                            	}
                            }
                                		
                            // Any other type, or type 1 whose text matches no status, still ends
                            // the scan once the message is marked; the tab host then stays on the
                            // main tab.
                            break;
                        }
                    }
                }
            }
        }
        // 点击添加按钮的返回事件
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            tag = extra.getInt("tag");
            if (tag == -1) {
                // Waits 1000 ms before showing the popup. The isFinishing check keeps it off a
                // screen that is already closing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Not on a screen that was left before the delay ended.
                        if (!isFinishing()) {
                            popupWindow.showAtLocation(frameParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                                    0, 0);
                        }
                    }
                }, 1000);
            } else if (tag == 1) {
                // Does the same as tapping the shopping tab: currentItem 3, shopping icon and text
                // highlighted, the others dimmed.
                currentItem = 3;
                fragmentTransaction = fragmentManager.beginTransaction();
                imageMain.setBackgroundResource(R.drawable.main_unpressed);
                imageMessage.setBackgroundResource(R.drawable.message_unpressed);
                textMain.setTextColor(getResources().getColor(
                        R.color.no_focuse_color));
                textMessage.setTextColor(getResources().getColor(
                        R.color.no_focuse_color));
                imageSearch
                        .setBackgroundResource(R.drawable.search_unpressed);
                textSearch.setTextColor(getResources().getColor(
                        R.color.no_focuse_color));
                imageShopping
                        .setBackgroundResource(R.drawable.shopping_pressed);
                textShopping.setTextColor(getResources().getColor(
                        R.color.prices_colors));
                fragmentTransaction.replace(R.id.main_frame, shoppingFragment);
                fragmentTransaction.commitAllowingStateLoss();
            } else if (tag == 5) {
                // Opens DetailActivity in web mode (web = 1) for the given pid; this activity
                // stays open underneath.
                String pid = extra.getString("pid");
                Intent intent = new Intent(this,DetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("web", 1);
                bundle.putString("pid", pid);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
        // Runs last, after any forwarding has started.
        autoUpdate();
    }

    private void setData() {
        filter = new IntentFilter();
        if (filter != null) {
            filter.addAction("com.push.refresh");
            filter.addAction("com.main.refresh");
        }
        // Receives both actions for the whole life of the activity; onDestroy unregisters it.
        registerReceiver(refreshReceiver, filter);
        comment = getResources().getString(R.string.ping);
        forward = getResources().getString(R.string.zhuan);
        right = getResources().getString(R.string.right);
        get = getResources().getString(R.string.shoule);
        systemMessage = getResources().getString(R.string.system_message);

        // The id is read through toString and parsed, so it works whether the map stores it as a
        // number or as a numeric string.
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (map != null)
            userId = Integer.parseInt(map.get("id").toString());
    }

    /*
     * 初始化弹出窗口
     */
    private void initpopupWindow() {
        View contentView = getLayoutInflater().inflate(
                R.layout.popup_image, null);
        // Full-screen and focusable. A background drawable is set because on older platform
        // versions a PopupWindow only closes on an outside touch or the back key when it has one.
        popupWindow = new PopupWindow(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
 
        popupWindow.setOutsideTouchable(true);
        
        // 设置半透明背景
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        
        // Because the content fills the window, a tap anywhere on it closes the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Fragment选择监听事件*
     */
    private class OnClicks implements View.OnClickListener {

        /**
         * Shared by all five bottom layouts; the view id picks the action.
         */
        public OnClicks() {
            super();
        }

        @Override
        public void onClick(View view) {
            if (view != null) {
                switch (view.getId()) {
                    case R.id.main_layout:
                        // Each tab case sets currentItem, starts a fresh transaction, highlights
                        // its own icon and text while dimming the other three, and replaces the
                        // container only when its fragment is not already added. Tapping the
                        // current tab again therefore only restyles it.
                        currentItem = 0;
                        // 开启对Fragment的事务
                        fragmentTransaction = fragmentManager.beginTransaction();
                        imageMain.setBackgroundResource(R.drawable.main_pressed);
                        imageMessage.setBackgroundResource(R.drawable.message_unpressed);
                        textMain.setTextColor(getResources().getColor(
                                R.color.prices_colors));
                        textMessage.setTextColor(getResources().getColor(
                                R.color.no_focuse_color));
                        imageSearch
                                .setBackgroundResource(R.drawable.search_unpressed);
                        textSearch.setTextColor(getResources().getColor(
                                R.color.no_focuse_color));
                        imageShopping
                        		.setBackgroundResource(R.drawable.shopping_unpressed);
                		textShopping.setTextColor(getResources().getColor(
                				R.color.no_focuse_color));
                        if (!mainFragment.isAdded()) {
                            fragmentTransaction.replace(R.id.main_frame,
                                    mainFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                        break;
                  
                    case R.id.search_layout:
                        // The search tab is index 2 and the message tab is index 1, which is not
                        // the order the tabs appear in this switch.
                        currentItem = 2;
                        fragmentTransaction = fragmentManager.beginTransaction();
                        imageMain.setBackgroundResource(R.drawable.main_unpressed);
                        imageMessage.setBackgroundResource(R.drawable.message_unpressed);
                        textMain.setTextColor(getResources().getColor(
                                R.color.no_focuse_color));
                        textMessage.setTextColor(getResources().getColor(
                                R.color.no_focuse_color));
                        imageSearch
                                .setBackgroundResource(R.drawable.search_pressed);
                        textSearch.setTextColor(getResources().getColor(
                                R.color.prices_colors));
                        imageShopping
                        		.setBackgroundResource(R.drawable.shopping_unpressed);
                		textShopping.setTextColor(getResources().getColor(
                				R.color.no_focuse_color));
                        if (!searchFragment.isAdded()) {
                            fragmentTransaction.replace(R.id.main_frame,
                                    searchFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                        break;

                    case R.id.message_layout:
                    	currentItem = 1;
                        fragmentTransaction = fragmentManager.beginTransaction();
                        imageMain.setBackgroundResource(R.drawable.main_unpressed);
                        imageMessage.setBackgroundResource(R.drawable.message_pressed);
                        textMain.setTextColor(getResources().getColor(
                                R.color.no_focuse_color));
                        textMessage.setTextColor(getResources().getColor(
                                R.color.prices_colors));
                        imageSearch
                                .setBackgroundResource(R.drawable.search_unpressed);
                        textSearch.setTextColor(getResources().getColor(
                                R.color.no_focuse_color));
                        imageShopping
                        		.setBackgroundResource(R.drawable.shopping_unpressed);
                		textShopping.setTextColor(getResources().getColor(
                				R.color.no_focuse_color));
                        if (!messageFragment.isAdded()) {
                            fragmentTransaction.replace(R.id.main_frame,
                                    messageFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                        
                        break;
                    case R.id.shopping_layout:
                    	currentItem = 3;
                        fragmentTransaction = fragmentManager.beginTransaction();
                        imageMain.setBackgroundResource(R.drawable.main_unpressed);
                        imageMessage.setBackgroundResource(R.drawable.message_unpressed);
                        textMain.setTextColor(getResources().getColor(
                                R.color.no_focuse_color));
                        textMessage.setTextColor(getResources().getColor(
                                R.color.no_focuse_color));
                        imageSearch
                        		.setBackgroundResource(R.drawable.search_unpressed);
                		textSearch.setTextColor(getResources().getColor(
                				R.color.no_focuse_color));
                        imageShopping
                                .setBackgroundResource(R.drawable.shopping_pressed);
                        textShopping.setTextColor(getResources().getColor(
                                R.color.prices_colors));
                        if (!shoppingFragment.isAdded()) {
                            fragmentTransaction.replace(R.id.main_frame,
                             	    shoppingFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                        break;
                    // The publish button opens the chooser dialog instead of switching tabs;
                    // currentItem is left unchanged.
                    case R.id.camera_layout:
                        showDialog();
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /*
     * 私信未读消息个数的设置
     */
    private void setBadgeVisibility() {
        // Hides the badge at zero, shows the number below 100, and shows "..." from 100 up. For
        // example, 7 gives "7", 0 hides it, and 150 gives "...".
        String numbers = getNumber(number);
        if (numbers != null && !numbers.equals("0")) {
            textMessageNotRead.setText(numbers);
            textMessageNotRead.setVisibility(View.VISIBLE);
        } else {
            textMessageNotRead.setVisibility(View.GONE);
        }
    }

    private String getNumber(int number) {
        // Caps the badge text at two digits: 99 gives "99", and 100 or more gives "...".
        if (number >= 100) {
            return "...";
        }
        return number + "";
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A push refresh carries both counts; getInt yields 0 for a missing key, which
                // hides the badge and clears the attention counter.
                if (intent.getAction().equals("com.push.refresh")) {
                    Bundle bundle = intent.getExtras();
                    number = bundle.getInt("messageNumber");
                    attentionNumber = bundle.getInt("attentionNumber");
                    setBadgeVisibility();
                    updateMain(attentionNumber);
                }
                if(intent.getAction().equals("com.main.refresh")) {
                	// Lets other screens ask the main list to reload without holding a reference
                	// to this activity.
                	mainFragment.refresh();
                }
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 8 returns the category of messages the user has read. The first five rows of the
        // message list match comment, forward, right, get and systemMessage in that order. For
        // example, a "type" equal to R.string.zhuan clears row 1.
        if (requestCode == 8
                && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                List<PrivateLetter> list = messageFragment.list;
                MessageListAdapter adapter = messageFragment.adapter;
                // Rows 0–4 are indexed directly below, so a list shorter than five, or a missing
                // adapter, leaves everything unchanged.
                if (list == null || list.size() < 5 || adapter == null) {
                    return;
                }
                String sendType = bundle.get("type").toString();
                if (sendType.equals(comment)) {
                    list.get(0).setNoReadNumber(0);
                }
                if (sendType.equals(forward)) {
                    list.get(1).setNoReadNumber(0);

                }
                if (sendType.equals(right)) {
                    list.get(2).setNoReadNumber(0);

                }
                if (sendType.equals(get)) {
                    list.get(3).setNoReadNumber(0);

                }
                if (sendType.equals(systemMessage)) {
                    list.get(4).setNoReadNumber(0);

                }
                adapter.setData(list);
                adapter.notifyDataSetChanged();
            }
        }

        // A goods or post published through the chooser reloads the main list.
        if ((requestCode == REQUEST_CONDE_PUBLISH || requestCode == REQUEST_CONDE_PUBLISH_POST)
                && resultCode == RESULT_OK) {
                mainFragment.refresh();
        }
        // Request 433 returns an updated user name and avatar path. Both are applied to the first
        // main list row, which the adapter is then told to redraw.
        if (requestCode == 433&& resultCode == RESULT_OK) {
            if(data==null) return;
            Bundle bundle=data.getExtras();
            String userName=bundle.getString("username");
            String headerPath=bundle.getString("path");
            List<PostInfo> list = mainFragment.list;
            MainAdapter adapter = mainFragment.adapter;
            if(list!=null&&list.size()>0)
            {
            	list.get(0).setUserName(userName);
            	list.get(0).setHeaderPath(headerPath);
            	if(adapter!=null) {
            		adapter.setDate(list);
            		adapter.notifyDataSetChanged();
            	}
            }
        }
    }

    // Back presses on the main tab since the last resume; the second press exits the app.
    int count = 0;
    @Override
    protected void onResume() {
        // Reset on every resume, so a press before leaving and a press after returning do not add
        // up to an exit.
        count = 0;
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloads both counts from the cache each time the screen comes back, then redraws the
        // badge.
        number = messageCache.getNumber();
        attentionNumber = messageCache.getAttentionNumber();
        setBadgeVisibility();
    }
    @Override
    public void onPause() {
      super.onPause();
      MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        // Skipped when a notification was handled in onCreate.
        if (!isForMessage)
            ViewManager.getInstance().destoryActivity(
                    Constants.ACTIVITY_SHOWPUBLISHINFO,
                    ShowPublishInfoActivity.this);
        // Pairs with registerReceiver in setData.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }
    //更新关注
    private void updateMain(int attentionNumber) {
        List<PostInfo> list = mainFragment.list;
        MainAdapter adapter = mainFragment.adapter;
        if (list == null || list.size() == 0 || adapter == null) {
            return;
        }
        list.get(0).setNoReadAttenion(attentionNumber);
        adapter.setDate(list);
        adapter.notifyDataSetChanged();
    }
      //双击退出程序
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// On any tab other than main, back switches to the main tab and consumes the key.
        	if(currentItem != 0 ) {
        		shoppingToMain();
        		return true;
        	} else {
        		// First press: count becomes 1, a hint toast appears and the key is consumed.
        		// Second press: count becomes 2 and the app exits. Toast length 0 is LENGTH_SHORT.
        		count++;
        		if (count != 2) {
        			Toast.makeText(ShowPublishInfoActivity.this, "再按一次后退键退出程序", 0)
        			.show();
        			return true;
        		} else {
        			SharedPreferences sp = getSharedPreferences(
        					"status", 0);
        			// Reads "status" from the "status" preferences, with -1 when absent. Unless it
        			// is 1, status 4 is saved through LoginAutoUtil before exiting.
        			int status = sp.getInt("status", -1);
        			if (status != 1) {
        				Map<String, Integer> maps = new HashMap<String, Integer>();
        				maps.put("status", 4);
        				LoginAutoUtil.getInstance().saveStatus(
        						ShowPublishInfoActivity.this,
        						"status", maps);
        			}
        			// After exit(), control falls through to super.onKeyUp.
        			ViewManager.getInstance().exit();
        		}
        	}
        }
        return super.onKeyUp(keyCode, event);
    }

    //自动升级
    private void autoUpdate() {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            // The installed versionCode is sent as a string with 1. A reply with an upgrade level
            // other than 0 goes to AutoUpdate; errors are shown as a toast.
            int versionCode = info.versionCode;
            XMenModel.getInstance().getPersonService().checkUpdate("" + versionCode, 1, new CallbackListener() {

                @Override
                public void onCallback(Object result) {
                    VersionInfoBean versionInfoBean = (VersionInfoBean) result;
                    int updateLevel = versionInfoBean.getUpgradeLevel();
                    if (updateLevel != 0) {
                        AutoUpdate.checkUpdate(versionInfoBean, ShowPublishInfoActivity.this);
                    }
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(ShowPublishInfoActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "autoUpdate NameNotFoundException" + e);
        }
    }
    
    // Used by the back key. Unlike the main-tab click, it always replaces the container with
    // mainFragment and does not check isAdded first.
    public void shoppingToMain() {
    	currentItem = 0;
        fragmentTransaction = fragmentManager.beginTransaction();
        imageMain.setBackgroundResource(R.drawable.main_pressed);
        imageMessage.setBackgroundResource(R.drawable.message_unpressed);
        textMain.setTextColor(getResources().getColor(
                R.color.prices_colors));
        textMessage.setTextColor(getResources().getColor(
                R.color.no_focuse_color));
        imageSearch
                .setBackgroundResource(R.drawable.search_unpressed);
        textSearch.setTextColor(getResources().getColor(
                R.color.no_focuse_color));
        imageShopping
        		.setBackgroundResource(R.drawable.shopping_unpressed);
		textShopping.setTextColor(getResources().getColor(
				R.color.no_focuse_color));
        fragmentTransaction.replace(R.id.main_frame,
                mainFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    // Builds a themed dialog around a list whose rows come from getList. The tapped row picks the
    // next screen, and the dialog closes after any tap.
    private void showDialog() {
		ContextThemeWrapper theme = new ContextThemeWrapper(
				ShowPublishInfoActivity.this, R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		View inflate = LayoutInflater.from(this).inflate(
				R.layout.dialot_user_type, null);

		ListView listView = (ListView) inflate
				.findViewById(R.id.dialog_listView);
		GoodOrPostAdapter adapter = new GoodOrPostAdapter(getList(),
				ShowPublishInfoActivity.this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow getList's order. Goods (0) and posts (1) are started for a
				// result, so a publish refreshes the main list. Coupons (2) get an empty postId,
				// and the full list (3) gets flag 1.
				switch (position) {
				case 0:
					Intent intentPublish = new Intent(
							ShowPublishInfoActivity.this,
							PublishGoodsActivity.class);
					startActivityForResult(intentPublish,
							REQUEST_CONDE_PUBLISH);
					break;
				case 1:
					Intent intentPublishPost = new Intent(
							ShowPublishInfoActivity.this,
							PostEditActivity.class);
					startActivityForResult(intentPublishPost,
							REQUEST_CONDE_PUBLISH_POST);
					break;
				case 2:
					Intent intent = new Intent(ShowPublishInfoActivity.this,
							SelectCouponsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("postId", "");
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 3:
				    Intent intentAll = new Intent(ShowPublishInfoActivity.this,FullCourtActivity.class);
		            Bundle bundleAll  = new Bundle();
		            bundleAll.putInt("flag", 1);
		            intentAll.putExtras(bundleAll);
				    startActivity(intentAll);
				    break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});
		dialog.setView(inflate);
		dialog.show();
	}

	// Row order here must match the position switch in showDialog: goods, post, coupons, all.
	private List<String> getList() {
		List<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.dialog_good));
		list.add(getResources().getString(R.string.dialog_post));
		list.add(getResources().getString(R.string.dialog_coupons));
		list.add(getResources().getString(R.string.all_relative));
		return list;
	}
	//获取购物车商品的数量
	private void shoppingCart() {
		// The id is turned into a string by concatenation, so a missing "id" entry becomes the
		// text "null" instead of throwing.
		String userId = LoginInfoManage.getInstance().getUserInfo().get("id") + "";
		XMenModel.getInstance().getCommentService().getShoppingCartCount(userId, new CallbackListener() {

			@Override
			public void onError(String error) {
				Toast.makeText(ShowPublishInfoActivity.this, error, 0).show();
			}

			@Override
			public void onCallback(Object result) {
				// The reply is cast to String and stored as the shared cart count, for other
				// screens to read.
				String count = (String) result;
				LoginInfoManage.getInstance().setCount(count);
			}
		});
    }

	// Created in initCrotrol together with the other tab fragments, and swapped in by the shopping
	// tab, by tag 1 and by nothing else.
	public ShoppingFragment shoppingFragment ;
}
