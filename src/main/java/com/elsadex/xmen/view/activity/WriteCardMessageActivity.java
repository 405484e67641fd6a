/*
 * Collects the holder's name, certificate type, certificate number and phone for a bank card whose
 * number arrives as the "cardNumber" extra. The details are gathered into one BandCardInfoBean.
 * The certificate type is picked in a list dialog whose rows come from getList, and the row
 * position is mapped to a code. next validates the fields in order and hands the bean to
 * IdentifyCodeActivity with type 2.
 */
package com.elsadex.xmen.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.BandCardInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.view.adapter.UserTypeAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * write cart Message
 */
public class WriteCardMessageActivity extends MyActivity {
	/**userType*/
	private TextView textUserType;
	/**textTitle*/
	private TextView textTitle;
	/**textHide*/
	private TextView textHide;
	/** editName*/
	private EditText editName;
	/**editUserNumber*/
	private EditText editUserNumber;
	/**editPhoneNumber*/
	private EditText editPhoneNumber;
	/**PostInfo*/
	private List<PostInfo> list;
	/**activity*/
	private static final int ACTIVITY_CARD_MESSAGE = 949;
	/**bandCardInfoBean*/
	private BandCardInfoBean bandCardInfoBean;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ACTIVITY_CARD_MESSAGE, this);
		setContentView(R.layout.write_car_message);
		initCrotrol();
	}
	
	/**
	 * 初始化控件
	 */
	private void initCrotrol()
	{
		textTitle = (TextView) findViewById(R.id.tvTitle);
		textHide = (TextView) findViewById(R.id.tvRegister);
		editName = (EditText) findViewById(R.id.text_car_name);
		textUserType = (TextView) findViewById(R.id.text_car_paper_numbers);
		editUserNumber = (EditText) findViewById(R.id.text_car_paper_number);
		editPhoneNumber = (EditText) findViewById(R.id.text_car_phone_number);
		setData();
	}

	/** 设置数据*/
	private void setData() {
		textTitle.setText(R.string.write_card_messsage);
		textHide.setVisibility(View.GONE);
		list = getList();
		// A fresh bean is made per screen. The card number and the default cert type "01", which
		// matches the row preselected in getList, are set only when the intent carries extras.
		bandCardInfoBean = new BandCardInfoBean();
		Intent intent = getIntent();
		if (intent != null) 
		{
			Bundle extras = intent.getExtras();
			if (extras != null) 
			{
				String cardNumber = extras.getString("cardNumber");
				bandCardInfoBean.setCardNumber(cardNumber);
				bandCardInfoBean.setCertType("01");
			}
		}
	}
	
	/**
	 * click event
	 * @param view
	 */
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
			case R.id.user_type:
				showDialogUserType();
				break;
			case R.id.button_next:
				next();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * showDialogUserType
	 */
	private void showDialogUserType()
	{
		ContextThemeWrapper theme = new ContextThemeWrapper(this, R.style.holoDialog); 
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(this).inflate(R.layout.dialot_user_type, null);
		ListView listView = (ListView) view.findViewById(R.id.dialog_listView);
		UserTypeAdapter adapter = new UserTypeAdapter(list, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				// Position 0 is ignored, so the first row cannot be chosen. Positions 1 to 4 map
				// to cert type codes "01", "03", "04" and "05"; tapping position 2, for example,
				// stores "03".
				if (position != 0) 
				{
					String content = list.get(position).getPosterContent();
					textUserType.setText(content);
					int size = list.size();
					// Tag 1 marks the chosen row and every other row gets 0. The tags live on the
					// shared list, so the new adapter built at the next opening starts from this
					// choice.
					for (int i = 0; i < size; i++) 
					{
						if (i == position) 
						{
							list.get(i).setTag(1);
						}else 
						{
							list.get(i).setTag(0);
						}
					}
					switch (position) 
					{
					case 1:
						bandCardInfoBean.setCertType("01");
						break;
					case 2:
						bandCardInfoBean.setCertType("03");
						break;
					case 3:
						bandCardInfoBean.setCertType("04");
						break;
					case 4:
						bandCardInfoBean.setCertType("05");
						break;
					default:
						break;
					}
					dialog.dismiss();
				}
			}
		});
		dialog.setView(view);
		dialog.show();
	}

	/**
	 * Five rows in a fixed order that the position switch depends on. The first row, from
	 * write_paper_type, is never selectable, and the second starts with tag 1 as the default;
	 * reordering means updating the switch.
	 */
	private List<PostInfo> getList() 
	{
		List<PostInfo> postInfos = new ArrayList<PostInfo>();
		PostInfo info = new PostInfo();
		String contentOne  = getResources().getString(R.string.write_paper_type);
		String contentTwo = getResources().getString(R.string.write_paper_types);
		String contentThree = getResources().getString(R.string.write_paper_passport);
		String contentFour = getResources().getString(R.string.write_paper_go_hone);
		String contentFive = getResources().getString(R.string.write_paper_taiwan);
		info.setPosterContent(contentOne);
		info.setTag(0);
		PostInfo infoTwo = new PostInfo();
		infoTwo.setPosterContent(contentTwo);
		infoTwo.setTag(1);
		PostInfo infoThree = new PostInfo();
		infoThree.setPosterContent(contentThree);
		infoThree.setTag(0);
		PostInfo infoFour = new PostInfo();
		infoFour.setPosterContent(contentFour);
		infoFour.setTag(0);
		PostInfo infoFive = new PostInfo();
		infoFive.setPosterContent(contentFive);
		infoFive.setTag(0);
		postInfos.add(info);
		postInfos.add(infoTwo);
		postInfos.add(infoThree);
		postInfos.add(infoFour);
		postInfos.add(infoFive);
		return postInfos;
	}
	
	private void next() 
	{
		// Prefixing "" turns the Editable into a String that cannot be null, so only the length
		// checks matter; validation stops at the first empty field.
		String userName = "" + editName.getText();
		if(userName == null || userName.length() == 0)
		{
			String input_user_name = getResources().getString(R.string.write_car_name);
			Toast.makeText(this,input_user_name, Toast.LENGTH_SHORT).show();
		}else
		{
			String userTypeNumber = "" + editUserNumber.getText();
			if (userTypeNumber == null || userTypeNumber.length() == 0) 
			{
				String input_user_number = getResources().getString(R.string.write_car_paper_number);
				Toast.makeText(this, input_user_number, Toast.LENGTH_SHORT).show();
			}else
			{
				String phoneNumber = "" + editPhoneNumber.getText();
				if (phoneNumber == null || phoneNumber.length() == 0) 
				{
					String input_phone_number = getResources().getString(R.string.write_car_phone_number);
					Toast.makeText(this,input_phone_number, Toast.LENGTH_SHORT).show();
				}else
				{
					// The phone must be 7 to 20 digits and nothing else, so "1380000" passes while
					// "138 0000" and "+861380000" fail.
					if (!phoneNumber.matches("\\d{7,20}")) 
					{
						String input_phone_number = getResources().getString(R.string.phoneNumber_not_identify);
						Toast.makeText(this, input_phone_number, Toast.LENGTH_SHORT).show();
					}else
					{
						// The card type is fixed at "01". The filled bean goes to
						// IdentifyCodeActivity with type 2, and this screen is not finished here.
						bandCardInfoBean.setCardType("01");
						bandCardInfoBean.setUsername(userName);
						bandCardInfoBean.setCertNumber(userTypeNumber);
						bandCardInfoBean.setPhone(phoneNumber);
						Intent intent = new Intent(this,IdentifyCodeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("bankCard", bandCardInfoBean);
						bundle.putInt("type", 2);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewManager.getInstance().destoryActivity(ACTIVITY_CARD_MESSAGE,this);
	}
}
