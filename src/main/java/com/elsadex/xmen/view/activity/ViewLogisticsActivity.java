/*
 * Shows tracking entries for a shipment. setData reads the company, number and id from the intent,
 * and viewLogistics asks the comment service for the entries. The returned PostInfo list goes to
 * the adapter, with the company and number copied onto the first entry.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.ViewLogisticsAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.List;

/**
 * 查看物流信息
 */
public class ViewLogisticsActivity extends MyActivity {

	private TextView textHide,textTitle;
	private static final int ACTIVITY_VIEW_LOGISTICS = 909;
	private ListView listView;
	private ViewLogisticsAdapter adapter;
	private String logisCompany,logisNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ACTIVITY_VIEW_LOGISTICS, this);
		setContentView(R.layout.activity_view_logistics);
		initCrotrol();
	}
	private void initCrotrol() {
		textHide = (TextView)findViewById(R.id.tvRegister);
		textTitle = (TextView)findViewById(R.id.tvTitle);
		listView = (ListView)findViewById(R.id.view_logistics_list);
		// The adapter starts with null data until the service callback supplies a list.
		adapter = new ViewLogisticsAdapter(null, this);
		listView.setAdapter(adapter);
		setData();
	}
	private void setData() {
		textHide.setVisibility(View.GONE);
		textTitle.setText(R.string.logistics_detail);
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				logisCompany = bundle.getString("logisCompany");
				logisNumber = bundle.getString("logisNumber");
				int id = bundle.getInt("id");
				// The second argument is the "id" extra as text, not logisNumber; a missing id
				// gives "0". logisNumber reaches the view only through the first entry.
				viewLogistics(logisCompany, ""+id);
			}
		}
	}
	private void viewLogistics(String logisCompanys,String logisNumbers){
		XMenModel.getInstance().getCommentService().viewLogistics(logisCompanys, logisNumbers, new CallbackListener() {
			
			@Override
			public void onError(String error) {
				Toast.makeText(ViewLogisticsActivity.this, error, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object result) {
				List<PostInfo> list = (List<PostInfo>)result;
				// Company and number are set on the first entry only; a null or empty list goes to
				// the adapter unchanged.
				if(list != null && list.size()>0){
					list.get(0).setLogisticsCompany(logisCompany);
					list.get(0).setLogisticsNumber(logisNumber);
				}
				adapter.setData(list);
				adapter.notifyDataSetChanged();
			}
		});
	}
	public void click(View view) {
		if (view != null) {
			int key = view.getId();
			// Only the login_back id has an action, which closes the screen; other ids do nothing.
			switch (key) {
			case R.id.login_back:
				finish();
				break;
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the registration made in onCreate.
		ViewManager.getInstance().destoryActivity(ACTIVITY_VIEW_LOGISTICS, this);
	}
}
