/*
 * Lets the user choose one of three bundled background images and makes it their background. A
 * click on one of three frames marks that choice in the image views' tags and check icons; the
 * confirm view saves the chosen drawable to a file and uploads it with the stored token under a
 * progress dialog. A 200 upload result passes the image info to updateBackGround, and a 401
 * fetches a new token through getUploadToken and uploads again. isLoading blocks repeat uploads,
 * and each path that closes the dialog also clears it; success returns RESULT_OK and finishes.
 */
package com.elsadex.xmen.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.util.AndroidTagUtil;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.FileUtils;
import com.elsadex.xmen.common.util.ImageInfoToJsonObjectUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.Map;

import org.json.JSONObject;

public class BackGroundTempActivity extends MyActivity {

    /**
     * Activity id in ViewManager
     */
    private static final int ACTIVITY_BACK_TEMP = 9813;
    /**
     * TextView title
     */
    private TextView textTitle;
    /**
     * The title-bar view tvRegister serves as the confirm button here: setData labels it OK and a
     * click on it starts the upload.
     */
    private TextView textFinish;

    /**
     * Each view's tag is "1" for the chosen image and "0" for the others; click sets all three at
     * once and upLoadImage reads them.
     */
    private ImageView imageViewOne;
    private ImageView imageViewTwo;
    private ImageView imageViewThree;

    /**
     * Built by string concatenation, so it stays null when there is no user info map and becomes
     * "null" if the map has no id.
     */
    private String userId;

