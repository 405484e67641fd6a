/*
 * Drives a screen that publishes a new goods poster or edits an existing one: a horizontal strip
 * of images, a text body, price and stock specs, and a delivery and freight setup. The state lives
 * mostly in the views themselves. The shown texts of two labels record the delivery and freight
 * modes, and a tag on a toggle label records single or multiple specs. publish() reads and
 * validates that state and builds the request body. It then uploads images one by one; when every
 * upload has returned, it sends the poster and fetches the stored result before leaving. An
 * isLoading flag, reset in every failure callback, blocks a second submission while that chain
 * runs.
 */
package com.elsadex.xmen.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.Constants;
import com.elsadex.xmen.common.entity.AddressInfoBean;
import com.elsadex.xmen.common.entity.GoodInfo;
import com.elsadex.xmen.common.entity.GoodsInfo;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.ImageTagEntity;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.ShippingInfoBean;
import com.elsadex.xmen.common.entity.TagMessage;
import com.elsadex.xmen.common.entity.TakeDeliveryInfoBean;
import com.elsadex.xmen.common.entity.TakeDeliveryTimeInfoBean;
import com.elsadex.xmen.common.util.AndroidTagUtil;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ImageInfoToJsonObjectUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.ProductDialogAdapter;
import com.elsadex.xmen.view.adapter.ProductEditAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布商品
 * 
 */
public class ProductEditActivity extends MyActivity {
	
	/**
	 * Also the suffix of the local storage key (userId + TAG) under which the last used shipping
	 * setup is saved and read back.
	 */
	private static final String TAG = "ProductEditActivity";
	
	/**
	 * Image entries shown by the adapter; the code keeps one empty PostInfo as the last entry, so
	 * the real image count is size() - 1, and upload and validation code skip that last slot.
	 */
	private List<PostInfo> list = new ArrayList<PostInfo>();
	
	private RecyclerView recyclerView;
	
	private ProductEditAdapter adapter;
	
	private TextView textPublish;
	
	
	/**
	 * Key under which this activity registers itself with ViewManager in onCreate and unregisters
	 * in onDestroy.
	 */
	private static final int ACTIVITY_PRODUCT_EDIT = 9432;
	
	/**
	 * Request code for the delivery-rule editor; onActivityResult replaces takeDeliveryInfoBean
	 * from its result.
	 */
	private static final int ACTIVITY_REQUEST_CODE = 9433;
	
	/**
	 * Request code for the store address picker; its result fills textStoreAddress and marks it
	 * set with tag "1".
	 */
	private static final int ACTIVITY_REQUEST_CODE_ADDRESS = 9434;
	
    private TextView textTitle;
	
	private String userId;
	
	/**
	 * Poster body assembled at the end of publish() and read later by publish(array, listPost,
	 * type) once the images are uploaded, so it must be built before the upload starts.
	 */
	private JSONObject jsonObject;
	
	/**
	 * Stays "-1" for a new poster; editProduct replaces it with the existing poster id, which goes
	 * into every spec, shipping and poster object.
	 */
	private String pid = "-1";
	
	/**
	 * True from the start of an upload until success or any error callback; publish() ignores taps
	 * while it is set.
	 */
	private boolean isLoading = false;
	
	/**
	 * Counts upload errors in one attempt so only the first failing image shows a toast; publish()
	 * resets it to 0.
	 */
	private int ERROR_COUNT = 0;
	
	/**
	 * 0 when publishing new goods, 1 when editing; read from the intent and used to pick which
	 * images to upload and where to go after success.
	 */
	private int type = 0;
	
	private EditText editContent;
	
	private TextView textOtherSpeci;
	
    private TextView textHint;
	
	private EditText editSiglePrice;
	
	private EditText editSigleNumber;
	
	private RelativeLayout relativeSigle;
	
	private LinearLayout linearMoreSpeci;
	
	/**
	 * One shared LayoutParams instance that showOrHide re-anchors under either the single-spec
	 * block or the multi-spec list.
	 */
	private RelativeLayout.LayoutParams params;
	
	private LinearLayout linearContainer;
	
	private View viewLineBelowSpeci;
	
	/**
	 * Screen density used to turn 10dp into pixels for the spec divider margin.
	 */
	private float scale;

    /**
     * Multi-spec rows, kept index-aligned with the children of linearContainer so a delete can
     * remove both at the same position.
     */
    private List<GoodsInfo> listGoods = new ArrayList<GoodsInfo>();
    
    /**
     * Freight rows, kept index-aligned with the children of linearContainerFeight; index 0 is the
     * default row without areas, later rows carry chosen areas.
     */
    private List<GoodsInfo> listFreiht = new ArrayList<GoodsInfo>();
    
    private LinearLayout linearAddSpeci;
    
    /**
     * Successful uploads counted in the current attempt; publish starts when it equals the number
     * of images sent.
     */
    private int imageUpLoadCount = 0;
    
	/**
	 * Upload results, sized per attempt and filled by the slot each result reports as its tag.
	 */
	private ImageInfoBean[] array = null;
	
	private LinearLayout linearAddFeigth;
	
	private LinearLayout linearContainerFeight;
	
	private LinearLayout linearAddRoomFeight;
	
	private RelativeLayout relativeStoreAddress;
	
	private RelativeLayout relativeFeight;
	
	/**
	 * Counts 401 replies in one publish attempt so the upload token is refreshed at most once.
	 */
	private int token_check = 0;
	
	private TextView textFeight;
	
	private View viewLineBelowFeight;
	
	/**
	 * Placeholder text of an area row; publish() treats a row still showing it as having no area
	 * chosen.
	 */
	private String select_room;
	
	private TextView textStoreAddress;
	
	private LinearLayout linearRuleContainer;
	
	private TextView textGoodsMethod;
	
	private LinearLayout linearAlones;
	
	private ImageView imageAlones;
	
	/**
	 * Shipping beans rebuilt on every publish and saved locally so the next new poster starts from
	 * the same setup.
	 */
	List<ShippingInfoBean> listFeight = new ArrayList<ShippingInfoBean>();
    
	/**
	 * These labels are loaded from resources in setData; the delivery and freight modes are stored
	 * as which label a TextView shows, and publish() maps them back to integer codes.
	 */
	private static String EXPRESS ;
	
	private static String SINCE;
	
	private static String TAKE_DELIVERY;
	
	private static String CHARGE_BY_PRICE;
	
	private static String FREE_SHIPING;
	
	private static String TO_PAY;
	
	private View viewLineBelowStroeAddress;
	
	private RelativeLayout relativeTakeRule;
	
	private View viewLineBelowHeight;
	
	/**
	 * Spec id of the single spec when editing; stays 0 for a new poster.
	 */
	private int id = 0;
	
	/**
	 * Delivery-rule data shown in linearRuleContainer and sent when the delivery mode is take
	 * delivery.
	 */
	private TakeDeliveryInfoBean takeDeliveryInfoBean;
	
	/**
	 * Placeholder text colour for new area rows; COLOR_BLACK is used once a row shows real area
	 * names.
	 */
	private int COLOR_RED ;
	
