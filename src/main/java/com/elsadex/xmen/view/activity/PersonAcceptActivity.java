/*
 * Lets a user answer a post with an offer to pick an item up: they enter a reply, set a price in a
 * popup, choose a shipping address and submit after a confirmation dialog. setData reads the
 * "types" extra to decide where the fields come from. Type 1 (editing an existing reply) fills
 * them from the launching intent; any other value fetches the price and address from the server
 * through getPriceAddress. The address text view also serves as state: while it shows the
 * no_address string, both the next-step and address rows treat the user as having no address.
 * Submission is guarded by isLoading, and on a result of 0 the activity returns result code 100
 * and finishes.
 */
package com.elsadex.xmen.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.Constants;
import com.elsadex.xmen.common.entity.ManagerAddressItem;
import com.elsadex.xmen.common.entity.UserAccept;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心的代取交互界面
 * 
 * 
 */
public class PersonAcceptActivity extends MyActivity implements OnClickListener{
	/**
	 * 返回按钮
	 */
	private LinearLayout linearBack;
	/**
	 * 下一步按钮
	 */
	private RelativeLayout getNextRl;
	/**
	 * 取消按钮
	 */
	private RelativeLayout getBackCancleRl;
	/**
	 * 用户回复代取物品信息
	 */
	private EditText getInfo;
	/**
	 * 用户给出的价格
	 */
	private TextView getPrice;
	/**
	 * 寄件信息
	 */
	private TextView getAddress;
	/**
	 * 设置价格按钮布局
	 */
	private RelativeLayout getPriceRl;
	/**
	 * 获取寄件资料的布局
	 */
	private RelativeLayout getAddressRl;
	/**
	 * 对于价格的回复信息
	 */
	private EditText price_popupwindow;
	/**
	 * 对于价格的PopupWindow
	 */
	private PopupWindow pricePopupWindow = null;
	/**
	 * 价格布局
	 */
	private RelativeLayout priceFL;
	/**
	 * 发送回复
	 */
	private Button replyPrice;
	/**
	 * 是否在加载过程中
	 */
	private boolean isLoading = false;
	/**
	*帖子对应的id值
	*/
	private String postId;
	/**
	 * 客户的id值
	 */
	private String customerId;
	/**
	 * 用户的id值
	 */
	private String userId;
	/**
	 * 地址的id值
	 */
	private String addressId;
	/**
	 * 用户输入的内容
	 */
	private String content;
	/**
	 * 用户输入的价格
	 */
	private String price;
	/**
	 * 跳转值，如果有值说明查看，否则为参与
	 */
	private int type;
	/**
	 * 服务器返回的commentId
	 */
	private int commentId;
	/**
	 * 日志标签
	 */
	private static final String TAG = "PersonAcceptActivity";
	/**
	 * 地址请求码
	 */
	private static final int ADDRESS_REQUESTCODE = 8;
	/**
	 * 新建地址请求码
	 */
	private static final int ADDRESS_NEW_REQUESTCOCE =9;
	/**
	 * 地址信息
	 */
	private String addressMessage;
	/**
	 * 地址列表
	 */
	private List<ManagerAddressItem> list=new ArrayList<ManagerAddressItem>();
	/**
	 *传回的index值;
	 */
	private int index=0;
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		// The key 405 registered here is the same key onDestroy removes, so the two must stay in
		// step. initControl has to run before setData, because setData writes into the views that
		// initControl looks up.
		ViewManager.getInstance().addActivity(405, this);
		this.setContentView(R.layout.person_get);
		super.onCreate(savedInstanceState);
		initControl();
		setData();
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("ResourceAsColor")
	private void initControl(){
		getBackCancleRl=(RelativeLayout) findViewById(R.id.getBackCancleRl);
		linearBack=(LinearLayout)findViewById(R.id.login_back);
		getNextRl=(RelativeLayout)findViewById(R.id.getNextRl);
		getInfo=(EditText) findViewById(R.id.getInfo);
		// The text class is set together with the multi-line flag. setSingleLine(false) then allows line breaks in
		// the reply text.
		getInfo.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);  
		getInfo.setSingleLine(false);
		getPriceRl=(RelativeLayout)findViewById(R.id.getPriceRl);
		getAddressRl=(RelativeLayout)findViewById(R.id.getAddressRl);
		getPrice=(TextView)findViewById(R.id.getPrice);
		getAddress=(TextView)findViewById(R.id.getAddress);
		initPopupWindow();
		linearBack.setOnClickListener(this);
		getNextRl.setOnClickListener(this);
		getPriceRl.setOnClickListener(this);
		getAddressRl.setOnClickListener(this);
	}
	

	/**
	 * 设置数据
	 */
	private void setData(){
		// If no user is logged in, userId stays null at this point. For type 1 it is later
		// replaced by the intent's userId.
		if(LoginInfoManage.getInstance().getUserInfo()!=null) {
			userId=LoginInfoManage.getInstance().getUserInfo().get("id")+"";
		}
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Bundle.getInt returns 0 for a missing key, so a missing postId becomes the string "0". A
		// missing "types" likewise gives 0, which takes the joining branch.
		postId =bundle.getInt("postId")+"";
		customerId = bundle.getString("customerId");
		type = bundle.getInt("types");
		if(type==1){
			userId = bundle.getString("userId");
			content =  bundle.getString("content");
			price =  bundle.getString("price");
			commentId = bundle.getInt("commentId");
			addressId = bundle.getInt("addressId")+"";
			getInfo.setText(content);
			getPrice.setText(price);
			String number=bundle.getString("number");
			// The extras are read under the keys exactly as spelled here, so whoever starts this
			// activity must put them under the same keys.
			String address=bundle.getString("addess");
			String addressee=bundle.getString("addessee");
			String addresss = "";
			// The line is built when any of the three parts is non-empty, and null parts become
			// empty strings joined by single spaces. For example, address "A", addressee null and
			// number "123" give "A  123" with two spaces. If all three are empty, the no_address
			// placeholder is shown instead.
			if((address!=null&&address.length()!=0)||(addressee!=null&&addressee.length()!=0)||(number!=null&&number.length()!=0)){
				addresss = (address!=null?address:"")+" "+(addressee!=null?addressee:"")+" "+(number!=null?number:"");
			} else{
				addresss = getResources().getString(R.string.no_address);
			}
			getAddress.setText(addresss);
		}
		else{
			getPriceAddress();
		}
	
	}
	 /**
	 * 初始化PopupWindow的代码
	 */
	private void initPopupWindow() {
		// The popup is built once per activity. price_popupwindow, replyPrice and priceFL all come
		// from its inflated layout, so setPrice and onClick depend on this having run.
		pricePopupWindow = new PopupWindow(this);
		View view = this.getLayoutInflater().inflate(R.layout.price_popupwindow,
				null);
		price_popupwindow = (EditText) view.findViewById(R.id.price_popupwindow);
		replyPrice=(Button)view.findViewById(R.id.reply_price);
		priceFL=(RelativeLayout)view.findViewById(R.id.priceFL);
		// 设置popwindow的宽高
		if(pricePopupWindow!=null&&priceFL!=null){
			pricePopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			pricePopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			// 设置popwindow的焦点
			pricePopupWindow.setFocusable(true);
			// 设置popwindow的内容
			pricePopupWindow.setContentView(view);
			// This semi-transparent black background covers the full-screen popup and dims the
			// screen behind it.
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			pricePopupWindow.setBackgroundDrawable(dw);
			pricePopupWindow.setAnimationStyle(R.style.AnimBottom);
			// Tapping the backdrop layout closes the popup without applying the typed price.
			priceFL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pricePopupWindow.dismiss();					
				}
			});
			replyPrice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setPrice();
				}
			});
			price_popupwindow.setOnEditorActionListener(new OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView arg0, int arg1, KeyEvent event) {
					// A hardware Enter key-down and the IME done action both apply the price.
					// Returning false lets the editor continue its default handling of the action.
					if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN
							&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
							|| (arg1 == EditorInfo.IME_ACTION_DONE)) {
						setPrice();
					}
					return false;
				}

			});
			price_popupwindow.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Whenever the field loses focus its text is cleared, so unconfirmed input
					// does not survive into the next time the popup opens.
					if(!price_popupwindow.hasFocus()){
						price_popupwindow.setText("");
					}
				}
			});
		}
	}
	
	private void setPrice(){
		String price = price_popupwindow.getText().toString();
		// The whole string must be either 0 or a number whose first digit is 1 to 9, optionally
		// followed by a dot and one or two decimals. For example, "12.5" and "0.99" pass, while
		// "012", "1.234", "" and ".5" fail. On success the price label is updated, the field is
		// cleared and the popup closes. On failure a toast appears and the popup stays open.
		String regexPrices = "((^[1-9]\\d{0,10007})|^0)(\\.\\d{1,2})?$";
		if(price.matches(regexPrices)){
			getPrice.setText(price);
			price_popupwindow.setText("");
			pricePopupWindow.dismiss();
		}
		else{
			String pricePrompt  = getResources().getString(R.string.price_format);
			Toast.makeText(PersonAcceptActivity.this, pricePrompt, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View view) {
		if(view!=null){
			int key=view.getId();
			switch (key) {
			//返回按钮
			case R.id.login_back:
				finish();
				break;
			//下一步
			case R.id.getNextRl:
				// Going to the next step requires an address that is neither empty nor the
				// placeholder. The reply and price are read from the views, not from the content
				// and price fields.
				String noAddress = getResources().getString(R.string.no_address);
				String addressss = getAddress.getText().toString();
				if(addressss==null||addressss.length()==0||addressss.equals(noAddress)){					
					String input_address = getResources().getString(R.string.input_address);
					Toast.makeText(PersonAcceptActivity.this, input_address, Toast.LENGTH_SHORT).show();
				}else{
					String content = getInfo.getText().toString();
					String price = getPrice.getText().toString();
					showDialog(content, price, type);
				}
				break;
			//接件价格
			case R.id.getPriceRl:
				// The popup is shown over the window of the mainPrice view. The soft keyboard is
				// then toggled and requested for the price field so the user can type straight
				// away.
				pricePopupWindow.showAtLocation((View) findViewById(R.id.mainPrice), 25, 0,
						0);
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)) 
			.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				  ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).
				  showSoftInput(price_popupwindow,0);
				break;
			//寄件地址
			case R.id.getAddressRl:
				String addess =getResources().getString(R.string.no_address);
				String address = getAddress.getText().toString();
				// With no address, ModifyAddressActivity opens with type 2 under request code 9,
				// and its result triggers a fresh server load. Otherwise ManagerAddressActivity
				// receives the current list and index under request code 8. list starts as an
				// empty ArrayList and is filled only by that activity's result.
				if(address==null||address.length()==0||address.equals(addess)){					
					Intent intentNew = new Intent(PersonAcceptActivity.this, ModifyAddressActivity.class);
					Bundle bundleNew=new Bundle();
					bundleNew.putInt("type", 2);
					intentNew.putExtras(bundleNew);
					startActivityForResult(intentNew,ADDRESS_NEW_REQUESTCOCE);
				}else{
					Intent intentManager = new Intent(PersonAcceptActivity.this, ManagerAddressActivity.class);
					Bundle bundle=new Bundle();				
					bundle.putSerializable("addressList", (Serializable)list);
					bundle.putInt("index", index);
					intentManager.putExtras(bundle);
					startActivityForResult(intentManager,ADDRESS_REQUESTCODE);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 从服务器获取价格和寄件地址并显示
	 */
	private void getPriceAddress(){
		// The server call supplies the price label and, when getAddessInfo() is 0, the address
		// line and addressId. For any other value the placeholder is shown and addressId keeps its
		// previous value.
		XMenModel.getInstance().getGetService()
		.getPriceAddress(postId,userId+"", new CallbackListener() {

			@Override
			public void onError(String error) {
				Toast.makeText(PersonAcceptActivity.this, error,Toast.LENGTH_LONG).show();				
			}

			@Override
			public void onCallback(Object object) {
				UserAccept userAccept=(UserAccept)object;				
				String price = userAccept.getPrice();
				getPrice.setText(price);
				if(userAccept.getAddessInfo()==0) {
					addressId=userAccept.getAddressId()+"";						
					String addressMessage=userAccept.getAddess()+" "+userAccept.getAddressee()+" "+userAccept.getNumber();
					getAddress.setText(addressMessage);
				}
				else{
					String noAddress = getResources().getString(R.string.no_address);
					getAddress.setText(noAddress);
				}
			}
		});
	}

	/**
	 * 发送回复信息，修改信息
	 * @param commetId 回复的id（实际发送的是字段commentId）
	 * @param customerId 客户的id
	 * @param userId 用户id
	 * @param postId 帖子对应的id值
	 * @param content 回复代取信息的内容
	 * @param price 回复代取信息的价格
	 * @param addressId 地址的id值
	 */
	private void sendAccepteInfomation(int commetId, String customerId,
			int userId,String postId, String content, String price, String addressId){
		// isLoading blocks a second submission while a request is pending. Both callbacks reset it
		// so the user can retry after an error.
		if(!isLoading){
			isLoading = true;
			ProgressDialogManager.getInstance().startProgressDialog(this, "");
			XMenModel.getInstance().getGetService()
			.sendAccepteInfomation(commentId, customerId+"", userId+"", postId, content, 
					"4", price, addressId, new CallbackListener() {
						
						@Override
						public void onError(String error) {
							ProgressDialogManager.getInstance().stopProgressDialog();
							isLoading = false;
							Toast.makeText(PersonAcceptActivity.this,error,Toast.LENGTH_LONG).show();
						}
						
						@Override
						public void onCallback(Object object) {
							ProgressDialogManager.getInstance().stopProgressDialog();
							isLoading = false;
							try{
								JSONObject jsonObject = (JSONObject) object;									
								int result = jsonObject.getInt("result");
								// Only a result of 0 records the analytics event and closes the
								// screen. Any other result leaves the screen open with no message.
								if (result==0){
									MobclickAgent.onEvent(PersonAcceptActivity.this, Constants.UMENG_EVENT_RECEIVE);
									isLoading = false;
									Intent intent = new Intent();
									// Result code 100 tells the launching activity that the reply
									// was sent.
									PersonAcceptActivity.this.setResult(100, intent);
									finish();
								}
							}
							 catch (JSONException e) {
								// A malformed response is only logged, and the screen stays open.
								Log.e(TAG,"JSONException sendAccepteInfomation:" + e);
								e.printStackTrace();
							}
						}
					});
			}		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// Extras are read only when the request matches and the result is RESULT_OK. addressId,
		// index and list are all replaced from the returned bundle. The label changes only if an
		// addressMessage came back.
		if (requestCode == ADDRESS_REQUESTCODE && resultCode == RESULT_OK) {
			Bundle resultBundle=data.getExtras();	
			addressMessage=resultBundle.getString("addressMessage");
			addressId=resultBundle.getString("id");	
			index=resultBundle.getInt("index");
			list=(List<ManagerAddressItem>) resultBundle.getSerializable("allList");
			if(addressMessage!=null){
				getAddress.setText(addressMessage);
			}
		}
		else if (requestCode == ADDRESS_NEW_REQUESTCOCE && resultCode == RESULT_OK) {
			// After a new address has been created, price and address are reloaded from the server
			// rather than taken from the result intent.
			getPriceAddress();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// The key must match the 405 used in onCreate.
		ViewManager.getInstance().destoryActivity(405, this);
		super.onDestroy();
	}

	/**
	 * 显示确认提交的提示框
	 * @param content 回复内容
	 * @param price 价格
	 * @param type 为1时是修改，否则为参与
	 */
	private void showDialog(final String content, final String price, int type) {
		 String prompt;
		// Type 1 asks the user to confirm an edit; any other value asks them to confirm joining.
		if(type == 1){
			prompt = getResources().getString(R.string.edit_sure);
		} else{
			 prompt = getResources().getString(R.string.get_sure);
		}
		String ok = getResources().getString(R.string.delete_ok);
		String exit = getResources().getString(R.string.delete_exit);
		Context dialogContext = new ContextThemeWrapper(this, R.style.holoDialog); 
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setMessage(prompt);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// userId must hold a decimal integer string here, because Integer.parseInt throws
				// NumberFormatException otherwise. The negative button only closes the dialog.
				sendAccepteInfomation(commentId, customerId,
						Integer.parseInt(userId), postId, content, price, addressId);
			}
		});
		builder.setNegativeButton(exit,	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
}
