/*
 * Shows a list of bank cards passed in through the "list" extra and returns a choice to the caller
 * through setResult. Tapping a card sends back that card plus the whole list. The back control
 * sends the list with a null card and a flag of 1, and the add control opens AddBankCardActivity.
 * The activity registers itself with ViewManager under key 908 in onCreate and removes that entry
 * in onDestroy.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.BandCardInfoBean;
import com.elsadex.xmen.view.adapter.ManagerBankCardAdapter;
import com.elsadex.xmen.view.myview.MesssageListView;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.io.Serializable;
import java.util.List;

/**
 * 银行卡管理界面
 */
public class ManagerBankCardActivity extends MyActivity {

    /**
     * Key under which this screen is stored in and removed from ViewManager; onCreate and
     * onDestroy must use the same value.
     */
    private final static int ACTIVITY_MANAGER_BANK_CARD = 908;

    private ManagerBankCardAdapter adapter;
    private TextView textHide;
    private TextView textTitle;
    /**
     * Cards received from the launching intent. The field stays null when no extras were sent, and
     * it is handed back unchanged in both kinds of result.
     */
    private List<BandCardInfoBean> list;

    private MesssageListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewManager.getInstance().addActivity(ACTIVITY_MANAGER_BANK_CARD, this);
        setContentView(R.layout.activity_manager_bank_card);
        initCrotrol();
    }
// 初始化控件
    private void initCrotrol() {
        textHide = (TextView) findViewById(R.id.tvRegister);
        textTitle = (TextView) findViewById(R.id.tvTitle);

        listView = (MesssageListView) findViewById(R.id.manager_bank_listview);
        // The adapter starts with no data; setData fills it once the list view has been found.
        adapter = new ManagerBankCardAdapter(null, this);
        listView.setAdapter(adapter);
        setData();

        listView.setOnItemClickListener(new OnItemClickListView());
    }
//    获取传递过来的数据
    private void setData() {

        textHide.setVisibility(View.GONE);
        textTitle.setText(R.string.banking_cart);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The extra is cast without a check, so the caller must put a List of
                // BandCardInfoBean under "list". The adapter is refreshed only when a bundle is
                // present.
                list = (List<BandCardInfoBean>) bundle.getSerializable("list");
                adapter.setData(list);
                adapter.notifyDataSetChanged();
            }
        }
    }
//    点击事件处理
    public void click(View view) {
        if (view != null) {
            int key = view.getId();
            switch (key) {
                case R.id.manager_add_bank_card:
                    Intent intentAddBank = new Intent(this, AddBankCardActivity.class);
                    startActivity(intentAddBank);
                    break;
                case R.id.login_back:
                    // Back returns RESULT_OK with a null "bankCard" and flag 1, which a card
                    // choice never carries, so the caller can tell the two results apart.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bankCard", null);
                    bundle.putSerializable("list", (Serializable) list);
                    bundle.putInt("flag", 1);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    this.finish();
                    break;
                default:
                    break;
            }
        }
    }
// 销毁activity
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewManager.getInstance().destoryActivity(ACTIVITY_MANAGER_BANK_CARD, this);
    }

    /**
     * listview 点击事件
     */
    private final class OnItemClickListView implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null list returns without a result, and so does a position equal to the list size,
            // e.g. position 3 with three cards, which is one row past the last card.
            if (list == null || list.size() == position) {
                return;
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("bankCard", (Serializable) list.get(position));
            bundle.putSerializable("list", (Serializable) list);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
