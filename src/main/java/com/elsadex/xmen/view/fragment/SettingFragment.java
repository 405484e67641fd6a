/*
 * Shows and edits the signed-in user's profile settings (avatar, name, sex, birthday, Alipay
 * account) and opens address, password, privacy, about and feedback screens. onCreateView inflates
 * the layout, initCrotrol wires every row and the photo popup, and setUserData fills the rows from
 * the shared map held by LoginInfoManage. Row clicks go through OnClickCrotrol, which either opens
 * a dialog or starts another activity; screens started for a result come back to onActivityResult,
 * which switches on the request code. Sex and birthday changes are sent through XMenModel, and
 * only a reply whose setTingResult is 0 updates the shared map and the shown text. The camera flow
 * stores a temporary file name in the "temp" preferences so that onActivityResult can find the
 * photo and pass it to CropImageActivity.
 */
package com.elsadex.xmen.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginAutoUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.AboutElsadexActivity;
import com.elsadex.xmen.view.activity.CropImageActivity;
import com.elsadex.xmen.view.activity.FeedBackActivity;
import com.elsadex.xmen.view.activity.ModifayAliPayActivity;
import com.elsadex.xmen.view.activity.ModifyNameActivity;
import com.elsadex.xmen.view.activity.ModifyPasswordActivity;
import com.elsadex.xmen.view.activity.ReceiveAddressActivity;
import com.elsadex.xmen.view.activity.StartActivity;
import com.elsadex.xmen.view.activity.YinsiActivity;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The setting personalData fragment
 */
public class SettingFragment extends MyFragment{
    /**
     * Avatar view; it is loaded from headerpath in setUserData and again after the crop screen
     * returns under request code 0.
     */
    private ImageView settingPhotoIv;
    private LinearLayout linearBack;//the back layout in the title
    private RelativeLayout settingBackRl;//the relativeLayout in the title
    private LinearLayout llPopupWindow;//the lineairlayout in the popupwindow
    private RelativeLayout settingPhoto;
    private  RelativeLayout yinsi;
    private RelativeLayout settingName;
    private RelativeLayout settingSex;
    private RelativeLayout settingBirth;
    private RelativeLayout settingGetPlace;
    private RelativeLayout settingPay;
    private RelativeLayout settingPassword;
    private RelativeLayout settingQuit;
    private RelativeLayout aboutElsadex;
    private RelativeLayout questFeedBack;
    private Button btnPickPhoto;//the button from photo
    private Button btnTakePhoto;//the button taking the photo
    private Button popBtnCancle;//the button for canceling
    /**
     * Parsed from the user info "id" entry in setUserData; it is sent as a string with every sex
     * and birthday change.
     */
    private int userId;
    /**
     * sex, birth and pay copy the user info map in setUserData and are what the text views show on
     * creation.
     */
    private String sex;
    private String birth;
    private String pay;
    /**
     * Built once per view creation in initCrotrol, shown by the settingPhoto row, and dismissed by
     * each of its three buttons.
     */
    private PopupWindow photoPopupWindow=null;
    private final String TAG="SettingFragment";
    private String headerpath;
    private String username;
    /**
     * Last date built by onDateSet, in year-month-day form without zero padding.
     */
    private String birthday;
    private TextView settingNametv;
    private TextView settingSextv;
    private TextView settingBirthtv;
    private TextView settingPayTv;
    /**
     * Holds a DialogInterface button constant; onDateSet only sends the date when it equals
     * BUTTON_POSITIVE, and it is reset to 0 afterwards.
     */
    private int flag=0;//the last clicked button of the date dialog
    /**
     * Request codes 1, 2 and 4, together with the literal 5 for the name screen and 0 for the crop
     * screen, must stay distinct because onActivityResult tells results apart only by these
     * values.
     */
    private static final int TAKE_PICTURE = 1;//the flag for taking photo

