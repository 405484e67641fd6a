/*
 * Profile-completion screen where the user sets a display name, a sex and optionally an avatar,
 * then submits them to the server. The avatar menu offers the camera or the gallery. Both routes
 * hand the image to CropImageActivity under request code 0, and that result fills imageInfoBean.
 * On Finish, getJsonObject builds the request from the userId cached in LoginInfoManage, the name
 * field, the checked radio button and any cropped image. setUserInfo sends it, copies the returned
 * fields into the cached user-info map and opens ShowPublishInfoActivity. The camera launch and
 * its result share the photo file name through the "temp" SharedPreferences key "tempName".
 */
package com.elsadex.xmen.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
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
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份完善页面
 * 
 */
public class PersonInfoActivity extends MyActivity
{
    
    /**
     * Shows the cropped avatar once the crop screen returns; tapping it opens the same photo menu
     * as textCamera.
     */
    private ImageView imageIcon;
    
    private TextView textCamera;
    
    /**
     * Prefilled with the mobile number from the launching intent; its text, untrimmed, becomes
     * "username" in the request.
     */
    private EditText editUserName;
    
    /**
     * With neither radio button checked, the sex sent is the "not set" string resource.
     */
    private RadioButton radioButtonMan;
    
    private RadioButton radioButtonWoman;
    
    private Button buttonFinish;
    
    private final static String TAG = "PersonInfoActivity";
    
    /**
     * These are assigned only inside initPopupWindow's null check, so they stay null if the popup
     * layout has no popLayout view.
     */
    private Button btnTakePhoto, btnPickPhoto, popBtnCancle;
    
    /**
     * Root of the popup content; its animation is cleared on every dismiss path.
     */
    private LinearLayout llPopupWindow;
    
    private PopupWindow photoPopupWindow;
    
    /**
     * Key for ViewManager; onCreate registers and onDestroy removes under this same value, so both
     * must use it.
     */
    private static final int PERSON_INFO_ACTIVITY = 964;
    
    /**
     * Request codes 1 and 2 must stay different from 0, which onActivityResult reserves for the
     * crop screen.
     */
    private static final int TAKE_PICTURE = 1;//获取照片标识
    
    private static final int IMAGE_CODE = 2;//从相册选取照片标识
    
    /**
     * 0 until a crop result carries a non-null ImageInfoBean, then 1; a later crop result without
     * a bean sets it back to 0.
     */
    private int isIconUpload = 0;// 标识用户是否已经选择了头像
    
    private ImageInfoBean imageInfoBean;// 用户上传的头像详细信息
    
    /**
     * Stays 0 when LoginInfoManage has no cached user info.
     */
    private int userId;// 用户id
    
    /**
     * Rewritten from the radio buttons on every getJsonObject call, so it holds the last submitted
     * value.
     */
    private String sex;// 用户性别
    
    /**
     * Null when the launching intent has no "mobile" extra.
     */
    private String mobile; // 用户手机号
    
    //返回按钮
    private TextView textBackHide;
    
    //返回按钮
    private LinearLayout linearBack;
    
    private TextView textTitle;
    
    private TextView textHide;
    
    // 标识当前是否正在请求接口
    private boolean isLoading = false;
    
    /**
     * Registration with ViewManager happens first; initCrotrol must run after setContentView
     * because it looks views up in that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ViewManager.getInstance().addActivity(PERSON_INFO_ACTIVITY, this);
        setContentView(R.layout.activity_person_info);
        initCrotrol();
    }
    
    /**
     * Views are looked up before initPopupWindow and setData use them, and the three listeners are
     * attached last; each gets its own OnclickCrotrol, which dispatches by view id.
     */
    private void initCrotrol()
    {
        textBackHide = (TextView) findViewById(R.id.tvCancel);
        linearBack = (LinearLayout) findViewById(R.id.login_back);
        textTitle = (TextView) findViewById(R.id.tvTitle);
        textHide = (TextView) findViewById(R.id.tvRegister);
        imageIcon = (ImageView) findViewById(R.id.person_info_image);
        editUserName = (EditText) findViewById(R.id.person_info_name);
        radioButtonMan = (RadioButton) findViewById(R.id.person_info_man);
        radioButtonWoman = (RadioButton) findViewById(R.id.person_info_woman);
        buttonFinish = (Button) findViewById(R.id.person_info_finish);
        textCamera = (TextView) findViewById(R.id.person_info_camrea);
        initPopupWindow();
        setData();
        imageIcon.setOnClickListener(new OnclickCrotrol());
        textCamera.setOnClickListener(new OnclickCrotrol());
        buttonFinish.setOnClickListener(new OnclickCrotrol());
    }
    
