/*
 * Shows and edits the signed-in user's profile. setUserData fills the screen from the shared
 * user-info map held by LoginInfoManage. Photo, sex and birth-date changes are sent to the server
 * through setUserInfo, and on success the new values are written back into that map and into the
 * text views. A new photo goes camera or gallery, then CropImageActivity, then upload; the camera
 * leg depends on the "tempName" key in the "temp" preferences, which links the button click to
 * onActivityResult. Leaving by back returns the username, header path and user id to the caller;
 * quitting saves an exit status, closes the chat connection and calls ViewManager.exits.
 */
package com.elsadex.xmen.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.UserInfoBean;
import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ImageInfoToJsonObjectUtil;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginAutoUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.model.service.LocalService;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 */
public class SettingActivity extends MyActivity implements OnClickListener{
	/**
	 * Built in init, shown when the photo row is clicked, and set to null in onDestroy.
	 */
	private PopupWindow photoPopupWindow = null;
	/**
	 * onActivityResult also handles request codes 0 (crop result) and 5 (name edit), so any new
	 * code must not reuse 0, 1, 2, 4 or 5.
	 */
	private static final int TAKE_PICTURE = 1;
	private static final int IMAGE_CODE = 2;
	private static final int APIPAYCODE = 4;

	private Button btnPickPhoto, btnTakePhoto, popBtnCancle;
	private RelativeLayout settingPhoto, settingBirth, settingSex, yinsi,
			settingGetPlace, settingPassword, settingQuit, settingBackRl,
			settingName, settingPay, questFeedBack, aboutElsadex;
	private ImageView  settingPhotoIv;
	private LinearLayout llPopupWindow, linearBack;
	private TextView settingBirthtv, settingSextv, settingNametv, settingPayTv;
	/**
	 * Filled from the user-info map by setUserData, except birthday, which the date dialog builds
	 * before sending it.
	 */
	private String birthday, headerpath, sex, username, birth, pay;
	/**
	 * imageSize is the avatar's decode size in pixels; userId is parsed from the map and sent with
	 * every profile update.
	 */
	private int  imageSize, userId;

