/*
 * Verifies the user's phone by SMS code before one of several account or payment actions, chosen
 * by the "type" extra: 0 pays an order balance, 1 changes the payment password, 2 adds a bank card
 * and 5 confirms receipt of goods. setData reads the logged-in user and the extras. Requesting a
 * code registers one SMSSDK event handler and starts a 60-second countdown on an AsyncTask that
 * runs while the shared flag field is true; for type 2 this happens at once, otherwise when the
 * resend area is tapped. Submitting the typed code makes that handler call addBankCard for type 2
 * and setPayPassword for the others, which then chains to remainPay or comfrimGoods by type.
 * onDestroy stops the countdown and unregisters the handler.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.Constants;
import com.elsadex.xmen.common.entity.BandCardInfoBean;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.NetWorkHelper;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**短信验证
 * 
 *
 */
public class IdentifyCodeActivity extends MyActivity {
	/**
	 * Key under which this screen is added to and removed from ViewManager.
	 */
	private static final int ACTIVITY_IDENTIFY_CODE=914;
	protected static final String TAG = "IdentifyCodeActivity";
	private LinearLayout linearCode;
	private EditText editCode;
	private String userId;
	private TextView textTitle,textHide,textMobile,textTime,textCode;
	private String mobile;
	/**
	 * Loop condition of the countdown thread, shared with the UI thread. It is set true before
	 * each countdown and set false when the count reaches zero, after a successful submission, and
	 * in onDestroy.
	 */
	private boolean flag=false;
	/**
	 * Stays 0, the purchase path, when no extras arrive.
	 */
	private int type;
	private String orderNumbers;//订单编号
	private String password;//支付密码
	private BandCardInfoBean bandCardInfoBean;//银行卡信息
	private String price;
	private EventHandler eventHandler;
	/**
	 * 0 until the user submits a code; the submit click sets it to 1 so that a successful
	 * verification also ends the countdown.
	 */
	private int status=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK must be initialised before any request; sendVerifyCode initialises it again
		// before each send.
		SMSSDK.initSDK(this, Constants.SHARE_SMS_APPKEY, Constants.SHARE_SMS_APPSECRET);
		ViewManager.getInstance().addActivity(ACTIVITY_IDENTIFY_CODE, this);
		setContentView(R.layout.verifica_code);
		initCrotrol();
	}
	
	/**控件初始化
	 * 
	 */
	private void initCrotrol(){
		textTitle=(TextView)findViewById(R.id.tvTitle);
		textHide=(TextView)findViewById(R.id.tvRegister);
		textMobile=(TextView)findViewById(R.id.verifica_mobile);
		textCode=(TextView)findViewById(R.id.get_code);
		textTime=(TextView)findViewById(R.id.verify_time);
		linearCode=(LinearLayout)findViewById(R.id.get_codes);
		editCode=(EditText)findViewById(R.id.edit_verification);
		
		setData();
	}
	
	private void setData(){
		Map<String, Object> map=LoginInfoManage.getInstance().getUserInfo();
		if(map!=null){
			// String concatenation turns a missing entry into the text "null" rather than a null
			// reference.
			mobile=""+map.get("mobile");
			userId=""+map.get("id");
			textMobile.setText(mobile);
		}
		
		textTitle.setText(R.string.verify_phone_verifyMobileActivity);
		textHide.setVisibility(View.GONE);
		
		Intent intent=getIntent();
		if(intent != null){
			Bundle bundle=intent.getExtras();
			if(bundle != null){
				type=bundle.getInt("type",0);
				switch (type) {
				case 0://购买物品
					orderNumbers=bundle.getString("orderNumbers");
					password=bundle.getString("password");
					price=bundle.getString("price");
					break;
				case 1://修改支付密码
					password=bundle.getString("password");
					break;
				case 2://添加银行卡
					//获取银行卡信息
					bandCardInfoBean=(BandCardInfoBean) bundle.getSerializable("bankCard");
					// The card is sent as the current user's, so userId must be read from the
					// login info above first.
					bandCardInfoBean.setCustomerId(userId);
					String hint=getResources().getString(R.string.phone_hint);
					String please=getResources().getString(R.string.please_hint);
					textMobile.setText(hint+bandCardInfoBean.getPhone()+please);
					flag=true;
					// For a new card the code goes to the card's phone, not the account phone
					// shown earlier.
					mobile=bandCardInfoBean.getPhone();
					// flag is already true, so the countdown loop runs from 60 while the code is
					// being sent.
					initAsyncTask(60);
					//发送验证码
					sendVerifyCode();
					// Blocks another request until onPostExecute re-enables the resend area.
					linearCode.setClickable(false);
					break;
				case 5://确认收货
					orderNumbers=bundle.getString("orderNumbers");
					password=bundle.getString("password");
					break;
				default:
					break;
				}
			}
		}
	}

	
	
	/**点击控件
	 * 
	 * @param view 控件
	 */
	public void click(View view){
		if(view != null){
			int key=view.getId();
			switch (key) {
			case R.id.login_back:
				finish();
				break;
			case R.id.button_done://下一步
				String code=editCode.getText().toString();
				if(code == null || code.length() == 0){
					String input_code=getResources().getString(R.string.input_verifycode);
					Toast.makeText(this, input_code, Toast.LENGTH_SHORT).show();
				}else{
					if(NetWorkHelper.isNetworkConnected(this)){
						// Submission result comes back through eventHandler, which exists only
						// after sendVerifyCode has run, so a code must have been requested on this
						// screen first.
						status=1;
						// "86" is the country calling code passed with the number.
						SMSSDK.submitVerificationCode("86", mobile, code);
					}else{
						Toast.makeText(this,"网络连接异常",Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.get_codes:
				flag=true;
				initAsyncTask(60);
				//发送验证码
				sendVerifyCode();
				linearCode.setClickable(false);
				break;
			default:
				break;
			}
		}
	}
	
	/**获取验证码
	 */
	private void sendVerifyCode(){
		SMSSDK.initSDK(this, Constants.SHARE_SMS_APPKEY, Constants.SHARE_SMS_APPSECRET);
		// The handler is built and registered only once, so repeated resends reuse it instead of
		// stacking duplicate callbacks.
		if (eventHandler==null) {
			eventHandler = new EventHandler() {
				@Override
				public void afterEvent(final int event, final int result, final Object data) {
					
					// Hops to the UI thread because the branches below show toasts and start
					// activities.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (result == SMSSDK.RESULT_COMPLETE) {
								// Only a completed code submission carrying data proceeds; the
								// completion of the send-code request is ignored here.
								if (data!=null && event ==SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
									if(status==1){
										flag=false;
									}
									
									// Type 2 adds the card; types 0, 1 and 5 all go through
									// setPayPassword, which routes further by type.
									switch (type) {
									case 2://添加银行卡
										addBankCard();
										break;
									default:
										setPayPassword();
										break;
									}
								}
							} else if(result == SMSSDK.RESULT_ERROR){
								if(NetWorkHelper.isNetworkConnected(IdentifyCodeActivity.this)){
									try {
										// An error's data is a Throwable whose message is parsed
										// as JSON. If it holds a "description", that text is shown
										// and the generic message is skipped; if parsing fails,
										// the generic message below is shown. Nothing is shown
										// while offline.
										JSONObject js=new JSONObject(((Throwable)data).getMessage());
										if(data !=null && js.getString("description") != null){
											Toast.makeText(IdentifyCodeActivity.this, js.getString("description"), Toast.LENGTH_LONG).show();
											return;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									Toast.makeText(IdentifyCodeActivity.this, "验证码错误", Toast.LENGTH_LONG).show();
								}
								
							}
						}
					});
				}
			};
			SMSSDK.registerEventHandler(eventHandler); //注册短信回调
		}
		// Sends a new SMS code to mobile on every call.
		SMSSDK.getVerificationCode("86", mobile);
	}
	
	
	/** 实现验证码一分钟倒计时
	 */
	private void initAsyncTask(final int counts){
		// Example with counts 60: each loop sleeps a second, decrements and publishes 59, 58 and
		// so on down to 0, where flag turns false and the loop ends. If flag is cleared elsewhere,
		// the loop stops after its current tick.
		new AsyncTask<Integer, Integer, Integer>() {

			protected Integer doInBackground(Integer... params) {
				int count = params[0];
				while (flag == true) {
					try {
						Thread.sleep(1000);
						count--;
						if(count == 0){
							flag = false;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// After an interrupted sleep the count was not decremented, so the same number
					// is published again.
					publishProgress(count);
				}
				return count;
			}

			protected void onProgressUpdate(Integer... values) {
				int count = values[0];
				textTime.setText(count+"");
				linearCode.setClickable(false);
				// Greys the resend text for as long as the countdown runs.
				textCode.setTextColor(getResources().getColor(R.color.item_background));
			}

			protected void onPostExecute(Integer result) {
				// The resend area is enabled again however the countdown ended.
					int color=getResources().getColor(R.color.prices_colors);
					linearCode.setClickable(true);
					textCode.setTextColor(color);
					textTime.setText(R.string.wait_time);
			}
		}.execute(counts);
	}
	
	/*******************网络请求********************/
	
	/**设置支付密码
	 * void
	 */
	private void setPayPassword(){
		// Reached after verification for types 0, 1 and 5; only a successful server reply moves
		// on, through the type switch below.
		XMenModel.getInstance().getCommentService().setPayPassword(userId, password, new CallbackListener() {
			
			@Override
			public void onError(String errorMess) {
				Toast.makeText(IdentifyCodeActivity.this, errorMess, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object response) {
				switch (type){
				case 0://购买物品
					remainPay();
					break;
				case 1://修改支付密码
					Toast.makeText(IdentifyCodeActivity.this, getResources().getString(R.string.update_password_success), Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(IdentifyCodeActivity.this,PayPasswordUpdate.class);
					// CLEAR_TOP brings back the existing password screen and closes the screens
					// opened above it, including this one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				case 5:
					comfrimGoods(orderNumbers, password);
					break;
				}
			}
		});
	}
	

	/**支付余款
	 * void
	 */
	private void remainPay(){
		XMenModel.getInstance().getCommentService().remainPay(userId, orderNumbers, password, 
				new CallbackListener() {
			
			@Override
			public void onError(String errorMess) {
				Toast.makeText(IdentifyCodeActivity.this, errorMess, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object response) {
				// The reply is expected as a JSONObject holding "result" and, on failure,
				// "reason".
				JSONObject json=(JSONObject) response;
				try {
					// This local value hides the countdown field; it is the server result code,
					// where 1 means the payment succeeded.
					int flag=json.getInt("result");
					if(flag==1){
						//成功
						Intent intentPaySuccess=new Intent(IdentifyCodeActivity.this,PaySuccessActivity.class);
						Bundle bundle=new Bundle();
						// The price taken from the extras is passed on for the success screen to
						// show.
						bundle.putString("price", price);
						intentPaySuccess.putExtras(bundle);
						startActivity(intentPaySuccess);
					}else{
						String reason=json.getString("reason");
						Toast.makeText(IdentifyCodeActivity.this, reason, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "remainPay JSONException"+e);
				}
			}
		});
	}
	/**添加银行卡
	 * void
	 */
	private void addBankCard() {
		// bandCardInfoBean already carries the customer id set in setData.
		JSONObject json=LoginInfoManage.getInstance().bandCardToJson(bandCardInfoBean);
		XMenModel.getInstance().getCommentService().addBankCard(json, new CallbackListener() {
			
			@Override
			public void onError(String errorMess) {
				Toast.makeText(IdentifyCodeActivity.this, errorMess, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object response) {
				Intent intent=new Intent(IdentifyCodeActivity.this,WithdrawalsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
	
	/**确认收货
	 * void
	 */
	private void comfrimGoods(String orderNumbers,String rmb){
		// The dialog is stopped in both callbacks, so every path that opens it also closes it.
		ProgressDialogManager.getInstance().startProgressDialog(IdentifyCodeActivity.this,"");
		XMenModel.getInstance().getCommentService().comfrimGetGoods(orderNumbers,rmb,new CallbackListener() {
			
			@Override
			public void onError(String errorMess) {
				ProgressDialogManager.getInstance().stopProgressDialog();
				Toast.makeText(IdentifyCodeActivity.this, errorMess, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object object) {
				Intent intentGet=new Intent(IdentifyCodeActivity.this,GoodsRecordActivity.class);
				Bundle bundleGet=new Bundle();
				// GoodsRecordActivity reads these two values as its "flag" and "status" extras.
				bundleGet.putInt("flag", 0);
				bundleGet.putInt("status", 3);
				intentGet.putExtras(bundleGet);
				intentGet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentGet);
				ProgressDialogManager.getInstance().stopProgressDialog();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewManager.getInstance().destoryActivity(ACTIVITY_IDENTIFY_CODE, this);
		// Lets a running countdown thread exit at its next check.
		flag=false;
		// A handler left registered would act on a later screen's code (adding this card again)
		SMSSDK.unregisterEventHandler(eventHandler);
	}

}
