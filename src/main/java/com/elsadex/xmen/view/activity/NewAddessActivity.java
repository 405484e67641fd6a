/*
 * Sets up a shared header for adding a new address: the menu slot becomes an exit label, the right
 * slot is made visible as an add button, and the title is set. Both buttons open
 * ShowPublishInfoActivity.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elsadex.xmen.R;

/**
 * 添加新地址
 *
 *
 */
public class NewAddessActivity extends MyActivity{
	private TextView add,newAddess,back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newaddess);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		back=(TextView) findViewById(R.id.head_menu);
		add=(TextView) findViewById(R.id.head_get);
		newAddess=(TextView) findViewById(R.id.head_message);
		back.setText(R.string.exits);
		// Each button gets its own OnClick instance; the handler tells them apart by view id.
		back.setOnClickListener(new OnClick());
		add.setVisibility(View.VISIBLE);
		add.setText(R.string.add);
		add.setOnClickListener(new OnClick());
		newAddess.setText(R.string.newAddesses);

	}

	/** 监听事件 */
	private final class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(null != v){
			int vId=v.getId();
			switch (vId) {
			// Exit and add both start ShowPublishInfoActivity with no extras and leave this screen
			// open underneath.
			case R.id.head_menu:
				Intent intnet=new Intent(NewAddessActivity.this,ShowPublishInfoActivity.class);
				startActivity(intnet);
				break;
			case R.id.head_get:
				Intent intnets=new Intent(NewAddessActivity.this,ShowPublishInfoActivity.class);
				startActivity(intnets);
				break;
		
			default:
				break;
			}
			}
		}
	}

}
