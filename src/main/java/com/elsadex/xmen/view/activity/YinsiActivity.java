/*
 * Builds the privacy settings screen: it hides the register label, sets the title, and reads
 * customerType from the logged-in user's info map to decide whether the frozen-account row is
 * wired up. Clicks are dispatched by view id in one listener. The back area closes the screen. The
 * frozen row and the blacklist row both open HeiMingDanActivity, passing the extra "type" as 1 or
 * 0 respectively.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.util.LoginInfoManage;

import java.util.Map;

/**隐私*/
public class YinsiActivity extends MyActivity implements View.OnClickListener {

	private static final String TAG = "YinsiActivity";
	
	/**
	 * 隐藏
	 */
	private TextView hide;
	
	/**
	 * 另一个隐藏字
	 */
	private TextView textFlag;
	
	/**
	 * 解冻
	 */
	private RelativeLayout frozenRelative;
	
	/**
	 * 黑名单
	 */
	private RelativeLayout heiMingDan;
	
	/**
	 * 返回键
	 */
	private TextView back;
	private LinearLayout linearBack;
	private TextView title;
	
	
	//type=1表示解冻用户，不然隐藏
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yinsi);
		init();
	}
	
	
	private void init() {
		hide=(TextView)findViewById(R.id.tvRegister);
		 textFlag=(TextView)findViewById(R.id.yingsiTv);
		back=(TextView)findViewById(R.id.tvCancel);
		
		linearBack =(LinearLayout) findViewById(R.id.login_back);
		title=(TextView)findViewById(R.id.tvTitle);
		title.setText(R.string.yingsi);
		
		
		hide.setVisibility(View.GONE);
		linearBack.setOnClickListener(this);
		
		Map<String,Object> map=LoginInfoManage.getInstance().getUserInfo();
		
	      // A null map and a missing key both end in the catch: map.get on null throws, and a
	      // missing key gives the string "null", which parseInt rejects.
	      try {
	          type=Integer.parseInt(map.get("customerType")+"");
	      } catch (Exception e) {
	          Log.e(TAG, "Exception "+e);
	          e.printStackTrace();
              type=0;
	      }
	     
		
	    	   // Only when type is 1 is the frozen row looked up, made visible and given the click
	    	   // listener; otherwise frozenRelative stays null and the row keeps whatever
	    	   // visibility the layout gives it.
	    	   if(type==1){
	    		   frozenRelative=(RelativeLayout)findViewById(R.id.frozen);
	    		   frozenRelative.setVisibility(View.VISIBLE);
	    		   frozenRelative.setOnClickListener(this);
	    	   }
	    	   
	    	   
	    	   
	    	   heiMingDan=(RelativeLayout)findViewById(R.id.heiMingDan);
	    	   heiMingDan.setOnClickListener(this);
	    	  
	       
	}
	
	
	
	

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.login_back:
			finish();
			break;
		case R.id.frozen:
		{
			// The extra "type" is the only difference between this launch (1) and the blacklist
			// launch (0).
			Intent intent =new Intent(YinsiActivity.this,HeiMingDanActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	    break;

	    case R.id.heiMingDan:
			Intent intent =new Intent(YinsiActivity.this,HeiMingDanActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
	    	
		default:
			break;
		}
		
	}
	
	
	
	

}
