/*
 * Sets up the order-change screen: it registers with ViewManager, looks up the title bar, the
 * order number, name, phone and address views and the list, and sets only the title and the save
 * label. The other views are kept in fields but get no content here.
 */
package com.elsadex.xmen.view.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.view.adapter.ChangeOrderAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

public class ChangeOrderActivity extends MyActivity{

    /**
     * Activity id in ViewManager
     */
    private static final int ACTIVITY_CHANGE_ORDER = 9488;

    /**
     * Text title
     */
    private TextView textTitle;

    /**
     * Text save
     */
    private TextView textSave;



    private TextView textOrderNumber;
    private TextView textUserName;
    private TextView textPhoneNumber;
    private TextView textAddress;
    private ListView listView;
    private ChangeOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under ACTIVITY_CHANGE_ORDER; onDestroy removes the same id.
        ViewManager.getInstance().addActivity(ACTIVITY_CHANGE_ORDER, this);
        setContentView(R.layout.activity_change_order);
        initCrotrol();
    }

    /**
     * Init interface data
     */
    private void initCrotrol(){
        // Every lookup needs the layout set in onCreate, so initCrotrol must run after
        // setContentView.
        textTitle = (TextView)findViewById(R.id.tvTitle);
        textSave = (TextView)findViewById(R.id.tvRegister);
        textOrderNumber = (TextView)findViewById(R.id.change_order_number);
        textUserName = (TextView)findViewById(R.id.change_order_user_name);
        textPhoneNumber = (TextView)findViewById(R.id.change_order_phone);
        textAddress = (TextView)findViewById(R.id.change_order_address);
        listView = (ListView)findViewById(R.id.change_order_list_view);
        // setData runs after the lookups because it writes to textTitle and textSave.
        setData();
    }

    private void setData(){
        textTitle.setText(R.string.change_order_message);
        textSave.setText(R.string.save);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added in onCreate under ACTIVITY_CHANGE_ORDER.
        ViewManager.getInstance().destoryActivity(ACTIVITY_CHANGE_ORDER, this);
    }
}
