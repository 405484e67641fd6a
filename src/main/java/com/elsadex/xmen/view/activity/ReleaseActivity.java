/*
 * Builds a post from free text, photos held in the shared static lists of BitmapUtils, tag entries
 * collected by TagContentUtil, a price and a delivery choice, and publishes it. Photos come from
 * the camera or the gallery through startActivityForResult and go on to CropImageActivity, and
 * onResume refreshes the photo grid from a background thread through the handler. publish
 * validates the form, appends the post object after the tag entries and hands that array to
 * sendThread, whose worker thread sends the content first and then each entry in turn. On success
 * the shared photo and tag state is cleared, posterMessage and tagMessage fetch the new post, and
 * DetailActivity opens before this screen finishes.
 */
package com.elsadex.xmen.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.Constants;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.common.util.SaveBitmap;
import com.elsadex.xmen.common.util.TagContentUtil;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.MyPhotoAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseActivity extends Activity {
    private static final String TAG = "ReleaseActivity";
    /**
     * Key under which this screen registers with ViewManager in onCreate and is removed in
     * onDestroy; both calls must use the same value.
     */
    private static final int RELEASE_ACTIVITY = 777;
    /**
     * Request code for the gallery picker; onActivityResult switches on it and on TAKE_PICTURE, so
     * the two must stay distinct.
     */
    private static final int IMAGE_CODE = 2;
    /**
     * Bottom popup with the take-photo, pick-photo and cancel buttons; built once in
     * initPopupWindow and shown by the grid's add cell.
     */
    private PopupWindow photoPopupWindow = null;
    private Button popBtnCancle;
    /** 选择照片和打开照相机 */
    private Button btnPickPhoto, btnTakePhoto;
    /** 拍照 **/
    private static final int TAKE_PICTURE = 1;
    /** 顶部标题和发布 */
    private TextView textTitle, textPublish;
    /** 发布内容 */
    private EditText editContent;
    private MyPhotoAdapter adapter;
    private LinearLayout llPopupWindow;
    private GridView gridView;
    private InputMethodManager imm;
    /**
     * Current user's id, parsed in setDate from the stored login info and sent as text with every
     * publish request and with the lookup of the new post.
     */
    private int userId;
    /**
     * Set when a publish starts and cleared by the worker thread or its callbacks; while it is
     * true, publish ignores further taps, so only one upload runs.
     */
    private boolean isLoading = false;
    private String imageNotEmpty, contentNotEmpty, wordsNotEmpty, wordsLength,
            publishContents;
    /**
     * Passed as text as the first argument of every entry upload; the shown code never changes it
     * from zero.
     */
    private int indexs = 0;
    /**
     * Holds the first result of posterMessage until tagMessage adds the tag data and forwards it
     * to DetailActivity.
     */
    private PostInfo postInfo;
    private EditText editTextPriceGood;
    private RadioButton buttonExpress;
    private RadioButton buttonFreeShipping;
    private RadioButton buttonToPay;
    /**
     * Row holding the freight field; it is visible only while the express option is checked.
     */
    private LinearLayout linearPrice;
    /**
     * Freight field, read and checked by publish only when express is chosen.
     */
    private EditText editTextPrice;
    /**
     * Payment account from the login info, sent as aliPay in the post object; set to an empty
     * string when the stored value compares equal to null.
     */
    private String pay;
    /**
     * Message code the update thread posts to ask the main thread to refresh the photo grid.
     */
    private static final int HANDDE_WHAT = 1;

    /**
     * Created on the main thread in the field initializer, so handleMessage runs on the main
     * looper, the only place the adapter is touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDDE_WHAT:
                // The adapter is set to null after a successful publish, so a late refresh message
                // is then ignored.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set; onDestroy removes the same key.
        ViewManager.getInstance().addActivity(RELEASE_ACTIVITY, this);
        setContentView(R.layout.activity_publishs);
        initCrotrol();
    }

    /***
     * 退出发布页面提示对话框
     */
    @Override
    public void onBackPressed() {
        showDialog();
    }

    /** 初始化控件 **/
    private void initCrotrol() {
        // 初始化各种常量的值，
        BitmapUtils.recycleBitmapList();
        // The static selection lists and the tag array outlive any one screen, so they are emptied
        // here and a new post never starts with photos or tags left from an earlier one.
        BitmapUtils.selectBitmap.clear();
        BitmapUtils.tempSelectBitmap.clear();
        TagContentUtil.getInstance().resetJsonArray();
        SaveBitmap.getInstance().releaseBitmap();
        textTitle = (TextView) findViewById(R.id.tvTitle);
        textPublish = (TextView) findViewById(R.id.tvRegister);
        // 订单内容EditText输入控件
        editContent = (EditText) findViewById(R.id.publish_edit);
        // 设置输入框时，换行不会被清除
        editContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editContent.setSingleLine(false);
        gridView = (GridView) findViewById(R.id.noScrollgridview);
        /**
         * 照片适配器,显示添加和照片
         */
        adapter = new MyPhotoAdapter(this);
        gridView.setAdapter(adapter);
        // Kept for the grid click handler, which hides the keyboard before showing the photo
        // popup.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        editTextPriceGood = (EditText) findViewById(R.id.price_input);
        buttonExpress = (RadioButton) findViewById(R.id.express);
        buttonFreeShipping = (RadioButton) findViewById(R.id.free_shipping);
        buttonToPay = (RadioButton) findViewById(R.id.to_pay);
        linearPrice = (LinearLayout) findViewById(R.id.linear_price);
        editTextPrice = (EditText) findViewById(R.id.price_input_express);
        // The popup must exist before the grid listener can show it; setDate then loads the user
        // id and the message strings that publish uses.
        initPopupWindow();
        setDate();
        // 给显示的图片设置点击事件
        gridView.setOnItemClickListener(new OnItemClickGridView());
        // Only the express button has a listener; the freight row follows its checked state alone.
        buttonExpress.setOnCheckedChangeListener(new OnRadioButtonChange());
    }

    /** 设置标题显示 **/
    private void setDate() {
        // 设置发布顶部的标题
        textTitle.setText(R.string.order_edit);
        // 设置发布按钮中间的文字
        textPublish.setText(R.string.publish);
        // Concatenating with an empty string turns whatever the login info holds into text before
        // parsing; a value that is not a decimal integer makes parseInt throw
        // NumberFormatException and onCreate fails.
        userId = Integer.parseInt(""
                + LoginInfoManage.getInstance().getUserInfo().get("id"));
        // 得到资源文件中的内容为空的字符串
        contentNotEmpty = getResources().getString(R.string.contents_not_empty);
        // 得到资源文件中的输入内容为空的字符串
        wordsNotEmpty = getResources().getString(R.string.words_not_empty);
        // 得到资源文件中的输入图片为空的字符串
        imageNotEmpty = getResources().getString(R.string.image_not_empty);
        wordsLength = getResources().getString(R.string.text_length);
        // equals(null) asks the stored value whether it counts as null; such values give an empty
        // pay string, and any other value is sent in its string form.
        if (LoginInfoManage.getInstance().getUserInfo().get("aliPay").equals(null)) {
            pay = "" ;
        }else{
            pay = "" + LoginInfoManage.getInstance().getUserInfo().get("aliPay");
        }
    }

    /***
     * 初始化添加图片提交到服务器的框
     */
    private void initPopupWindow() {
        photoPopupWindow = new PopupWindow(this);
        View view = getLayoutInflater()
                .inflate(R.layout.publish_popupwindow, null);
        llPopupWindow = (LinearLayout) view.findViewById(R.id.popLayout);
        // Without the popLayout container the popup is left unconfigured and its buttons get no
        // listeners.
        if (photoPopupWindow == null || llPopupWindow == null) {
            return;
        }
        photoPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
        photoPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes touch and back-key input while it is open.
        photoPopupWindow.setFocusable(true);
        photoPopupWindow.setContentView(view);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        photoPopupWindow.setBackgroundDrawable(dw);
        photoPopupWindow.setAnimationStyle(R.style.AnimBottom);
        btnPickPhoto = (Button) view.findViewById(R.id.btnPickPhoto);
        btnTakePhoto = (Button) view.findViewById(R.id.btnTakePhoto);
        popBtnCancle = (Button) view.findViewById(R.id.popBtnCancle);
        popBtnCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopupWindow.dismiss();
                llPopupWindow.clearAnimation();
            }
        });
        // 选择照相机获取订单图片按钮的点击事件，转到照相机
        btnTakePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The temp preference remembers the last camera file name: the previous file is
                // deleted first, then a new name is stored so onActivityResult can rebuild the
                // same path when the camera returns no Intent data.
                SharedPreferences sp = getSharedPreferences("temp",
                        Context.MODE_PRIVATE);
                deletePhotoAtPathAndName(Environment
                        .getExternalStorageDirectory().getAbsolutePath(),
                        sp.getString("tempName", ""));
                // The name is the current time in milliseconds plus .jpg, so each capture gets a
                // new file in the external storage root.
                String filename = String.valueOf(System.currentTimeMillis())
                        + ".jpg";
                Editor editor = sp.edit();
                editor.putString("tempName", filename);
                // commit writes synchronously, so the name is saved before the camera starts and
                // persists even if this activity is recreated while the camera runs.
                editor.commit();
                // 调用android的相机
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                Uri uri = Uri.fromFile(new File(Environment
                        .getExternalStorageDirectory(), filename));
                // 保存图片的uri
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The result comes back in onActivityResult under TAKE_PICTURE.
                startActivityForResult(openCameraIntent, TAKE_PICTURE);
                photoPopupWindow.dismiss();
                llPopupWindow.clearAnimation();
            }
        });
        // 点击手机图库获取图片按钮
        btnPickPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When external storage is not mounted nothing happens and the popup stays open.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Intent intentFromGallery = new Intent(
                            Intent.ACTION_GET_CONTENT);
                    intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
                    // ACTION_GET_CONTENT with an openable image type lets a picker return one
                    // image Uri, handled under IMAGE_CODE.
                    intentFromGallery.setType("image/*");
                    startActivityForResult(intentFromGallery, IMAGE_CODE);
                    photoPopupWindow.dismiss();
                    llPopupWindow.clearAnimation();
                }
            }
        });
    }

    /**
     * Deletes each entry directly inside path whose name equals fileName, and does nothing when
     * external storage is not mounted or the folder cannot be listed. Example: with a.jpg and
     * b.jpg in the folder and fileName b.jpg, only b.jpg is deleted.
     */
    static void deletePhotoAtPathAndName(String path, String fileName) {
        if (checkSDCardAvailable()) {
            File folder = new File(path);
            File[] files = folder.listFiles();
            // listFiles returns null when path is not a directory or an I/O error occurs.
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

    /**
     * True only when the external storage state is MEDIA_MOUNTED, which means it can be read and
     * written.
     */
    private static boolean checkSDCardAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches open CropImageActivity with startActivity rather than for a result, so no
        // crop result comes back here; the grid is refreshed from onResume instead.
        switch (requestCode) {
        case TAKE_PICTURE:
            // 返回的是缩略图
            if (BitmapUtils.selectBitmap.size() < 9 && resultCode == RESULT_OK) {
                Uri uri = null;
                if (data != null && data.getData() != null) {
                    // 得到返回的Uri
                    uri = data.getData();
                    // When the camera returns a Uri, the crop screen opens with it below.
                } else {
                    System.out.println("File");
                    // 相机返回的Uri
                    SharedPreferences sp = getSharedPreferences("temp",
                            Context.MODE_PRIVATE);
                    // Rebuilds the path stored before the camera started; with EXTRA_OUTPUT set,
                    // that is where the camera wrote the image.
                    String filename = sp.getString("tempName", "");
                    uri = Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), filename));
                }
                Intent intent=new Intent(ReleaseActivity.this,CropImageActivity.class);	
                Bundle bundle = new Bundle();
                bundle.putParcelable("url", uri);
                // key is 0 on this camera path and 1 on the gallery path below; status is put only
                // here.
                bundle.putInt("key", 0);
                bundle.putInt("status", -2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
        case IMAGE_CODE:
            // Only non-null data with a non-null Uri is handled; resultCode is not looked at on
            // this path.
            if (data != null) {
                // 从相册返回
                Uri uris = data.getData();
                if (null != uris) {
                    try {
                        // The content Uri is turned into a file path and that path is parsed back
                        // into a Uri for the crop screen; any exception in the conversion or the
                        // launch is logged and shown as a toast.
                        String uploadPhotPath = BitmapUtils.uri2filePath(uris,
                                ReleaseActivity.this);
                        // 得到Uri
                        Uri uri = Uri.parse(uploadPhotPath);
                        Intent intent=new Intent(ReleaseActivity.this,CropImageActivity.class); 
                        Bundle bundle = new Bundle();
                        bundle.putInt("key", 1);
                        bundle.putParcelable("url", uri);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch(Exception e) {
                        Log.e(TAG, "33333" + e);
                        Toast.makeText(
                                ReleaseActivity.this,
                                getResources().getString(R.string.release_picture_not_user),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onResume() {
        // update runs before super.onResume, so a refresh is queued each time this screen returns
        // to the front, including after the crop and preview screens.
        update();
        super.onResume();
    }

    /**
     * 更新当前UI显示
     */
    private void update() {
        // Waits on a background thread while the shared selection list is null, then posts
        // HANDDE_WHAT so the adapter refresh happens on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (null == BitmapUtils.selectBitmap) {
    
                }
                // When MAX is below the number of selected photos it is raised by one. The
                // grid is refreshed in both cases.
                if (BitmapUtils.MAX >= BitmapUtils.selectBitmap.size()) {
                    // 没有变化
                    Message message = new Message();
                    message.what = HANDDE_WHAT;
                    handler.sendMessage(message);
                } else {
                    // Example: a MAX of 3 with five photos selected becomes 4 on this resume, so
                    // each resume closes the gap by one.
                    BitmapUtils.MAX += 1;
                    Message message = new Message();
                    message.what = HANDDE_WHAT;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Click entry point taking the tapped view: the back control shows the discard dialog,
     * tvRegister starts publish, and any other id does nothing.
     */
    public void click(View view) {
        if (view != null) {
            int key = view.getId();
            switch (key) {
            case R.id.login_back:
                showDialog();
                break;
            case R.id.tvRegister:
                publish();
                break;
            }
        }
    }

    private void publish() {
        // Taps while isLoading is true are ignored until the worker thread or a callback clears
        // it.
        if (!isLoading) {
            publishContents = editContent.getText().toString();
            int selectBitmapSize = BitmapUtils.selectBitmap.size();
            // Checks run in a fixed order and each failure shows one toast and stops: no text and
            // no photos gives contentNotEmpty, photos without text gives wordsNotEmpty, text
            // without photos gives imageNotEmpty, text over 255 characters gives wordsLength, then
            // price, delivery and freight follow. Text made only of spaces counts as empty.
            if (!(publishContents == null || publishContents.length() == 0 || publishContents
                    .trim().length() == 0) || selectBitmapSize != 0) {
                // 当前并没有输入文本，但是用户添加图片，
                if (!(publishContents == null || publishContents.length() == 0 || publishContents
                        .trim().length() == 0)) { // 如果当前输入文本不为空，但是没有添加图片
                    if (selectBitmapSize == 0) {
                        Toast.makeText(ReleaseActivity.this, imageNotEmpty, 1)
                                .show();
                    } else if (publishContents.length() > 255) {
                        Toast.makeText(getApplicationContext(), wordsLength, 1)
                                .show();
                    } else {
                        String price = editTextPriceGood.getText().toString();
                        // A blank price or a zero written as 0, 0.0 or 0.00 asks for a price; any
                        // other input goes on to the pattern checks.
                        if (price == null || price.equals("0")
                                || price.equals("0.0") || price.equals("0.00")
                                || price.length() == 0) {
                            String priceInput = getResources().getString(
                                    R.string.price_inputs);
                            Toast.makeText(ReleaseActivity.this, priceInput, 1)
                                    .show();
                        } else if (!price
                                .matches("((^[1-9]\\d{0,10007})|^0)(\\.\\d{1,2})?$")) {
                            // A rejected price that starts with 0, such as 012 or 05.5, gets the
                            // price_formats message; anything else, such as 12.345 or abc, gets
                            // price_format.
                            String pricess = "([0]\\d{0,10000})(\\.\\d{1,2})?$";
                            if (price.matches(pricess)){
                                    String priceFormats = getResources().getString(
                                            R.string.price_formats);
                                        Toast.makeText(getApplicationContext(),
                                                priceFormats, 0).show();
                            }else{
                                String priceFormat = getResources().getString(
                                        R.string.price_format);
                                    Toast.makeText(getApplicationContext(),
                                            priceFormat, 0).show();
                            }
                        } else if(buttonExpress.isChecked() == false && buttonFreeShipping.isChecked() == false && buttonToPay.isChecked() == false) {
                            Toast.makeText(this, "请选择送货方式", Toast.LENGTH_SHORT).show();
                        } else {
                            // delivery starts as the express resource string and is replaced by
                            // the text of the checked button; freight stays null unless express is
                            // chosen, and org.json's put with a null value leaves the freight key
                            // out.
                            String delivery = getResources().getString(R.string.express);
                            String freight = null;
                            if(buttonExpress.isChecked() == true) {
                                delivery = buttonExpress.getText().toString();
                                freight = editTextPrice.getText().toString();
                                // Freight of 0, 0.0 or 0.00 is refused with price_input; a blank
                                // field is not caught here but fails the pattern below and shows
                                // price_format. Both paths return before isLoading is set.
                                if(freight == null || freight.equals("0") 
                                        || freight.equals("0.0") || freight.equals("0.00")) {
                                    String priceInput = getResources().getString(R.string.price_input);
                                    Toast.makeText(getApplicationContext(),
                                            priceInput, 1).show();
                                    return;
                                } else if(!freight.matches("((^[1-9]\\d{0,10007})|^0)(\\.\\d{1,2})?$")) {
                                    String priceFormat = getResources().getString(
                                            R.string.price_format);
                                        Toast.makeText(getApplicationContext(),
                                                priceFormat, 0).show();
                                        return;
                                }
                            } else if(buttonFreeShipping.isChecked() == true) {
                                delivery = buttonFreeShipping.getText().toString();
                            } else if(buttonToPay.isChecked() == true) {
                                delivery = buttonToPay.getText().toString();
                            }
                            // Set only after every check passes, so a refused form leaves
                            // publishing possible.
                            isLoading = true;
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("price", price);
                                jsonObject.put("address", "E116,W211");
                                jsonObject.put("publishContents", publishContents);
                                jsonObject.put("aliPay", pay);
                                jsonObject.put("type", "0");
                                jsonObject.put("freight", freight);
                                jsonObject.put("delivery", delivery);
                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException publish: " + e);
                                e.printStackTrace();
                            }
                            // The tag entries are copied first and the post object is appended
                            // last; sendThread depends on this order, sending the last element as
                            // content and the others one by one as entries. Example: three tags
                            // give an array of four, with the content at index 3 and entries at 0,
                            // 1 and 2.
                            JSONArray tagArray = TagContentUtil.getInstance()
                                    .getJsonArray();
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < tagArray.length(); i++) {
                                jsonArray.put(tagArray.opt(i));
                            }
                            jsonArray.put(jsonObject);
                            InputMethodManager imm = (InputMethodManager) getSystemService(
                                    INPUT_METHOD_SERVICE);
                            // Hides the keyboard from the focused view's window before the
                            // progress dialog appears.
                            imm.hideSoftInputFromWindow(
                                    getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                            ProgressDialogManager.getInstance()
                                    .startProgressDialog(ReleaseActivity.this,"");
                            // The user id goes as text; the progress dialog started above is
                            // stopped later by the request callbacks.
                            sendThread("" + userId, jsonArray);
                        }
                    }
                } else {
                    Toast.makeText(ReleaseActivity.this, wordsNotEmpty, 1)
                            .show();
                }
            } else {
                Toast.makeText(ReleaseActivity.this, contentNotEmpty, 1)
                        .show();
            }
        }
    }

    /**
     * 发送多线程 手动控制发送图片或者文字
     * 
     * @param buffer
     *            固定放置用户id字符串
     * @param date
     *            用json字符串包装好的数组，包括了价格和标签及内容
     */
    private void sendThread(final String buffer, final JSONArray date) {
        // Worker loop driven by four flags it shares with the request callbacks, marked volatile
        // so the loop sees updates made on other threads: index -1 means the content is not sent
        // yet, 0 or more is the next entry to upload, and -2 means finished or failed; isSending
        // keeps one request in flight and isOver false ends the loop.
        new Thread(new Runnable() {
            volatile Boolean isSending = false;
            volatile String pid = null;
            volatile int index = -1;
            volatile Boolean isOver = true;

            @Override
            public void run() {
                // Reset at the start of run so the loop always begins with the content request.
                isSending = false;
                pid = null;
                index = -1;
                isOver = true;
                // The loop polls the flags without sleeping until a callback sets isOver to false.
                while (isOver) {
                    if (index == -1) {
                        // 没有发送，并且传送任务并没有停止
                        if (!isSending && isOver) {
                            isSending = true;
                            try {
                                // The content request sends the last array element; on success the
                                // returned posterId.pid becomes the post id for the entry uploads.
                                XMenModel
                                        .getInstance()
                                        .getPublishService()
                                        .sendPublsihContent(
                                                "0",
                                                buffer,
                                                date.getJSONObject(date
                                                        .length() - 1),
                                                new CallbackListener() {

                                                    @Override
                                                    public void onCallback(
                                                            Object result) {
                                                        if (result != null) {
                                                            JSONObject jsonObject = null;
                                                            jsonObject = (JSONObject) result;
                                                            try {
                                                                pid = jsonObject
                                                                        .getJSONObject(
                                                                                "posterId")
                                                                        .getString(
                                                                                "pid");
                                                            } catch (JSONException e) {
                                                                Log.e(TAG,
                                                                        "JSONException sendThread: "
                                                                                + e);
                                                                e.printStackTrace();
                                                                // A reply without posterId.pid ends the whole
                                                                // publish: index -2 and isOver false stop the loop,
                                                                // and clearing isLoading allows another try.
                                                                ProgressDialogManager
                                                                        .getInstance()
                                                                        .stopProgressDialog();
                                                                isLoading = false;
                                                                index = -2;
                                                                isOver = false;
                                                                isSending = false;
                                                                return;
                                                            }
                                                        }
                                                        // Index moves to 0 even when the result is null,
                                                        // so in that case entry uploads start with pid
                                                        // still null.
                                                        index = 0;
                                                        isSending = false;
                                                    }

                                                    @Override
                                                    public void onError(
                                                            String error) {
                                                        // Any content error stops the loop, closes the
                                                        // progress dialog and shows the returned message.
                                                        index = -2;
                                                        ProgressDialogManager
                                                                .getInstance()
                                                                .stopProgressDialog();
                                                        isLoading = false;
                                                        Toast.makeText(
                                                                ReleaseActivity.this,
                                                                error, 1)
                                                                .show();
                                                        isOver = false;
                                                        isSending = false;

                                                    }

                                                });
                            } catch (JSONException e) {
                                Log.e(TAG,
                                        "JSONException sendThread getJSONObject: "
                                                + e);
                                e.printStackTrace();
                                ProgressDialogManager.getInstance()
                                        .stopProgressDialog();
                            }
                        }
                    }
                    if (index > -1) {
                        if (!isSending && isOver) {
                            isSending = true;
                            try {
                                // Each entry upload carries indexs, the number of entries (array
                                // length minus one), the post id, the user id and the entry at
                                // index.
                                XMenModel
                                        .getInstance()
                                        .getPublishService()
                                        .sendPublsihImage(
                                                "" + indexs,
                                                date.length() - 1,
                                                pid,
                                                buffer,
                                                date.getJSONObject(index),
                                                new CallbackListener() {

                                                    @Override
                                                    public void onCallback(
                                                            Object result) {
                                                        if (index == 0) { // 发送
                                                        }
                                                        // Advancing before the end check lets the last entry
                                                        // finish the loop. Example: an array of four has
                                                        // entries 0, 1 and 2; after entry 2 is sent index
                                                        // becomes 3, which is not below 3. With no tags the
                                                        // array holds only the content object, so entry 0 is
                                                        // that object and one upload ends the loop.
                                                        index += 1;
                                                        if (index >= date
                                                                .length() - 1) {
                                                            isLoading = false;
                                                            try {
                                                                 JSONObject jsonObject = (JSONObject) result;
                                                                 // The final reply must carry posterId.rel equal to
                                                                 // 0; any other value ends with a network error toast
                                                                 // and leaves the shared photos and tags in place.
                                                                 if (jsonObject.getJSONObject("posterId").getInt("rel") != 0) {
                                                                     index = -2;
                                                                     ProgressDialogManager.getInstance().stopProgressDialog();
                                                                     isSending = true;
                                                                     isOver = false;
                                                                     Toast.makeText(getApplicationContext(), "网络连接异常", 1).show();
                                                                     return ;
                                                                 }                                         
                                                                // The switch is on the constant 0, so the
                                                                // PUBLISH_MORE analytics event is the one recorded.
                                                                switch (0) { // 统计订单
                                                                case 0:
                                                                    MobclickAgent
                                                                            .onEvent(
                                                                                    ReleaseActivity.this,
                                                                                    Constants.UMENG_EVENT_PUBLISH_MORE);
                                                                    break;
                                                                case 1:
                                                                    MobclickAgent
                                                                            .onEvent(
                                                                                    ReleaseActivity.this,
                                                                                    Constants.UMENG_EVENT_PUBLISH_LESS);
                                                                    break;
                                                                default:
                                                                    break;
                                                                }
                                                                // Shared selection state is cleared only after a
                                                                // confirmed publish, the same reset done in
                                                                // initCrotrol and by the discard dialog.
                                                                BitmapUtils
                                                                        .recycleBitmapList();
                                                                BitmapUtils.selectBitmap
                                                                        .clear();
                                                                BitmapUtils.tempSelectBitmap
                                                                        .clear();
                                                                TagContentUtil
                                                                        .getInstance()
                                                                        .resetJsonArray();
                                                                SaveBitmap
                                                                        .getInstance()
                                                                        .releaseBitmap();
                                                                index = -2;
                                                                isSending = true;
                                                                isOver = false;
                                                                // Dropping the adapter makes the handler skip any
                                                                // later grid refresh.
                                                                gridView = null;
                                                                adapter = null;
                                                                // Fetches the new post by its id; the progress
                                                                // dialog stays up until posterMessage or tagMessage
                                                                // stops it.
                                                                posterMessage(pid);
                                                            } catch (Exception e) {
                                                                // A reply that is not a JSONObject holding
                                                                // posterId.rel, or a failure during cleanup, lands
                                                                // here and ends the loop with the dialog closed.
                                                                Log.e(TAG,
                                                                        "Exception: "
                                                                                + e);
                                                                e.printStackTrace();
                                                                ProgressDialogManager
                                                                        .getInstance()
                                                                        .stopProgressDialog();
                                                                index = -2;
                                                                isOver = false;
                                                            } 
                                                        }
                                                        // Cleared so the loop sends the next entry; on the
                                                        // finishing path, index -2 and isOver false already
                                                        // stop it.
                                                        isSending = false;
                                                    }

                                                    @Override
                                                    public void onError(
                                                            String error) {
                                                        // An entry error stops the loop at once; entries
                                                        // already sent are not sent again.
                                                        isLoading = false;
                                                        index = -2;
                                                        ProgressDialogManager
                                                                .getInstance()
                                                                .stopProgressDialog();
                                                        Toast.makeText(
                                                                getApplicationContext(),
                                                                error, 1)
                                                                .show();
                                                        isOver = false;
                                                        isSending = true;
                                                    }
                                                });
                            } catch (JSONException e) {
                                Log.e(TAG,
                                        "JSONException outer: "
                                                + e);
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Reached when the loop ends on any path, so a new publish can start.
                isLoading = false;
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters with the same key used in onCreate.
        ViewManager.getInstance().destoryActivity(RELEASE_ACTIVITY, this);
    }

    /** 发布回来后传入的id,获取发布方的信息进行显示 **/
    private void posterMessage(String posterId) {
        XMenModel.getInstance().getPersonService()
                .searchContent("" + userId, posterId, new CallbackListener() {

                    @Override
                    public void onCallback(Object result) {
                        List<PostInfo> postList = (List<PostInfo>) result;
                        // A null or empty result closes this screen here, so tagMessage and the
                        // detail screen are skipped.
                        if (postList == null || postList.size() == 0) {
                            ProgressDialogManager.getInstance().stopProgressDialog();
                            setResult(RESULT_OK);
                            finish();
                            return;
                        }
                        postInfo = postList.get(0);
                        tagMessage(posterId);
                    }

                    @Override
                    public void onError(String error) {
                        // On error the dialog closes and the screen stays open; isLoading was
                        // already cleared by the upload path.
                        ProgressDialogManager.getInstance().stopProgressDialog();
                        Toast.makeText(ReleaseActivity.this, error, 0).show();
                    }
                });
    }

    /** 发布回来传入的id，获取各个标签的具体内容 **/
    private void tagMessage(String buffer) {
        // Fetches tag data for the post; the first result's tag and tag content are copied into
        // postInfo, which then goes to DetailActivity under the key list.
        XMenModel.getInstance().getPostService()
                .tagMessage(buffer, new CallbackListener() {

                    @Override
                    public void onCallback(Object result) {
                        ProgressDialogManager.getInstance().stopProgressDialog();
                        List<PostInfo> list = (List<PostInfo>) result;
                        // An empty reply only closes the dialog, and the screen stays open
                        // although the shared photos and tags were already cleared.
                        if (list == null || list.size() == 0) {
                            return;
                        }

                        if (list.size() >= 1) {
                            PostInfo infos = list.get(0);
                            // 设置标签值和内容
                            postInfo.setTag(infos.getTag());
                            postInfo.setTagContent(infos.getTagContent());
                            postInfo.setFlag(10);
                            Intent intent = new Intent(ReleaseActivity.this,
                                    DetailActivity.class);
                            Bundle bd = new Bundle();
                            bd.putSerializable("list", postInfo);
                            intent.putExtras(bd);
                            startActivity(intent);
                            // The detail screen is started before finish, and RESULT_OK goes to
                            // whichever screen started this one for a result.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        ProgressDialogManager.getInstance().stopProgressDialog();
                        Toast.makeText(ReleaseActivity.this, error, 0).show();
                    }
                });
    }

    /** 确认是否放弃编辑并退出的对话框 **/
    private void showDialog() {
        // Asks before leaving; both the back key and the back control in click use it.
        ContextThemeWrapper theme = new ContextThemeWrapper(this,
                R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(theme);
        String deleteMakeSure = getResources().getString(
                R.string.delete_make_sure_edit);
        String deleteOk = getResources().getString(R.string.delete_ok);
        String deleteExit = getResources().getString(R.string.delete_exit);
        builder.setMessage(deleteMakeSure);
        builder.setPositiveButton(deleteOk,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 清空已选图片和标签内容后退出
                        BitmapUtils.recycleBitmapList();
                        BitmapUtils.selectBitmap.clear();
                        BitmapUtils.tempSelectBitmap.clear();
                        TagContentUtil.getInstance().resetJsonArray();
                        SaveBitmap.getInstance().releaseBitmap();
                        finish();
                    }
                });
        // The negative button has an empty handler, so it only closes the dialog and editing
        // continues.
        builder.setNegativeButton(deleteExit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    /** 只有一个点击事件 */
    private final class OnItemClickGridView implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            if (position == BitmapUtils.selectBitmap.size()
                    && photoPopupWindow != null) {
                if (imm != null) {
                    imm.hideSoftInputFromWindow(
                            parent.getWindowToken(), 
                            InputMethodManager.HIDE_NOT_ALWAYS
                    );
                }
                // The keyboard is hidden first so the popup, anchored at the bottom of the view
                // with id main, is not covered.
                photoPopupWindow.showAtLocation((View) findViewById(R.id.main),
                        Gravity.BOTTOM | Gravity.CLIP_HORIZONTAL, 0, 0);
            } else {
                Intent intent = new Intent(ReleaseActivity.this,
                        PhotoSelectedPreviewActivity.class);
                intent.putExtra("ID", position);
                startActivity(intent);
            }
        }
    }
    
    /**
     * Attached only to the express button: checking it shows the freight row and focuses the
     * field, and losing the check hides the row again.
     */
    private final class OnRadioButtonChange implements OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            if(isChecked) {
                linearPrice.setVisibility(View.VISIBLE);
                editTextPrice.requestFocus();
            } else {
                linearPrice.setVisibility(View.GONE);
            }
        }
        
    }
}