	private int COLOR_BLACK;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered by key so ViewManager can reach this screen; onDestroy removes the same key.
		ViewManager.getInstance().addActivity(ACTIVITY_PRODUCT_EDIT, this);
		// Swipe-back is turned off; the back key goes through the confirmation dialog in
		// onBackPressed.
		setSwipeBackEnable(false);
		setContentView(R.layout.activity_publish_or_edit_goods);
		initCrotrol();
	}
	
	/**
	 * 描述：初始化控件
	 */
	private void initCrotrol(){
		// Looks up every view before setData fills them, then attaches click handlers; the
		// handlers here carry no captured row view because none of their click cases use one.
		textTitle = (TextView) findViewById(R.id.tvTitle);
		textPublish = (TextView) findViewById(R.id.tvRegister);
		recyclerView = (RecyclerView) findViewById(R.id.recyler_view);
		editContent = (EditText) findViewById(R.id.product_edit_content);
		textOtherSpeci = (TextView) findViewById(R.id.product_more_speci);
		textHint = (TextView) findViewById(R.id.product_size_price);
		relativeSigle = (RelativeLayout) findViewById(R.id.product_edit_relative);
		viewLineBelowSpeci = findViewById(R.id.product_edit_view_line_mar);
		linearMoreSpeci = (LinearLayout) findViewById(R.id.product_edit_list_view);
		linearContainer = (LinearLayout) findViewById(R.id.product_edit_linear_container);
		linearAddSpeci = (LinearLayout) findViewById(R.id.more_speci_foot_text);
		editSiglePrice = (EditText) findViewById(R.id.product_edit_price_input);
		editSigleNumber = (EditText) findViewById(R.id.product_edit_goods_left);
		
		//发货方式 物流
		relativeFeight = (RelativeLayout) findViewById(R.id.product_edit_goods_send_method_price);
		textGoodsMethod = (TextView) findViewById(R.id.product_text_method_goods_send);
		textFeight = (TextView) findViewById(R.id.product_text_method_goods_send_set);
		viewLineBelowFeight = findViewById(R.id.product_edit_view_line_below_charge_price);
		linearAddFeigth = (LinearLayout) findViewById(R.id.product_edit_linear_add_feight);
		linearContainerFeight = (LinearLayout) findViewById(R.id.product_edit_linear_container_feight);
		linearAddRoomFeight = (LinearLayout) findViewById(R.id.add_freight_room_linear);
		
		//送货到门
		relativeStoreAddress = (RelativeLayout) findViewById(R.id.product_edit_relative_store_address);
		textStoreAddress = (TextView) findViewById(R.id.product_edit_store_address);
		viewLineBelowStroeAddress = findViewById(R.id.product_edit_view_line_below_methods);
		viewLineBelowHeight = findViewById(R.id.product_edit_view_line_below_line_views);
		relativeTakeRule = (RelativeLayout) findViewById(R.id.product_edit_relative_take_rule);
		linearRuleContainer = (LinearLayout) findViewById(R.id.product_edit_goods_linear_rules_container);

		linearAlones = (LinearLayout) findViewById(R.id.product_alone);
		imageAlones = (ImageView) findViewById(R.id.un_select);
		
		// Created once here and reused by every showOrHide call.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Runs before the listeners are set, so restoring a poster does not depend on any click
		// handler.
		setData();
		
		textOtherSpeci.setOnClickListener(new OnClickCrotrol());
		linearAddSpeci.setOnClickListener(new OnClickCrotrol());
		linearAddRoomFeight.setOnClickListener(new OnClickCrotrol());
		relativeStoreAddress.setOnClickListener(new OnClickCrotrol());
		relativeTakeRule.setOnClickListener(new OnClickCrotrol());
		linearAlones.setOnClickListener(new OnClickCrotrol());
	}
	
	/**
	 * 进行事件监听
	 * @param view
	 */
	public void click(View view){
		// Handles the clicks that are not given an OnClickCrotrol: back asks for confirmation, the
		// two method rows open choice dialogs, and the publish label starts publish().
		if(view != null){
			int key = view.getId();
			switch (key) {
			case R.id.login_back:
				showDialog();
				break;
			case R.id.product_edit_goods_send_method:
				//配送方式
				showDialogMethod();
				break;
			case R.id.product_edit_goods_send_method_price:
				//物流计价方式
				showDialogFeight();
				break;
			case R.id.tvRegister:
				//发布
				publish();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 描述：初始化数据
	 */
	private void setData(){
		//获取用户id
		Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
		
		// A missing login map leaves userId null, which still goes into the storage key and the
		// request objects.
		if(map != null){
			userId = ""+map.get("id");
		}
		
		textTitle.setText(R.string.edit_goods);
		textPublish.setText(R.string.publish);
		// The mode labels must be loaded before any text comparison in shippingList, the dialogs
		// or publish().
		EXPRESS = getResources().getString(R.string.express);
		SINCE = getResources().getString(R.string.since);
		CHARGE_BY_PRICE = getResources().getString(R.string.charge_by_price);
		FREE_SHIPING = getResources().getString(R.string.free_shipping);
		TO_PAY = getResources().getString(R.string.to_pay_s);
		TAKE_DELIVERY = getResources().getString(R.string.take_delivery);
		COLOR_RED = getResources().getColor(R.color.prices_colors);
		COLOR_BLACK = getResources().getColor(R.color.text_color_start);
		select_room = getResources().getString(R.string.select_room);
		
		scale = getResources().getDisplayMetrics().density;
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);  
		// The image strip scrolls sideways; the adapter starts without data until the intent is
		// read.
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		adapter = new ProductEditAdapter(null, this);
		recyclerView.setAdapter(adapter);
		
		Intent intent = getIntent();
		if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// type 0 receives the picked images as a list; type 1 receives one PostInfo to
					// edit under the same "list" key.
					type = bundle.getInt("type", 0);
					switch (type) {
					case 0:
						list = (List<PostInfo>) bundle.getSerializable("list");
						PostInfo postInfo = new PostInfo();
						
						// Adds the trailing empty entry that the rest of the code expects at the
						// end of the list.
						list.add(postInfo);
						adapter.setData(list);
						adapter.notifyDataSetChanged();
						// Scrolls to the last, empty slot.
						recyclerView.scrollToPosition(list.size() - 1);
						// Restores the last saved shipping setup for this user; without one, a
						// single blank default freight row is added.
						List<ShippingInfoBean> listShiping = LoginInfoManage.getInstance().getUserPublishData(this, userId+TAG);
						if(listShiping != null && listShiping.size() != 0){
							shippingList(listShiping);
						}else {
							addViewFeight(0);
						}
						
						break;
					case 1:
						// Editing fills images, text, specs and shipping from the stored poster.
						PostInfo postInfos = (PostInfo) bundle.getSerializable("list");
						editProduct(postInfos);
						break;
					default:
						break;
					}
			}
		}
	}
	
	/**
	 * 描述：编辑商品界面
	 * @param postInfo
	 */
	private void editProduct(PostInfo postInfo){
		// Requires the list to be empty beforehand, because notifyData appends the stored images
		// and then one trailing empty entry.
		if(postInfo != null){
			// With pid set, the request objects carry the existing poster id instead of "-1".
			pid = ""+postInfo.getPosterId();
			String content = postInfo.getPosterContent();
			List<GoodInfo> listGood = postInfo.getListGood();
			List<ImageInfoBean> listImageInfoBean = postInfo.getListImageInfoBean();
			notifyData(listImageInfoBean);
			editContent.setText(content);
			speciList(listGood);
			List<ShippingInfoBean> listShip = postInfo.getListShipping();
			shippingList(listShip);
		}
	}
	
	/**
	 * 描述：物流计价方式
	 * @param listShip
	 */
	private void shippingList(List<ShippingInfoBean> listShip){
		// Only the first bean decides the freight and delivery modes; when it is free shipping,
		// pay after trade or self pickup, the method returns at once and the later beans are not
		// shown.
		if(listShip != null){
			// Clears the list and its container together so their indexes stay aligned.
			listFreiht.clear();
			linearContainerFeight.removeAllViews();
			int size = listShip.size();
			for(int i = 0; i < size; i++){
				ShippingInfoBean shippingInfoBean = listShip.get(i);
				String unFreight = shippingInfoBean.getUnitFreight();
				int increaseCount = shippingInfoBean.getIncreasedUnit();
				String increaseFreight = shippingInfoBean.getIncreasedFreight();
				int freeShipCount =  shippingInfoBean.getFreeShipUnit();
				String areaIds = shippingInfoBean.getAreaIds();
				String areaNames = shippingInfoBean.getAreaNames();
				int isSeparatedFreight = shippingInfoBean.getIsSeparatedFreight();
				int id = shippingInfoBean.getId();
				// Bean 0 becomes the default row; every later bean becomes an area row with a
				// delete button.
				if(i == 0){
					int shipType = shippingInfoBean.getShipType();
					int deliveryType = shippingInfoBean.getDeliveryType();
					
					// The freight mode is checked before the delivery mode, so a bean with
					// shipType 2 returns before textGoodsMethod is set and that label keeps its
					// current text.
					switch (shipType) {
					case 1:
						//按计价
						textFeight.setText(CHARGE_BY_PRICE);
						
						break;
					case 2:
						//包邮
						textFeight.setText(FREE_SHIPING);
						linearAddFeigth.setVisibility(View.GONE);
						listFreiht.clear();
						linearContainerFeight.removeAllViews();
						return ;
					case 3:
						//交易完成后付款
						textFeight.setText(TO_PAY);
						linearAddFeigth.setVisibility(View.GONE);
						listFreiht.clear();
						linearContainerFeight.removeAllViews();
						return ;
					default:
						break;
					}
					
					switch (deliveryType) {
					case 1:
						//快递
						textGoodsMethod.setText(EXPRESS);
						break;

					case 2:
						//自提
						textGoodsMethod.setText(SINCE);
						linearAddFeigth.setVisibility(View.GONE);
						relativeFeight.setVisibility(View.GONE);
						listFreiht.clear();
						linearContainerFeight.removeAllViews();
						return;
					case 3:
						//同城送货到门
						textGoodsMethod.setText(TAKE_DELIVERY);
						relativeFeight.setVisibility(View.GONE);
						viewLineBelowFeight.setVisibility(View.GONE);
						linearAddFeigth.setVisibility(View.GONE);
						relativeStoreAddress.setVisibility(View.VISIBLE);
						viewLineBelowStroeAddress.setVisibility(View.VISIBLE);
						viewLineBelowHeight.setVisibility(View.VISIBLE);
						relativeTakeRule.setVisibility(View.VISIBLE);
						// Converts the first bean into the delivery-rule form that
						// addViewTakeDelive and the rule editor use.
						takeDeliveryInfoBean = LoginInfoManage.getInstance().shipInfoToTakedeliveInfo(shippingInfoBean);
						break;
					default:
						break;
					}
					// Take delivery shows the rule block and the store address instead of a
					// freight row.
					if(deliveryType == 3){
                        addViewTakeDelive(takeDeliveryInfoBean);
                        
                        // The store address is read from local storage by user id; tag "1" or "0"
                        // records whether one exists, and publish() refuses take delivery while it
                        // is "0".
                        String address = LoginInfoManage.getInstance().getGoodsAddress(""+userId, this);
                        if(address != null && !address.equals(null)){
                        	textStoreAddress.setTag("1");
                        	textStoreAddress.setVisibility(View.VISIBLE);
                        	textStoreAddress.setText(address);
                        }else {
                        	textStoreAddress.setTag("0");
                        	textStoreAddress.setVisibility(View.GONE);
						}
					}else {
						// Express delivery with charge by price: bean 0 becomes the visible
						// default freight row.
						addViewFeight(0, unFreight, 
								increaseCount, 
								increaseFreight, 
								freeShipCount, 
								areaIds, areaNames,isSeparatedFreight,id);
					}
				}else{
					addViewFeight(1, unFreight, 
							increaseCount, 
							increaseFreight, 
							freeShipCount, 
							areaIds, areaNames,isSeparatedFreight,id);
				}
			}
		}
	}
	
	/**
	 * Replaces the rule block with one inflated view; a null bean leaves the block as it was.
	 */
	private void addViewTakeDelive(TakeDeliveryInfoBean takeDeliveryInfoBean){
		if(takeDeliveryInfoBean != null){
			linearRuleContainer.removeAllViews();
			String startKilo = takeDeliveryInfoBean.getUnits();
			String startFreight = takeDeliveryInfoBean.getUnitFreight();
			String addkilo = takeDeliveryInfoBean.getIncreasedUnit();
			String addFreght = takeDeliveryInfoBean.getIncreasedFreight();
			String man = takeDeliveryInfoBean.getFreeShipPrice();
			String rangeSend = takeDeliveryInfoBean.getMaxUnit();
			TakeDeliveryTimeInfoBean takeDeliveryTimeInfoBean = takeDeliveryInfoBean.getTimeRuleDTO();
			String timeInter = null;
			String timeDelay = null;
			List<TakeDeliveryTimeInfoBean> listTime = null;
			if(takeDeliveryTimeInfoBean != null){
				// Interval and delay values get the localized hours suffix appended; both stay
				// null when the bean has no time rule.
				timeInter = takeDeliveryTimeInfoBean.getInterval()+getResources().getString(R.string.hours);
				timeDelay = takeDeliveryTimeInfoBean.getTimeDelay()+getResources().getString(R.string.hours);
				listTime = takeDeliveryTimeInfoBean.getIntervalTimeDTOs();
			}
			linearRuleContainer.setVisibility(View.VISIBLE);
			View view = LayoutInflater.from(this).inflate(R.layout.activity_take_rule_container, null);
			TextView textStartKilo = (TextView) view.findViewById(R.id.take_rule_kilo_start);
			TextView textStartFreght = (TextView) view.findViewById(R.id.take_rule_kilo_start_feight);
			TextView textKiloAdd = (TextView) view.findViewById(R.id.take_rule_kilo_add);
			TextView textFreghtAdd = (TextView) view.findViewById(R.id.take_rule_kilo_start_feight_add);
			TextView textMan = (TextView) view.findViewById(R.id.take_rule_kilo_start_feight_man);
			TextView textRange = (TextView) view.findViewById(R.id.take_rule_kilo_start_range);
			TextView textTimeInter = (TextView) view.findViewById(R.id.take_rule_time_send_interval);
			TextView textTimeDelay = (TextView) view.findViewById(R.id.take_rule_time_delay);
			LinearLayout linearTime = (LinearLayout) view.findViewById(R.id.linear_time);
			// Distances are divided by 1000 for display, for example a start of "3000" shows as
			// "3.0"; a non-numeric value makes Double.parseDouble throw.
			textStartKilo.setText(""+(Double.parseDouble(startKilo)/1000));
			textStartFreght.setText(startFreight);
			textKiloAdd.setText(""+(Double.parseDouble(addkilo)/1000));
			textFreghtAdd.setText(addFreght);
			textMan.setText(man);
			textRange.setText(""+(Double.parseDouble(rangeSend)/1000));
			textTimeInter.setText(timeInter);
			textTimeDelay.setText(timeDelay);
			// Each time slot becomes one child row showing "start - end".
			if(listTime != null){
				int size = listTime.size();
				for(int i = 0; i < size; i++){
					String time = listTime.get(i).getStartTime()+" - "+listTime.get(i).getEndTime();
					View childView = LayoutInflater.from(this).inflate(R.layout.activity_time, null);
					TextView textTime = (TextView) childView.findViewById(R.id.time);
					textTime.setText(time);
					linearTime.addView(childView);
				}
			}
			linearRuleContainer.addView(view);
		}
	}
	
	/**
	 * 描述：查看界面添加view
	 * @param type
	 * @param unFreight
	 * @param increaseCount
	 * @param increaseFreight
	 * @param freeShipCount
	 * @param areaIds
	 * @param areaNames
	 * @param isSeparatedFreight
	 * @param id
	 */
	private void addViewFeight(int type, String unFreight,
			int increaseCount, String increaseFreight, int freeShipCount, String areaIds,
			String areaNames, int isSeparatedFreight,int id){
		// Builds a freight row from stored values; the area text starts black because the row
		// shows real names or the layout's own text, not the red placeholder.
		View view = LayoutInflater.from(this).inflate(R.layout.product_edit_feight_head, null);
		EditText editPrice = (EditText) view.findViewById(R.id.product_price_input);
		EditText edtiAddPrice = (EditText) view.findViewById(R.id.product_edit_add_price_feight);
		EditText editNumber = (EditText) view.findViewById(R.id.product_edit_googs_number_man);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.select_room_linear);
		TextView textRoom = (TextView) view.findViewById(R.id.select_room);
		LinearLayout linearAlone = (LinearLayout) view.findViewById(R.id.alone_feight_linear);
		ImageView imageSelect = (ImageView) view.findViewById(R.id.un_select);
		LinearLayout linearDelete = (LinearLayout) view.findViewById(R.id.linear_delete);
		View viewLine = view.findViewById(R.id.divide_view_line);
		EditText editAdd = (EditText) view.findViewById(R.id.product_number_goods_edit);
		List<AddressInfoBean> listAddress = null;
		//设置初始值
		textRoom.setTextColor(COLOR_BLACK);
		// Type 0 is the default row: no area picker, no delete and no divider, and it also hides
		// the shared separate-freight toggle. Type 1 shows them all.
		switch (type) {
		case 0:
			linearLayout.setVisibility(View.GONE);
			linearAlone.setVisibility(View.GONE);
			linearDelete.setVisibility(View.GONE);
			viewLine.setVisibility(View.GONE);
			linearAlones.setVisibility(View.GONE);
			break;
		case 1:
			linearLayout.setVisibility(View.VISIBLE);
			linearAlone.setVisibility(View.GONE);
			linearDelete.setVisibility(View.VISIBLE);
			viewLine.setVisibility(View.VISIBLE);
			linearAlones.setVisibility(View.VISIBLE);
			// The shared imageAlones toggle takes this row's setting, so when several area rows
			// are restored the last one decides what it shows.
			if(isSeparatedFreight == 1){
				imageAlones.setTag("1");
				imageAlones.setImageResource(R.drawable.check_true);
			}else if (isSeparatedFreight == 0) {
				imageAlones.setTag("0");
				imageAlones.setImageResource(R.drawable.check_no_image);
			}
			String name = getAreaName(areaNames);
			textRoom.setText(name);
			// Rebuilds the chosen areas from the stored names and ids so the area picker and
			// publish() can use them.
			listAddress = getAddressInfoList(areaNames, areaIds);
			linearLayout.setOnClickListener(new OnClickCrotrol(textRoom));
			linearAlone.setOnClickListener(new OnClickCrotrol(imageSelect));
			linearDelete.setOnClickListener(new OnClickCrotrol(view));
			break;
		default:
			break;
		}
		
		editPrice.setText(unFreight);
		edtiAddPrice.setText(increaseFreight);
		editNumber.setText(""+freeShipCount);
		editAdd.setText(""+increaseCount);
		// Adds the view and then its GoodsInfo, keeping linearContainerFeight and listFreiht at
		// the same index.
		linearContainerFeight.addView(view);
		addViewToList(editPrice,edtiAddPrice,editNumber,textRoom,imageSelect,editAdd,listAddress,id);
	}
	
	/**
	 * Turns the stored names into display text: "a;b;" becomes "a,b", because String.split drops
	 * the trailing empty piece; a null input gives null.
	 */
	private String getAreaName(String areasName){
		String s = null;
		if(areasName != null){
			StringBuffer buffer = new StringBuffer();
			String[] name = areasName.split(";");
			if(name != null){
				for(int i = 0; i < name.length; i++){
					if(i == name.length - 1){
						buffer.append(name[i]);
					}else {
						buffer.append(name[i]+",");
					}
				}
				s = buffer.toString();
			}
		}
		return s;
	}
	
	/**
	 * Pairs names and ids by position, so "a;b" with "11;12" gives two beans. It returns null when
	 * either input is null or the counts differ; Integer.parseInt throws on a non-numeric id.
	 */
	private List<AddressInfoBean> getAddressInfoList(String areasName,String areasId){
		List<AddressInfoBean> listAddress = null;
		if(areasName != null && areasId != null){
			String[] name = areasName.split(";");
			String[] id   = areasId.split(";");
			if(name != null && id != null && (name.length == id.length)){
				listAddress = new ArrayList<AddressInfoBean>();
				for(int i = 0; i < name.length; i++){
					AddressInfoBean addressInfoBean = new AddressInfoBean();
					addressInfoBean.setId(Integer.parseInt(id[i]));
					addressInfoBean.setName(name[i]);
					listAddress.add(addressInfoBean);
				}
			}
		}
		return listAddress;
	}
	
	/**
	 * 描述：恢复图片打的信息
	 * @param listImageInfoBean
	 */
	private void notifyData(List<ImageInfoBean> listImageInfoBean){
		// Each stored image becomes a PostInfo with status 1 and its original ImageInfoBean. Its
		// flag is not set to 3, so an edit upload skips it and getArray reuses the stored bean.
		if(listImageInfoBean != null){
			int size = listImageInfoBean.size();
			for(int i = 0; i < size; i++){
				PostInfo postInfo = new PostInfo();
				String path = listImageInfoBean.get(i).getPath();
				postInfo.setFilePath(path);
				postInfo.setStatus(1);
				tagBandToImageId(postInfo,listImageInfoBean.get(i).getListTag());
				postInfo.setImageInfoBean(listImageInfoBean.get(i));
				list.add(postInfo);
			}
			// Re-adds the trailing empty entry after the restored images.
			list.add(new PostInfo());
			adapter.setData(list);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 描述：多种样市的信息
	 * @param list
	 */
	private void speciList(List<GoodInfo> list){
		// A type 0 spec switches to single mode, fills the single fields and returns. Otherwise
		// the first entry switches to multi mode; showOrHide then inserts one blank row through
		// dataToView, which is cleared at once so that only stored rows remain.
		if(list != null){
			int size = list.size();
			for(int i = 0; i < size; i++){
				GoodInfo goodInfo = list.get(i);
				int type = goodInfo.getType();
				if(type == 0){//标准
					showOrHide("1");
					String price = goodInfo.getPrice();
					String number = goodInfo.getNumber();
					id = goodInfo.getId();
					editSiglePrice.setText(price);
					editSigleNumber.setText(number);
					return ;
				}else {//多种样式
					if(i == 0){
						showOrHide("0");
						linearContainer.removeAllViews();
						listGoods.removeAll(listGoods);
					}
					// This local id shadows the field; each row keeps its own spec id in
					// listGoods.
					int id = goodInfo.getId();
					String price = goodInfo.getPrice();
					String number = goodInfo.getNumber();
					String style = goodInfo.getStyle();
					View view = LayoutInflater.from(this).inflate(R.layout.activity_more_speci, null);
					LinearLayout linearDelete = (LinearLayout) view.findViewById(R.id.more_speic_linear_delete);
					EditText editSpeci = (EditText) view.findViewById(R.id.more_spei_style);
					EditText editPrice = (EditText) view.findViewById(R.id.more_spei_price);
					EditText editNumber = (EditText) view.findViewById(R.id.more_spei_number);
					editPrice.setText(price);
					editNumber.setText(number);
					editSpeci.setText(style);
					linearContainer.addView(view);
					addView(editSpeci, editPrice, editNumber, id);
					linearDelete.setOnClickListener(new OnClickCrotrol(view));
					editSpeci.addTextChangedListener(new OnTextChange());
				}
			}
		}
	}
	
	/**
	 * 描述：恢复图片和标签的关系
	 * @param postInfo
	 * @param listTag
	 */
	private void tagBandToImageId(PostInfo postInfo,List<TagMessage> listTag){
		// Copies each tag's text and its x/y position into image tag entities; Double.parseDouble
		// throws if a stored coordinate is not numeric.
		if(postInfo != null && listTag != null){
			
			List<ImageTagEntity> listImage = new ArrayList<ImageTagEntity>();
			int size = listTag.size();
			for(int i = 0; i < size; i++){
				TagMessage tagMessage = listTag.get(i);
				String value = tagMessage.getContent();
				String x = tagMessage.getX();
				String y = tagMessage.getY();
				ImageTagEntity imageTagEntity = new ImageTagEntity();
				imageTagEntity.setTagContent(value);
				imageTagEntity.setX(Double.parseDouble(x));
				imageTagEntity.setY(Double.parseDouble(y));
				listImage.add(imageTagEntity);
			}
			postInfo.setListImage(listImage);
		}
	}
	
	/**
	 * 描述：上传信息
	 */
	private void publish(){
		// More than one entry means at least one real image besides the trailing empty slot.
		if(list != null && list.size() > 1){
			String content = editContent.getText().toString();
			if(content == null || content.trim().length() == 0){
				Toast.makeText(this, getResources().getString(R.string.words_not_empty), Toast.LENGTH_SHORT).show();
				return ;
			}
			String priceSigle = null;
			String numberSigle = null;
			//进行规格和物流计价
			JSONArray jsonArray = new JSONArray();
			 
			// The tag records the current spec mode: "0" single, "1" multiple. Any other value
			// adds no spec objects.
			String tag = (String) textOtherSpeci.getTag();
			
			if(tag != null && tag.equals("0")){//单个
				JSONObject jsonObject = new JSONObject();
			     priceSigle = editSiglePrice.getText().toString();
				 numberSigle = editSigleNumber.getText().toString();
				 // Type 0 rejects an empty price and the literal zeros "0", "0.0" and "0.00".
				 if(checkPriceIsNull(priceSigle,0)){
					 Toast.makeText(ProductEditActivity.this, getResources().getString(R.string.input_goods_price), Toast.LENGTH_SHORT).show();
					 return ;
				 }
				 // Rejects prices with a leading zero, such as "012"; the next check rejects any
				 // other malformed value, such as "1.234".
				 if(checkPriceRegex(priceSigle)){
					 String priceFormats = getResources().getString(R.string.price_formats);
					 Toast.makeText(ProductEditActivity.this, priceFormats, Toast.LENGTH_SHORT).show();
					 return ;
				 }
				 if(checkPriceRegexs(priceSigle)){
					 String priceFormat = getResources().getString(R.string.price_format);
					 Toast.makeText(ProductEditActivity.this, priceFormat, Toast.LENGTH_SHORT).show();
					 return ;
				 }
				 if(numberSigle == null || numberSigle.trim().length() ==0){
					 Toast.makeText(this, getResources().getString(R.string.input_googds_number), Toast.LENGTH_SHORT).show();
					 return ;
				 }
				 
				 try {
					 // A negative stock is rejected, and so is a value that does not parse,
					 // through the catch below.
					 if(Integer.parseInt(numberSigle) < 0){
						 Toast.makeText(this, getResources().getString(R.string.input_googds_number), Toast.LENGTH_SHORT).show();
						 return ;
					 }
				 } catch (NumberFormatException e) {
					 Toast.makeText(this, getResources().getString(R.string.input_googds_number), Toast.LENGTH_SHORT).show();
					 return ;
				 }
				 try {
					 // Stock is sent as the typed string, and id is the stored spec id, or 0 for a
					 // new poster.
					 jsonObject.put("type", 0);
					 jsonObject.put("price", priceSigle);
					 jsonObject.put("stock", numberSigle);
					 jsonObject.put("id", id);
					 jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "JSONException publish"+e);
				}
			}else if (tag != null && tag.equals("1")) {//多个规格
				// One JSON object per multi-spec row, in screen order; rows added on this screen
				// carry id 0.
				int size = listGoods.size();
				for(int i = 0; i < size; i++){
					JSONObject jsonObject = new JSONObject();
					GoodsInfo goodsInfo = listGoods.get(i);
					int id = goodsInfo.getId();
					EditText editStyle= goodsInfo.getEditSpeci();
					if(editStyle != null){
						String style = editStyle.getText().toString();
						if(style == null || style.trim().length() == 0){
							Toast.makeText(this, getResources().getString(R.string.input_goods_speci), Toast.LENGTH_LONG).show();
							return ; 
						}
						try {
							jsonObject.put("name", style);
							jsonObject.put("type", 1);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG, "packageMoreSpeci JSONException"+e);
						}
					}
					EditText editPrice= goodsInfo.getEditPrice();
					if(editPrice != null){
						String price = editPrice.getText().toString();
						if(checkPriceIsNull(price,0)){
							 Toast.makeText(ProductEditActivity.this, getResources().getString(R.string.input_goods_price), Toast.LENGTH_SHORT).show();
							 return ;
						 }
						if(checkPriceRegex(price)){
							 String priceFormats = getResources().getString(R.string.price_formats);
							 Toast.makeText(ProductEditActivity.this, priceFormats, Toast.LENGTH_SHORT).show();
							 return ;
						 }
						if(checkPriceRegexs(price)){
							 String priceFormat = getResources().getString(R.string.price_format);
							 Toast.makeText(ProductEditActivity.this, priceFormat, Toast.LENGTH_SHORT).show();
							 return ;
						 }
						try {
							jsonObject.put("price", price);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG, "packageMoreSpeci JSONException"+e);
						}
					}
					EditText editNumber = goodsInfo.getEditNumber();
					if(editNumber != null){
						String number = editNumber.getText().toString();
						if(number == null || number.trim().length() == 0){
							Toast.makeText(this, getResources().getString(R.string.input_googds_number), Toast.LENGTH_SHORT).show();
							return ;
						}
						if(Integer.parseInt(number) < 0){
							 Toast.makeText(this, getResources().getString(R.string.input_googds_number), Toast.LENGTH_SHORT).show();
							 return ;
						}
						try {
							jsonObject.put("stock", number);
							jsonObject.put("id", id);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG, "packageMoreSpeci JSONException"+e);
						}
					}
					jsonArray.put(jsonObject);
				}
			}
			
			// Both codes default to 1 when a label matches none of the known texts.
			int deliveryType = 1;//配送方式 快递配送 同城配送 自提
			int shipType = 1;//计价方式 按计价方式 包邮 交易后付款
			
			String deliveryTypes = textGoodsMethod.getText().toString();
			String shipTypes = textFeight.getText().toString();
			if(shipTypes != null && shipTypes.equals(CHARGE_BY_PRICE)){
				shipType = 1;
			}else if (shipTypes != null && shipTypes.equals(FREE_SHIPING)) {
				shipType = 2;
			}else if (shipTypes != null && shipTypes.equals(TO_PAY)) {
				shipType = 3;
			}
			
			if(deliveryTypes != null && deliveryTypes.equals(EXPRESS)){
				deliveryType = 1;
			}else if (deliveryTypes != null && deliveryTypes.equals(SINCE)) {
				deliveryType = 2;
			}else if (deliveryTypes != null && deliveryTypes.equals(TAKE_DELIVERY)) {
				deliveryType = 3;
				// Take delivery forces freight code 5 whatever textFeight shows, which sends
				// publish() into the delivery-rule branch below.
				shipType = 5;
			}
			
			// The saved shipping list is rebuilt from scratch on every attempt.
			listFeight.clear();
			JSONArray jsonArrayFeight = new JSONArray();
			// Per-row freight objects are built only for charge by price with express delivery;
			// take delivery never reaches here because it always sets shipType to 5.
			if(shipType == 1 && deliveryType != 2){
				if(listFreiht != null){
					int size = listFreiht.size();
					for(int i = 0; i < size; i++ ){
						ShippingInfoBean shippingInfoBean = new ShippingInfoBean();
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("id", listFreiht.get(i).getId());
							jsonObject.put("customerId", userId);//客户Id
							jsonObject.put("posterId", pid);//海报Id
							// The saved bean is given id 0 while the JSON object keeps the row id,
							// so a setup restored later is built as new rows.
							shippingInfoBean.setId(0);
						// Row 0 is the default freight: isDefaultFreight 1 and no areas; org.json
						// drops a key put with a null value, so areaIds is left out.
						if(i == 0){
							jsonObject.put("isDefaultFreight", 1);
							jsonObject.put("isSeparatedFreight", 0);
							jsonObject.put("areaIds", null);
						}else {
							jsonObject.put("isDefaultFreight", 0);
							listFreiht.get(i).getImageView();
							// For every area row, isSeparatedFreight comes from the one shared
							// toggle imageAlones, not from the row.
							if(imageAlones != null){
								String tags = imageAlones.getTag().toString();
								if(tags != null && tags.equals("1")){
									jsonObject.put("isSeparatedFreight", 1);
									shippingInfoBean.setIsSeparatedFreight(1);
								}else if (tags != null && tags.equals("0")) {
									jsonObject.put("isSeparatedFreight", 0);
									shippingInfoBean.setIsSeparatedFreight(0);
								}
							}
							TextView textSelect = listFreiht.get(i).getTextRoom();
							if(textSelect != null){
								String areaNames = textSelect.getText().toString();
								// A row still showing the placeholder has no area chosen, and
								// publishing stops.
								if(areaNames != null && areaNames.equals(select_room)){
								   Toast.makeText(this, getResources().getString(R.string.please_select_room), Toast.LENGTH_SHORT).show();
								   return ;
								}
							}
							List<AddressInfoBean> listAddress = listFreiht.get(i).getList();
							if(listAddress != null){
								StringBuffer areaNames = new StringBuffer();
								StringBuffer areaIds = new StringBuffer();
								int sizeAddress = listAddress.size();
								// Areas are joined with a trailing ";", for example ids 11 and 12
								// give "11;12;"; getAreaName and getAddressInfoList later split
								// this form back apart.
								for(int j = 0; j < sizeAddress; j++){
									areaNames.append(listAddress.get(j).getName()+";");
									areaIds.append(listAddress.get(j).getId()+";");
								}
								jsonObject.put("areaIds", areaIds.toString());//覆盖的区域Id
								jsonObject.put("areaNames", areaNames.toString());
								shippingInfoBean.setAreaIds(areaIds.toString());
								shippingInfoBean.setAreaNames(areaNames.toString());
							}

						}
						
						// In freight rows the GoodsInfo slots are reused: editSpeci holds the
						// first-unit freight, editPrice the added freight, editNumber the
						// free-shipping count and editIncreaseCount the added unit.
						EditText editUnitFreight = listFreiht.get(i).getEditSpeci();
						if(editUnitFreight != null){
							String unitFreight = editUnitFreight.getText().toString();
							// Type 1 accepts zero, so a freight of "0" is allowed, unlike a goods
							// price.
							if(checkPriceIsNull(unitFreight,1)){
								 Toast.makeText(ProductEditActivity.this, getResources().getString(R.string.input_goods_price_frist), Toast.LENGTH_SHORT).show();
								 return ;
							 }
							if(checkPriceRegex(unitFreight)){
								 String priceFormats = getResources().getString(R.string.price_formats);
								 Toast.makeText(ProductEditActivity.this, priceFormats, Toast.LENGTH_SHORT).show();
								 return ;
							 }
							if(checkPriceRegexs(unitFreight)){
								 String priceFormat = getResources().getString(R.string.price_format);
								 Toast.makeText(ProductEditActivity.this, priceFormat, Toast.LENGTH_SHORT).show();
								 return ;
							 }
							jsonObject.put("unitFreight", unitFreight);
							shippingInfoBean.setUnitFreight(unitFreight);
						}
						
						EditText editIncreaseCount = listFreiht.get(i).getEditIncreaseCount();
						if(editIncreaseCount != null){
							String increaseCount = editIncreaseCount.getText().toString();
							if(increaseCount == null || increaseCount.trim().length() == 0){
								Toast.makeText(this, getResources().getString(R.string.input_add_goods_number), Toast.LENGTH_SHORT).show();
								 return ;
							}
							
							jsonObject.put("increasedUnit", increaseCount);
							// A non-numeric unit throws NumberFormatException, which the catch
							// below turns into a toast and ends publishing.
							shippingInfoBean.setIncreasedUnit(Integer.parseInt(increaseCount));
						}
						
						EditText editFeight = listFreiht.get(i).getEditPrice();
						if(editFeight != null){
							String increasedFreight = editFeight.getText().toString();
							if(checkPriceIsNull(increasedFreight,1)){
								 Toast.makeText(ProductEditActivity.this, getResources().getString(R.string.input_goods_price_frist_mei), Toast.LENGTH_SHORT).show();
								 return ;
							 }
							if(checkPriceRegex(increasedFreight)){
								 String priceFormats = getResources().getString(R.string.price_formats);
								 Toast.makeText(ProductEditActivity.this, priceFormats, Toast.LENGTH_SHORT).show();
								 return ;
							 }
							if(checkPriceRegexs(increasedFreight)){
								 String priceFormat = getResources().getString(R.string.price_format);
								 Toast.makeText(ProductEditActivity.this, priceFormat, Toast.LENGTH_SHORT).show();
								 return ;
							 }
							jsonObject.put("increasedFreight", increasedFreight);
							shippingInfoBean.setIncreasedFreight(increasedFreight);
						}
						
						EditText editNumber = listFreiht.get(i).getEditNumber();
						if(editNumber != null){
							String freeShipCount = editNumber.getText().toString();
							// An empty free-shipping count sends flag 0 with unit 0; any value
							// sends flag 1 with that count.
							if(freeShipCount == null || freeShipCount.trim().length() == 0){
								jsonObject.put("freeShipUnitFlag", 0);
								jsonObject.put("freeShipUnit", 0);
								shippingInfoBean.setFreeShipUnit(0);
							}else{
								jsonObject.put("freeShipUnitFlag", 1);
								jsonObject.put("freeShipUnit", freeShipCount);//满几件包邮
								shippingInfoBean.setFreeShipUnit(Integer.parseInt(freeShipCount));
							}
						}
						jsonObject.put("shipType", shipType);
						jsonObject.put("deliveryType", deliveryType);
						
						shippingInfoBean.setShipType(shipType);
						shippingInfoBean.setDeliveryType(deliveryType);
						jsonArrayFeight.put(jsonObject);
						listFeight.add(shippingInfoBean);
							
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG, "publish JSONException"+e);
						} catch (NumberFormatException e) {
							Log.e(TAG, "publish NumberFormatException"+e);
							Toast.makeText(this, getResources().getString(R.string.input_googds_number), Toast.LENGTH_SHORT).show();
							return ;
						}
					}
				}
			}else if (deliveryType == 3 && shipType == 5){
				// Tag "0" means no store address was found or picked.
				String tags = textStoreAddress.getTag().toString();
				if(tags == null || tags.equals("0")){
					Toast.makeText(this, getResources().getString(R.string.set_goods_address), Toast.LENGTH_SHORT).show();
					return ;
				}
				// Requires a rendered rule view, which exists only after a rule was restored or
				// returned by the rule editor.
				if(linearRuleContainer == null || linearRuleContainer.getVisibility() == View.GONE || linearRuleContainer.getChildCount() <= 0){
					Toast.makeText(this, getResources().getString(R.string.please_set_take_delivery_rule), Toast.LENGTH_SHORT).show();
					return ;
				}
				// Both the request object and the saved bean are derived from the same rule data.
				JSONObject jsonObject = LoginInfoManage.getInstance().takeDeliveryToJson(takeDeliveryInfoBean);
				ShippingInfoBean shippingInfoBean = LoginInfoManage.getInstance().takeInfoToShipInfo(takeDeliveryInfoBean);
				if(jsonObject != null){
					try {
						jsonObject.put("customerId", userId);//客户Id
						jsonObject.put("posterId", pid);//海报Id
						jsonObject.put("freeShipUnitFlag", 1);
						jsonArrayFeight.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				listFeight.add(shippingInfoBean);
				
			}else {
				// Free shipping, pay after trade and self pickup send one default object holding
				// only the mode codes.
				ShippingInfoBean shippingInfoBean = new ShippingInfoBean();
				shippingInfoBean.setShipType(shipType);
				shippingInfoBean.setDeliveryType(deliveryType);
				listFeight.add(shippingInfoBean);
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("shipType", shipType);
					jsonObject.put("deliveryType", deliveryType);
					jsonObject.put("isDefaultFreight", 1);
					jsonObject.put("id", 0);
					jsonObject.put("customerId", userId);//客户Id
					jsonObject.put("posterId", pid);//海报Id
					jsonArrayFeight.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, " publish JSONException"+e);
				}
			}
			
			// Replaces the poster body from any earlier attempt.
			jsonObject = new JSONObject();
			try {
				// Resets the error counter so the first upload failure of this attempt shows a
				// toast.
				ERROR_COUNT = 0;
				jsonObject.put("pid", pid);
				jsonObject.put("customerId", userId);//客户Id
				jsonObject.put("content", content);//标题
				jsonObject.put("type", "0");
				jsonObject.put("specs", jsonArray);
				jsonObject.put("shippingDTOs", jsonArrayFeight);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG,  "JSONException check"+e);
			}
			// While a previous attempt is running, everything above is rebuilt but nothing is
			// sent.
			if(!isLoading){
				isLoading = true;
				token_check = 0;
				ProgressDialogManager.getInstance().startProgressDialog(ProductEditActivity.this, "");
				// The shipping setup is saved before any upload, so it is kept even if the upload
				// later fails.
				LoginInfoManage.getInstance().saveUserPublishData(ProductEditActivity.this,listFeight, userId+TAG);
				upLoadImage(type);
			}
		}else {
			Toast.makeText(this, getResources().getString(R.string.image_not_empty), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * 描述：校验数据
	 * @param goodsPrice
	 * @param type 0 其他管理 1 物流管理
	 * @return
	 */
	private boolean checkPriceIsNull(String goodsPrice, int type) {
		// Type 0 is used for goods prices and treats zero as missing; type 1 is used for freight
		// and rejects only empty input. Any other type returns false.
		boolean flag = false;
		if(type == 0){
			if (goodsPrice == null || goodsPrice.trim().length() == 0
					|| goodsPrice.equals("0")
					|| goodsPrice.equals("0.0")
					|| goodsPrice.equals("0.00")) {
				flag = true;
			}
		}else if (type == 1) {
			if(goodsPrice == null || goodsPrice.trim().length() == 0){
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * 描述：判断价格格式是否正确
	 * @param goodsPrice
	 * @return
	 */
	private boolean checkPriceRegex(String goodsPrice) {
		// Returns true only when the value fails the normal pattern but matches the leading-zero
		// pattern, for example "012" gives true, while "12.5" and "abc" give false.
		boolean flag = false;
		String regexPrice = "((^[1-9]\\d{0,10007})|^0)(\\.\\d{1,2})?$";
		if (!goodsPrice.matches(regexPrice)) {
			String regexPrices = "([0]\\d{0,10000})(\\.\\d{1,2})?$";
			if (goodsPrice.matches(regexPrices)) {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * 格式验证
	 * @param goodsPrice
	 * @return
	 */
	private boolean checkPriceRegexs(String goodsPrice) {

		// Returns true when the value matches neither pattern, for example "1.234" or "abc";
		// "12.5" and "012" give false.
		boolean flag = false;
		String regexPrice = "((^[1-9]\\d{0,10007})|^0)(\\.\\d{1,2})?$";
		if (!goodsPrice.matches(regexPrice)) {
			String regexPrices = "([0]\\d{0,10000})(\\.\\d{1,2})?$";
			if (!goodsPrice.matches(regexPrices)) {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * 描述：发布 获取结果
	 * @param posterId
	 */
	private void posterMessage(String posterId){
		// Last step of the chain: it fetches the published poster by id, clears the loading state,
		// and broadcasts a refresh action before leaving.
		XMenModel.getInstance().getPersonService().posterMessage(posterId, new CallbackListener() {
			
			@Override
			public void onError(String message) {
				isLoading = false;
				ProgressDialogManager.getInstance().stopProgressDialog();
				Toast.makeText(ProductEditActivity.this, message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCallback(Object data) {
				isLoading = false;
				ProgressDialogManager.getInstance().stopProgressDialog();
				PostInfo postInfos = (PostInfo) data;
				Intent intentBro = new Intent();
				intentBro.setAction("com.main.refresh");
				sendBroadcast(intentBro);
				// A new poster opens the detail screen with flag 10; an edit returns the poster to
				// the caller as the result. Both then finish.
				switch (type) {
				case 0:
					postInfos.setFlag(10);
					Intent intent = new Intent(ProductEditActivity.this , DetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", postInfos);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 1:
					Intent intentDetail = new Intent();
					Bundle bundleDetail = new Bundle();
					bundleDetail.putSerializable("list", postInfos);
					intentDetail.putExtras(bundleDetail);
					setResult(RESULT_OK, intentDetail);
					break;
				default:
					break;
				}
				finish();
			}
		});
	}
	
	/**
	 * 描述：编辑时取图片
	 * @param list
	 * @return
	 */
	private List<PostInfo> getImageList(List<PostInfo> list){
		// Keeps at most the first nine entries: with 8 existing and 3 new images the list of 11 is
		// cut to 9. A list of nine or fewer is returned as the same instance.
		List<PostInfo> listImage = new ArrayList<PostInfo>();
		if(list != null){
			int size = list.size();
			if(size <= 9){
				listImage = list;
			}else {
				for(int i = 0; i < 9; i++ ){
					PostInfo postInfo = list.get(i);
					listImage.add(postInfo);
				}
			}
		}
		return listImage;
	}
	
	/**
	 * Confirms leaving; the positive button hides the keyboard and finishes, and the negative
	 * button only closes the dialog.
	 */
	private void showDialog(){
        ContextThemeWrapper theme = new ContextThemeWrapper(ProductEditActivity.this,R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		
		String deleteMakeSure = getResources().getString(R.string.make_sure_give_up);
		String deleteOk = getResources().getString(R.string.delete_ok);
		String deleteExit = getResources().getString(R.string.delete_exit);
		
		builder.setMessage(deleteMakeSure);
		builder.setPositiveButton(deleteOk,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						hidePan();
						finish();
					}
				});

		builder.setNegativeButton(deleteExit,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}
	
	/**
	 * Entry 0 is an empty header row. The options follow in a fixed order, express, take delivery,
	 * self pickup, and tag 1 marks the current one; the click handler relies on positions 2 and 3.
	 */
	private void showDialogMethod(){
		List<PostInfo> list = new ArrayList<PostInfo>();
		list.add(new PostInfo());
		
		String value = textGoodsMethod.getText().toString();
		if(value != null && value.equals(EXPRESS)){
			PostInfo postInfo = new PostInfo();
			postInfo.setContent(EXPRESS);
			postInfo.setTag(1);
			
			PostInfo infos = new PostInfo();
			infos.setContent(TAKE_DELIVERY);
			infos.setTag(0);
			
			PostInfo info = new PostInfo();
			info.setContent(SINCE);
			info.setTag(0);
			
			list.add(postInfo);
			list.add(infos);
			list.add(info);
		}else if (value != null && value.equals(SINCE)) {
			PostInfo postInfo = new PostInfo();
			postInfo.setContent(EXPRESS);
			postInfo.setTag(0);
			
			PostInfo infos = new PostInfo();
			infos.setContent(TAKE_DELIVERY);
			infos.setTag(0);
			
			PostInfo info = new PostInfo();
			info.setContent(SINCE);
			info.setTag(1);
			
			list.add(postInfo);
			list.add(infos);
			list.add(info);
		}else if (value != null && value.equals(TAKE_DELIVERY)) {
			PostInfo postInfo = new PostInfo();
			postInfo.setContent(EXPRESS);
			postInfo.setTag(0);
			
			PostInfo infos = new PostInfo();
			infos.setContent(TAKE_DELIVERY);
			infos.setTag(1);
			
			PostInfo info = new PostInfo();
			info.setContent(SINCE);
			info.setTag(0);
			
			list.add(postInfo);
			list.add(infos);
			list.add(info);
		}
		showDialogMethod(list, 0);
	}
	
	
	/**
	 * Same layout as the delivery dialog: header, then charge by price, free shipping and pay
	 * after trade, with tag 1 on the current choice. An unknown label leaves only the header.
	 */
	private void showDialogFeight(){
		List<PostInfo> list = new ArrayList<PostInfo>();
		list.add(new PostInfo());
		
		String value = textFeight.getText().toString();
		if(value != null && value.equals(CHARGE_BY_PRICE)){
			PostInfo postInfo = new PostInfo();
			postInfo.setContent(CHARGE_BY_PRICE);
			postInfo.setTag(1);
			
			PostInfo info = new PostInfo();
			info.setContent(FREE_SHIPING);
			info.setTag(0);
			
			PostInfo infos = new PostInfo();
			infos.setContent(TO_PAY);
			infos.setTag(0);
			
			list.add(postInfo);
			list.add(info);
			list.add(infos);
		}else if (value != null && value.equals(FREE_SHIPING)) {
			PostInfo postInfo = new PostInfo();
			postInfo.setContent(CHARGE_BY_PRICE);
			postInfo.setTag(0);
			
			PostInfo info = new PostInfo();
			info.setContent(FREE_SHIPING);
			info.setTag(1);
			
			PostInfo infos = new PostInfo();
			infos.setContent(TO_PAY);
			infos.setTag(0);
			
			list.add(postInfo);
			list.add(info);
			list.add(infos);
		}else if (value != null && value.equals(TO_PAY)) {
			PostInfo postInfo = new PostInfo();
			postInfo.setContent(CHARGE_BY_PRICE);
			postInfo.setTag(0);
			
			PostInfo info = new PostInfo();
			info.setContent(FREE_SHIPING);
			info.setTag(0);
			
			PostInfo infos = new PostInfo();
			infos.setContent(TO_PAY);
			infos.setTag(1);
			
			list.add(postInfo);
			list.add(info);
			list.add(infos);
		}
		showDialogMethod(list, 1);
	}
	
	/**
	 * 描述：弹出选择对话框 0 表示配送方式 1 表示计价方法
	 * @param list
	 * @param type
	 */
	private void showDialogMethod(final List<PostInfo> list,final int type){
		// type 0 applies the choice to the delivery label and type 1 to the freight label; the
		// dialog is dismissed only after a valid, non-header row is picked.
		ContextThemeWrapper theme = new ContextThemeWrapper(ProductEditActivity.this,R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(ProductEditActivity.this).inflate(R.layout.product_edit_dialog_method, null);
		ListView listView = (ListView) view.findViewById(R.id.list_view);
		ProductDialogAdapter adapter = new ProductDialogAdapter(ProductEditActivity.this,type, list);
		listView.setAdapter(adapter);
		dialog.setView(view);
		dialog.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				// Position 0 is the header row and is ignored.
				if(position != 0){
					if(list != null && list.size() > position){
						String value = list.get(position).getContent();
						switch (type) {
						case 0:
							textGoodsMethod.setText(value);
							// Position 2 is take delivery and 3 is self pickup; both hide the
							// freight rows, and only take delivery shows the store address and
							// rule rows.
							if(position == 3 || position == 2){
								relativeFeight.setVisibility(View.GONE);
								viewLineBelowFeight.setVisibility(View.GONE);
								linearAddFeigth.setVisibility(View.GONE);
								if(position == 3){
									linearRuleContainer.setVisibility(View.GONE);
									relativeStoreAddress.setVisibility(View.GONE);
									viewLineBelowStroeAddress.setVisibility(View.GONE);
									viewLineBelowHeight.setVisibility(View.GONE);
									relativeTakeRule.setVisibility(View.GONE);
								}else {
									relativeStoreAddress.setVisibility(View.VISIBLE);
									viewLineBelowStroeAddress.setVisibility(View.VISIBLE);
									viewLineBelowHeight.setVisibility(View.VISIBLE);
									relativeTakeRule.setVisibility(View.VISIBLE);
								}
							}else{
								linearRuleContainer.setVisibility(View.GONE);
								relativeStoreAddress.setVisibility(View.GONE);
								viewLineBelowStroeAddress.setVisibility(View.GONE);
								viewLineBelowHeight.setVisibility(View.GONE);
								relativeTakeRule.setVisibility(View.GONE);
								relativeFeight.setVisibility(View.VISIBLE);
								// Going back to express restores the freight row; under charge by
								// price all area rows are discarded and one blank default row is
								// added.
								String content = textFeight.getText().toString();
								if(content != null && content.equals(CHARGE_BY_PRICE)){
									viewLineBelowFeight.setVisibility(View.VISIBLE);
									linearAddFeigth.setVisibility(View.VISIBLE);
									linearContainerFeight.removeAllViews();
									listFreiht.clear();
									addViewFeight(0);
								}else {
									viewLineBelowFeight.setVisibility(View.GONE);
									linearAddFeigth.setVisibility(View.GONE);
								}
								
							}
							break;
						case 1:
							// Choosing charge by price also resets the freight rows to a single
							// blank default row, even if it was already selected.
							textFeight.setText(value);
							String content = textFeight.getText().toString();
							if(content != null && content.equals(CHARGE_BY_PRICE)){
								viewLineBelowFeight.setVisibility(View.VISIBLE);
								linearAddFeigth.setVisibility(View.VISIBLE);
								linearContainerFeight.removeAllViews();
								listFreiht.clear();
								addViewFeight(0);
							}else {
								viewLineBelowFeight.setVisibility(View.GONE);
								linearAddFeigth.setVisibility(View.GONE);
							}
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				}
			}
		});
	}
	
	/**
	 * 描述：物流计费方式添加view
	 * @param type
	 */
	private void addViewFeight(int type){
		// Builds a blank freight row; the area text is red as a placeholder until an area is
		// picked.
		View view = LayoutInflater.from(this).inflate(R.layout.product_edit_feight_head, null);
		EditText editPrice = (EditText) view.findViewById(R.id.product_price_input);
		EditText edtiAddPrice = (EditText) view.findViewById(R.id.product_edit_add_price_feight);
		EditText editNumber = (EditText) view.findViewById(R.id.product_edit_googs_number_man);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.select_room_linear);
		TextView textRoom = (TextView) view.findViewById(R.id.select_room);
		LinearLayout linearAlone = (LinearLayout) view.findViewById(R.id.alone_feight_linear);
		ImageView imageSelect = (ImageView) view.findViewById(R.id.un_select);
		LinearLayout linearDelete = (LinearLayout) view.findViewById(R.id.linear_delete);
		EditText editIncreaseCount = (EditText) view.findViewById(R.id.product_number_goods_edit);
	    View viewLine = view.findViewById(R.id.divide_view_line);
	    
	    textRoom.setTextColor(COLOR_RED);
		
		switch (type) {
		case 0:
			linearLayout.setVisibility(View.GONE);
			linearAlone.setVisibility(View.GONE);
			linearDelete.setVisibility(View.GONE);
			viewLine.setVisibility(View.GONE);
			linearAlones.setVisibility(View.GONE);
			break;
		case 1:
			linearLayout.setVisibility(View.VISIBLE);
			linearAlone.setVisibility(View.GONE);
			linearDelete.setVisibility(View.VISIBLE);
			viewLine.setVisibility(View.VISIBLE);
			linearAlones.setVisibility(View.VISIBLE);
			// Each listener captures this row's own views: the area text for the picker result,
			// the check image, and the whole row for deletion.
			linearLayout.setOnClickListener(new OnClickCrotrol(textRoom));
			linearAlone.setOnClickListener(new OnClickCrotrol(imageSelect));
			linearDelete.setOnClickListener(new OnClickCrotrol(view));
			break;
		default:
			break;
		}
		
		// The view is added before its GoodsInfo so both stay at the same index.
		linearContainerFeight.addView(view);
		addViewToList(editPrice,edtiAddPrice,editNumber,textRoom,imageSelect,editIncreaseCount);	
	}
	
	/**
	 * Records a restored freight row, with its stored areas and shipping id, in listFreiht.
	 */
	private void addViewToList(EditText editPrice ,EditText edtiAddPrice,EditText editNumber,TextView textRoom,ImageView imageView,EditText editIncreaseCount,List<AddressInfoBean> listAddress,int id){
		GoodsInfo goodsInfo = new GoodsInfo();
		goodsInfo.setEditSpeci(editPrice);
		goodsInfo.setEditPrice(edtiAddPrice);
		goodsInfo.setEditNumber(editNumber);
		goodsInfo.setTextRoom(textRoom);
		goodsInfo.setImageView(imageView);
		goodsInfo.setList(listAddress);
		goodsInfo.setId(id);
		goodsInfo.setEditIncreaseCount(editIncreaseCount);
		listFreiht.add(goodsInfo);
	}
	
	/**
	 * Records a new freight row; no area list is set, and the id keeps whatever default GoodsInfo
	 * has.
	 */
	private void addViewToList(EditText editPrice,EditText edtiAddPrice,EditText editNumber,TextView textRoom,ImageView imageView,EditText editIncreaseCount){
		GoodsInfo goodsInfo = new GoodsInfo();
		goodsInfo.setEditSpeci(editPrice);
		goodsInfo.setEditPrice(edtiAddPrice);
		goodsInfo.setEditNumber(editNumber);
		goodsInfo.setTextRoom(textRoom);
		goodsInfo.setImageView(imageView);
		goodsInfo.setEditIncreaseCount(editIncreaseCount);
		listFreiht.add(goodsInfo);
	}
	
	/**
	 * Hides the keyboard only when a view has focus.
	 */
	private void hidePan(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
		View focus = getCurrentFocus();
		if(focus != null){
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		}
	}
	
	/**
	 * 描述：上传图片
	 * @param type
	 */
	private void upLoadImage(int type){
		// Resets the counter and result array for a new round. Type 0 sends every image; type 1
		// sends only images added in this session.
		imageUpLoadCount = 0;
		List<PostInfo> listPost  = getListImageUpLoad(type);
		int size = listPost.size();
		array = new ImageInfoBean[size];
		String token = LoginInfoManage.getInstance().getToken(this);
		switch (type) {
		case 0:
			//发布的时候全部上传
			for(int i = 0; i < size; i++){
				String uuid = AndroidTagUtil.getUUID();
				String path = listPost.get(i).getFilePath();
				// Each image gets a fresh UUID and its index in listPost; all uploads are started
				// at once, and their callbacks may arrive in any order.
				upLoadImage(path, token, size, type, i, uuid,listPost);
				
			}
			break;
			
		case 1:
			//修改的时候只上传新的图片
			if(size == 0){
				publish(array, listPost, type);
				return ;
			}
			for(int i = 0; i < size; i++){
				String uuid = AndroidTagUtil.getUUID();
				String path = listPost.get(i).getFilePath();
				upLoadImage(path, token, size, type, i, uuid,listPost);
			}
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * 描述：上传图片
	 * @param imagePath
	 * @param token
	 * @param imageCount
	 * @param type
	 * @param position
	 * @param uuid
	 * @param listPost
	 */
	private void upLoadImage(String imagePath,String token,final int imageCount, final int type, int position, String uuid,final List<PostInfo> listPost){
		// Calls arriving here share imageCount and listPost from one round; the results collect in
		// the array field.
		XMenModel.getInstance().getPublishService().uploadImage(imagePath, token, uuid, position,new CallbackListener(){

			@Override
			public void onError(String message) {
				// An error clears the loading state, but the other uploads of the round still run.
				isLoading = false;
				if(ERROR_COUNT == 0){
					Toast.makeText(ProductEditActivity.this, message, Toast.LENGTH_SHORT).show();
					ERROR_COUNT ++;
				}
				ProgressDialogManager.getInstance().stopProgressDialog();
			}

			@Override
			public void onCallback(Object data) {
				
				ImageInfoBean imageInfo = (ImageInfoBean) data;
				if(imageInfo != null){
					int status = imageInfo.getImageStatus();
					switch (status) {
					case 200:
						int tag = imageInfo.getTag();
						// Stores the result in the slot named by its tag, so results can arrive
						// out of order.
						array[tag] = imageInfo;
						imageUpLoadCount++;
						// With three images, only the third successful callback starts publishing.
						if(imageUpLoadCount == imageCount){
							publish(array,listPost,type);
						}
						break;
					case 401:
						//token过期了
						token_check++;
						// Only the first 401 of a publish attempt refreshes the token, and the
						// refresh restarts the whole round through upLoadImage(type).
						if(token_check <= 1){
							getUploadToken(type);
						}
						break;
					default:
						// Any other status ends the attempt without a message.
						isLoading = false;
						ProgressDialogManager.getInstance().stopProgressDialog();
						break;
					}
				}
			}
		});
	}
	
	/**
	 * 描述：发布商品信息
	 * @param array
	 * @param listPost
	 * @param type 0 表示发布 1表示以编辑
	 */
	private void publish(ImageInfoBean[] array, List<PostInfo> listPost, int type){
		// For an edit the full image list is rebuilt and new upload results are merged with the
		// stored ones; a new poster sends the uploaded array as is.
		if(type == 1){
			//编辑时合并新上传的和原有的图片信息
			listPost = getListImageUpLoad(0);
			array = getArray(array, listPost);
		}
		// Combines the image data with the poster body built in publish().
		JSONObject data = ImageInfoToJsonObjectUtil.imageInfoToJson(array, listPost, jsonObject, 0, userId, pid);
		XMenModel.getInstance().getPublishService().publishPoster(data, new CallbackListener() {
			
			@Override
			public void onError(String message) {
				isLoading = false;
				Toast.makeText(ProductEditActivity.this, message, Toast.LENGTH_SHORT).show();
				ProgressDialogManager.getInstance().stopProgressDialog();
			}

			@Override
			public void onCallback(Object data) {
				//发布成功后友盟统计
				MobclickAgent.onEvent(ProductEditActivity.this, Constants.UMENG_EVENT_PUBLISH_MORE);
				// The service returns the new poster id, which is used to fetch the published
				// poster.
				String posterId = (String) data;
				posterMessage(posterId);
			}
		});
	}
	
	/**
	 * 描述：获取所有的数据
	 * @param array
	 * @param listPost
	 * @return
	 */
	private ImageInfoBean[] getArray(ImageInfoBean[] array,
			List<PostInfo> listPost){
		// Walks all images in order. Entries with flag 3 take the next uploaded result in
		// sequence; the others keep their stored bean. For example [old A, new B, old C, new D]
		// with uploads [b, d] gives [A, b, C, d]. Returns null if either input is null.
		ImageInfoBean[] arr = null;
		if(listPost != null && array != null){
			int index= 0;
			int size = listPost.size();
			 arr = new ImageInfoBean[size];
			for(int i = 0; i < size; i++){
				PostInfo postInfo = listPost.get(i);
				if(postInfo.getFlag() == 3){
					if(array.length > index){
						arr[i] = array[index];
						index++;
					}
				}else {
					ImageInfoBean imageInfoBean = postInfo.getImageInfoBean();
					arr[i] = imageInfoBean;
				}
			}
		}
		return arr;
	}
	
	/**
	 * 描述：获取上传的token值
	 * @param type
	 */
	private void getUploadToken(final int type){
		// Fetches and saves a new upload token, then restarts the upload round with it.
		XMenModel.getInstance().getPublishService().uploadImageToken(new CallbackListener() {
			
			@Override
			public void onError(String message) {
				isLoading = false;
				ProgressDialogManager.getInstance().stopProgressDialog();
				Toast.makeText(ProductEditActivity.this, message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCallback(Object data) {
				String token = (String) data;
				LoginInfoManage.getInstance().saveToken(token, ProductEditActivity.this);
				upLoadImage(type);
			}
		});
	}
	
	/**
	 * Leaves out the trailing empty entry. Type 0 returns every image; type 1 returns only those
	 * flagged 3, which are the ones added on this screen.
	 */
	private List<PostInfo> getListImageUpLoad(int type){
		List<PostInfo> listImageUpLoad = new ArrayList<PostInfo>();
		if(list != null && list.size() >= 1){
			int size = list.size() - 1;
			if(type == 0){
				for(int i = 0; i < size; i++){
					listImageUpLoad.add(list.get(i));
				}
			}else if (type == 1) {
				for(int i = 0; i < size; i++){
					PostInfo postInfo = list.get(i);
					if(postInfo != null && postInfo.getFlag() == 3){
						listImageUpLoad.add(postInfo);
					}
				}
			}
		}
		return listImageUpLoad;
	}
	
	/**
	 * Request codes 372, 371 and 924 are literal values; the other two use the constants above.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 372 replaces the whole image list with the returned one.
		if(requestCode == 372 && resultCode == RESULT_OK && data != null){
			Bundle bundle = data.getExtras();
			if(bundle != null){
				list = (List<PostInfo>) bundle.getSerializable("list");
				adapter.setData(list);
				adapter.notifyDataSetChanged();
				recyclerView.scrollToPosition(list.size() - 1);
			}
		}
		
		// 371 adds newly picked images: they are flagged 3 so an edit uploads them, the empty slot
		// is removed, the list is capped at nine, and the empty slot is added back.
		if(requestCode == 371 && resultCode == RESULT_OK && data != null){
			Bundle bundle = data.getExtras();
			if(bundle != null){
				List<PostInfo> listPost = (List<PostInfo>) bundle.getSerializable("list");
				 if(listPost != null){
					 int size = listPost.size();
					 for(int i = 0; i < size; i++){
						 listPost.get(i).setFlag(3);
						 listPost.get(i).setStatus(0);
					 }
				 }
				 
				if(list != null){
					int size = list.size();
					list.remove(size - 1);
					list.addAll(listPost);
					list = getImageList(list);
					list.add(new PostInfo());
					adapter.setData(list);
					adapter.notifyDataSetChanged();
					recyclerView.scrollToPosition(list.size() - 1);
				}
			}
		}
		
		// 924 returns an area choice; it goes to the row whose area text opened the picker,
		// matched through the textRoom field.
		if(requestCode == 924 && resultCode == RESULT_OK && data != null){
			Bundle bundle = data.getExtras();
			if(bundle != null){
				List<AddressInfoBean> list = (List<AddressInfoBean>) bundle.getSerializable("list");
				int position = getPositionAtList(textRoom);
				if(listFreiht != null && listFreiht.size() > position){
					String value = getValueRoom(list);
					listFreiht.get(position).getTextRoom().setText(value);
					listFreiht.get(position).getTextRoom().setTextColor(COLOR_BLACK);
					listFreiht.get(position).setList(list);
				}
			}
		}
		if( requestCode == ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK && data != null ){
			//送货到门规则修改
			Bundle bundle = data.getExtras();
			if(bundle != null){
				takeDeliveryInfoBean = (TakeDeliveryInfoBean) bundle.getSerializable("take_rule");
				addViewTakeDelive(takeDeliveryInfoBean);
			}
			
		}
		
		if( requestCode == ACTIVITY_REQUEST_CODE_ADDRESS && resultCode == RESULT_OK && data != null ){
			//送货到门地址选择
			Bundle bundle = data.getExtras();
			if(bundle != null){
				String address = bundle.getString("address");
				textStoreAddress.setVisibility(View.VISIBLE);
				textStoreAddress.setText(address);
				textStoreAddress.setTag("1");
			}
			
		}
	}
	
	/**
	 * Finds the freight row by its TextView instance; when no row matches it returns 0, the
	 * default row.
	 */
	private int getPositionAtList(TextView textView){
		int position = 0;
		if(listFreiht != null){
			int size = listFreiht.size();
			for(int i = 0; i < size; i++){
				TextView textRoom = listFreiht.get(i).getTextRoom();
				if(textRoom != null && textRoom.equals(textView)){
					position = i;
					break;
				}
			}
		}
		return position;
	}
	
	/**
	 * Joins area names with commas, for example [a, b] gives "a,b"; null gives null and an empty
	 * list gives "".
	 */
	private String getValueRoom(List<AddressInfoBean> list){
		String s = null;
		
		if(list == null){
			return s;
		}
		
		StringBuffer buffer = new StringBuffer();
		
		int size = list.size();
		for(int i = 0 ; i < size; i++){
			String value = list.get(i).getName();
			if(i == size - 1){
				buffer.append(value);
			}else {
				buffer.append(value+",");
			}
		}
		
		s = buffer.toString();
		
		return s;
	}
	
	/**
	 * 描述：显示或者隐藏
	 * @param tag
	 */
	private void showOrHide(String tag){
		// The tag passed in is the current mode: "0" switches from single to multiple and sets the
		// tag to "1", and "1" switches back, so each click toggles.
		if(tag != null && tag.equals("0")){
			//点击选中罚其他规格
			relativeSigle.setVisibility(View.GONE);
			linearMoreSpeci.setVisibility(View.VISIBLE);
			// Entering multi mode drops any earlier multi-spec rows and starts with one blank row.
			dataToView();
			params.addRule(RelativeLayout.BELOW, R.id.product_edit_list_view);
			// Converts 10dp to pixels and rounds; at density 2.0 this gives (int) 20.5 = 20.
			params.topMargin = (int)(scale * 10.0f + 0.5);
			viewLineBelowSpeci.setLayoutParams(params);
			textHint.setText(R.string.input_more_goods_speci);
			textOtherSpeci.setText(R.string.back_to_sigle_speci);
			textOtherSpeci.setTag("1");
		}else if (tag != null && tag.equals("1")) {
			//点击选中单一规格
			relativeSigle.setVisibility(View.VISIBLE);
			linearMoreSpeci.setVisibility(View.GONE);
			params.addRule(RelativeLayout.BELOW, R.id.product_edit_relative);
			params.topMargin = (int)(scale * 10.0f + 0.5);
			viewLineBelowSpeci.setLayoutParams(params);
			textHint.setText(R.string.default_speci);
			textOtherSpeci.setText(R.string.click_input_more_speci);
			textOtherSpeci.setTag("0");
		}
	}
	
	/**
	 * 描述：将数据映射到view
	 */
	private void dataToView(){
		// Clears listGoods and linearContainer together, then adds one blank row with id 0.
		listGoods.removeAll(listGoods);
		linearContainer.removeAllViews();
		View view = LayoutInflater.from(this).inflate(R.layout.activity_more_speci, null);
		LinearLayout linearDelete = (LinearLayout) view.findViewById(R.id.more_speic_linear_delete);
		EditText editSpeci = (EditText) view.findViewById(R.id.more_spei_style);
		EditText editPrice = (EditText) view.findViewById(R.id.more_spei_price);
		EditText editNumber = (EditText) view.findViewById(R.id.more_spei_number);
		
		linearContainer.addView(view);
		addView(editSpeci, editPrice, editNumber, 0);
		linearDelete.setOnClickListener(new OnClickCrotrol(view));
		editSpeci.addTextChangedListener(new OnTextChange());
	}
	
	/**
	 * 添加view到list
	 * @param editSpeci
	 * @param editPrice
	 * @param editNumber
	 * @param id
	 */
	private void addView(EditText editSpeci,EditText editPrice,EditText editNumber,int id){
		// Appends to listGoods in the same order the row view was added to linearContainer.
		GoodsInfo goodsInfo = new GoodsInfo();
		goodsInfo.setEditSpeci(editSpeci);
		goodsInfo.setEditPrice(editPrice);
		goodsInfo.setEditNumber(editNumber);
		goodsInfo.setId(id);
		listGoods.add(goodsInfo);
	}
	
	
	/**
	 * 添加一条数据到view
	 */
	private void addDataToView(){
		// Adds one blank spec row to the rows already there, unlike dataToView, which clears them
		// first.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_more_speci, null);
		LinearLayout linearDelete = (LinearLayout) view.findViewById(R.id.more_speic_linear_delete);
		EditText editSpeci = (EditText) view.findViewById(R.id.more_spei_style);
		EditText editPrice = (EditText) view.findViewById(R.id.more_spei_price);
		EditText editNumber = (EditText) view.findViewById(R.id.more_spei_number);
	
		linearContainer.addView(view);
		addView(editSpeci, editPrice, editNumber, 0);
		linearDelete.setOnClickListener(new OnClickCrotrol(view));
		editSpeci.addTextChangedListener(new OnTextChange());
	}
	
	/**
	 * Remembers which freight row opened the area picker so that the request 924 result can find
	 * it.
	 */
	private TextView textRoom;
	
	/**
	 * Copies the chosen areas of the given row; the list is empty when the row has none.
	 */
	private List<AddressInfoBean> getSelectAddressId(TextView textRoom){
		List<AddressInfoBean> listAddressId = new ArrayList<AddressInfoBean>();
		int position =  getPositionAtList(textRoom);
		if(listFreiht != null && listFreiht.size() > position){
			List<AddressInfoBean> listAddress = listFreiht.get(position).getList();
			if(listAddress != null && listAddress.size() != 0){
				int  size = listAddress.size();
				for(int i = 0; i < size; i++){
					listAddressId.add(listAddress.get(i));
				}
			}
		}
		return listAddressId;
	}
	
	/**
	 * 其他已经被选中的地址
	 * @param textRoom
	 * @return
	 */
	private List<AddressInfoBean> getIdAddressOther(TextView textRoom){
		// Collects the areas chosen in every other freight row, which are sent to the picker as
		// listOther.
		List<AddressInfoBean> listAddressId = new ArrayList<AddressInfoBean>();
		int position = getPositionAtList(textRoom);
		if(listFreiht != null){
			int size = listFreiht.size();
			for( int i = 0; i < size; i++){
				if(i != position){
					List<AddressInfoBean> listAddress = listFreiht.get(i).getList();
					if(listAddress != null){
						int sizeChild = listAddress.size();
						for(int j = 0; j < sizeChild;j++){
							listAddressId.add(listAddress.get(j));
						}
					}
				}
			}
		}
		return listAddressId;
	}
	
	/**
	 * 修改选中的图片
	 * @param imageView
	 */
	private void changeSelectImage(ImageView imageView){
		// Flips the check state held in the tag between "0" and "1" and swaps the drawable to
		// match; any other tag changes nothing.
		String tag = imageView.getTag().toString();
		if(tag != null && tag.equals("0")){
			imageView.setTag("1");
			imageView.setImageResource(R.drawable.check_true);
		}else if (tag != null && tag.equals("1")) {
			imageView.setTag("0");
			imageView.setImageResource(R.drawable.check_no_image);
		}
	}
	
	/**
	 * 获取view的位置
	 * @param view
	 * @return
	 */
	private int getPosition(View view){
		// Index of a spec row in linearContainer, matching its position in listGoods; 0 if the row
		// is not found.
		int position= 0;
		
		int count = linearContainer.getChildCount();
		for(int i = 0; i < count; i++){
			View childView = linearContainer.getChildAt(i);
			if(childView != null && childView.equals(view)){
				position = i;
				break;
			}
		}
		
		return position;
	}
	
	/**
	 * 物流计价方式view的位置
	 * @param view
	 * @return
	 */
	private int getPositionFeight(View view){
		// Index of a freight row in linearContainerFeight, matching its position in listFreiht; 0
		// if the row is not found.
		int position= 0;
		int count = linearContainerFeight.getChildCount();
		for(int i = 0; i < count; i++){
			View childView = linearContainerFeight.getChildAt(i);
			if(childView != null && childView.equals(view)){
				position = i;
				break;
			}
		}
		return position;
	}
	
	@Override
	public void onBackPressed() {
		// Back always asks for confirmation instead of closing at once.
		showDialog();
	}
	
	@Override
	public void onResume() {
		// Resets the adapter's edit flag each time the screen resumes.
		adapter.setIsEdit(false);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		ViewManager.getInstance().destoryActivity(ACTIVITY_PRODUCT_EDIT, this);
		super.onDestroy();
	}
	
	/**
	 * One listener class for all these controls; each constructor captures the view a case needs:
	 * a row to delete, a check image, or an area text.
	 */
	private final class OnClickCrotrol implements View.OnClickListener{
		
		private View views;
		
		private ImageView imageView;
		
		private TextView textView;
		
		public OnClickCrotrol(){
			
		}
		
		public OnClickCrotrol(View views){
			this.views = views;
		}
		
		public OnClickCrotrol(ImageView imageView){
			this.imageView = imageView;
		}
		
		public OnClickCrotrol(TextView textView){
			this.textView = textView;
		}

		@Override
		public void onClick(View view) {
			if(view != null){
				int key = view.getId();
				switch (key) {
				case R.id.more_speic_linear_delete:
					// Removes the spec row and its GoodsInfo at the same index, only when both
					// still have that index.
					int position = getPosition(views);
					if(listGoods != null && listGoods.size() > position && linearContainer != null &&linearContainer.getChildCount() > position){
						listGoods.remove(position);
						linearContainer.removeViewAt(position);
					}
					break;
				case R.id.product_more_speci:
					String tag = (String) textOtherSpeci.getTag();
					showOrHide(tag);
					break;
				case R.id.more_speci_foot_text:
					addDataToView();
					break;
				case R.id.alone_feight_linear:
					changeSelectImage(imageView);
					break;
				case R.id.select_room_linear:
					// Saves the row's area text before starting the picker, so the 924 result is
					// applied to this row.
					textRoom = textView;
					List<AddressInfoBean> listIdMine = getSelectAddressId(textRoom);
					List<AddressInfoBean> listOther = getIdAddressOther(textRoom);
					Intent intentRoom = new Intent(ProductEditActivity.this,SelectRoomActivity.class);
					Bundle bundleRoom = new Bundle();
					bundleRoom.putSerializable("listIdMine", (Serializable)listIdMine);
					bundleRoom.putSerializable("listOther", (Serializable)listOther);
					intentRoom.putExtras(bundleRoom);
					startActivityForResult(intentRoom, 924);
					break;
				case R.id.add_freight_room_linear:
					addViewFeight(1);
					break;
				case R.id.linear_delete:
					// Removes the freight row view and its entry together; once only the default
					// row is left, the shared toggle is hidden.
					int positionFeight = getPositionFeight(views);
					if(listFreiht != null && listFreiht.size() > positionFeight && linearContainerFeight != null && linearContainerFeight.getChildCount() > positionFeight){
						listFreiht.remove(positionFeight);
						linearContainerFeight.removeViewAt(positionFeight);
						if(listFreiht.size() <= 1){
							linearAlones.setVisibility(View.GONE);
						}
					}
					break;
				
				case R.id.product_edit_relative_take_rule:
					//设置送货到门规则
					Intent intentTakeRule = new Intent(ProductEditActivity.this,TakeDeliveryRuleActivity.class);
					Bundle bunelTakeRule = new Bundle();
					// Sends the current rule, which may be null, to the rule editor for changes.
					bunelTakeRule.putSerializable("take_rules", takeDeliveryInfoBean);
					intentTakeRule.putExtras(bunelTakeRule);
					startActivityForResult(intentTakeRule, ACTIVITY_REQUEST_CODE);
					break;
				case R.id.product_edit_relative_store_address:
					Intent intentAddress = new Intent(ProductEditActivity.this,StoreAddressActivity.class);
					startActivityForResult(intentAddress, ACTIVITY_REQUEST_CODE_ADDRESS);
					break;
				case R.id.product_alone:
					changeSelectImage(imageAlones);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Warns while a spec name is longer than 10 characters; each further change shows the toast
	 * again, and the text is never cut.
	 */
	private final class OnTextChange implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//超过长度时提示
			if(s != null && s.toString().length() > 10){
				Toast.makeText(ProductEditActivity.this, getResources().getString(R.string.more_than_six), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

}
