/*
 * Displays a coupon passed as a serializable CouponsInfo in the intent extras and lets the user
 * copy its number or share it through the OnekeyShare dialog. setData reads the label strings
 * first, then drawInterface() sizes the coupon panels from the screen width and density, and only
 * then drawInterface(type, info) fills the panel for the coupon kind. The kind chooses which of
 * the cash, full-reduction or gift views is visible, and rule adds the usage rule and description
 * text. click reuses the stored couponsInfo, and share uses the userName set while drawing.
 */
package com.elsadex.xmen.view.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.CouponsInfo;
import com.elsadex.xmen.common.util.FileUtils;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.HashMap;
import java.util.List;

public class ForwardCouponsActivity extends MyActivity {
	private TextView textTitle,textForward;
	private LinearLayout linearMid,linearSmall,linearCash,linearFullRedu;
	private FrameLayout.LayoutParams paramsMid;
	private FrameLayout.LayoutParams paramsSmall;
	private TextView textCash,textFullMoney,textReduMoney,textGift,textConponsNumber,textTimeRange,textDesction,textUserName;
	private static final int ACTIVITY_FORWARD_COUPONS = 992;
	/**
	 * Margins in dp; drawInterface converts them to pixels with the display density, rounding by
	 * adding 0.5 before the cast.
	 */
	private static final int MARAIN_LEFT_RIGHT = 22;
	private static final int MARGIN_TOP = 100;
	private static final int MARGIN_BOTTOM = 10;
	private TextView  textRule,textPricePoint;
	/**
	 * Label strings read once in setData and joined with coupon values in rule, click and share.
	 */
	private String rule,use,desction,conponsRule,couponsNumbers,from,coupons;
	private CouponsInfo couponsInfo;
	/**
	 * Set from the coupon while drawing and used later in the share title.
	 */
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ACTIVITY_FORWARD_COUPONS, this);
		setContentView(R.layout.activity_forward_coupons);
		initCrotrol();
	}

	private void initCrotrol(){
		textTitle = (TextView) findViewById(R.id.tvTitle);
		textForward = (TextView) findViewById(R.id.tvRegister);
		linearMid = (LinearLayout) findViewById(R.id.forward_linear_mid);
		linearSmall = (LinearLayout) findViewById(R.id.forward_coupons_linear_samll);
		linearCash = (LinearLayout) findViewById(R.id.forward_linear_cahs);
		textCash = (TextView) findViewById(R.id.forward_cash_money);
		linearFullRedu = (LinearLayout) findViewById(R.id.forward_full_deru_linear);
		textFullMoney = (TextView) findViewById(R.id.forward_full_money);
		textReduMoney = (TextView) findViewById(R.id.forward_full_deru);
		textGift = (TextView) findViewById(R.id.forward_gift_text);
		textConponsNumber = (TextView) findViewById(R.id.forward_coupons_number);
		textTimeRange = (TextView) findViewById(R.id.forward_coupons_time_range);
		textUserName = (TextView) findViewById(R.id.forward_conpons_name);
		textRule = (TextView) findViewById(R.id.forward_conpons_rule);
		textPricePoint = (TextView) findViewById(R.id.forward_cash_money_point);
		textDesction = (TextView) findViewById(R.id.forward_conpons_descrtion);
		setData();
	}

	private void setData(){
		textTitle.setText(R.string.dialog_coupons);//优惠券
		textForward.setText(R.string.dialog_coupons_forword);//转发
		rule = getResources().getString(R.string.coupons_rules);
		use = getResources().getString(R.string.use);
		desction = getResources().getString(R.string.coupons_rules_descrition);
		conponsRule = getResources().getString(R.string.coupons_rule_cou);
		couponsNumbers = getResources().getString(R.string.coupons_numbers);
		from = getResources().getString(R.string.from_name);
		coupons = getResources().getString(R.string.from_name_coupons);
		drawInterface();
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				// couponsInfo is only set when extras are present; the copy and forward actions in
				// click read this field.
				couponsInfo = (CouponsInfo) bundle.getSerializable("couponsInfo");
				String type = couponsInfo.getConponsType();
				drawInterface(type, couponsInfo);
			} 
		}
	}

	//根据屏幕尺寸来动态绘制
	private void drawInterface(){
		float scale = getResources().getDisplayMetrics().density;
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int screeWidth = windowManager.getDefaultDisplay().getWidth();
		// Example: a 1080-pixel screen at density 3 gives 22*3+0.5 = 66.5, cast to 66, so the
		// square middle panel is 1080 - 132 = 948 pixels on each side.
		int midImageSize = screeWidth-(int)(MARAIN_LEFT_RIGHT*scale+0.5)*2;
		paramsMid = new FrameLayout.LayoutParams(midImageSize, midImageSize);
		paramsMid.gravity = Gravity.CENTER_HORIZONTAL;
		paramsMid.topMargin = (int) (MARGIN_TOP*scale+0.5);
		linearMid.setLayoutParams(paramsMid);
		// The bottom panel shares the middle panel's width and wraps its height; its left margin
		// uses the 10 dp constant and its bottom margin the 22 dp one.
		paramsSmall = new FrameLayout.LayoutParams(midImageSize,LayoutParams.WRAP_CONTENT);
		paramsSmall.leftMargin = (int) (MARGIN_BOTTOM*scale+0.5);
		paramsSmall.gravity = Gravity.BOTTOM;
		paramsSmall.bottomMargin = (int) (MARAIN_LEFT_RIGHT*scale+0.5);
		linearSmall.setLayoutParams(paramsSmall);
	} 

	private void drawInterface(String type,CouponsInfo couponsInfo){
		String couponsNumber = null;
		String startTime = null,endTime = null;
		// With no type or coupon nothing is drawn; number, time range and name are filled before
		// the sub-list check, so they still show when that list is empty.
		if((type == null) || type.equals(null))return;
		if(couponsInfo == null)return;
		couponsNumber = couponsInfo.getConponsNumber();
		textConponsNumber.setText(couponsNumber);
		startTime = couponsInfo.getConponsStartTime();
		endTime = couponsInfo.getConponsEndTime();
		textTimeRange.setText(startTime+" - "+endTime);
		userName = couponsInfo.getConponsName();
		textUserName.setText(userName);
		CouponsInfo couInfo = null;
		// Price, rule type and gift come from the first entry of the coupon's own list, while
		// number, dates, name and description come from the outer coupon.
		List<CouponsInfo> listCoupons = couponsInfo.getListCoupons();
		if((listCoupons != null) && (listCoupons.size() > 0))
			couInfo = listCoupons.get(0);
		else
			return;
		// The type string must parse as an integer; values other than 1, 2 or 3 leave the
		// kind-specific views as they were.
		switch (Integer.parseInt(type)) {
		case 1://心意券
			linearCash.setVisibility(View.VISIBLE);
			linearFullRedu.setVisibility(View.GONE);
			textGift.setVisibility(View.GONE);
			String priceCash = couInfo.getConponsPrice();
			if(priceCash != null){
				// Splits the price at its first dot so the fraction is shown apart: "12.50" puts
				// "12" in the cash view and ".50" in the point view, while "12" fills only the
				// cash view.
				int index = priceCash.indexOf(".");
				if(index == -1)
					textCash.setText(priceCash);
				else{
					textCash.setText(priceCash.substring(0,index));
					textPricePoint.setText(priceCash.substring(index, priceCash.length()));
				}
			}
			String typeRule = couInfo.getConponsRuleType();
			rule(typeRule,couponsInfo,couInfo);
			break;
		case 2://满减
			linearCash.setVisibility(View.GONE);
			linearFullRedu.setVisibility(View.VISIBLE);
			textGift.setVisibility(View.GONE);
			String fullPrice = couInfo.getConponsFullsPrice();
			String reduPrice = couInfo.getConponsReduPrice();
			textFullMoney.setText(fullPrice);
			textReduMoney.setText(reduPrice);
			// Full-reduction coupons always get the no-threshold rule text, whatever rule type
			// their entry holds.
			rule("1",couponsInfo,couInfo);
			break;
		case 3://礼品
			linearCash.setVisibility(View.GONE);
			linearFullRedu.setVisibility(View.GONE);
			textGift.setVisibility(View.VISIBLE);
			String gift = couInfo.getConponsGift();
			textGift.setText(gift);
			String typeRuleKe = couInfo.getConponsRuleType();
			rule(typeRuleKe,couponsInfo,couInfo);
			break;
		default:
			break;
		}
	}

	//"1"：无门槛，"2"：满额可用
	private void rule(String type,CouponsInfo couponsInfo,CouponsInfo couInfo){
		// Rule type "1" shows the no-threshold label; type "2" places the entry's full price
		// between the rule and use labels; any other value leaves the rule text unchanged.
		if(type != null && type.equals("1")){
			textRule.setText(conponsRule+getResources().getString(R.string.no_coupons_rule_use));
		}else if(type != null && type.equals("2")){
			String price = couInfo.getConponsFullPrice();
			textRule.setText(rule+price+use);
		}
		String descrtion = couponsInfo.getConponsDescrtion();
		// The description is shown after its label only when it is non-null and not the literal
		// text "null"; otherwise the view is hidden.
		if((descrtion != null) && !(descrtion.equals(null)) && !(descrtion.equals("null"))){
			textDesction.setVisibility(View.VISIBLE);
			textDesction.setText(desction+descrtion);
		}else{
			textDesction.setVisibility(View.GONE);
		}
	}

	public void click(View v){ 
		if(null != v){
			int key = v.getId();
			switch (key) {
			case R.id.login_back:
				finish();
				break;
			case R.id.tvRegister://转发
				// The share text is the coupon-number label followed by the number, and the same
				// number is put into both share links.
				share(couponsInfo.getConponsNumber(),(couponsNumbers+couponsInfo.getConponsNumber()));
				break;
			case R.id.forward_coupons_copy://复制
				// Copies only the bare coupon number and confirms with a toast.
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(couponsInfo.getConponsNumber()); 
				Toast.makeText(this, getResources().getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	//分享
	private void share(final String discountNumber,final String content){
		OnekeyShare oks = new OnekeyShare();
		oks.setUrl("http://www.coupon-share.example:80/dsweb/discountDetail?discountNo="+discountNumber);
		oks.setTitleUrl("http://www.coupon-share.example/dsweb/postDetail?pid="+discountNumber);
		oks.setTitle(from+userName+coupons);
		oks.setText(content);
		// The share image is whatever file path FileUtils returns for the "discountIcon" name.
		String path = FileUtils.savaBitmapAndGetPath("discountIcon",this);
		oks.setImagePath(path);
		// Share results reach this listener but are ignored, since all three callbacks are empty.
		PlatformActionListener pal = new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {}
			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {}
			@Override
			public void onCancel(Platform arg0, int arg1) {}
		};
		oks.setCallback(pal);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, ShareParams paramsToShare) {
				// 判断是否是weibo分享
				if(platform.getName().equals(SinaWeibo.NAME) || 
						platform.getName().equals(TencentWeibo.NAME)){
					// Only for the two Weibo platforms is the post link appended to the text,
					// after two spaces, so the link appears in the posted text.
					paramsToShare.setText(content
							+"  http://www.coupon-share.example/dsweb/postDetail?pid="+discountNumber);
				}
			}
		});
		// 启动分享GUI  显示快捷分享
		oks.show(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the registration that onCreate made under the same key.
		ViewManager.getInstance().destoryActivity(ACTIVITY_FORWARD_COUPONS, this);
	}
}
