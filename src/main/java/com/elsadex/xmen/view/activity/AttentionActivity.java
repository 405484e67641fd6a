/*
 * Shows a two-page pager of attention and fans lists for the user named in the launching intent,
 * with two tab labels that switch pages and restyle as the page changes. onCreate runs three steps
 * in order: init looks up views, setDate reads the sendId and type extras, stores sendId as the
 * current customer id and picks the starting page, and updateAttention asks the push service to
 * update messages for that user. Every exit (the back key and both back views) goes through
 * refresh, which first broadcasts fresh counts when the push update changed the cache.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.MessageInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MessageCache;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.FansPagerAdapter;
import com.elsadex.xmen.view.fragment.AttentionFragment;
import com.elsadex.xmen.view.fragment.BaseFragment;
import com.elsadex.xmen.view.fragment.FansFragment;
import com.elsadex.xmen.view.viewmanager.ViewManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Extends SwipeBackActivity, so a swipe can close the screen; the pager listener turns that
 * gesture off while the second page is shown.
 */
public class AttentionActivity extends SwipeBackActivity {
    private TextView tvCancle;
    private TextView tvShare;
    TextView fansTv;
    TextView attentionTv;
    RelativeLayout attentionLayout;
    ViewPager attentViewPager;
    List<BaseFragment> fragmentList;
    FansPagerAdapter adapter;
    private static String TAG = AttentionActivity.class.getSimpleName();
    public String sendId;
    private boolean IsEnd;
    private int type;//判断从哪个页面进入到此界面
    private List<MessageInfo> infos;
    private MessageCache messageCache;
    //是否更新PUSH页面的数字
    private boolean IsUpdate;
    /**
     * 退出
     */
    private LinearLayout linearBack;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        // Registered under id 501; onDestroy removes the same id, so the two numbers must stay
        // equal.
        ViewManager.getInstance().addActivity(501,this);
        
