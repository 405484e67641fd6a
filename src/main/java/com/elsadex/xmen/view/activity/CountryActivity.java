/*
 * Shows a country list and returns the country the user picks, as long as it appears in the rules
 * map the caller passed in. onCreate reads "currentId" and "countryRules" from the Intent and
 * wires the list and the back button; onItemClick checks the choice and sends both extras back
 * with result code 1, or shows a toast and leaves the screen open.
 */
package com.elsadex.xmen.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.gui.CountryListView;
import cn.smssdk.gui.GroupListView;

import com.elsadex.xmen.R;

import java.util.HashMap;

/** 国家选择界面 */
public class CountryActivity extends MyActivity implements View.OnClickListener, GroupListView.OnItemClickListener {
	private String TAG = "CountryActivity";
	// 短信事件处理器
	private EventHandler handler;
	// 搜索文本框
	private EditText etSearch;
	// 国家列表
	private CountryListView listView;
	// 当前国家
	private String id;
	// 国家规则
	private HashMap<String, String> countryRules;
	// 加载框
	private Dialog pd;
	// 结果码
	private int CountryRequestCode = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smssdk_country_list_page);
		id = getIntent().getStringExtra("currentId");
		// When the caller sends no rules map this stays null, and onItemClick then rejects every
		// choice.
		countryRules = (HashMap<String, String>) getIntent().getSerializableExtra("countryRules");

		listView = (CountryListView) findViewById(R.id.clCountry);
		listView.setOnItemClickListener(this);

		LinearLayout back = (LinearLayout) findViewById(R.id.login_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CountryActivity.this.finish();
			}
		});

	}

	public void onItemClick(GroupListView parent, View v, int groupPosition, int position) {
		// Only non-negative item positions are handled; others are ignored.
		if (position >= 0) {
			String[] country = listView.getCountry(groupPosition, position);
			// Index 1 of the row must be a key of countryRules, and index 2 becomes the returned
			// currentId. The rules map is sent back unchanged so the caller keeps it.
			if (countryRules != null && countryRules.containsKey(country[1])) {
				id = country[2];
				Intent data = new Intent();
				data.putExtra("currentId", id);
				data.putExtra("countryRules", countryRules);
				setResult(CountryRequestCode, data);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), R.string.smssdk_country_not_support_currently, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {

	}
}
