/*
 * Lets the signed-in user add a follow-up text to a post, with a price and an Alipay account, and
 * sends it to the publish service. onCreate binds the views, then setData reads the intent extras
 * and the logged-in user's id and stored account. Tapping the price row opens a dialog that checks
 * its input and writes the price into publishPrice and the account into zhiFuBaos. append() reads
 * those two values back and sends them. When the service reports restatus 0, it returns RESULT_OK
 * with the price, and also the position when type is 0.
 */
package com.elsadex.xmen.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.Constants;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 追加页面
 */
public class UserAddActivity extends MyActivity {
	protected static final String TAG = "UserAddActivity";
	private LinearLayout linearBack,linearLayout;//返回键，价格详细
	private TextView publish,publishPrice,publishCancle;
	private EditText publishInfo;
	/**
	 * price starts as the intent value, but append() overwrites it with publishPrice's text, which
	 * the dialog may have changed; the result intent carries that later value.
	 */
	private String publishContents, price;//价格供支付宝支付用
	/**
	 * position is read from the intent only when type is 0, and only then put back into the
	 * result; for other types it stays 0.
	 */
	private int type,postId,userId,position;//提取的类型，标识，帖子id
	/**
	 * Keeps append() from sending twice while a request is open. It is set back to false on the
	 * two text checks that reject the input and when the request fails.
	 */
	private boolean isLoading=false;//是否在加载  false没有  true再加载
	/**
	 * A new builder is made on every showDialog call; this field keeps only the most recent one.
	 */
	private AlertDialog.Builder builder = null;
	protected boolean flag = false;
	private RelativeLayout relative;
	/**
	 * Account sent with the request; it is an empty string when login info has none or the dialog
	 * rejected the input.
	 */
	private String zhiFuBaos;//支付宝账户
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useradd);
		initControl();//初始化控件
		setData();
	}
	//初始化控件
	private void initControl(){
		publishCancle = (TextView)findViewById(R.id.tvPublishCancel);
		linearBack = (LinearLayout)findViewById(R.id.login_back);
		publish = (TextView)findViewById(R.id.tvPublishs);
		publishPrice = (TextView)findViewById(R.id.tvPublishPrice);
		linearLayout = (LinearLayout)findViewById(R.id.publishPrice);
		publishInfo = (EditText)findViewById(R.id.etPublishInfo);
		publishInfo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		publishInfo.setSingleLine(false);
		relative = (RelativeLayout)findViewById(R.id.user_add_relative);
		linearBack.setOnClickListener(new OnClickControl());
		publish.setOnClickListener(new OnClickControl());
		linearLayout.setOnClickListener(new OnClickControl());
	}
	//获取数据，数据源
	private void setData(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The starting intent must carry extras with type, postId and price, since the bundle is
		// used without a null check.
		type = bundle.getInt("type");
		if(type == 0){
			position = bundle.getInt("position");
		}
		postId = bundle.getInt("postId");
		price = bundle.getString("price");
		publishPrice.setText(price);
		Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
		try{
			// The stored account may be a real null, the text "null" or the quoted text
			// "\"null\""; each of these counts as no account, so the dialog starts empty.
			if (map != null && map.get("aliPay")!=null && !map.get("aliPay").equals(null)
					&& !map.get("aliPay").equals("null") && !map.get("aliPay").equals("\"null\"")) {
				zhiFuBaos = (String)LoginInfoManage.getInstance().getUserInfo().get("aliPay");//支付宝账户
			}else {
				zhiFuBaos = "";
			}
		}catch (Exception e) {
			zhiFuBaos = "";
			Log.e(TAG,"Exception setData"+e);
			e.printStackTrace();
		}
		// The id is parsed from its string form, so an Integer or a numeric String both give the
		// int; this line expects login info to be present.
		userId = Integer.parseInt(""+LoginInfoManage.getInstance().getUserInfo().get("id"));
		// Type 2 hides the user_add_relative block; every other type shows it.
		if(type == 2){//代购买
			relative.setVisibility(View.GONE);
		}else {
			relative.setVisibility(View.VISIBLE);
		}
	}
	//详细价格
	private void showDialog(String object){
		View view = LayoutInflater.from(this).inflate(R.layout.zhifubaos, null);
		final EditText zhiFuBao = (EditText)view.findViewById(R.id.zhifubao);
		final EditText prices = (EditText)view.findViewById(R.id.prices);
		ContextThemeWrapper theme 
        = new ContextThemeWrapper(this, R.style.holoDialog);
		builder = new AlertDialog.Builder(theme);	
		//回填支付宝账户
		if(object!=null){
			zhiFuBao.setText(object);
		}
		if(zhiFuBaos!=null){
			zhiFuBao.setText(zhiFuBaos);
		}
		String ok = getResources().getString(R.string.delete_ok);
		String exit = getResources().getString(R.string.delete_exit);
		builder.setView(view);
		builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
														
								@Override
								public void onClick(DialogInterface dialog,int which) {									
									String price = prices.getText().toString();//价格
									zhiFuBaos = zhiFuBao.getText().toString();//支付宝账户
									
									//支付宝账户须为邮箱或手机号
									if(zhiFuBaos!=null && zhiFuBaos.length()!=0 && !zhiFuBaos.toLowerCase().matches("^[a-z0-9]+([._\\-]*[a-z0-9])*@([a-z0-9]+[-a-z0-9]*[a-z0-9]+.){1,63}[a-z0-9]+$")
											 && !zhiFuBaos.matches("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$")){
										String alipay = getResources().getString(R.string.alipay_format);
										Toast.makeText(UserAddActivity.this,alipay , Toast.LENGTH_SHORT).show(); 
										zhiFuBaos = "";
									}
									//价格格式
									if(price!=null && price.length()!=0){
										if(price.matches("((^[1-9]\\d{0,10007})|^0)(\\.\\d{1,2})?$")){
											publishPrice.setText(price);											
										}else {
											String regexPrices = "([0]\\d{0,10000})(\\.\\d{1,2})?$";
											if(price.matches(regexPrices)){
												String priceFormats = getResources().getString(R.string.price_formats);
												Toast.makeText(getApplicationContext(),priceFormats, 
														Toast.LENGTH_SHORT).show(); 
											}else {
												String priceFormat = getResources().getString(R.string.price_format);
												Toast.makeText(UserAddActivity.this,priceFormat, 
														Toast.LENGTH_SHORT).show(); 
										}										
									}
								}
						}
				});
		builder.setNegativeButton(exit,new DialogInterface.OnClickListener() {
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss(); 
				}
		});
		builder.create().show();												
	}
	//点击事件
	private final class OnClickControl implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int key =v.getId();
			switch(key){
			case R.id.login_back:
				UserAddActivity.this.finish();
				break;
			case R.id.tvPublishs:
				append();
				break;
			case R.id.publishPrice:
				showDialog(zhiFuBaos);
				break;
			}
		}
	}
	//追加
	private void append(){
		// isLoading blocks a second send while a request is open; it is reset on each early return
		// below.
		if(!isLoading){
			isLoading=true;
			publishContents = publishInfo.getText().toString();
			// Whitespace-only text is rejected. The 255 limit below counts the untrimmed text, so
			// 300 characters get the text_length toast.
			if(publishContents==null || publishContents.length()==0 || publishContents.trim().length()==0){
				String textNotEmpty = getResources().getString(R.string.text_not_empty);
				Toast.makeText(this,textNotEmpty,1).show();
				isLoading = false;
				return;
			}
			if(publishContents.length()>255){
				String textLength = getResources().getString(R.string.text_length);
				Toast.makeText(this,textLength,1).show();
				isLoading=false;
				return;
			}
			// The progress dialog stays up until one of the callbacks stops it.
			ProgressDialogManager.getInstance().startProgressDialog(this, "");
			// Reading the TextView rather than the field sends the price the dialog may have set.
			price = publishPrice.getText().toString();
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// getCurrentFocus() is dereferenced, so some view in the window must hold focus at
			// this point.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			// Arguments in order: user id, a fixed "E116,W211" string, price, text, post id and
			// account.
			XMenModel.getInstance().getPublishService().addMessage(""+userId, "E116,W211", price, publishContents,
					""+postId, zhiFuBaos, new CallbackListener() {			
				
						@Override
						public void onError(String error) {
							Toast.makeText(UserAddActivity.this, error, Toast.LENGTH_SHORT).show();
							ProgressDialogManager.getInstance().stopProgressDialog();
							isLoading = false;
							}
						
						@Override
						public void onCallback(Object result) {
							try {
								// The result is cast to JSONObject; a restatus of 0 means success.
								int restatus = ((JSONObject)result).getInt("restatus");
								if(restatus==0){
								//追加统计
									MobclickAgent.onEvent(UserAddActivity.this, Constants.UMENG_EVENT_APPEND);
									Intent intent = new Intent();
									// setResult keeps this Intent object, so the extras put into
									// it below still reach the caller when finish() runs.
									setResult(RESULT_OK,intent);	
									Bundle bundle  = new Bundle();
									bundle.putString("price", price);
									if(type == 0){
										bundle.putInt("position", position);
									}
									intent.putExtras(bundle);
									ProgressDialogManager.getInstance().stopProgressDialog();
									finish();
								}else{
									// A non-zero status stops the progress dialog and clears
									// isLoading, so the user can send again.
									ProgressDialogManager.getInstance().stopProgressDialog();
									isLoading = false;
									Toast.makeText(UserAddActivity.this, getResources().getString(R.string.detail_post_append_failed), 
											Toast.LENGTH_SHORT).show();
								}
							}catch (JSONException e) {
								// On a JSONException only a log entry is written; isLoading stays
								// true, so further publish clicks do nothing.
								Log.e(TAG,"JSONException append:"+e);
								e.printStackTrace();
							}
						}
				});
			}
	}
}