    private static final int IMAGE_CODE = 2;//the flag for pick from photo
    private static final int APIPAYCODE=4;//the flag for getting apipay



    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns null when no inflater is given, so none of the fields below are set in that
        // case.
        View view =null;
        if(inflater!=null) {
            // Inflated with no parent; initCrotrol must run before anything reads the view fields.
            view =inflater.inflate(R.layout.activity_setting,null);
            initCrotrol(view);
        }
        return view;
    }
    /**
     * set views in the fragment
     * @param views the views of fragment
     */
    private void initCrotrol(View views ){
        settingPhotoIv=(ImageView)views.findViewById(R.id.settingPhotoIv);
        // The popup content comes from a separate layout, so its buttons are looked up in that
        // view and not in the fragment's view.
        photoPopupWindow=new PopupWindow(getActivity());
        View view= getActivity().getLayoutInflater().inflate(R.layout.publish_popupwindow, null);//在这里导入布局界面
        llPopupWindow=(LinearLayout) view.findViewById(R.id.popLayout);
        // The button wiring below happens only when the popup layout contains popLayout; otherwise
        // the three button fields stay null.
        if (photoPopupWindow != null && llPopupWindow != null) {
            photoPopupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
            photoPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // Being focusable and having a background drawable lets the popup take key events and
            // be dismissed by touching outside it.
            photoPopupWindow.setFocusable(true);
            photoPopupWindow.setContentView(view);
            ColorDrawable dw = new ColorDrawable(0xB0000000);
            photoPopupWindow.setBackgroundDrawable(dw);
            photoPopupWindow.setAnimationStyle(R.style.AnimBottom);
            btnPickPhoto=(Button)view.findViewById(R.id.btnPickPhoto);
            btnTakePhoto=(Button)view.findViewById(R.id.btnTakePhoto);
            popBtnCancle=(Button)view.findViewById(R.id.popBtnCancle);
            popBtnCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoPopupWindow.dismiss();
                    llPopupWindow.clearAnimation();//清除相关动画
                }
            });
            //the btnTakePhoto`s onclicklistener
            btnTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before a new photo is taken, the file named by the previous "tempName" is
                    // deleted from the root of external storage, so only the latest camera photo
                    // is kept there.
                    SharedPreferences preferences = getActivity().getSharedPreferences("temp", Context.MODE_PRIVATE);
                    deletePhotoAtPathAndName(
                            Environment.getExternalStorageDirectory().getAbsolutePath(),
                            preferences.getString("tempName", ""));
                    // A name made from the current time in milliseconds plus ".jpg" gives each
                    // capture its own file.
                    String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("tempName", fileName);
                    // commit writes synchronously, so the name is stored before the camera starts;
                    // onActivityResult reads it back from the same preferences.
                    editor.commit();
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
                    // EXTRA_OUTPUT asks the camera app to write the full image to this file, which
                    // is why the result handler reads the file and not the returned Intent.
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(openCameraIntent, TAKE_PICTURE);
                    photoPopupWindow.dismiss();
                    llPopupWindow.clearAnimation();//清除相关动画
                }
            });
            //the btnPickPhoto`s onclicklistener
            btnPickPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_GET_CONTENT with an image type lets any picker app return a content
                    // Uri; it arrives as IMAGE_CODE.
                    Intent penPhotoIntent = new Intent(
                            Intent.ACTION_GET_CONTENT);
                    penPhotoIntent.setType("image/*");
                    startActivityForResult(penPhotoIntent, IMAGE_CODE);
                    photoPopupWindow.dismiss();
                    llPopupWindow.clearAnimation();//清除相关动画
                }

            });
        }
        settingBackRl=(RelativeLayout)views.findViewById(R.id.settingBackRl);
        // The title back row and back button are hidden in this fragment.
        settingBackRl.setVisibility(view.GONE);
        linearBack=(LinearLayout)views.findViewById(R.id.login_back);
        linearBack.setVisibility(view.GONE);
        settingPhoto=(RelativeLayout)views.findViewById(R.id.settingPhoto);
        // Each row gets its own OnClickCrotrol, and all of them branch on the clicked view's id.
        settingPhoto.setOnClickListener(new OnClickCrotrol());
        settingBirth=(RelativeLayout)views.findViewById(R.id.settingBirth);
        settingBirthtv=(TextView)views.findViewById(R.id.settingBirthTv);
        settingBirth.setOnClickListener(new OnClickCrotrol());
        settingName=(RelativeLayout)views.findViewById(R.id.settingName);
        settingNametv=(TextView)views.findViewById(R.id.settingNameTv);
        settingName.setOnClickListener(new OnClickCrotrol());
        settingSex=(RelativeLayout)views.findViewById(R.id.settingSex);
        settingSextv=(TextView)views.findViewById(R.id.settingSexTv);
        settingSex.setOnClickListener(new OnClickCrotrol());
        settingGetPlace=(RelativeLayout)views.findViewById(R.id.settingGetPlace);
        settingGetPlace.setOnClickListener(new OnClickCrotrol());
        settingPay=(RelativeLayout)views.findViewById(R.id.settingPay);
        settingPayTv=(TextView)views.findViewById(R.id.settingPayTv);
        settingPay.setOnClickListener(new OnClickCrotrol());
        settingPassword=(RelativeLayout)views.findViewById(R.id.settingPassword);
        settingPassword.setOnClickListener(new OnClickCrotrol());
        settingQuit=(RelativeLayout)views.findViewById(R.id.settingQuit);
        settingQuit.setOnClickListener(new OnClickCrotrol());
        yinsi=(RelativeLayout)views.findViewById(R.id.yingsi);
        yinsi.setOnClickListener(new OnClickCrotrol());
        aboutElsadex=(RelativeLayout)views.findViewById(R.id.settingAbout);
        aboutElsadex.setOnClickListener(new OnClickCrotrol());
        questFeedBack=(RelativeLayout)views.findViewById(R.id.feedBack);
        questFeedBack.setOnClickListener(new OnClickCrotrol());
        // Runs last because it writes into the text views and image view found above.
        setUserData();
    }
    /**
     * Sets the data we need for the setting fragment views
     */
    public void setUserData(){
        // When no user info is stored, the fields keep their earlier values and the text views
        // below still receive them, which is null on a first creation.
        if(LoginInfoManage.getInstance().getUserInfo()!=null) {
            // Concatenating with "" lets the id be stored either as a number or as text; an entry
            // that is not a number makes parseInt throw NumberFormatException.
            userId=Integer.parseInt(""+ LoginInfoManage.getInstance().getUserInfo().get("id"));
            if(!LoginInfoManage.getInstance().getUserInfo().get("username").equals(null)) {
                username = (String) LoginInfoManage.getInstance().getUserInfo().get("username");
            }
            if(!LoginInfoManage.getInstance().getUserInfo().get("sex").equals(null)) {
                sex = (String) LoginInfoManage.getInstance().getUserInfo().get("sex");
            }
            if(!LoginInfoManage.getInstance().getUserInfo().get("age").equals(null)) {
                birth = (String) LoginInfoManage.getInstance().getUserInfo().get("age");
            }
            if(!LoginInfoManage.getInstance().getUserInfo().get("headerPath").equals(null)) {
                headerpath = (String) LoginInfoManage.getInstance().getUserInfo().get("headerPath");
                ImageLoaderHelper.setImageWithBigDataId(headerpath,settingPhotoIv,getActivity());
            }
            if(!LoginInfoManage.getInstance().getUserInfo().get("aliPay").equals(null)) {
                // Joining with "" turns a non-string stored value into its text form.
                pay = "" + LoginInfoManage.getInstance().getUserInfo().get("aliPay");
            }
            else{
                pay="";
            }
        }
        settingBirthtv.setText(birth);
        //Imageloader
        if(headerpath!=null){
            ImageLoaderHelper.setImageWithBigDataId(headerpath,settingPhotoIv,getActivity());
        }
        settingNametv.setText(username);
        settingSextv.setText(sex);
        // pay is null only when no user info was ever loaded, so the Alipay text is then left as
        // the layout set it.
        if(pay!=null){
            settingPayTv.setText(pay);
        }
    }
    /**
     * Deletes the file whose name exactly matches fileName among the direct children of path; it
     * does nothing while external storage is not mounted.
     */
    static void deletePhotoAtPathAndName(String path,String fileName){
        if(!checkSDCardAvailable()){
            return;
        }
        File folder=new File(path);
        File[] f=folder.listFiles();
        // Every entry is compared, so any files with the name are removed, and the loop does not
        // stop at the first match.
        for (int i=0;i<f.length;i++){
            System.out.println(f[i].getName());
            if(f[i].getName().equals(fileName)){f[i].delete();}
        }
    }
    /**
     * 判断SDCard是否可用
     * @return true when the external storage is mounted
     */
    private static boolean checkSDCardAvailable(){
        // Only the plain mounted state counts; a read-only mount reports a different state string
        // and gives false.
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }
    /**
     * sends the new birthday to the server and shows it on success
     * @param birth the birth String-type of setting activity
     */
    public void setModifyBirth(final String birth){
        // The reply object is cast to JSONObject; only setTingResult 0 counts as success, and any
        // other value leaves both the map and the text unchanged without notice.
        XMenModel.getInstance().setInformationService().setModifyBirth("" + userId, birth, new CallbackListener() {
            @Override
            public void onError(String error) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCallback(Object objectResult) {
                try {
                    JSONObject jsonObject = (JSONObject) objectResult;
                    if (jsonObject.getInt("setTingResult") == 0) {
                        // The updated map is stored back through setUserInfo, so a later
                        // setUserData call or another reader of LoginInfoManage sees the new "age"
                        // value.
                        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
                        map.put("age", birth);
                        LoginInfoManage.getInstance().setUserInfo(map);
                        settingBirthtv.setText(birth);
                    }
                } catch (JSONException e) {
                    // A reply without setTingResult, or one that is not an int, ends here, and the
                    // shown birthday stays as it was.
                    Log.e(TAG,"JSONException setModifyBirth"+e);//failed to convert data to json type
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * sends the new sex to the server and shows it on success
     * @param sex the sex String-type of setting activity
     */
    public void setModifySex(final String sex){
        // Same request and reply handling as setModifyBirth, but it writes the "sex" entry and
        // settingSextv.
        XMenModel.getInstance().setInformationService().setModifySex(""+userId,sex,new CallbackListener(){
            @Override
            public void onError(String error) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCallback(Object objectResult) {
                try {
                    JSONObject jsonObject = (JSONObject) objectResult;
                    // The user info map changes only after the server accepts the value, so the
                    // shown sex and the stored sex stay in step.
                    if (jsonObject.getInt("setTingResult") == 0){
                        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
                        map.put("sex", sex);
                        LoginInfoManage.getInstance().setUserInfo(map);
                        settingSextv.setText(sex);
                    }
                } catch (JSONException e) {
                    // A malformed reply only logs; no toast is shown, so the user sees no change.
                    Log.e(TAG,"JSONException setModifySex:"+e);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,  Intent data) {
        Uri originalUri;
        // Results arrive under request codes 1 (camera), 2 (gallery), 0 (crop screen), 4 (Alipay
        // screen) and 5 (name screen).
        ContentResolver uuResolver = getActivity().getContentResolver();
   		switch (requestCode) {
            case TAKE_PICTURE:
                // When storage is not mounted the method returns at once, which also skips the
                // super call at the end.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Uri uri;
                    // A camera given EXTRA_OUTPUT may or may not return an Intent; any Uri it
                    // carries is only logged. On RESULT_OK the photo is read from the file whose
                    // name was saved in "tempName" and the crop screen is started.
                    if (data != null) {
                        if (data.getExtras() != null) {
                            uri = data.getData();
                            System.out.println("===="+uri);
                        }
                    }
                    // Only RESULT_OK continues to cropping; a cancelled camera leaves the temp
                    // file in place until the next capture deletes it.
                    if (resultCode == Activity.RESULT_OK) {
                        System.out.println("File");
                        SharedPreferences preferences = getActivity().getSharedPreferences("temp", Context.MODE_PRIVATE);
                        // Reading the name from preferences instead of a field means it is still
                        // available if the fragment was recreated while the camera was open.
                        String fileName = preferences.getString("tempName", "");
                        uri = Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), fileName));
                        Intent intent = new Intent(getActivity(), CropImageActivity.class);
                        Bundle bundle = new Bundle();
                        // The crop screen gets the image Uri under "url", key 0 and status
                        // RESULT_OK; the gallery branch builds the same bundle, and both use
                        // request code 0.
                        bundle.putParcelable("url", uri);
                        bundle.putInt("key", 0);
                        bundle.putInt("status",Activity.RESULT_OK);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);
                    }
                } else {
                    return;
                }
                break;
            case IMAGE_CODE:
                if(data!=null){
                 originalUri=data.getData();
                    if(originalUri!=null) {
                        try {
                            // The cursor is used only to check that the DATA column exists and to
                            // log its index; the file path itself comes from
                            // BitmapUtils.uri2filePath.
                            String[] proj = {MediaStore.Images.Media.DATA};
                            // A null cursor, a missing column or a failure in uri2filePath all
                            // land in the catch below, which shows a toast instead of opening the
                            // crop screen.
                            Cursor cursor = uuResolver.query(
                                    originalUri, proj, null, null, null);
                            String uploadPhotPath;
                            try {
                                int column_index = cursor
                                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                Log.e("706-------------camera------",""+column_index);
                                cursor.moveToFirst();
                                uploadPhotPath = BitmapUtils.uri2filePath(originalUri,getActivity());
                            } finally {
                                // The cursor is closed whether or not the path lookup succeeds,
                                // before the crop screen is started.
                                cursor.close();
                            }
                            // The file path string is handed to the crop screen as a Uri parsed
                            // from that string.
                            Uri uriPicthch= Uri.parse(uploadPhotPath);
                            Intent intent = new Intent(getActivity(), CropImageActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("url", uriPicthch);
                            bundle.putInt("key", 0);
                            bundle.putInt("status",Activity.RESULT_OK);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        } catch (Exception e) {
                            Log.e(TAG,"e:"+e);
                            Toast.makeText(getActivity(), "图片不可用", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
                break;
            // The crop screen's result code is not checked; the avatar is reloaded from whatever
            // headerPath the shared user info holds now.
            case 0:
                if(LoginInfoManage.getInstance().getUserInfo()!=null){
                    if(!LoginInfoManage.getInstance().getUserInfo().get("headerPath").equals(null)) {
                        headerpath = (String) LoginInfoManage.getInstance().getUserInfo().get("headerPath");
                        if (headerpath!=null){
                            ImageLoaderHelper.setImageWithBigDataId(headerpath,settingPhotoIv,getActivity());}
                    }
                }
                break;
            // Only the text view is updated here; the pay field and the user info map keep their
            // earlier values.
            case APIPAYCODE://get and set one new apipay
                if(resultCode == Activity.RESULT_OK)
                {
                    // Reads the new account from the "alipay" extra of the returned Intent.
                    String alipay=data.getExtras().getString("alipay");
                    settingPayTv.setText(alipay);
                }
                break;
            // Name screen result: with RESULT_OK, the "name" extra replaces the shown name, and
            // the map is not touched here.
            case 5:
                if(resultCode == Activity.RESULT_OK)
                {
                    String name=data.getExtras().getString("name");
                    settingNametv.setText(name);
                }
                break;
            default:
                break;
        }
        // Reached for every request code except the camera case with unmounted storage, which
        // returns early.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * the class for all the setting operation,the controls of users
     */
    private final class OnClickCrotrol implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if (view != null){
                int key=view.getId();
                switch (key){
                    case R.id.settingPhoto://当用户点击设置头像时执行
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            // The keyboard is hidden first so the bottom popup is not shown behind
                            // it.
                            imm.hideSoftInputFromWindow(settingPhoto.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘
                        }
                        // The popup is anchored to settingMain, which is looked up in the host
                        // activity and not in this fragment's view.
                        photoPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.settingMain), 88, 0, 0);
                        break;
                    case R.id.settingName:
                        //当用户点击设置名字时执行
                        Intent intentModifyName = new Intent(getActivity(), ModifyNameActivity.class);
                        startActivityForResult(intentModifyName, 5);
                        break;
                    case R.id.settingSex://当用户点击设置性别时执行
                        // The list dialog takes its look from a ContextThemeWrapper with
                        // holoDialog.
                        ContextThemeWrapper theme = new ContextThemeWrapper(getActivity(), R.style.holoDialog);
                        AlertDialog.Builder builder = new AlertDialog.Builder(theme);
                        builder.setItems(R.array.sex,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // arg1 is the tapped row, and it indexes the same sex
                                        // array that filled the list, so the chosen label text is
                                        // what gets sent.
                                        String[] aryShop = getResources().getStringArray(R.array.sex);
                                        setModifySex(aryShop[arg1]);
                                    }
                                }).show();
                        break;
                    case R.id.settingBirth://当用户点击设置生日时执行
                        Calendar calendar = Calendar.getInstance();
                        // The picker opens on today's date, not on the stored birthday.
                        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.holoDialog,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        // The check stops the date from being sent unless the
                                        // positive button was pressed.
                                        if(flag==-1){
                                            // monthOfYear starts at 0, so 1 is added; monthOfYear
                                            // 2 and dayOfMonth 5 give "...-3-5" with no leading
                                            // zeros.
                                            birthday = year + "-" + (monthOfYear + 1)
                                                    + "-" + dayOfMonth;
                                            setModifyBirth(birthday);
                                            flag = 0;
                                        }
                                    }
                                },
                                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.setting),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                        // The flag is set first, then the click is passed to the
                                        // dialog's own handler, which calls onDateSet and so finds
                                        // BUTTON_POSITIVE already stored.
                                        flag = DialogInterface.BUTTON_POSITIVE;
                                        ((DatePickerDialog) dialog).onClick(dialog, which);
                                    }
                                });
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                        // Only the flag is recorded; onDateSet is not called, so
                                        // no date is sent.
                                        flag = DialogInterface.BUTTON_NEGATIVE;
                                    }
                                });
                        dialog.show();
                        break;
                    case R.id.settingGetPlace:
                        //设置用户的配送地址
                        Intent intentModifyPlace = new Intent(getActivity(),ReceiveAddressActivity.class);
                        Bundle bundle=new Bundle();
                        // The address screen receives type 1 and is started without a result, so
                        // nothing comes back here.
                        bundle.putInt("type",1);
                        intentModifyPlace.putExtras(bundle);
                        startActivity(intentModifyPlace);
                        break;
                    case R.id.settingPay://设置支付宝账号
                        Intent intentPay=new Intent(getActivity(), ModifayAliPayActivity.class);
                        Bundle bundles=new Bundle();
                        // The current account is passed as text; a missing entry becomes the
                        // string "null".
                        bundles.putString("pay",""+LoginInfoManage.getInstance().getUserInfo().get("aliPay"));
                        intentPay.putExtras(bundles);
                        // Started for a result so the APIPAYCODE branch can show the returned
                        // account.
                        startActivityForResult(intentPay, APIPAYCODE);
                        break;
                    case R.id.settingPassword:
                        //修改密码
                        Intent intentModifyPassword = new Intent(getActivity(), ModifyPasswordActivity.class);
                        startActivity(intentModifyPassword);
                        break;
                    case R.id.yingsi://隐私政策
                        Intent intentYinSi = new Intent(getActivity(),YinsiActivity.class);
                        startActivity(intentYinSi);
                        break;
                    case R.id.settingAbout:
                        //跳转到关于use和Doshr页面
                       Intent intentAbout = new Intent(getActivity(),AboutElsadexActivity.class);
                       startActivity(intentAbout);
                        break;
                    case R.id.feedBack:
                       Intent intentFeedBack = new Intent(getActivity(),FeedBackActivity.class);
                       startActivity(intentFeedBack);
                        break;
                    case R.id.settingQuit:
                        //当用户退出时执行
                        Map<String,Integer> maps = new HashMap<>();
                        // Status 2 is saved under the "status" key through LoginAutoUtil before
                        // any screen change.
                        maps.put("status",2);//退出登录状态
                        LoginAutoUtil.getInstance().saveStatus(getActivity(), "status", maps);
                        // StartActivity is opened only when ViewManager reports no login activity;
                        // exits() is called in both cases.
                        if (!ViewManager.getInstance().isHasLoginActivity()) {
                            Intent startActivity = new Intent(getActivity(), StartActivity.class);
                            startActivity(startActivity);
                        }
                        ViewManager.getInstance().exits();

                        break;
                    case R.id.login_back:
                        // Collects username, headerPath and userId into a bundle; the login_back
                        // view gets no listener in initCrotrol.
                        Intent intentBack = new Intent();
                        Bundle bundleName=new Bundle();
                       bundleName.putString("username",(String) LoginInfoManage.getInstance().
                               getUserInfo().get("username"));
                        bundleName.putString("path",(String) LoginInfoManage.getInstance().
                                getUserInfo().get("headerPath"));
                        bundleName.putInt("userId",userId);
                        intentBack.putExtras(bundleName);
                        break;
                    default:
                        break;
                }

            }
        }
    }
 }