    //刷新Token的次数,避免Token多次错误导致死循环
    private int token_check = 0;
    //上传的时候不会重复点击
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewManager.getInstance().addActivity(ACTIVITY_BACK_TEMP, this);
        setContentView(R.layout.activity_back_temp);
        // initCrotrol runs only after setContentView because it looks up views in that layout.
        initCrotrol();
    }

    /**
     * init interface data
     */
    private void initCrotrol() {
        textTitle = (TextView) findViewById(R.id.tvTitle);
        textFinish = (TextView) findViewById(R.id.tvRegister);
        imageViewOne = (ImageView) findViewById(R.id.back_temp_select_one);
        imageViewTwo = (ImageView) findViewById(R.id.back_temp_select_two);
        imageViewThree = (ImageView) findViewById(R.id.back_temp_select_three);
        setData();
    }

    private void setData() {
        textTitle.setText(R.string.back_temp);
        textFinish.setText(R.string.OK);
        Map<String, Object> infoMap = LoginInfoManage.getInstance().getUserInfo();
        if (infoMap != null) {
            userId = "" + infoMap.get("id");
        }
    }


    /**
     * 点击事件
     */
    public void click(View view) {
        // Each frame case marks one view "1" and the other two "0" and swaps the check icons to
        // match, so at most one image counts as chosen.
        if (view != null) {
            int id = view.getId();
            switch (id) {
                case R.id.frame_back_temp_one:
                    imageViewOne.setTag("1");
                    imageViewTwo.setTag("0");
                    imageViewThree.setTag("0");
                    imageViewOne.setImageResource(R.drawable.check_true);
                    imageViewTwo.setImageResource(R.drawable.check_no_image);
                    imageViewThree.setImageResource(R.drawable.check_no_image);
                    break;
                case R.id.frame_back_temp_two:
                    imageViewOne.setTag("0");
                    imageViewTwo.setTag("1");
                    imageViewThree.setTag("0");
                    imageViewOne.setImageResource(R.drawable.check_no_image);
                    imageViewTwo.setImageResource(R.drawable.check_true);
                    imageViewThree.setImageResource(R.drawable.check_no_image);
                    break;
                case R.id.frame_back_temp_three:
                    imageViewOne.setTag("0");
                    imageViewTwo.setTag("0");
                    imageViewThree.setTag("1");
                    imageViewOne.setImageResource(R.drawable.check_no_image);
                    imageViewTwo.setImageResource(R.drawable.check_no_image);
                    imageViewThree.setImageResource(R.drawable.check_true);
                    break;
                case R.id.tvRegister:
                    upLoadImage();
                    break;
                case R.id.login_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 保存图片并且返回图片所在地址
     */
    private String saveImage(String path, int id) {
        // Delegates to FileUtils with a file name and a drawable id and returns the saved file's
        // path, which is passed on to the upload.
        return FileUtils.savaBitmapAndGetPaths(path, this, id);
    }

    /**
     * 上传背景
     */
    private void upLoadImage() {
        String textOne = imageViewOne.getTag().toString();
        String textTwo = imageViewTwo.getTag().toString();
        String textThree = imageViewThree.getTag().toString();
        if (textOne != null && textTwo != null && textThree != null) {
            // The first image is saved up front as the default, so if the tags match none of the
            // three patterns below, image one is uploaded.
            String path = saveImage("imageOne_back_temp", R.drawable.person_home_pagers_image_back_one);
            if (textOne.equals("1") && textTwo.equals("0") && textThree.equals("0")) {
                path = saveImage("imageOne_back_temp", R.drawable.person_home_pagers_image_back_one);
            } else if (textOne.equals("0") && textTwo.equals("1") && textThree.equals("0")) {
                path = saveImage("imageTwo_back_temp", R.drawable.person_home_pager_image_back_three);
            } else if (textOne.equals("0") && textTwo.equals("0") && textThree.equals("1")) {
                path = saveImage("imageThree_back_temp", R.drawable.person_home_pagers_image_back_two);
            }
            // A tap while an upload is in flight does nothing beyond saving the file again; the
            // flag is cleared only when the flow ends.
            if (!isLoading) {
                isLoading = true;
                ProgressDialogManager.getInstance().startProgressDialog(this, "");
                String token = LoginInfoManage.getInstance().getToken(this);
                String uuId = AndroidTagUtil.getUUID();
                // Operation id 0 is passed as-is, and a fresh UUID is taken for each upload
                // attempt.
                upLoadImage(path, token, uuId, 0);
            }
        }
    }

    /**
     * The path is final because the 401 branch hands it to getUploadToken for the retry.
     */
    private void upLoadImage(final String FilePath, String token, String uuId, int operationId) {
        XMenModel.getInstance().getPublishService().uploadImage(FilePath, token, uuId, operationId, new CallbackListener() {
            @Override
            public void onError(String text) {
                isLoading = false;
                Toast.makeText(BackGroundTempActivity.this, text, Toast.LENGTH_SHORT).show();
                ProgressDialogManager.getInstance().stopProgressDialog();
            }

            @Override
            public void onCallback(Object object) {
                ImageInfoBean infoBean = (ImageInfoBean) object;
                if (infoBean != null) {
                    // 200 goes on to submit the image info. 401 fetches a new token and retries
                    // only while token_check is at most 1. token_check is never reset, so one
                    // retry per screen instance. Any other status ends the upload here.
                    int code = infoBean.getImageStatus();
                    switch (code) {
                        case 200:
                            updateBackGround(infoBean);
                            break;
                        case 401:
                            // Example: a first 401 raises token_check to 1 and retries with a new
                            // token; a second 401 raises it to 2 and ends with the dialog closed.
                            token_check++;
                            if (token_check <= 1) {
                                getUploadToken(FilePath);
                            } else {
                                isLoading = false;
                                ProgressDialogManager.getInstance().stopProgressDialog();
                            }
                            break;
                        default:
                            isLoading = false;
                            ProgressDialogManager.getInstance().stopProgressDialog();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Stores the new token through LoginInfoManage so later requests read it, then uploads the
     * same file again with a new UUID; token_check is not touched here, so the 401 branch alone
     * limits retries.
     */
    private void getUploadToken(final String path) {
        XMenModel.getInstance().getPublishService().uploadImageToken(new CallbackListener() {
            @Override
            public void onError(String text) {
                isLoading = false;
                Toast.makeText(BackGroundTempActivity.this, text, Toast.LENGTH_SHORT).show();
                ProgressDialogManager.getInstance().stopProgressDialog();
            }

            @Override
            public void onCallback(Object object) {
                String token = (String) object;
                LoginInfoManage.getInstance().saveToken(token, BackGroundTempActivity.this);
                String uuid = AndroidTagUtil.getUUID();
                upLoadImage(path, token, uuid, 0);
            }
        });
    }

    /**
     * 将上传后的图片信息提交给服务器
     */
    private void updateBackGround(ImageInfoBean infoBean) {
        // Builds the request body from the upload result and userId; the null, "0" and 1 arguments
        // are passed as-is.
        JSONObject object = ImageInfoToJsonObjectUtil.getJsonObject(infoBean, null, userId, "0", 1);
        XMenModel.getInstance().getPublishService().updateBackgrond(object, new CallbackListener() {
            @Override
            public void onError(String text) {
                isLoading = false;
                Toast.makeText(BackGroundTempActivity.this, text, Toast.LENGTH_SHORT).show();
                ProgressDialogManager.getInstance().stopProgressDialog();
            }

            @Override
            public void onCallback(Object object) {
                // Success closes the dialog, clears the flag and returns RESULT_OK to the caller
                // before finishing.
                isLoading = false;
                ProgressDialogManager.getInstance().stopProgressDialog();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added in onCreate under ACTIVITY_BACK_TEMP.
        ViewManager.getInstance().destoryActivity(ACTIVITY_BACK_TEMP, this);
    }
}
