/*
 * Lets the user enter a bank card number and passes it on to WriteCardMessageActivity. The
 * activity registers itself with ViewManager under ACTIVITY_BANK_CARD when created and removes
 * that entry when destroyed. A TextWatcher on the number field shows or hides the clear control as
 * the text changes, and click() routes the back, clear and next presses by view id.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.view.viewmanager.ViewManager;

/**
 * 添加银行卡
 *
 */
public class AddBankCardActivity extends MyActivity {
	/** 添加银行卡 **/
	private static final int ACTIVITY_BANK_CARD = 947;
	/** 银行卡号 **/
	private EditText editBankCard;
	/** 下一步 **/
	private Button buttonNext;
	/** 隐藏 **/
	private TextView textHide;
	/** 头部标题 **/
	private TextView textTitle;
	/** 清除输入框 **/
	private LinearLayout linearClear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered under ACTIVITY_BANK_CARD; onDestroy removes the entry under the same key.
		ViewManager.getInstance().addActivity(ACTIVITY_BANK_CARD, this);
		setContentView(R.layout.add_bank_cart);
		initCrotrol();
	}

	/**
	 * 控件处理
	 */
	private void initCrotrol() {
		textTitle = (TextView) findViewById(R.id.tvTitle);
		textHide = (TextView) findViewById(R.id.tvRegister);
		editBankCard = (EditText) findViewById(R.id.edit_car_number);
		linearClear = (LinearLayout) findViewById(R.id.clearCardNumber);
		buttonNext = (Button) findViewById(R.id.text_next);
		// The watcher changes linearClear's visibility, so linearClear has to be looked up before
		// this listener sees any text change.
		editBankCard.addTextChangedListener(new OnEditTextChange());

		setData();
	}

	/**
	 * 设置内容
	 */
	private void setData() {
		textTitle.setText(R.string.add_bank_card);
		textHide.setVisibility(View.GONE);
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	public void click(View v) {
		if (v != null) {
			int id = v.getId();
			switch (id) {
			case R.id.login_back:
				finish();
				break;
			case R.id.clearCardNumber:
				// Clearing the text fires the watcher, which hides the clear control again because
				// the resulting length is zero.
				editBankCard.setText("");
				break;
			case R.id.text_next:
				String cardNumber = editBankCard.getText().toString();
				// Only a zero-length entry is rejected here. There is no trimming or format check,
				// so a string of spaces moves on to the next screen.
				if (cardNumber == null || cardNumber.length() == 0) {
					String input_card_number = getResources().getString(R.string.input_card_number);
					Toast.makeText(this, input_card_number, Toast.LENGTH_SHORT).show();
				} else {
					Intent intentNext = new Intent(AddBankCardActivity.this, WriteCardMessageActivity.class);
					Bundle bundleNext = new Bundle();
					// The card number, under this key, is the only data handed to
					// WriteCardMessageActivity.
					bundleNext.putString("cardNumber", cardNumber);
					intentNext.putExtras(bundleNext);
					startActivity(intentNext);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 控件监听器
	 * 
	 */
	private final class OnEditTextChange implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence source, int start, int lengthBefore, int lengthAfter) {

		}

		@Override
		public void beforeTextChanged(CharSequence source, int start, int count, int after) {
			// This runs before the edit is applied, so it works out the resulting length from the
			// current length, the removed count and the inserted count. An edit that leaves the
			// field empty hides the clear button. Any other edit shows it.
			if (source.length() - count + after == 0) {
				linearClear.setVisibility(View.GONE);
			} else {
				linearClear.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the ViewManager entry added in onCreate, under the same key, after the
		// superclass teardown.
		ViewManager.getInstance().destoryActivity(ACTIVITY_BANK_CARD, this);
	}
}
