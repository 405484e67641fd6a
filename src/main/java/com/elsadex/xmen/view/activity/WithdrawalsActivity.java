/*
 * Withdraws the user's balance to a bank card. setData reads the user id, then starts two
 * asynchronous requests. The card request fills the card label and cardId with the first card, or
 * shows the no_card placeholder. The balance request stores money and shows it in the amount hint.
 * next validates the card, the amount and the balance, then opens a password dialog. Reaching six
 * password characters sends the withdrawal; on success the screen returns RESULT_OK and finishes.
 * onActivityResult applies a card picked in ManagerBankCardActivity.
 */
package com.elsadex.xmen.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.BalanceInfoBean;
import com.elsadex.xmen.common.entity.BandCardInfoBean;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CustomerEditText;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/***
 * 提现
 * 
 */
public class WithdrawalsActivity extends MyActivity {
	/**activity id*/
	private static final int ACTIVITY_WITHDRAWALS = 992;
	/**当前有没有钱*/
	private int isHasMoney = 0;
	/**是否有卡 */
	private int isHasBankCard = 0;
	/**userId*/
	private String userId;
	/**余额*/
	private String money;
	/**yuan*/
	private String yuan;
	/**money_now*/
	private String money_now;
	/**no_card */
	private String no_card;
	/**textTitle*/
	private TextView textTitle;
	/**textHide*/
	private TextView textHide;
	/** money_car*/
	private TextView textCardType;
	/** edit_money */
	private EditText editMoney;
	/**请求码*/
	private static final int WITHDRAWALS_REQUEST_CONDE = 1321;
	/** cart idt*/
	private int cardId;
	/**银行卡集合*/
	private List<BandCardInfoBean> list;
	@Override
	protected void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ACTIVITY_WITHDRAWALS, this);
		setContentView(R.layout.moneny_now_cart);
		initCrotrol();
	}
	
	/**
	 * * 初始化控件
	 */
	private void initCrotrol()
	{
		textTitle = (TextView) findViewById(R.id.tvTitle);
		textHide = (TextView) findViewById(R.id.tvRegister);
		editMoney = (EditText) findViewById(R.id.edit_money);
		textCardType = (TextView) findViewById(R.id.money_car);
		setData();
	}

	/** 设置数据**/
	private void setData() 
	{
		Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
		if (map != null) 
		{
			// If the stored map has no "id" entry, the concatenation yields the text "null", and
			// that text is what both requests send.
			userId = map.get("id") + "";
		}
		textTitle.setText(R.string.money_pagket);
		textHide.setVisibility(View.GONE);
		money_now = getResources().getString(R.string.money_now);
		yuan = getResources().getString(R.string.yuan);
		// no_card is the placeholder label for having no card; click and next compare the label
		// against it to tell a real card number from none.
		no_card = getResources().getString(R.string.no_address);
		// Both requests run in parallel; until the balance callback arrives money stays null,
		// which next rejects as not enough balance.
		obtainCartMessage();
		getMoney();
	}
	
	/* click event*/
	public void click(final View view)
	{
		if (view != null) 
		{
			int key = view.getId();
			switch (key) 
			{
			case R.id.login_back:
				finish();
				break;
			case R.id.text_next:
				next();
				break;
			case R.id.select_cart:
				String cardType = textCardType.getText().toString();
				// An empty or placeholder label sends the user to add a card. Otherwise the
				// current list goes to the manager screen, whose choice comes back through
				// onActivityResult.
				if (cardType == null || cardType.length() == 0 || cardType.equals(no_card)) 
				{
					Intent intent = new Intent(this,AddBankCardActivity.class);
					startActivity(intent);
				}else 
				{
					Intent intent = new Intent(this,ManagerBankCardActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", (Serializable)list);
					intent.putExtras(bundle);
					startActivityForResult(intent, WITHDRAWALS_REQUEST_CONDE);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * * 获取银行卡信息
	 */
	private void obtainCartMessage()
	{
		XMenModel.getInstance().getCommentService().obtainBankMessage(userId, new CallbackListener() 
		{
			@Override
			public void onError(final String error) 
			{
				Toast.makeText(WithdrawalsActivity.this,error, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(final Object object) 
			{
				// The first card returned becomes the default: its number is shown, and its id is
				// what withdrawals sends.
				list = (List<BandCardInfoBean>) object;
				if (list != null && list.size() != 0) 
				{
					cardId = list.get(0).getId();
					String cardType = list.get(0).getCardNumber();
					textCardType.setText(cardType);
				}else 
				{
					textCardType.setText(no_card);
				}
			}
		});
	}

	/**下一步*/
	private void next() 
	{
		String cardType = textCardType.getText().toString();
		if (cardType == null || cardType.length() == 0 || cardType.equals(no_card)) 
		{
			String select_card_type = getResources().getString(R.string.select_card_type);
			Toast.makeText(this, select_card_type, Toast.LENGTH_SHORT).show();
		}else 
		{
			final String moneys = editMoney.getText().toString();
			// Checks run in order: a card must be shown, the amount must parse as a double, and it
			// must not exceed the balance. Example: with balance "100.5", input "120" gives 120 >
			// 100.5 and shows the too-much toast, while "80" opens the password dialog.
			if (moneys == null || moneys.length() == 0 || !isNumber(moneys)) 
			{
				String input_money = getResources().getString(R.string.please_input_money);
				Toast.makeText(this, input_money, Toast.LENGTH_SHORT).show();
			}else 
			{
				if (money == null || Double.parseDouble(moneys) > Double.parseDouble(money)) 
				{
					String no_money_more = getResources().getString(R.string.no_money_more);
					Toast.makeText(this, no_money_more, Toast.LENGTH_SHORT).show();
				}else 
				{
					showDialog(moneys);
				}
			}
		}
	}
	
	/** 是否为数字 */
	private boolean isNumber(final String value)
	{
		try 
		{
			Double.parseDouble(value);
			return true;
		} catch (NumberFormatException e) 
		{
			return false;
		}
	}
	
	/**showDialog*/
	private void showDialog(final String price)
	{
		// Back presses and outside touches cannot close the dialog; only the back layout or a
		// successful withdrawal dismisses it.
		ContextThemeWrapper theme = new ContextThemeWrapper(this, R.style.holoDialog); 
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_withdrawals, null);
		LinearLayout linearBack = (LinearLayout) view.findViewById(R.id.siginClearPhone);
		TextView textMoney = (TextView) view.findViewById(R.id.money_end);
		final CustomerEditText editPass = (CustomerEditText) view.findViewById(R.id.input_password);
		textMoney.setText(price);
		dialog.setView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		//back
		linearBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dialog.dismiss();
			}
		});
		//password
		editPass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) 
			{
				if (s != null) 
				{
					String password = s.toString();
					// Each time the text becomes exactly six characters, a request is sent with
					// that text as the password, so deleting and retyping a sixth character sends
					// another request.
					if (password != null && password.length() == 6) 
					{
						withdrawals(price,dialog,password);
					}
				}
			}
			@Override
			public void beforeTextChanged(final CharSequence s, final int start,
					final int count, final int after) 
			{
			}
			@Override
			public void afterTextChanged(final Editable s) 
			{
			}
		});
	}
	
	/**
	 *  Withdrawals
	 */
	private void withdrawals(final String money_end,final AlertDialog dialog,final String password)
	{
		// On error only a toast appears and the dialog stays open for another try; on success the
		// dialog closes and RESULT_OK goes back to the caller.
		XMenModel.getInstance().getCommentService().withdraws(userId, money_end, cardId, password, new CallbackListener() 
		{
			@Override
			public void onError(final String error) 
			{
				Toast.makeText(WithdrawalsActivity.this,error, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onCallback(final Object object) 
			{
				String hint = getResources().getString(R.string.withdrawals_success);
				Toast.makeText(WithdrawalsActivity.this, hint, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) 
	{
		// Only results from the card manager with RESULT_OK are used. An empty returned list shows
		// the placeholder; a returned card is applied after that, so its number and id win.
		if (requestCode == WITHDRAWALS_REQUEST_CONDE && resultCode == RESULT_OK) 
		{
			if (data != null) 
			{
				Bundle bundle = data.getExtras();
				if (bundle != null) 
				{
					list = (List<BandCardInfoBean>) bundle.getSerializable("list");
					BandCardInfoBean bandCardInfoBean = (BandCardInfoBean) bundle.getSerializable("bankCard");
					if (list.size() == 0) 
					{
						textCardType.setText(no_card);
					}
					if (bandCardInfoBean != null) 
					{
						String cardType = bandCardInfoBean.getCardNumber();
						textCardType.setText(cardType);
						cardId = bandCardInfoBean.getId();
					}
				}
			}
		}
	}
	
	private void getMoney()
	{
		XMenModel.getInstance().getCommentService().getMoney(userId, new CallbackListener() 
		{
			@Override
			public void onError(final String error) 
			{
				// On failure the balance is treated as "0", so next rejects any amount above zero,
				// such as 0.5.
				isHasMoney = 1;
				money = "0";
				editMoney.setHint(money_now + money + yuan);
				Toast.makeText(WithdrawalsActivity.this,error, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(final Object object) 
			{
				isHasMoney = 1;
				BalanceInfoBean balanceInfoBean = (BalanceInfoBean) object;
				if (balanceInfoBean != null) 
				{
					money = balanceInfoBean.getAmount();
					editMoney.setHint(money_now + money + yuan);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewManager.getInstance().destoryActivity(ACTIVITY_WITHDRAWALS,WithdrawalsActivity.this);
	}
}
