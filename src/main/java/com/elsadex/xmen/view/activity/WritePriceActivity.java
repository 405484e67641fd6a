/*
 * Price entry screen. Tapping the save area returns the typed price to the caller as the "price"
 * extra; the back area closes the screen with no result. Both actions hide the soft keyboard
 * first.
 */
package com.elsadex.xmen.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.view.viewmanager.ViewManager;

/**
 * 填写价格的activity
 */
public class WritePriceActivity extends MyActivity {
	
	private static final int WRITEPRICE_ACTIVITY = 508;
	/**back键的RelativeLayout*/
	private RelativeLayout backRelativeLayout;
	/**完成键的RelativeLayout*/
	private RelativeLayout finishRelativeLayout;
	/**价格输入框*/
	private EditText priceEdit;
	/**textView*/
	private TextView finish,title;
	/**是否可以点击*/
	private boolean isEnable = false;
	/**InputMethodManager*/
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(WRITEPRICE_ACTIVITY, this);
		setContentView(R.layout.modify_alipay);
		initCrotrol();
		setData();
	}
	
	/**
	 * 初始化组件
	 */
	private void initCrotrol()
	{
		backRelativeLayout = (RelativeLayout) findViewById(R.id.modifyPayBackRl);
		title = (TextView) findViewById(R.id.modifyPayTitle);
		finish = (TextView) findViewById(R.id.modifyPaySave);
		finishRelativeLayout = (RelativeLayout) findViewById(R.id.modifyPaySaveRl);
		priceEdit = (EditText) findViewById(R.id.modifyPay);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// One listener class serves both layouts and tells them apart by view id.
		backRelativeLayout.setOnClickListener(new OnClickCrotrol());
		finishRelativeLayout.setOnClickListener(new OnClickCrotrol());
	}
	/**
	 * 设置数据
	 */
	private void setData()
	{
		title.setText(R.string.priceTitle);
		finish.setText(R.string.finish);
		priceEdit.setHint(R.string.prices_input);
		
	}
	
	/**
	 * 设置价格
	 */
	private void setPrice()
	{
		String price = priceEdit.getText().toString();
		// Input made only of whitespace counts as empty and shows the input prompt again.
		if (price == null || price.length() == 0 || price.trim().length() == 0) 
		{
			Toast.makeText(this,getResources().getString(R.string.prices_input), Toast.LENGTH_SHORT).show();
		}else 
		{
			// Accepts either 0 or a number starting with 1 to 9, each optionally followed by a dot
			// and one or two digits: "12.50" and "0.5" pass, while "012" and "3.141" fail.
			String regex = "((^[1-9]\\d{0,10007})|^0)(\\.\\d{1,2})?$";
			if(!price.matches(regex))
			{
				Toast.makeText(this,getResources().getString(R.string.price_format), Toast.LENGTH_SHORT).show();
			}else
			{
				// isEnable makes the result and finish happen only once, even if save is tapped
				// again before the screen closes.
				if (!isEnable) {
					isEnable = true;
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("price", price);
					intent.putExtras(bundle);
					// Result code 0 equals RESULT_CANCELED, so the caller has to read the price
					// extra rather than test for RESULT_OK.
					setResult(0, intent);
					finish();
				}
			}
		}
	}
	
	/**
	 * 点击事件
	 */
	private final class OnClickCrotrol implements View.OnClickListener
	{
		@Override
		public void onClick(final View view) {
			if (view != null) 
			{
				int key = view.getId();
				switch (key) 
				{
				case R.id.modifyPayBackRl:
					imm.hideSoftInputFromWindow(backRelativeLayout.getWindowToken(), 0);
					finish();
					break;
				case R.id.modifyPaySaveRl:
					imm.hideSoftInputFromWindow(finishRelativeLayout.getWindowToken(), 0);
					setPrice();
					break;
				default:
					break;
				}
			}
		}	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewManager.getInstance().destoryActivity(WRITEPRICE_ACTIVITY,WritePriceActivity.this);
	}
}