        // The order matters: setDate uses the pager that init looks up, and updateAttention uses
        // the sendId that setDate reads.
        init();
        setDate();
        updateAttention();
    }

    private void init() {
    	attentionLayout = (RelativeLayout) findViewById(R.id.actionLayout);
    	attentionLayout.setVisibility(View.VISIBLE);
        attentionTv = (TextView) findViewById(R.id.attentionTv);
        attentionTv.setTextColor(getResources().getColor(R.color.text_select));
        attentionTv.setOnClickListener(new changeListener());
        linearBack = (LinearLayout) findViewById(R.id.adapter_main_back);
        linearBack.setOnClickListener(new changeListener());
        tvShare = (TextView) findViewById(R.id.attentionShareTv);
        tvShare.setVisibility(View.GONE);
        fansTv = (TextView) findViewById(R.id.fansTv);
        fansTv.setTextColor(getResources().getColor(R.color.prices_colors));
        fansTv.setOnClickListener(new changeListener());
        tvCancle = (TextView) findViewById(R.id.tvAttentionCancle);
        tvCancle.setOnClickListener(new changeListener());
        tvCancle.setText(R.string.back);
        attentViewPager = (ViewPager) findViewById(R.id.attentionViewpager);
        messageCache = new MessageCache(this);
    }

    /**
     * Shared by the four clickable views; both back views call refresh instead of finish, so a
     * pending count broadcast is not skipped.
     */
    private class changeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v != null) {
                switch (v.getId()) {
                    case R.id.adapter_main_back:
                    case R.id.tvAttentionCancle:
                    	refresh();
                        break;
                    case R.id.attentionTv:
                        attentViewPager.setCurrentItem(0);
                        break;
                    case R.id.fansTv:
                        attentViewPager.setCurrentItem(1);
                        break;
                }
            }
        }
    }

    private void setDate() {
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // Concatenating the int gives a decimal string, so a missing sendId key yields "0";
            // with no extras at all, getInt throws, the catch logs it, sendId stays null and type
            // stays 0.
            sendId = "" + bundle.getInt("sendId");
            type = bundle.getInt("type");
            LoginInfoManage.getInstance().setCustomerId(sendId);
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e);
            e.printStackTrace();
        }
        
        //加入布局
        fragmentList = new ArrayList<BaseFragment>();
        BaseFragment attentionFragment = new AttentionFragment();
        BaseFragment fansFragment = new FansFragment();
        fragmentList.add(attentionFragment);
        fragmentList.add(fansFragment);

        adapter = new FansPagerAdapter(getSupportFragmentManager());

        pagerListener listener = new pagerListener();

        if (adapter != null) {
            attentViewPager.setAdapter(adapter);
            attentViewPager.setOnPageChangeListener(listener);
        }
        // type 0 opens the attention page and any other value opens the fans page; init has
        // already styled the tabs for page 0.
        if (type == 0) {
            attentViewPager.setCurrentItem(0);
        } else {
            attentViewPager.setCurrentItem(1);
        }
    }

    private class pagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Both tabs are first reset to the unselected color so only the branch below sets the
            // highlighted one; swipe-back stays on only for page 0, so on page 1 a swipe cannot
            // close the screen.
            attentionTv.setTextColor(getResources().getColor(R.color.prices_colors));
            fansTv.setTextColor(getResources().getColor(R.color.prices_colors));
            switch (arg0) {
                case 0:
                    attentionTv.setTextColor(getResources().getColor(R.color.text_select));
                    attentionTv.setBackgroundResource(R.drawable.adapter_main_press);
                    fansTv.setBackgroundResource(R.drawable.adapter_main_unpress);
                    setSwipeBackEnable(true);
                    break;
                case 1:
                    fansTv.setTextColor(getResources().getColor(R.color.text_select));
                    attentionTv.setBackgroundResource(R.drawable.adapter_main_unpress_fan);
                    fansTv.setBackgroundResource(R.drawable.adapter_main_press_fan);
                    setSwipeBackEnable(false);
                    break;
            }

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * The success callback is the only place IsUpdate is set, so leaving before it returns means
     * refresh sends no broadcast.
     */
    private void updateAttention() {//将关注页的信息更新
        String key = LoginInfoManage.getInstance().getKey(AttentionActivity.this,sendId);
        XMenModel.getInstance().getPushService().updateMessage(sendId,key,"7", 1, new CallbackListener() {
            @Override
            public void onCallback(Object object) {
                // Keeps the result of MessageCache.updateMessage for the cached attention
                // messages; refresh reads it to decide whether to broadcast.
                infos = messageCache.getAttentionInfo();
                IsUpdate = messageCache.updateMessage(infos);
            }

            @Override
            public void onError(String text) {
                Toast.makeText(AttentionActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void refresh() {
        //判断是否更新了PUSH中的关注标志
        if (IsUpdate) {
            // Counts are read from the cache at exit time and sent under action com.push.refresh
            // with extras messageNumber and attentionNumber; the screen finishes either way.
            int number = messageCache.getNumber();
            int attentionNumber = messageCache.getAttentionNumber();
            Intent intent = new Intent();
            intent.setAction("com.push.refresh");
            intent.putExtra("messageNumber", number);
            intent.putExtra("attentionNumber", attentionNumber);
            sendBroadcast(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of the back key is handled, and returning true consumes it so
        // the default handling cannot finish the screen without going through refresh; other keys
        // go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            refresh();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onDestroy() {
		// Removes the entry added in onCreate under the same id 501.
		ViewManager.getInstance().destoryActivity(501,this);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // The page start here and the page end in onPause use the same page name, so the analytics
	    // calls stay paired.
	    MobclickAgent.onPageStart("MainScreen"); //统计页面，"MainScreen"为页面名称
	}
	@Override
	public void onPause() {
	   super.onPause();
	   MobclickAgent.onPageEnd("MainScreen"); 
	}
}
