/*
 * Runs a form screen that adds a new delivery address or edits an existing one, covering
 * recipient, phone, detail text, postal code, default flag, a province/city/county choice made on
 * three linked wheels and a street picked from a server list. setData reads the intent extras,
 * fills the form in edit mode, loads the cached region tree and then asks the server for a newer
 * one. encapsData turns that tree into name arrays and entity maps keyed by province and city
 * name. Wheel moves cascade through updateCities, updateAreas and getCountyId, which write the id
 * fields that modifyAddress later validates and sends through addAddress or editAddress.
 */
package com.elsadex.xmen.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.AddressInfoBean;
import com.elsadex.xmen.common.entity.AreasInfoBean;
import com.elsadex.xmen.common.entity.ManagerAddressItem;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CustomToast;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.common.util.StringUtils;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class ModifyAddressActivity extends MyActivity {
    protected static final String TAG = "ModifyAddressActivity";
    /**
     * Key under which onCreate registers this screen with ViewManager and onDestroy removes it
     * again.
     */
    private static final int MODIFYADDRESS_ACTIVITY = 60332;

    private RelativeLayout newAddressBackRl,asDefaultAddressRl;
    private LinearLayout linearBack;
    private EditText addNewAddressEt,addUsernameEt,addPhoneEt,editPostCode;
    private RelativeLayout addNewAddressRl;
    private CheckBox asDefaultAddress;
    /**
     * "1" marks the default address and "0" does not; modifyAddress sets it again from the
     * checkbox before sending, so the value set on a click is not what gets sent.
     */
    private String status;
    private String address,username,phone;
    private TextView setting;
    /**
     * Taken from the "type" extra: 1 edits an existing address, 2 returns an "addressMessage"
     * extra on save, and 3 returns type=1 when the user goes back.
     */
    private int type;
    private String id;
    private int userId;
    private TextView addNewAddress,textProvince,textStreet;
    private ManagerAddressItem managerAddressItem;
    private boolean isLoading = false;

    /**
     * Holds the R.string.province text; modifyAddress compares the region label with it to find
     * out whether a region was chosen.
     */
    private String province_city;
    private String mCurrentProviceName;
    private String mCurrentCityName;
    private PopupWindow popupWindow;
    private ScrollView scrollView;
    private WheelView whileProvince,whileCity,whileArea,whileStreet;

    /**
     * Stays null until encapsData runs, and the province click does nothing until then.
     */
    private String[] mProvinceDatas;
    private Map<String,String[]> mCitisDatasMap = new HashMap<String,String[]>();//城市数据
    private Map<String,String[]> mAreaDatasMap = new HashMap<String,String[]>();//区域数据

    private List<AddressInfoBean> listProvinceDatas = new ArrayList<AddressInfoBean>();//(省)实体数据
    /**
     * Both entity maps keep the same key and order as the name maps, so a wheel index picks the
     * matching AddressInfoBean in getCountyId.
     */
    private Map<String,List<AddressInfoBean>> listAreaDatas = new HashMap<String,List<AddressInfoBean>>();//(区、县)实体数据
    private Map<String,List<AddressInfoBean>> listCityDatas = new HashMap<String,List<AddressInfoBean>>();//(市)实体数据
    private List<AddressInfoBean> listStreetDatas = new ArrayList<AddressInfoBean>();
    private String mCurrentAreaName = "";
    /**
     * Version of the cached region tree, sent with getAllDistrict; it stays 0 when nothing is
     * cached.
     */
    private int versionCode = 0;
    /**
     * Busy flag for the street request: true while a request is in flight and cleared in both
     * callbacks.
     */
    private boolean isStreetEnable = false;
    private int streetId = 0;

    /**
     * Only countyId starts at -1, and the street click uses that value to mean no county chosen
     * yet. provinceId and cityId start at 0.
     */
    private int provinceId,cityId,countyId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewManager.getInstance().addActivity(MODIFYADDRESS_ACTIVITY,ModifyAddressActivity.this);
        setContentView(R.layout.add_new_address);
        // Views must be found before setData writes prefilled values into them.
        initCrotrol();
        setData();
    }

    /**
     * Has no state and reads only the clicked view's id, so initCrotrol can give each view its own
     * instance.
     */
    private final class OnClickCrotrol implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            int key = view.getId();
            switch (key){
                case R.id.login_back:
                    // Back with type 3 returns type=1 to the caller, the same result onBackPressed
                    // gives.
                    if(type==3){
                        Intent intent = new Intent();// 创建Intent对象
                        intent.putExtra("type", 1);
                        setResult(RESULT_OK, intent);// 返回值
                    }
                    finish();
                    break;
                case R.id.addNewAddressRl:
                    modifyAddress();
                    break;
                case R.id.province:
                    hidePan();
                    // No region data yet (empty cache and no server reply), so the picker is not
                    // opened.
                    if(mProvinceDatas==null){
                        break;
                    }
                    // The region popup is built once and then shown again, so the wheels keep
                    // their last positions.
                    if(popupWindow==null) {
                        showPopupwindow();
                    }else{
                        popupWindow.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
                    }
                    break;
                case R.id.street:  //街道
                    // -1 only until a county is chosen or edit mode loads one; getCountyId sets
                    // countyId to a real id or to 0, so a province with no resolvable county
                    // requests streets for 0.
                    if(countyId==-1){
                        Toast.makeText(ModifyAddressActivity.this,getResources().getString(R.string.select_province_city),Toast.LENGTH_SHORT).show();
                    }else {
                        street(countyId);
                    }
                    break;

                case R.id.asDefaultAddressRl: //是否默认地址
                    // Tapping the row flips the checkbox; the row is hidden in edit mode when the
                    // address is already the default.
                    if (asDefaultAddress.isChecked()) {
                        status = "0";
                        asDefaultAddress.setChecked(false);
                    } else {
                        status = "1";
                        asDefaultAddress.setChecked(true);
                    }
                    break;
            }
        }
    }

    /**
     * 控件的实例化
     */
    private void initCrotrol() {
        /**
         * 头部导航条控件
         */
        newAddressBackRl = (RelativeLayout) findViewById(R.id.newAddressBackRl);
        linearBack = (LinearLayout) findViewById(R.id.login_back);
        // Swaps the header's back area: the newAddressBackRl row is hidden and the login_back
        // layout, which handles back, is shown.
        newAddressBackRl.setVisibility(View.GONE);
        linearBack.setVisibility(View.VISIBLE);

        addNewAddressRl = (RelativeLayout) findViewById(R.id.addNewAddressRl);  //保存
        addNewAddressEt = (EditText) findViewById(R.id.addNewAddressEt);  //地址详细信息
        addUsernameEt = (EditText) findViewById(R.id.addUsernameEt);  //收货人
        addPhoneEt = (EditText) findViewById(R.id.addPhoneEt);        //手机号

        asDefaultAddressRl = (RelativeLayout) findViewById(R.id.asDefaultAddressRl);
        asDefaultAddress = (CheckBox) findViewById(R.id.asDefaultAddress);

        setting = (TextView) findViewById(R.id.settingTv);
        addNewAddress = (TextView) findViewById(R.id.addNewAddress);
        textProvince = (TextView) findViewById(R.id.province);  //省
        textStreet = (TextView) findViewById(R.id.street);       //街道
        scrollView = (ScrollView)findViewById(R.id.scroll_view);

        editPostCode = (EditText) findViewById(R.id.post_code);

        //设置editText多行
        addNewAddressEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        addNewAddressEt.setSingleLine(false);

        // All five clickable views share one dispatch on view id.
        linearBack.setOnClickListener(new OnClickCrotrol());
        addNewAddressRl.setOnClickListener(new OnClickCrotrol());
        asDefaultAddressRl.setOnClickListener(new OnClickCrotrol());
        textProvince.setOnClickListener(new OnClickCrotrol());
        textStreet.setOnClickListener(new OnClickCrotrol());
    }

    /**
     * 数据设置
     */
    private void setData(){
        if(LoginInfoManage.getInstance().getUserInfo()!=null){
            // The user id is read from the "id" entry of the login info map through its string
            // form; with no logged-in user userId stays 0.
            userId = Integer.parseInt(""+LoginInfoManage.getInstance().getUserInfo().get("id"));
        }

        province_city = getResources().getString(R.string.province);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Assumes the caller always passes extras, at least "type".
        type = bundle.getInt("type");
        if(type==1) {
            String update =getResources().getString(R.string.update_address);
            String updateOk= getResources().getString(R.string.update_ok);
            setting.setText(update);
            addNewAddress.setText(updateOk);
            id = bundle.getString("id");
            String address = bundle.getString("address");
            String userName = bundle.getString("username");
            String number = bundle.getString("phone");
            // This local status shadows the field. A value of 1 means the address is already the
            // default, so the row is hidden and the checkbox is kept checked, and modifyAddress
            // then sends "1" again.
            int status = bundle.getInt("status");
            addNewAddressEt.setText(address);
            addUsernameEt.setText(userName);
            addPhoneEt.setText(number);
            if(status==1){
                asDefaultAddressRl.setVisibility(View.GONE);
                asDefaultAddress.setChecked(true);
            }else{
                asDefaultAddressRl.setVisibility(View.VISIBLE);
                asDefaultAddress.setChecked(false);
            }
            // The serialized item gives the region names shown in the labels and the ids sent on
            // save; without it the ids keep their initial values.
            managerAddressItem = (ManagerAddressItem) bundle.getSerializable("item");
            if(managerAddressItem!=null) {
                String province = managerAddressItem.getProvince();
                String city = managerAddressItem.getCity();
                String county = managerAddressItem.getCounty();
                String street = managerAddressItem.getStreet();
                String postCode = managerAddressItem.getPostCode();
                textProvince.setText(province+"  "+city+"  "+county);
                textStreet.setText(street);
                editPostCode.setText(postCode);
                provinceId = managerAddressItem.getProvinceId();
                cityId=managerAddressItem.getCityId();
                countyId = managerAddressItem.getCountyId();
                streetId = managerAddressItem.getStreetId();
            }
        }

        // Cached region data is loaded first so the picker can open at once; areaRoom then asks
        // for a newer tree.
        AreasInfoBean areasInfoBean = LoginInfoManage.getInstance().getVersionCode(ModifyAddressActivity.this);
        if(areasInfoBean!=null){   //检查是否有保存的城区信息
            versionCode = areasInfoBean.getVersionCode();
            List<AddressInfoBean> listProvince = areasInfoBean.getListProvince();
            encapsData(listProvince);
        }
        // Always runs, passing the cached version code (0 when nothing is cached).
        areaRoom(); //最新地址信息
    }

    /**
     * 数据封装
     * @param listProvince
     */
    private void encapsData(List<AddressInfoBean> listProvince) {
        // A null list leaves earlier data untouched. The name maps are not cleared, so when the
        // server reply arrives after the cache, its keys replace the same keys and other keys
        // stay. For example, province P with city C1 (areas A, B) and city C2 (no sub-list) gives
        // mProvinceDatas=[P], mCitisDatasMap{P:[C1,C2]} and mAreaDatasMap{C1:[A,B]}; C2 has no
        // area entry, so updateAreas shows one blank row for it.
        if(listProvince != null){
            int size = listProvince.size();
            mProvinceDatas = new String[size];
            // Must stay index-aligned with mProvinceDatas, because getCountyId uses the province
            // wheel's index on both.
            listProvinceDatas = listProvince;
            for(int i=0;i<size;i++){
                mProvinceDatas[i] = listProvince.get(i).getName();
                String province = listProvince.get(i).getName();
                List<AddressInfoBean> listCity = listProvince.get(i).getSubEntity();
                if(listCity!=null){
                    int sizeCity = listCity.size();
                    String[] mCitiesDatas = new String[sizeCity];
                    for(int j=0;j<sizeCity;j++){
                        mCitiesDatas[j] = listCity.get(j).getName();
                        String cityName = listCity.get(j).getName();
                        List<AddressInfoBean> listAreas = listCity.get(j).getSubEntity();
                        if(listAreas!=null){
                            int sizeAreas = listAreas.size();
                            String[] mAreasDatas = new String[sizeAreas];
                            for(int k=0;k<sizeAreas;k++){
                                mAreasDatas[k] = listAreas.get(k).getName();
                            }
                            mAreaDatasMap.put(cityName,mAreasDatas);
                            listAreaDatas.put(cityName,listAreas);
                        }
                    }
                    mCitisDatasMap.put(province,mCitiesDatas);
                    listCityDatas.put(province,listCity);
                }
            }
        }
    }

    /**
     * 添加地址
     */
    private void addAddress(String address,String status,String addressee,String telephone,
                            int provinceId,int cityId,int countyId,int streetId,String postCode) {
        // Taps that come while a save is in flight are ignored; both callbacks clear the flag and
        // close the progress dialog.
        if(!isLoading){
            isLoading = true;
            ProgressDialogManager.getInstance().startProgressDialog(ModifyAddressActivity.this, "");
            XMenModel.getInstance().setInformationService().addAddress(userId+"",address,status,addressee,telephone,
                    provinceId,cityId,countyId,streetId,postCode,new CallbackListener() {
                @Override
                public void onError(String error) {
                    isLoading = false;
                    Toast.makeText(ModifyAddressActivity.this, error, Toast.LENGTH_SHORT).show();
                    ProgressDialogManager.getInstance().stopProgressDialog();
                }

                @Override
                public void onCallback(Object result) {
                    isLoading=false;
                    ProgressDialogManager.getInstance().stopProgressDialog();
                    Intent intent =  new Intent();
                    // Here address is the parameter and username and phone are the fields set by
                    // modifyAddress, which passes the same values. For example "No. 5", "Wang",
                    // "1234567" gives "No. 5 Wang 1234567".
                    if(type==2){
                        String addressMessage = address+" "+username+" "+phone;
                        Bundle bundle = new Bundle();
                        bundle.putString("addressMessage", addressMessage);
                        intent.putExtras(bundle);
                    }
                    // Every type finishes with RESULT_OK; only type 2 adds the extra.
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            });
        }

    }

    /**
     * 编辑地址
     */
    private void editAddress(String addressId,String address,String status,String addressee,String telephone,
                             int provinceId,int cityId,int countyId,int streetId,String postCode) {
        // Same single-request guard and result handling as addAddress, but it also sends the
        // address id from the intent.
        if(!isLoading){
            isLoading = true;
            ProgressDialogManager.getInstance().startProgressDialog(ModifyAddressActivity.this, "");
            XMenModel.getInstance().setInformationService().editAddress(userId+"",addressId,address,status,addressee,
                    telephone,provinceId,cityId,countyId,streetId,postCode,new CallbackListener() {
                @Override
                public void onError(String error) {
                    isLoading = false;
                    Toast.makeText(ModifyAddressActivity.this, error, Toast.LENGTH_SHORT).show();
                    ProgressDialogManager.getInstance().stopProgressDialog();
                }

                @Override
                public void onCallback(Object result) {
                    isLoading=false;
                    ProgressDialogManager.getInstance().stopProgressDialog();
                    Intent intent =  new Intent();
                    if(type==2){
                        String addressMessage = address+" "+username+" "+phone;
                        Bundle bundle = new Bundle();
                        bundle.putString("addressMessage", addressMessage);
                        intent.putExtras(bundle);
                    }
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * 销毁时从管理器移除
     */
    @Override
    protected void onDestroy() {
        ViewManager.getInstance().destoryActivity(MODIFYADDRESS_ACTIVITY, ModifyAddressActivity.this);
        super.onDestroy();
    }

    /**
     * 隐藏软盘
     */
    private void hidePan() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 获取文本框中的值，并判断合法性
     */
    private void modifyAddress(){
        // Checks run in order: address, name, phone, phone format, postal code, region. The first
        // failure shows a message and stops, and nothing is sent.
        address = addNewAddressEt.getText().toString();
        username = addUsernameEt.getText().toString();
        // Whitespace is removed from the phone before it is checked, so spaces between digits are
        // allowed.
        phone = StringUtils.replaceBlank(addPhoneEt.getText().toString());
        // A value made only of spaces counts as empty.
        if(address==null||"".equals(address)||address.length()==0||address.trim().length()==0){
            String addressNotEmpty = getResources().getString(R.string.address_not_empty);
            Toast.makeText(ModifyAddressActivity.this,addressNotEmpty, Toast.LENGTH_LONG).show();
        } else {
            if (username == null||"".equals(username)||username.length()==0||username.trim().length()==0) {
                String nameNotEmpty = getResources().getString(R.string.name_not_empty);
                Toast.makeText(ModifyAddressActivity.this, nameNotEmpty, Toast.LENGTH_LONG).show();
            } else {
                if (phone == null||"".equals(phone)||phone.length()==0||phone.trim().length()==0) {
                    String phoneNotEmpty = getResources().getString(R.string.phone_not_empty);
                    Toast.makeText(ModifyAddressActivity.this, phoneNotEmpty, Toast.LENGTH_LONG).show();
                } else {
                    //正则表达式电话
                    String telRegex = "\\d{7,20}";
                    // matches needs the whole string to be 7 to 20 digits: "1234567" passes, while
                    // "123456" or "+861234567" fail.
                    if(!phone.matches(telRegex)){   //验证电话合法
                        CustomToast.makeText(ModifyAddressActivity.this, getResources().getString(R.string.phoneNumber_not_identify), 2000).show();
                    } else {
                        String postCode = editPostCode.getText().toString();  //邮政编码
                        if(postCode==null||postCode.trim().length()==0){
                            Toast.makeText(ModifyAddressActivity.this,getResources().getString(R.string.input_post_code),Toast.LENGTH_SHORT).show();
                        } else {
                            // The status sent comes from the checkbox state at save time.
                            if (asDefaultAddress.isChecked()) {
                                status = "1";
                            } else {
                                status = "0";
                            }
                            String content = textProvince.getText().toString();  //所选择的省、市、区
                            // The label still equal to the placeholder text means no region has
                            // been picked; in edit mode the prefilled label differs from it.
                            if(content!=null&&content.equals(province_city)){
                                Toast.makeText(ModifyAddressActivity.this,getResources().getString(R.string.select_province_city),Toast.LENGTH_SHORT).show();
                            }else {
                                // Type 1 edits the record with the id from the intent; every other
                                // type adds a new one.
                                if (type == 1) {
                                    editAddress(id,address,status,username,phone,provinceId,cityId,countyId,streetId,postCode);
                                } else {
                                    addAddress(address, status, username, phone,provinceId,cityId,countyId,streetId,postCode);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(type==3){
            Intent intent = new Intent();// 创建Intent对象
            intent.putExtra("type", 1);
            setResult(RESULT_OK, intent);// 返回值
        }
        finish();
        super.onBackPressed();
    }

    /**
     * 显示所选省、市、区
     */
    private void showPopupwindow() {
        // All three wheels get the same listener type; OnWhileChange tells them apart by wheel
        // identity.
        popupWindow = new PopupWindow(ModifyAddressActivity.this);
        View view = LayoutInflater.from(ModifyAddressActivity.this).inflate(R.layout.province_city_area, null);
        whileProvince = (WheelView)view.findViewById(R.id.id_province);
        whileCity = (WheelView)view.findViewById(R.id.id_city);
        whileArea = (WheelView)view.findViewById(R.id.id_area);
        // The adapter is built from the array that exists now; since the popup is reused, a later
        // encapsData does not reset this wheel's adapter, while updateCities reads the newer
        // array.
        whileProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
        whileProvince.addChangingListener(new OnWhileChange(0));
        whileCity.addChangingListener(new OnWhileChange(0));
        whileArea.addChangingListener(new OnWhileChange(0));

        whileProvince.setVisibleItems(10);  //可见条目数
        whileCity.setVisibleItems(10);
        whileArea.setVisibleItems(10);

        // Fills the city and area wheels for the province at index 0 before the popup is first
        // shown.
        updateCities();
        updateAreas();
        popupWindow.setContentView(view);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside touch lets a tap outside close the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.verifiry_code_registerActivity));
        popupWindow.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * type 0 serves the province, city and area wheels; type 1 serves the street wheel.
     */
    private final class OnWhileChange implements OnWheelChangedListener{
        private int type;
        public OnWhileChange(int type){
            this.type = type;
        }

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            switch (type) {
                case 0:
                    // Moving the province resets the city wheel to 0 and reloads areas; moving the
                    // city reloads areas. Both paths end in getCountyId through updateAreas.
                    if(wheel==whileProvince){
                        updateCities();
                    } else if(wheel == whileCity){
                        updateAreas();
                    } else if(wheel == whileArea){
                        // newValue indexes the area array that updateAreas set on this wheel for
                        // mCurrentCityName; a city without areas shows one blank row.
                        String[] areas = mAreaDatasMap.get(mCurrentCityName);
                        mCurrentAreaName = (areas != null && areas.length > newValue) ? areas[newValue] : "";
                        getCountyId();
                    }
                    // Rebuilds the label with single spaces after every region wheel change.
                    textProvince.setText(mCurrentProviceName+" "+mCurrentCityName+" "+mCurrentAreaName);
                    break;
                case 1:
                    // newValue indexes listStreetDatas, the same list whose names fill the street
                    // wheel, so the shown name and streetId stay matched.
                    if (listStreetDatas != null && listStreetDatas.size() > newValue) {
                        streetId = listStreetDatas.get(newValue).getId();
                        textStreet.setText(listStreetDatas.get(newValue).getName());
                    }
                    break;
            }
        }

    }

    /**
     * 更新省市
     */
    private void updateCities(){
        // Uses the province wheel index to find the current province name.
        int pCurrent = whileProvince.getCurrentItem();
        if(mProvinceDatas!=null&&mProvinceDatas.length>pCurrent){
            mCurrentProviceName = mProvinceDatas[pCurrent];
            if(mCitisDatasMap!=null){
                String[] cities = mCitisDatasMap.get(mCurrentProviceName);
                if(cities==null){
                    // A province with no city list gets one blank row so the wheel is never empty.
                    cities = new String[]{""};
                }
                whileCity.setViewAdapter(new ArrayWheelAdapter<String>(this,cities));
                // The city is reset to the first entry before the areas are refreshed for it.
                whileCity.setCurrentItem(0);
                updateAreas();
            }
        }
    }

    /**
     * 更新县或区
     */
    private void updateAreas() {
        // Needs mCurrentProviceName, which updateCities sets first.
        int pCurrent = whileCity.getCurrentItem();
        if(mCitisDatasMap!=null&&mCitisDatasMap.containsKey(mCurrentProviceName)){
            if(mCitisDatasMap.get(mCurrentProviceName).length>pCurrent){
                mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
                String[] areas = mAreaDatasMap.get(mCurrentCityName);
                if (areas == null) {
                    areas = new String[] { "" };
                }
                // The first area becomes the current one, matching the wheel reset to 0 just
                // below; a zero-length array keeps the previous area name.
                if(areas.length>0){
                    mCurrentAreaName = areas[0];
                }
                whileArea.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
                whileArea.setCurrentItem(0);
                getCountyId();
                textProvince.setText(mCurrentProviceName+" "+mCurrentCityName+" "+mCurrentAreaName);
            }
        }
    }

    /**
     * 获取县级Id
     * @return
     */
    private int getCountyId() {
        // Resolves ids from the current wheel indexes into the entity lists. cityId and countyId
        // are set to 0 first, so any level that cannot be found is sent as 0. For example wheels
        // at 2, 0, 1 give the id of province 2, of its city 0 and of that city's area 1. Callers
        // here use the fields, not the return value.
        int provinceIndex = whileProvince.getCurrentItem();
        if (listProvinceDatas != null && listProvinceDatas.size() > provinceIndex) {
            provinceId = listProvinceDatas.get(provinceIndex).getId();
            cityId = 0;
            countyId = 0;
            String provinceName = listProvinceDatas.get(provinceIndex).getName();
            if (listCityDatas != null && listCityDatas.containsKey(provinceName)) {
                List<AddressInfoBean> listCity = listCityDatas.get(provinceName);
                int cityIndex = whileCity.getCurrentItem();
                if (listCity != null && listCity.size() > cityIndex) {
                    cityId = listCity.get(cityIndex).getId();
                    String cityName = listCity.get(cityIndex).getName();
                    if (listAreaDatas != null && listAreaDatas.containsKey(cityName)) {
                        List<AddressInfoBean> listAreas = listAreaDatas.get(cityName);
                        int indexAreas = whileArea.getCurrentItem();
                        if (listAreas != null && listAreas.size() > indexAreas) {
                            countyId = listAreas.get(indexAreas).getId();
                        }
                    }
                }
            }
        }else {
            // The province index is out of range, so all three ids keep their old values.
            return -1;
        }
        return countyId;
    }

    /**
     * 加载最新地址信息
     */
    private void areaRoom(){
        // On success the new tree is saved to the cache and parsed again; a null result leaves the
        // cached data in use.
        XMenModel.getInstance().getPublishService().getAllDistrict(versionCode,1,new CallbackListener() {
            @Override
            public void onError(String error) {
                // A failed refresh only shows the error; any cached data already loaded stays in
                // the picker.
                Toast.makeText(ModifyAddressActivity.this,error,Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCallback(Object result) {
                AreasInfoBean areasInfoBean = (AreasInfoBean) result;
                if(areasInfoBean!=null){
                    LoginInfoManage.getInstance().saveVersionCode(areasInfoBean,ModifyAddressActivity.this);
                    List<AddressInfoBean> listAddress = areasInfoBean.getListProvince();
                    encapsData(listAddress);
                }
            }
        });
    }

    /**
     * 获取街区
     */
    private void street(int countyId) {
        // Taps are ignored while a street request is in flight; both callbacks clear the flag.
        if(!isStreetEnable){
            isStreetEnable = true;
            ProgressDialogManager.getInstance().startProgressDialog(ModifyAddressActivity.this, "");
            XMenModel.getInstance().getPublishService().getStreet(countyId,new CallbackListener() {
                @Override
                public void onError(String error) {
                    isStreetEnable = false;
                    Toast.makeText(ModifyAddressActivity.this,error,Toast.LENGTH_SHORT).show();
                    ProgressDialogManager.getInstance().stopProgressDialog();
                }

                @Override
                public void onCallback(Object result) {
                    isStreetEnable = false;
                    ProgressDialogManager.getInstance().stopProgressDialog();
                    // The street service is expected to deliver a List of AddressInfoBean here.
                    List<AddressInfoBean> listStreet = (List<AddressInfoBean>) result;
                    showPopupWindowStreet(listStreet);
                }
            });
        }
    }

    /**
     * 显示街道
     * @param listStreet
     */
    private void showPopupWindowStreet(List<AddressInfoBean> listStreet) {
        // Kept so the street wheel listener can map a wheel index back to a street id.
        listStreetDatas = listStreet;
        String[] streetData = listToString(listStreet);
        // A new street popup is built for each request, since its list depends on the county.
        PopupWindow popupWindows = new PopupWindow(ModifyAddressActivity.this);
        View view = LayoutInflater.from(ModifyAddressActivity.this).inflate(R.layout.street_list, null);
        whileStreet = (WheelView) view.findViewById(R.id.id_street);
        whileStreet.setViewAdapter(new ArrayWheelAdapter<String>(this, streetData));
        whileStreet.addChangingListener(new OnWhileChange(1));
        whileStreet.setVisibleItems(10);

        popupWindows.setContentView(view);
        popupWindows.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindows.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindows.setOutsideTouchable(true);
        popupWindows.setFocusable(true);
        popupWindows.setAnimationStyle(R.style.AnimBottom);
        popupWindows.setBackgroundDrawable(getResources().getDrawable(R.color.verifiry_code_registerActivity));

        // Closes the region picker first so only the street picker is on screen.
        if(popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        popupWindows.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
        // Preselects the first street, because the wheel starts at index 0 and its listener runs
        // only when the wheel moves.
        if (listStreetDatas != null && listStreetDatas.size() > 0) {
            textStreet.setText(listStreetDatas.get(0).getName());
            streetId = listStreetDatas.get(0).getId();
        }
    }

    /**
     * streetData切换成String[] 形式
     * @param listStreet
     * @return
     */
    private String[] listToString(List<AddressInfoBean> listStreet) {
        // Returns null for a null list; otherwise returns the street names in list order, so array
        // index i matches list index i.
        String[] streetData = null;
        if(listStreet==null){
            return null;
        }
        int size = listStreet.size();
        streetData = new String[size];
        for(int i=0;i<size;i++){
            streetData[i] = listStreet.get(i).getName();
        }
        return streetData;
    }
}