    /**
     * Hides the header controls this screen does not use, then loads the user id and the mobile
     * number.
     */
    private void setData()
    {
        //将本页面没有用的控件设置为隐藏或者不显示
        textBackHide.setVisibility(View.GONE);
        textTitle.setText(R.string.person_info_find_you);
        textHide.setVisibility(View.GONE);
        linearBack.setVisibility(View.GONE);
        
        // 从本地获取userId
        if (LoginInfoManage.getInstance().getUserInfo() != null)
        {
            // The cached "id" value is turned into text and parsed, so it must read as a plain
            // integer: 42 or "42" works, while "42.0" or a missing key (text "null") makes
            // parseInt throw NumberFormatException.
            userId =
                Integer.parseInt("" + LoginInfoManage.getInstance()
                    .getUserInfo()
                    .get("id"));
        }
        // 获取手机号
        Intent intent = getIntent();
        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                mobile = bundle.getString("mobile");
                editUserName.setText(mobile);
            }
        }
    }
    
    private void initPopupWindow()
    {
        // A fresh PopupWindow is never null, so the check below really depends only on
        // llPopupWindow.
        photoPopupWindow = new PopupWindow(this);
        View view =
            this.getLayoutInflater()
                .inflate(R.layout.publish_popupwindow, null);
        llPopupWindow = (LinearLayout) view.findViewById(R.id.popLayout);
        
        if (photoPopupWindow != null && llPopupWindow != null)
        {
            photoPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
            photoPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            photoPopupWindow.setFocusable(true);
            photoPopupWindow.setContentView(view);
            // ARGB colour with alpha 0xB0 out of 0xFF, a mostly opaque black behind the menu
            // buttons.
            ColorDrawable dw = new ColorDrawable(0xB0000000);
            photoPopupWindow.setBackgroundDrawable(dw);
            // Focusable and full width, so the menu takes input until one of its three buttons
            // dismisses it.
            photoPopupWindow.setAnimationStyle(R.style.AnimBottom);
            btnPickPhoto = (Button) view.findViewById(R.id.btnPickPhoto);
            btnTakePhoto = (Button) view.findViewById(R.id.btnTakePhoto);
            popBtnCancle = (Button) view.findViewById(R.id.popBtnCancle);
            popBtnCancle.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    photoPopupWindow.dismiss();
                    llPopupWindow.clearAnimation();
                }
            });
            
            // The file from the previous camera run is deleted, and a new name is stored before
            // the camera opens. onActivityResult finds the photo only through this stored name.
            btnTakePhoto.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    SharedPreferences sharedPreferences =
                        getSharedPreferences("temp",
                            Context.MODE_PRIVATE);
                    deletePhotoAtPathAndName(Environment.getExternalStorageDirectory()
                        .getAbsolutePath(),
                        sharedPreferences.getString("tempName", ""));
                    // The name is the current time in milliseconds as decimal digits with no
                    // extension, stored directly in the external storage root.
                    String fileName = String.valueOf(System.currentTimeMillis());
                    Editor editor = sharedPreferences.edit();
                    editor.putString("tempName", fileName);
                    // commit writes synchronously, so the new name is saved before the camera
                    // activity starts and before its result can be read back.
                    editor.commit();
                    Intent openCameraIntent =
                        new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri imageUri =
                        Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                            fileName));
                    // EXTRA_OUTPUT makes the camera write the full image to this file, which is
                    // why the result branch reads the file instead of the returned intent.
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        imageUri);
                    startActivityForResult(openCameraIntent, TAKE_PICTURE);
                    photoPopupWindow.dismiss();
                    llPopupWindow.clearAnimation();
                }
            });
            
            btnPickPhoto.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    // ACTION_GET_CONTENT limited to image MIME types; the chosen Uri comes back
                    // under IMAGE_CODE.
                    Intent penPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    penPhotoIntent.setType("image/*");
                    startActivityForResult(penPhotoIntent, IMAGE_CODE);
                    photoPopupWindow.dismiss();
                    llPopupWindow.clearAnimation();
                }
            });
        }
    }
    
    //判断有没有缓存文件存在，如果存在就删除以前的缓存图片
    static void deletePhotoAtPathAndName(String path, String finalName)
    {
        // Does nothing unless external storage is mounted; it scans only the direct children of
        // path and deletes those whose name equals finalName exactly, ignoring the result of
        // delete.
        if (checkSDCardAvailable())
        {
            File f = new File(path);
            File[] files = f.listFiles();
            // 目录不可读时listFiles返回null
            if (files == null)
            {
                return;
            }
            for (int i = 0; i < files.length; i++)
            {
                File file = files[i];
                // Prints every scanned file name to standard output, not only the matching ones.
                System.out.println(file.getName());
                if (file.getName().equals(finalName))
                {
                    file.delete();
                }
            }
        }
    }
    
    //检查SDCard（扩展存储）是否可用
    private static boolean checkSDCardAvailable()
    {
        // Only MEDIA_MOUNTED counts; a read-only mount (MEDIA_MOUNTED_READ_ONLY) returns false.
        if (Environment.getExternalStorageState()
            .equals(Environment.MEDIA_MOUNTED))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * The camera and gallery results each forward the image to CropImageActivity under request
     * code 0. The crop result then ends the flow, so an avatar needs two round trips.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        
        switch (requestCode)
        {
        // 处理裁切图片后返回的数据
            case 0:
                // A return from the crop screen that carries image info marks the avatar as
                // chosen, and getJsonObject then adds the headerBigDataDTO block.
                if (data != null)
                {
                    Bundle bundle = data.getExtras();
                    if (bundle != null)
                    {
                        // The cropped image is shown from its path whether or not an ImageInfoBean
                        // came back with it.
                        String imagePath = bundle.getString("imagePath");
                        ImageLoaderHelper.setImageWithImagePath(imagePath,
                            imageIcon,
                            PersonInfoActivity.this);
                        imageInfoBean =
                            (ImageInfoBean) bundle.getSerializable("imageInfoBean");
                        isIconUpload = imageInfoBean != null ? 1 : 0;
                    }
                    
                }
                break;
            // 调用摄像头返回的照片
            case TAKE_PICTURE:
                // A cancelled capture (resultCode other than RESULT_OK) or unmounted storage skips
                // the crop step, so the avatar stays unchanged.
                String status = Environment.getExternalStorageState();
                if (status.equals(Environment.MEDIA_MOUNTED) && resultCode == RESULT_OK)
                {
                    if (data != null)
                    {
                        if (data.getExtras() != null)
                        {
                            data.getData();
                        }
                    }
                    {
                        // The photo is found again by the file name stored
                        // before the camera was launched.
                        SharedPreferences sharedPreferences =
                            getSharedPreferences("temp",
                                Context.MODE_PRIVATE);
                        String fileName =
                            sharedPreferences.getString("tempName", "");
                        
                        Uri uri =
                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                fileName));
                        // Same crop extras as the gallery branch: key 0 and status -1, per the
                        // comments below.
                        Intent intent =
                            new Intent(PersonInfoActivity.this,
                                CropImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("url", uri);
                        // 裁切的是用户还是组装秀 0是用户   正值是组装秀
                        bundle.putInt("key", 0);
                        
                        // 从选择图片还是跳转过来的界面 0 是发布动态的界面  -1是不是
                        bundle.putInt("status", -1);
                        intent.putExtras(bundle);
                        // Request code 0 brings the cropped image back into the first case of this
                        // switch.
                        startActivityForResult(intent, 0);
                    }
                }
                break;
            // 从相册里选择图片返回的数据
            case IMAGE_CODE:
                // A cancelled pick returns null data, or data without a Uri, and is ignored.
                if (data != null)
                {
                    Uri originalUri = null;
                    if ((originalUri = data.getData()) != null)
                    {
                        try
                        {
                            // The content Uri is resolved to a file path, which Uri.parse then
                            // wraps as a Uri without a scheme before it is sent under "url".
                            String uploadPhotPath =
                                BitmapUtils.uri2filePath(originalUri,
                                    PersonInfoActivity.this);
                            Uri uriPicthch = Uri.parse(uploadPhotPath);
                            // 跳转到裁切界面
                            Intent intent =
                                new Intent(PersonInfoActivity.this,
                                    CropImageActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("url", uriPicthch);
                            // 裁切的是用户还是组装秀 0是用户   正值是组装秀
                            bundle.putInt("key", 0);
                            // 从选择图片还是跳转过来的界面 0 是发布动态的界面  -1是不是
                            bundle.putInt("status", -1);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        }
                        catch (Exception e)
                        {
                            // Any failure while resolving the path or starting the crop only logs
                            // and shows a short toast; no crop screen opens.
                            Log.e(TAG, "Exception:" + e);
                            Toast.makeText(PersonInfoActivity.this,
                                "图片不可用",
                                Toast.LENGTH_SHORT).show();
                        }
                        
                    }
                    
                }
                break;
        }
    }
    
    /**
     * 修改用户信息
     */
    private void setUserInfo()
    {
        // isLoading blocks repeat taps while a request is pending, and both callbacks reset it; a
        // double tap on Finish sends only one request.
        if (!isLoading)
        {
            isLoading = true;
            ProgressDialogManager.getInstance()
                .startProgressDialog(PersonInfoActivity.this,
                    "");
            // getJsonObject runs at send time, so the request carries the field values current at
            // the moment of the tap.
            XMenModel.getInstance()
                .getPublishService()
                .setUserInfo(getJsonObject(), new CallbackListener()
                {
                    
                    @Override
                    public void onError(String desc)
                    {
                        // 加载进度框消失
                        ProgressDialogManager.getInstance()
                            .stopProgressDialog();
                        // 将标记变量改为false
                        isLoading = false;
                        Toast.makeText(PersonInfoActivity.this,
                            desc,
                            Toast.LENGTH_SHORT).show();
                    }
                    
                    @Override
                    public void onCallback(Object result)
                    {
                        // 加载进度框消失
                        ProgressDialogManager.getInstance()
                            .stopProgressDialog();
                        // 将标记变量改为false
                        isLoading = false;
                        // The success result is cast to UserInfoBean, so the publish service must
                        // deliver that type here.
                        UserInfoBean userInfoBean = (UserInfoBean) result;
                        String userName = userInfoBean.getUsername();
                        String sex = userInfoBean.getSex();
                        ImageInfoBean imageInfoBean =
                            userInfoBean.getHeaderBigDataDTO();
                        
                        // 将信息更新到本地文件中
                        Map<String, Object> map =
                            LoginInfoManage.getInstance().getUserInfo();
                        // With no cached map the local copy is not updated, but the next screen
                        // still opens.
                        if (map != null)
                        {
                            map.put("username", userName);
                            map.put("sex", sex);
                            // The image info is stored as a string; headerPath becomes null when
                            // the server returns no image.
                            map.put("headerBigDataDTO",
                                ImageInfoToJsonObjectUtil.imageInfoBeanToString(imageInfoBean));
                            map.put("headerPath", imageInfoBean == null ? null : imageInfoBean.getPath());
                            LoginInfoManage.getInstance().setUserInfo(map);
                        }
                        
                        // Opens ShowPublishInfoActivity with tag -1 ("self"); this activity is not
                        // finished here.
                        Intent intent =
                            new Intent(PersonInfoActivity.this,
                                ShowPublishInfoActivity.class);
                        Bundle bundle = new Bundle();
                        // 自己发的
                        bundle.putInt("tag", -1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
        }
        
    }
    
    /**
     * 获取请求接口的参数信息
     */
    private JSONObject getJsonObject()
    {
        // Builds the update request from the current form state and the cached user id.
        JSONObject jsonObject = new JSONObject();
        
        // The avatar block is sent only after the crop screen has returned image info.
        if (isIconUpload == 1)
        {
            // The image block is built from imageInfoBean with null, the user id as text, "0" and
            // 1 passed as they stand.
            JSONObject jsonObjectImageInfo =
                ImageInfoToJsonObjectUtil.getJsonObject(imageInfoBean,
                    null,
                    "" + userId,
                    "0",
                    1);
            // If the image block cannot be added, the error is logged and the request goes out
            // without the avatar.
            try
            {
                jsonObject.put("headerBigDataDTO", jsonObjectImageInfo);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.e(TAG, "getJsonObject JSONException" + e);
            }
        }
        
        String userName = editUserName.getText().toString();
        // Starts from "not set" and is replaced only by a checked button. Example: userId 42, Man
        // checked, name "Alex" gives {"id":42,"sex":<man string>,"username":"Alex"}, plus
        // headerBigDataDTO when isIconUpload is 1.
        sex = getResources().getString(R.string.person_info_not_set);
        if (radioButtonMan.isChecked())
        {
            sex = getResources().getString(R.string.person_info_sex_man);
        }
        else if (radioButtonWoman.isChecked())
        {
            sex = getResources().getString(R.string.person_info_sex_woman);
        }
        
        // On a JSONException the error is only logged, and the keys added so far are still
        // returned.
        try
        {
            jsonObject.put("id", userId);
            jsonObject.put("sex", sex);
            jsonObject.put("username", userName);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Log.e(TAG, "getJsonObject JSONException" + e);
        }
        
        return jsonObject;
    }
    
    /**
     * 修改用户名
     */
    private void updateUserName()
    {
        final String userName = editUserName.getText().toString();
        if (userName != null && userName.equals(mobile))
        {
            updateSex();
        }
        else
        {
            XMenModel.getInstance()
                .setInformationService()
                .setModifyUsername("" + userId,
                    userName.trim(),
                    new CallbackListener()
                    {
                        @Override
                        public void onError(String desc)
                        {
                            Toast.makeText(PersonInfoActivity.this,
                                desc,
                                Toast.LENGTH_LONG).show();
                        }
                        
                        @Override
                        public void onCallback(Object result)
                        {
                            try
                            {
                                int setTingResult =
                                    ((JSONObject) result).getInt("setTingResult");
                                if (setTingResult == 0)
                                {
                                    // 修改成功后，设置本地缓存
                                    Map<String, Object> map =
                                        LoginInfoManage.getInstance()
                                            .getUserInfo();
                                    map.put("username", userName.trim());
                                    LoginInfoManage.getInstance()
                                        .setUserInfo(map);
                                    updateSex();
                                }
                            }
                            catch (Exception e)
                            {
                                Log.e(TAG, "Exception: " + e);
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
    
    /**
     * 修改用户性别
     */
    private void updateSex()
    {
        
        sex = getResources().getString(R.string.person_info_not_set);
        if (radioButtonMan.isChecked())
        {
            sex = getResources().getString(R.string.person_info_sex_man);
        }
        else if (radioButtonWoman.isChecked())
        {
            sex = getResources().getString(R.string.person_info_sex_woman);
        }
        XMenModel.getInstance()
            .setInformationService()
            .setModifySex("" + userId, sex, new CallbackListener()
            {
                @Override
                public void onError(String desc)
                {
                    Toast.makeText(PersonInfoActivity.this,
                        desc,
                        Toast.LENGTH_LONG).show();
                }
                
                @Override
                public void onCallback(Object result)
                {
                    try
                    {
                        int setTingResult =
                            ((JSONObject) result).getInt("setTingResult");
                        if (setTingResult == 0)
                        {
                            // 修改成功后，设置本地缓存
                            Map<String, Object> map =
                                LoginInfoManage.getInstance().getUserInfo();
                            map.put("sex", sex);
                            LoginInfoManage.getInstance().setUserInfo(map);
                            // 跳转到通讯录界面
                            Intent intent =
                                new Intent(PersonInfoActivity.this,
                                    ExporAdderssBookActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("mobile", mobile);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                    catch (JSONException e)
                    {
                        Log.e(TAG, "JSONException updateSex:" + e);
                        e.printStackTrace();
                    }
                }
            });
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes the registration made in onCreate, using the same key.
        ViewManager.getInstance().destoryActivity(PERSON_INFO_ACTIVITY, this);
    }
    
    /**
     * 本页面每个控件的事件
     */
    private final class OnclickCrotrol implements View.OnClickListener
    {
        
        /**
         * Views are told apart by id; the avatar image and the camera label both open the photo
         * menu, and Finish submits.
         */
        @Override
        public void onClick(View view)
        {
            if (view != null)
            {
                int key = view.getId();
                switch (key)
                {
                // 弹出选择头像的菜单
                    case R.id.person_info_image:
                    case R.id.person_info_camrea:
                        // The menu is anchored to the bottom of the screen through R.id.main,
                        // which the layout must contain, with zero x and y offsets.
                        photoPopupWindow.showAtLocation((View) findViewById(R.id.main),
                            Gravity.BOTTOM
                                | Gravity.CLIP_HORIZONTAL,
                            0,
                            0);
                        break;
                    
                    // 点击完成修改用户信息
                    case R.id.person_info_finish:
                        setUserInfo();
                        break;
                }
                
            }
        }
    }
}
