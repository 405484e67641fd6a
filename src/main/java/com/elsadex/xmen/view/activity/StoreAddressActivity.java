/*
 * Lets the user set a store address. A one-shot location fix pre-fills the text box and supplies a
 * city code, and each edit asks the map service for input tips that fill the list. Tapping a tip
 * copies it into the box. The confirm view geocodes the typed text within that city, then sends
 * user id, address, city and "longitude,latitude" to the publish service. On success the address
 * is saved locally and returned to the caller as the "address" extra with RESULT_OK. The isLoading
 * flag spans the geocode and the upload, so a second confirm press is ignored while one is
 * pending.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.elsadex.xmen.R;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.StoreAddressAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreAddressActivity extends MyActivity {
    public static final String TAG = "StoreAddressActivity";
    /**
     * Key under which this instance is registered with ViewManager in onCreate and removed in
     * onDestroy; both calls must use the same value.
     */
    private static final int ACTIVITY_STORE_ADDRESS = 9567;
    private TextView textTitle, textFinish;
    private EditText editAddress;
    private LinearLayout linearClear;
    private ListView listView;
    private StoreAddressAdapter adapter;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Set only by a successful location fix; until then it stays null, and both tip requests and
     * the geocode query go out without a city.
     */
    private String cityCode;
    private GeocodeSearch geocodeSearch;
    /**
     * Captured from the box in address() and read later by the upload payload, the local save and
     * the result intent.
     */
    private String addressee;
    private String userId;
    /**
     * Tip rows currently shown; each successful tip response replaces it, and item clicks index
     * into it, so it must match the adapter's data.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Set when a geocode starts; cleared by every geocode failure branch and by both upload
     * callbacks.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewManager.getInstance().addActivity(ACTIVITY_STORE_ADDRESS, this);
        setContentView(R.layout.activity_store_address);
        // Views are bound first because initMap's listeners and setData both write to them.
        initCrotrol();
    }

    private void initCrotrol() {
        textTitle = (TextView) findViewById(R.id.tvTitle);
        textFinish = (TextView) findViewById(R.id.tvRegister);
        editAddress = (EditText) findViewById(R.id.edit_key);
        linearClear = (LinearLayout) findViewById(R.id.linear_clear);
        listView = (ListView) findViewById(R.id.list_view);
        initMap();
        setData();
    }

    private void initMap() {
        mlocationClient = new AMapLocationClient(this.getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(true);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();

        // Fix results go to OnLocationChange, which fills cityCode and the text box.
        mlocationClient.setLocationListener(new OnLocationChange());

        geocodeSearch = new GeocodeSearch(this);
        // Geocode results go to OnGeoSearch, which starts the upload on success.
        geocodeSearch.setOnGeocodeSearchListener(new OnGeoSearch());
    }

    private void setData() {
        // With no user info, userId stays null; if the map lacks "id", the concatenation yields
        // the text "null".
        Map<String, Object> m = LoginInfoManage.getInstance().getUserInfo();
        if (m != null)
            userId = m.get("id") + "";

        textTitle.setText(R.string.set_store_address);
        textFinish.setText(R.string.OK);
        // Starts with no rows; tip responses fill it through setData.
        adapter = new StoreAddressAdapter(this, null);
        listView.setAdapter(adapter);
        editAddress.addTextChangedListener(new OnTextChangeEdit());
        listView.setOnItemClickListener(new OnItemClickListView());
    }

    /**
     * Dispatches on view id. Back closes the screen; clear empties the box, which also hides the
     * clear button through the text watcher; confirm starts the submission.
     */
    public void click(View v) {
        if (null != v) {
            switch (v.getId()) {
                case R.id.login_back:
                    finish();
                    break;
                case R.id.linear_clear:
                    editAddress.setText("");
                    break;
                case R.id.tvRegister:
                    address();
                    break;
            }
        }
    }

    /**
     * 获取地理位置
     */
    private void address() {
        addressee = editAddress.getText().toString();
        // Whitespace-only input such as "   " trims to length 0, shows the prompt toast and sends
        // no query.
        if (addressee == null || addressee.trim().length() <= 0) {
            Toast.makeText(this, getResources().getString(R.string.please_set_store_address), Toast.LENGTH_SHORT).show();
            return;
        }
        // While a submission is pending, further presses do nothing and show no message.
        if (!isLoading) {
            isLoading = true;
            // cityCode narrows the search to the located city; it is null if no fix has arrived.
            GeocodeQuery query = new GeocodeQuery(addressee, cityCode);
            geocodeSearch.getFromLocationNameAsyn(query);
        }
    }

    /*
     * 设置详细地址
     * @param location
     */
    private void createOrEditShopAddress(String location, String city) {
        JSONObject j = new JSONObject();
        // A JSONException is only logged, and the request is still sent with whichever keys were
        // already set.
        try {
            j.put("userId", userId);
            j.put("address", addressee);
            j.put("city", city);
            // Arrives from OnGeoSearch with longitude first, e.g. "113.26,23.13".
            j.put("location", location);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "createOrEditShopAddress JSONException" + e);
        }
        // The dialog stays up until one of the two callbacks stops it.
        ProgressDialogManager.getInstance().startProgressDialog(this, "");
        XMenModel.getInstance().getPublishService().createOrEditShopAddress(j, new CallbackListener() {
            @Override
            public void onCallback(Object object) {
                // The response object is ignored; success alone saves the address, returns it to
                // the caller and closes the screen.
                LoginInfoManage.getInstance().saveGoodsAddress(userId, addressee, StoreAddressActivity.this);
                isLoading = false;
                ProgressDialogManager.getInstance().stopProgressDialog();
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("address", addressee);
                intent.putExtras(b);
                StoreAddressActivity.this.setResult(RESULT_OK, intent);
                StoreAddressActivity.this.finish();
            }

            @Override
            public void onError(String erro) {
                // On error the screen stays open with the text intact, so the user can press
                // confirm again.
                isLoading = false;
                ProgressDialogManager.getInstance().stopProgressDialog();
                Toast.makeText(StoreAddressActivity.this, erro, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewManager.getInstance().destoryActivity(ACTIVITY_STORE_ADDRESS, this);
        // Releases the location client; the null check skips this if the client was already
        // cleared.
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
            mlocationClient = null;
            mLocationOption = null;
        }
    }

    private final class OnLocationChange implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            Log.i(TAG, "aMapLocation " + aMapLocation);
            //可在其中解析amapLocation获取相应内容。
            if (aMapLocation.getErrorCode() == 12) {
                Toast.makeText(StoreAddressActivity.this, getResources().getString(R.string.open_pohone), Toast.LENGTH_SHORT).show();
            } else if (aMapLocation.getErrorCode() == 0) {
                cityCode = aMapLocation.getCityCode();
                String address = aMapLocation.getAddress();
                // setText fires the text watcher, so a tip request for the located address goes
                // out with the new city code.
                editAddress.setText(address);
            }
        }
    }

    private final class OnTextChangeEdit implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String newText = s.toString().trim();
            // A new Inputtips object is made on every edit. Only rCode 0 replaces the list; any
            // other code leaves the previous rows on screen.
            Inputtips inputTips = new Inputtips(StoreAddressActivity.this,
                    new Inputtips.InputtipsListener() {

                        @Override
                        public void onGetInputtips(List<Tip> tipList, int rCode) {
                            if (rCode == 0) {// 正确返回
                                list = new ArrayList<String>();
                                for (int i = 0; i < tipList.size(); i++) {
                                    // District and name are joined with no separator, e.g. "Tianhe
                                    // District" + "Plaza" becomes "Tianhe DistrictPlaza".
                                    list.add(tipList.get(i).getDistrict() + tipList.get(i).getName());
                                }
                                adapter.setData(list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
            try {
                inputTips.requestInputtips(newText, cityCode);// 第一个参数表示提示关键字，第二个参数为城市编码
            } catch (com.amap.api.services.core.AMapException e) {
                e.printStackTrace();
            }
            // The clear button shows only for non-blank text; "  " hides it.
            if (newText != null && newText.trim().length() > 0) {
                linearClear.setVisibility(View.VISIBLE);
            } else {
                linearClear.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private final class OnItemClickListView implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Copying the row into the box fires the watcher again, which requests tips for the
            // chosen text.
            editAddress.setText(list.get(position));
        }
    }

    private final class OnGeoSearch implements GeocodeSearch.OnGeocodeSearchListener {

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            // i is the result code. Only 0 proceeds, and then only the first geocode candidate is
            // used. Code 27 shows the network-error text, code 32 shows the key-error text, and
            // any other code is appended to the error_other text.
            if (i == 0) {
                if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
                    GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                    if (address != null) {
                        //返回坐标点
                        LatLonPoint point = address.getLatLonPoint();
                        double latitude = point.getLatitude();
                        double longitude = point.getLongitude();
                        address.getFormatAddress();
                        String city = address.getCity();
                        // Coordinates are sent longitude first, joined by a comma.
                        createOrEditShopAddress(longitude + "," + latitude, city);
                    } else {
                        isLoading = false;
                        Toast.makeText(StoreAddressActivity.this, R.string.no_result, Toast.LENGTH_LONG).show();
                    }
                } else {
                    isLoading = false;
                    Toast.makeText(StoreAddressActivity.this, R.string.no_result, Toast.LENGTH_SHORT).show();
                }
            } else if (i == 27) {
                isLoading = false;
                Toast.makeText(StoreAddressActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
            } else if (i == 32) {
                isLoading = false;
                Toast.makeText(StoreAddressActivity.this, R.string.error_key, Toast.LENGTH_SHORT).show();
            } else {
                isLoading = false;
                Toast.makeText(StoreAddressActivity.this, getResources().getString(R.string.error_other) + i, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Reverse geocoding is never requested here, so this callback has nothing to do.
         */
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

        }
    }

}