	/**当前类名用于LOG*/
	private final String TAG = "SettingActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered under key 603; onDestroy removes it with the same key, so the two numbers
		// must stay equal.
		ViewManager.getInstance().addActivity(603, this);
		setContentView(R.layout.activity_setting);
		init();

	}

	private void init() {
		float scale = this.getResources().getDisplayMetrics().density;
		// Converts 50dp to pixels, with +0.5 rounding before truncation: density 1.5 gives 75.5,
		// so 75; density 2 gives 100.5, so 100.
		imageSize = (int) (50.0f * scale + 0.5f);
		settingPhotoIv = (ImageView) this.findViewById(R.id.settingPhotoIv);
		photoPopupWindow = new PopupWindow(this);
		LayoutInflater mLayoutInflater = getLayoutInflater();
		View view = mLayoutInflater.inflate(R.layout.publish_popupwindow, null);
		llPopupWindow = (LinearLayout) view.findViewById(R.id.popLayout);

		// If the inflated layout lacks popLayout, none of the popup buttons get listeners.
		if (photoPopupWindow != null && llPopupWindow != null) {
			photoPopupWindow.setWidth(LayoutParams.FILL_PARENT);// 设置宽度
			photoPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			photoPopupWindow.setFocusable(true);// 设置PopupWindow可获得焦点
			photoPopupWindow.setContentView(view);
			// A translucent black backdrop behind the popup; a PopupWindow also needs a background
			// set for outside touches to dismiss it.
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			photoPopupWindow.setBackgroundDrawable(dw);
			photoPopupWindow.setAnimationStyle(R.style.AnimBottom);
			btnPickPhoto = (Button) view.findViewById(R.id.btnPickPhoto); // 相册
			btnTakePhoto = (Button) view.findViewById(R.id.btnTakePhoto); // 拍照
			popBtnCancle = (Button) view.findViewById(R.id.popBtnCancle);

			popBtnCancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					photoPopupWindow.dismiss();
					llPopupWindow.clearAnimation();
				}
			});

			btnTakePhoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletes the previous capture, whose name is kept under "tempName", from the
					// external storage root. It then stores a fresh name built from the current
					// milliseconds, so each capture gets a new file and only one leftover file
					// stays on disk.
					SharedPreferences sharedPreferences = getSharedPreferences("temp",
							Context.MODE_PRIVATE);
					deletePhotoAtPathAndName(Environment
							.getExternalStorageDirectory().getAbsolutePath(),sharedPreferences.getString("tempName", ""));
					String asd = String.valueOf(System.currentTimeMillis());

					Editor editor = sharedPreferences.edit();
					editor.putString("tempName", asd);
					// commit writes synchronously, so the name is saved before the camera starts
					// and onActivityResult can read it back.
					editor.commit();
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					// With EXTRA_OUTPUT the camera writes the full image to this file instead of
					// returning a thumbnail in the result intent.
					Uri imageUri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), asd));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, TAKE_PICTURE);
					photoPopupWindow.dismiss();
					llPopupWindow.clearAnimation();
				}
			});

			btnPickPhoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The gallery result comes back as IMAGE_CODE with a content Uri in the data
					// intent.
					Intent penPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
					penPhotoIntent.setType("image/*");
					startActivityForResult(penPhotoIntent, IMAGE_CODE);
					photoPopupWindow.dismiss();
					llPopupWindow.clearAnimation();
				}
			});

		}


		settingBackRl = (RelativeLayout) findViewById(R.id.settingBackRl);
		// The header's own back area is hidden; login_back takes its place and is handled in
		// onClick.
		settingBackRl.setVisibility(View.GONE);
		linearBack = (LinearLayout) findViewById(R.id.login_back);
		linearBack.setOnClickListener(this);
		linearBack.setVisibility(View.VISIBLE);

		settingPhoto = (RelativeLayout) findViewById(R.id.settingPhoto);
		settingPhoto.setOnClickListener(this);

		settingBirth = (RelativeLayout) findViewById(R.id.settingBirth);
		settingBirthtv = (TextView) findViewById(R.id.settingBirthTv);
		settingBirth.setOnClickListener(this);

		settingName = (RelativeLayout) findViewById(R.id.settingName);
		settingNametv = (TextView) findViewById(R.id.settingNameTv);
		settingName.setOnClickListener(this);

		settingSex = (RelativeLayout) findViewById(R.id.settingSex);
		settingSextv = (TextView) findViewById(R.id.settingSexTv);
		settingSex.setOnClickListener(this);

		settingGetPlace = (RelativeLayout) findViewById(R.id.settingGetPlace);
		settingGetPlace.setOnClickListener(this);
		
		settingPay = (RelativeLayout) findViewById(R.id.settingPay);
		settingPayTv = (TextView) findViewById(R.id.settingPayTv);
		settingPay.setOnClickListener(this);

		settingPassword = (RelativeLayout) findViewById(R.id.settingPassword);
		settingPassword.setOnClickListener(this);

		settingQuit = (RelativeLayout) findViewById(R.id.settingQuit);
		settingQuit.setOnClickListener(this);

		yinsi = (RelativeLayout) findViewById(R.id.yingsi);
		yinsi.setOnClickListener(this);

		aboutElsadex = (RelativeLayout) findViewById(R.id.settingAbout);
		aboutElsadex.setOnClickListener(this);

		questFeedBack = (RelativeLayout) findViewById(R.id.feedBack);
		questFeedBack.setOnClickListener(this);

		// Runs last because setUserData writes into the text views found above.
		setUserData();
	}

	public void setUserData() {
		if (LoginInfoManage.getInstance().getUserInfo() != null) {
			
			// Concatenating with "" turns the stored id into text first, so an Integer or a String
			// both parse; a non-numeric id throws NumberFormatException.
			userId = Integer.parseInt(LoginInfoManage.getInstance()
					.getUserInfo().get("id") + "");
			if (!LoginInfoManage.getInstance().getUserInfo().get("username")
					.equals(null)) {
				username = (String) LoginInfoManage.getInstance().getUserInfo()
						.get("username");
			}
			if (!LoginInfoManage.getInstance().getUserInfo().get("sex")
					.equals(null)) {
				sex = (String) LoginInfoManage.getInstance().getUserInfo().get("sex");
			}
			if (!LoginInfoManage.getInstance().getUserInfo().get("age")
					.equals(null)) {
				birth = (String) LoginInfoManage.getInstance().getUserInfo().get("age");
			}
			
			if (!LoginInfoManage.getInstance().getUserInfo()
					.get("headerBigDataDTO").equals(null)) {
				// The header is kept in the map as a JSON string (setUserInfo case 0 stores it
				// with imageInfoBeanToString) and is parsed back into an ImageInfoBean here.
				String headerPath = LoginInfoManage.getInstance()
						.getUserInfo().get("headerBigDataDTO")
						+ "";
				ImageInfoBean imageInfoBean = ImageInfoToJsonObjectUtil
						.getImageInfoBean(headerPath);
				if(imageInfoBean!=null){
					String path = imageInfoBean.getPath();
					// A serialized missing path can arrive as the text "null", so that text also
					// falls back to the default avatar drawable.
					if(path!=null&&!path.equals("null")){
						ImageLoaderHelper.setImageWithImagePath(path, settingPhotoIv,
								this,imageSize,imageSize);
					}else{
						settingPhotoIv.setImageResource(R.drawable.person_info_image);
					}
				}

			}
			// aliPay counts as unset when it is absent, the text "null", or the quoted text
			// "\"null\""; in those cases pay becomes empty so the row shows blank.
			if (LoginInfoManage.getInstance().getUserInfo().get("aliPay")!=null
					&&!LoginInfoManage.getInstance().getUserInfo().get("aliPay")
					.equals("null")
					&&!LoginInfoManage.getInstance().getUserInfo().get("aliPay").equals("\"null\"")
					&&!LoginInfoManage.getInstance().getUserInfo()
					.get("aliPay").equals(null)) {
				pay=LoginInfoManage.getInstance().getUserInfo().get("aliPay") + "";
			}else{
				pay="";
				}

		}
		settingBirthtv.setText(birth); // 生日
		settingNametv.setText(username); // 昵称
		settingSextv.setText(sex); // 性别
		// pay is still null only when no user info was loaded, and then the row keeps its layout
		// text.
		if(pay!=null){
			settingPayTv.setText(pay);   //支付宝帐号
		}

	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			switch (id) {
			case R.id.login_back:	//返回
				// Same result as onBackPressed: the caller gets the current username, the
				// "headerPath" written by setUserInfo case 0, and userId, with RESULT_OK.
				Intent intent = new Intent();
				Bundle bundleName = new Bundle();
				bundleName.putString("username",
						(String) LoginInfoManage.getInstance().getUserInfo()
								.get("username"));
				bundleName.putString("path",(String) LoginInfoManage.getInstance().getUserInfo()
						.get("headerPath"));
				bundleName.putInt("userId", userId);
				intent.putExtras(bundleName);
				setResult(RESULT_OK, intent);
				finish();
				break;

			case R.id.settingPhoto:	//个人照片
				// Hides the soft keyboard so it does not cover the bottom popup.
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(settingPhoto.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				photoPopupWindow.showAtLocation((View) findViewById(R.id.settingMain),
						Gravity.BOTTOM | Gravity.CLIP_HORIZONTAL, 0, 0);
				break;

			case R.id.settingName:	//名称
				Intent  intentModifyName = new Intent(SettingActivity.this, ModifyNameActivity.class);
				// Request code 5 is matched in onActivityResult, which reads "name" from the
				// returned extras.
				startActivityForResult(intentModifyName, 5);
				break;
			case R.id.settingSex:		//性别
				ContextThemeWrapper theme = new ContextThemeWrapper(this,
						R.style.holoDialog);
				AlertDialog.Builder builder = new AlertDialog.Builder(theme);
				// The chosen row index selects the text from R.array.sex, and that text is sent
				// as-is as update type 2.
				builder.setItems(R.array.sex, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String[] aryShop = getResources().getStringArray(R.array.sex);
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("id", userId);
							jsonObject.put("sex", aryShop[arg1]);
							setUserInfo(jsonObject, 2);	//修改性别
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG,"onClick JSONException"+ e);
						}
					}
				}).show();

				break;

			case R.id.settingBirth:		//出生日期
				Calendar calendar = Calendar.getInstance();
				// The dialog's own date listener does nothing; the date is read from the picker
				// inside the custom positive button below. The picker opens on today's date.
				final DatePickerDialog dialog1 = new DatePickerDialog(
						SettingActivity.this, R.style.holoDialog,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
							}
						}, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));

				dialog1.setButton(DialogInterface.BUTTON_POSITIVE,
						getResources().getString(R.string.setting),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogs,
									int which) {

								flag = DialogInterface.BUTTON_POSITIVE;
								DatePicker datePicker = dialog1
										.getDatePicker();
								int year = datePicker.getYear();
								int month = datePicker.getMonth();
								int day = datePicker.getDayOfMonth();
								// getMonth is zero-based, hence +1, and there is no zero padding:
								// picking 3 March 1990 gives month 2 and the text "1990-3-3".
								birthday = year + "-" + (month + 1) + "-"
										+ day;
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("id", userId);
									jsonObject.put("age", birthday);
									setUserInfo(jsonObject, 1);		//修改出生日期
								} catch (JSONException e) {
									e.printStackTrace();
									Log.e(TAG,"onClick JSONException"
											+ e);
								}
							}

						});
				dialog1.setButton(DialogInterface.BUTTON_NEGATIVE,
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								flag = DialogInterface.BUTTON_NEGATIVE;
							}
						});
				dialog1.show();

				break;

			case R.id.settingGetPlace:		//地址修改
				Intent  intentModifyPlace = new Intent(SettingActivity.this, ReceiveAddressActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				intentModifyPlace.putExtras(bundle);
				startActivity(intentModifyPlace);
				break;

			case R.id.settingPay:		//阿里支付绑定
				Intent  intentPay = new Intent(SettingActivity.this, ModifayAliPayActivity.class);
				Bundle bundles = new Bundle();
				// Concatenation turns a missing aliPay into the text "null" before it is passed
				// on.
				bundles.putString("pay", LoginInfoManage.getInstance()
						.getUserInfo().get("aliPay") + "");
				intentPay.putExtras(bundles);
				startActivityForResult(intentPay, APIPAYCODE);
				break;
			case R.id.settingPassword:		//修改密码
				Intent  intentModifyPassword = new Intent(SettingActivity.this, ModifyPasswordActivity.class);
				startActivity(intentModifyPassword);
				break;

			case R.id.yingsi:				//个人隐私
				Intent  intentYinSi = new Intent(SettingActivity.this, YinsiActivity.class);
				startActivity(intentYinSi);
				break;
			case R.id.settingAbout:			//关于
				Intent  intentAbout = new Intent(SettingActivity.this, AboutElsadexActivity.class);
				startActivity(intentAbout);
				break;
			case R.id.feedBack:				//反馈
				Intent  intentFeedBack = new Intent(SettingActivity.this, FeedBackActivity.class);
				startActivity(intentFeedBack);
				break;

			case R.id.settingQuit:			//退出登录
				Map<String, Integer> maps = new HashMap<String, Integer>();
				// The status is saved before the connection is closed and activities are torn
				// down, so it is on disk for the next launch.
				maps.put("status", 2);      //用来判断是否是正常退出,
				LoginAutoUtil.getInstance().saveStatus(this, "status", maps);
				// The welcome screen is started only when ViewManager reports no login activity.
				if(!ViewManager.getInstance().isHasLoginActivity()){
					Intent startActivity = new Intent(this,WelcomeActivity.class);
					startActivity(startActivity);
				}
				// The chat connection is held statically in LocalService; it is disconnected only
				// if it exists and is connected.
				XMPPConnection connection = LocalService.connection;   //退出聊天连接
				if (connection != null) {
					if (connection.isConnected()) {
						connection.disconnect();
					}
				}
				ViewManager.getInstance().exits();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super.onActivityResult runs after every case, except when the camera branch returns
		// early because external storage is not mounted.
		switch (requestCode) {
		case TAKE_PICTURE:	//拍照

			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { 		// 检测sd是否可用
				return;
			}
			// A cancelled capture stops here, so the crop screen is not opened.
			if (resultCode != RESULT_OK) {
				break;
			}
			if (data != null) {
				if (data.getExtras() != null) {
					data.getData();
				}
			}
			{
				// Reads back the file name saved when the camera button was clicked; the image was
				// written to that file in the external storage root.
				String asd = getSharedPreferences("temp",
						Context.MODE_PRIVATE).getString("tempName", "");
				
				Uri uri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), asd));
				Intent intent = new Intent(SettingActivity.this,
						CropImageActivity.class);
				Bundle b = new Bundle();
				b.putParcelable("url", uri);
				// The crop screen's result comes back with request code 0, which is handled below.
				b.putInt("key", 0);
				b.putInt("status", Activity.RESULT_OK);
				intent.putExtras(b);
				startActivityForResult(intent, 0);
			}
			break;

		case IMAGE_CODE:		//图片
			if (data != null) {
				Uri originalUri = data.getData();
				if (originalUri != null) {
					String path;
					try {
						// The gallery Uri is turned into a file path and parsed back into a Uri.
						// Any failure while converting, such as a Uri that cannot be resolved, is
						// caught and shows a toast.
						path = BitmapUtils.uri2filePath(originalUri, this);
						Uri uriPicthch = Uri.parse(path);
						Intent intent = new Intent(SettingActivity.this,
								CropImageActivity.class);
						Bundle imageBundle = new Bundle();
						imageBundle.putParcelable("url", uriPicthch);
						imageBundle.putInt("key", 0);
						
						imageBundle.putInt("status", Activity.RESULT_OK);
						intent.putExtras(imageBundle);
						startActivityForResult(intent, 0);
					} catch (Exception e) {
						Log.e(TAG,"e:" + e);
						Toast.makeText(this, "图片不可用", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			break;

		case 0:		//修改头像

			// resultCode is not checked here; any result that carries extras is used. The local
			// crop is shown at once, and the server copy is stored in the map only when
			// setUserInfo type 0 succeeds.
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					 String  imagePath = bundle.getString("imagePath");	//修改成功后的路径(本地路径)
					ImageLoaderHelper.setImageWithImagePath(imagePath, settingPhotoIv,	this);
					ImageInfoBean imageInfoBean =(ImageInfoBean) bundle
							.getSerializable("imageInfoBean");	//图片信息BEAN
					
					// Wraps the crop's image info as the header object for this user and nests it
					// under "headerBigDataDTO" in the update request.
					JSONObject jsonObject = ImageInfoToJsonObjectUtil
							.getJsonObject(imageInfoBean, null, userId + "", "0",
									1);
					JSONObject json = new JSONObject();
					try {
						json.put("id", userId);
						json.put("headerBigDataDTO", jsonObject);
						setUserInfo(json, 0);
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG,"onActivityResult JSONException"+ e);
					}

				}
			}

			break;
		case APIPAYCODE:		//阿里支付绑定回调
			// Only the text view changes here; the "aliPay" entry in the shared map is not updated
			// in this class. On RESULT_OK the returned intent is expected to carry extras.
			if(resultCode==RESULT_OK){
				Bundle bundle =data.getExtras();
				String alipay = bundle.getString("alipay");
				settingPayTv.setText(alipay);  //修改成功
			}
			break;
		case 5:
			// As with the pay result, only the label changes; this branch needs the returned
			// extras to hold "name".
			if(resultCode ==RESULT_OK){
				Bundle bundle =data.getExtras();
				String name = bundle.getString("name");
				settingNametv.setText(name);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 修改性别
	 * 
	 * @param sex
	 */
	public void setModifySex(final String sex) {

		// Uses the information service, not the publish service that setUserInfo uses. A
		// setTingResult of 0 means success; only then are the map and the sex label updated.
		XMenModel.getInstance().setInformationService()
				.setModifySex("" + userId, sex, new CallbackListener() {

					@Override
					public void onError(String error) {
						// A duration of 1 is the value of Toast.LENGTH_LONG.
						Toast.makeText(SettingActivity.this, error, 1).show();

					}

					@Override
					public void onCallback(Object result) {
						try {
							int setTingResult = ((JSONObject) result)
									.getInt("setTingResult");
							if (setTingResult == 0) { // 修改成功
								Map<String, Object> userInfo = LoginInfoManage
										.getInstance().getUserInfo();
								userInfo.put("sex", sex);
								LoginInfoManage.getInstance().setUserInfo(
										userInfo);
								settingSextv.setText(sex);
							}
						} catch (JSONException e) {
							Log.e(TAG,"JSONException setModifySex:" + e);
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * 修改生日
	 * 
	 * @param birth
	 */
	public void setModifyBirth(final String birth) {

		// Same pattern as setModifySex, for the "age" key and the birth label.
		XMenModel.getInstance().setInformationService()
				.setModifyBirth(userId + "", birth, new CallbackListener() {

					@Override
					public void onError(String error) {
						Toast.makeText(SettingActivity.this, error, 1).show();

					}

					@Override
					public void onCallback(Object result) {
						try {
							int setTingResult = ((JSONObject) result)
									.getInt("setTingResult");
							if (setTingResult == 0) {
								Map<String, Object> userInfo = LoginInfoManage
										.getInstance().getUserInfo();
								userInfo.put("age", birth);
								LoginInfoManage.getInstance().setUserInfo(
										userInfo);
								settingBirthtv.setText(birth);
							}
						} catch (JSONException e) {
							Log.e(TAG,"JSONException setModifyBirth" + e);
							e.printStackTrace();
						}

					}
				});

	}

	@Override
	public void onBackPressed() {
		// Gives the caller the same extras as the in-page back button, so the previous screen can
		// refresh its name and avatar.
		Intent intent = new Intent();
		Bundle bundleName = new Bundle();
		bundleName.putString("username",
				(String) LoginInfoManage.getInstance().getUserInfo()
						.get("username"));
		bundleName.putString("path",
				(String) LoginInfoManage.getInstance().getUserInfo()
						.get("headerPath"));
		bundleName.putInt("userId", userId);
		intent.putExtras(bundleName);
		setResult(RESULT_OK, intent);
		finish();
	}

	private int flag = 0;

	@Override
	protected void onDestroy() {
		// onDestroy unregisters with key 603 to match the registration in onCreate.
		photoPopupWindow = null;
		ViewManager.getInstance().destoryActivity(
				603, this);
		super.onDestroy();
	}

	// 删除指定目录下文件
	static void deletePhotoAtPathAndName(String path, String fileName) {
		// Does nothing when external storage is not mounted or the directory cannot be listed. It
		// deletes every entry whose name matches exactly and ignores the result of delete.
		if (checkSDCardAvailable()) {
			File folder = new File(path);
			File[] files = folder.listFiles();
			if (files == null) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				System.out.println(files[i].getName());
				if (files[i].getName().equals(fileName)) {
					files[i].delete();
				}
			}
		}
	}
	// 检查SDCard是否存在
	private static boolean checkSDCardAvailable(){
		// Only MEDIA_MOUNTED counts as available; a read-only mount does not.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 修改个人信息 type：0修改头像1出生日期2性别
	 */
	private void setUserInfo(JSONObject jsonObject, final int type) {
		// The progress dialog is stopped in both the error and the success callback, so each
		// request shows exactly one spinner.
		ProgressDialogManager.getInstance().startProgressDialog(this, "");
		XMenModel.getInstance().getPublishService()
				.setUserInfo(jsonObject, new CallbackListener() {

					@Override
					public void onError(String error) {
						ProgressDialogManager.getInstance()
								.stopProgressDialog();
						Toast.makeText(SettingActivity.this, error,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCallback(Object result) {
						ProgressDialogManager.getInstance()
								.stopProgressDialog();
						// The success result is cast to UserInfoBean and the values the server
						// returns, not the values sent, are copied into the shared map and the
						// views. Type 0 updates only the map and "headerPath", because the local
						// image is already on screen.
						UserInfoBean userInfoBean = (UserInfoBean) result;

						Map<String, Object> map = LoginInfoManage
								.getInstance().getUserInfo();
						switch (type) {
						case 0:
							ImageInfoBean imageInfoBean = userInfoBean
									.getHeaderBigDataDTO();
							String value = ImageInfoToJsonObjectUtil.imageInfoBeanToString(imageInfoBean);
							map.put("headerBigDataDTO", value);
							map.put("headerPath", imageInfoBean.getPath());
							LoginInfoManage.getInstance().setUserInfo(map);
						

							break;
						case 1:
							String age = userInfoBean.getAge();
							settingBirthtv.setText(age);
							map.put("age", age);
							LoginInfoManage.getInstance().setUserInfo(map);
							break;
						case 2:
							// Case 2 has no break and falls into default, which only breaks, so
							// the result is the same.
							String sex = userInfoBean.getSex();
							settingSextv.setText(sex);
							map.put("sex", sex);
							LoginInfoManage.getInstance().setUserInfo(map);
						default:
							break;
						}
					}
				});

	}

}
