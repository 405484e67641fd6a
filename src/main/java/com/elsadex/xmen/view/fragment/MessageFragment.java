package com.elsadex.xmen.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.MessageInfo;
import com.elsadex.xmen.common.entity.PrivateLetter;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MangerForNotifictaion;
import com.elsadex.xmen.common.util.MessageCache;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.MessageDetailActivity;
import com.elsadex.xmen.view.activity.PrivateLetterActivity;
import com.elsadex.xmen.view.adapter.MessageListAdapter;
import com.elsadex.xmen.view.myview.MesssageListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 站内信
 */

public class MessageFragment extends MyFragment {
    // handler消息标识
    public static final int HNADLE_WHAT = 0x001;
    // 私信对象id
    protected int toId;
    // 返回，消息title，分享
    private LinearLayout linearBack;
    private TextView tvMenu, tvMessage, tvShare;
    // listView
    private MesssageListView lvMessage;
    // 适配器list
    public List<PrivateLetter> list;
    public MessageListAdapter adapter;
    // 实体
    private PrivateLetter privateLetter;
    // 静态字符串
    private String userId, comment, forward, right, get, systemMessage;
    // 数据库取出数目
    private int commentNumber, shareNumber, rightNumber, receivenNumber, systemNumber;
    // 消息缓存
    private MessageCache messageCache;
    /**
     * Created with the fragment, so its messages run on the main thread, where ThreadList results
     * may touch the adapter.
     */
    private HandleMessage handle = new HandleMessage();
    // 最新一次读取的序号
    private int loadGeneration;
    private MangerForNotifictaion manger;
    // 注册
    private IntentFilter filter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if (inflater != null) {
            view = inflater.inflate(R.layout.activity_message, null);
            lvMessage = (MesssageListView) view.findViewById(R.id.lvMessage);
            setHeaderView(view);
            // 广播来更新fragment数据
            filter = new IntentFilter();
            if (filter != null) {
                filter.addAction("com.push.refresh");
                filter.addAction("brodcast.private.letter");
            }
            // Registered on the activity and unregistered in onDestroy. Both actions rebuild the
            // whole list.
            getActivity().registerReceiver(refreshReceiver, filter);
            lvMessage.setOnItemClickListener(new OnItemClickListView());
            adapter = new MessageListAdapter(getActivity(), null);
            lvMessage.setAdapter(adapter);
            list = new ArrayList<PrivateLetter>();
            init();
        }
        return view;
    }


    /**
     * 初始化该项目
     */
    private void init() {
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (null != map) {
            // userId must be set before xmenService, which uses it for the stored key.
            userId = "" + map.get("id");
        }
        // 请求站内信
        xmenService();
        // setDate fills the five fixed rows first, and ThreadList later appends private letters
        // after them. onItemClick relies on rows 0 to 4 being the fixed ones.
        setDate();
        new ThreadList().start();
    }

    /**
     * 查询数据库内容
     */
    private void setDate() {
        messageCache = new MessageCache(getActivity());
        manger = MangerForNotifictaion.getInstance(getActivity());
        manger.removeAll();
        commentNumber = messageCache.getCommentNumber();
        shareNumber = messageCache.getShareNumber();
        rightNumber = messageCache.getRightNumber();
        receivenNumber = messageCache.getReceiveNumber();
        systemNumber = messageCache.getSystemNumber();

        comment = getResources().getString(R.string.ping);
        // The order of these five rows must match cases 0 to 4 in onItemClick.
        privateLetter = new PrivateLetter("2130837773", comment, commentNumber);
        list.add(privateLetter);

        forward = getResources().getString(R.string.zhuan);
        privateLetter = new PrivateLetter("2130837772", forward, shareNumber);
        list.add(privateLetter);

        right = getResources().getString(R.string.right);
        privateLetter = new PrivateLetter("2130837913", right, rightNumber);
        list.add(privateLetter);

        get = getResources().getString(R.string.shoule);
        privateLetter = new PrivateLetter("2130837696", get, receivenNumber);
        list.add(privateLetter);

        systemMessage = getResources().getString(R.string.system_message);
        privateLetter = new PrivateLetter("2130837774", systemMessage, systemNumber);
        list.add(privateLetter);

        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    /*********************************
     * Description: 菜单布局初始化
     *
     * @param view
     *
     * @return: void
     */
    private void setHeaderView(View view) {
        tvMenu = (TextView) view.findViewById(R.id.tvAttentionCancle);
        tvMenu.setText(R.string.back);
        tvMenu.setVisibility(View.GONE);
        tvMessage = (TextView) view.findViewById(R.id.tvDetailInfo);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(R.string.message);
        tvShare = (TextView) view.findViewById(R.id.attentionShareTv);
        tvShare.setVisibility(View.INVISIBLE);
        linearBack = (LinearLayout) view.findViewById(R.id.adapter_main_back);
        linearBack.setVisibility(View.GONE);
    }


    /**
     * Runs on the ThreadList worker thread.
     */
    private List<PrivateLetter> setPrivateInfo() {

        List<PrivateLetter> list = null;
        list = messageCache.getPrivateLetterInfo();
        return list;
    }

    /**
     * 开启异步任务，向后台请求数据
     */
    private void xmenService() {
        LoginInfoManage.getInstance();
        // The sync key is stored per user and sent with each request. The response's syncKey
        // replaces it below.
        String key = LoginInfoManage.getKey(getActivity(), userId);

        XMenModel.getInstance().getPushService().contarstMessage(userId, key, new CallbackListener() {
            @Override
            public void onError(String error) {
                if (getActivity() == null) {
                    return;
                }

                // On error "7102" the stored key is reset to "0" and no toast is shown.
                if (error != null && error.equals("7102")) {
                    LoginInfoManage.getInstance();
                    LoginInfoManage.saveKey("0", getActivity(), userId);
                } else {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCallback(Object results) {
                if (getActivity() == null) {
                    return;
                }
                List<MessageInfo> list = (List<MessageInfo>) results;
                if (list != null && !list.equals("null") && list.size() > 0) {
                    String key = list.get(0).getSyncKey();

                    //保存秘钥
                    LoginInfoManage.getInstance();
                    LoginInfoManage.saveKey(key, getActivity(), userId);

                    int tag = list.get(0).getTag();
                    int more = list.get(0).getHasMore();
                    // Requests again with the key just saved until hasMore is no longer 1. This
                    // happens before the tag check, so paging continues even when no notification
                    // is made.
                    if (more == 1) {
                        xmenService();
                    }
                    if (tag == 1) {//tag为1时不生成通知
                        return;
                    }
                    messageCache = new MessageCache(getActivity());
                    boolean flg = messageCache.saveMessage(list);
                    if (flg) {
                        int number = messageCache.getNumber();
                        int attentionNumber = messageCache.getAttentionNumber();
                        Intent intent = new Intent();
                        intent.setAction("com.push.refresh");
                        intent.putExtra("messageNumber", number);
                        intent.putExtra("attentionNumber", attentionNumber);
                        intent.putExtra("content", "");
                        intent.putExtra("time", "");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", (Serializable) list);
                        intent.putExtras(bundle);
                        // This fragment's own receiver also gets "com.push.refresh" and rebuilds
                        // its list from the cache.
                        getActivity().sendBroadcast(intent);
                    }

                }

            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(refreshReceiver);
    }

    // 下面的类主要是监听广播
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("brodcast.private.letter")) {
                    // The conversation id whose unread count HandleMessage clears. It is -1 when
                    // the extra is missing.
                    toId = intent.getIntExtra("id", -1);
                    // The list is emptied before setDate re-adds the five fixed rows, so rows are
                    // not duplicated.
                    list.removeAll(list);
                    setDate();
                    new ThreadList().start();
                }
                if (intent.getAction().equals("com.push.refresh")) {
                    list.removeAll(list);
                    setDate();
                    // 0 means no conversation's unread count is cleared.
                    toId = 0;
                    new ThreadList().start();
                }

            }
        }
    };
    /*********************************
     * Description: 问题的类型的监听
     */
    private final class OnItemClickListView implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 未处于可点击状态时，本次点击只恢复点击状态
            boolean isClick = lvMessage.getIsClick();
            if (!isClick) {
                lvMessage.setIsClick(true);
            } else {
                if (position <= 4) {
                    Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                    switch (position) {
                        case 0:
                            // 评论
                            intent.putExtra("sendType", comment);
                            getActivity().startActivityForResult(intent, 8);
                            break;
                        case 1:
                            intent.putExtra("sendType", forward);
                            getActivity().startActivityForResult(intent, 8);
                            break;
                        case 2:
                            intent.putExtra("sendType", right);
                            getActivity().startActivityForResult(intent, 8);
                            break;
                        case 3:
                            intent.putExtra("sendType", get);
                            getActivity().startActivityForResult(intent, 8);
                            break;
                        case 4:
                            intent.putExtra("sendType", systemMessage);
                            getActivity().startActivityForResult(intent, 8);
                            break;
                    }
                } else {
                    Intent intent = new Intent(getActivity(), PrivateLetterActivity.class);
                    Bundle bundle = new Bundle();
                    // From row 5 on, the position indexes private letters appended after the fixed
                    // rows.
                    bundle.putInt("userId", list.get(position).getId());
                    bundle.putString("userName", list.get(position).getUserName());
                    bundle.putString("headerPath", list.get(position).getHeaderPath());
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 子线程处理返回数据
     */
    private final class ThreadList extends Thread {
        // Created on the main thread, so only the newest read's result is shown.
        private final int generation = ++loadGeneration;

        @Override
        public void run() {
            super.run();
            List<PrivateLetter> list = null;
            list = setPrivateInfo();
            Message msg = new Message();
            msg.obj = list;
            msg.arg1 = generation;
            handle.sendMessage(msg);
        }
    }

    /**
     * 私信事件
     */
    private final class HandleMessage extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 != loadGeneration) {
                return;
            }
            List<PrivateLetter> listTemp = (List<PrivateLetter>) msg.obj;
            int num = listTemp.size();
            // 0 and -1 both mean no conversation to clear.
            if (toId != 0 && toId != -1) {
                for (int i = 0; i < num; i++) {
                    if (toId == listTemp.get(i).getId()) {
                        listTemp.get(i).setNoReadNumber(0);
                    }
                }
            }
            // Appended after the five fixed rows that setDate added.
            list.addAll(listTemp);
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
    }
}
