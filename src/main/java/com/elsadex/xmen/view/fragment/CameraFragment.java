/*
 * Runs the publish screen, where the user writes text, adds photos through a bottom popup (camera
 * or gallery) and sets a price before publishing. init wires the views, builds the popup and loads
 * messages and the aliPay value through setData. Every onResume starts a background thread that
 * posts to the main-thread handler, which may raise BitmapUtils.MAX by one and refreshes the photo
 * grid. publish checks the input in a fixed order and appends one JSON object to the array held by
 * TagContentUtil. onDestroyView clears that array and the shared BitmapUtils lists so the next
 * screen starts empty.
 */
package com.elsadex.xmen.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.common.util.SaveBitmap;
import com.elsadex.xmen.common.util.TagContentUtil;
import com.elsadex.xmen.view.activity.PhotoSelectedPreviewActivity;
import com.elsadex.xmen.view.adapter.MyPhotoAdapter;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw resource ids and deprecated APIs are used below, such as FILL_PARENT and the no-argument
 * Handler.
 */
@SuppressWarnings({"ResourceType", "deprecation"})
public class CameraFragment extends MyFragment {
    // Root view from onCreateView; init reads its child views from it.
    private View view;
    private static final String TAG = "CameraFragment";

    private TextView textBack;
    private TextView textPublish;
    private EditText editContent;
    private LinearLayout linearPrice;
    private TextView textPrice;
    private GridView gridView;
    private MyPhotoAdapter adapter;
    // Built once in initPopupWindow and shown only when the grid's add slot is tapped.
    private PopupWindow photoPopupWindow = null;

    /**
     * PopupWindow Button
     */
    private Button btnPickPhoto;
    private Button btnTakePhoto;
    private Button popBtnCancle;
    private LinearLayout llPopupWindow;
    private InputMethodManager imm;
    private int userId;

    // Message code posted by the update thread and matched in the handler.
    private static final int HANDDE_WHAT = 0x1;
    // Request codes go to the host activity's startActivityForResult, so the picked or captured
    // image reaches the activity's onActivityResult, not this fragment's.
    private static final int IMAGE_CODE = 2;
    private static final int TAKE_PICTURE = 1;
    // aliPay value from the login info, or an empty string when it cannot be read; publish refuses
    // to go on while it is null or empty.
    private String zhiFuBaos;
    // These four messages are loaded in setData and shown as toasts by publish.
    private String contentNotEmpty;
    private String wordsNotEmpty;
    private String imageNotEmpty;
    private String wordsLength;
    private String publishContents;

    /**
     * Prevents publishing again while a publish is in progress
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params from the XML are not applied.
        view = inflater.inflate(R.layout.activity_publish, null);
        init(view);
        return view;
    }

    private void init(View view) {
        if (view != null) {
            // Used only to hide the keyboard before the photo popup slides up.
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            textBack = (TextView) view.findViewById(R.id.tvPublishCancel);
            textPublish = (TextView) view.findViewById(R.id.tvPublish);
            editContent = (EditText) view.findViewById(R.id.etPublishInfo);
            linearPrice = (LinearLayout) view.findViewById(R.id.publishPrice);
            textPrice = (TextView) view.findViewById(R.id.tvPublishPrice);
            gridView = (GridView) view.findViewById(R.id.noScrollgridview);
            adapter = new MyPhotoAdapter(getActivity());
            gridView.setAdapter(adapter);
            // setData must run before any publish tap, because publish reads the messages and
            // zhiFuBaos that it fills.
            initPopupWindow();
            setData();
            // Both views share one listener, but it acts only on the tvPublish id, so a tap on the
            // price row falls to its default branch.
            textPublish.setOnClickListener(new OnclickCrotrol());
            linearPrice.setOnClickListener(new OnclickCrotrol());
            gridView.setOnItemClickListener(new OnItemClickGridView());
        }
    }

    /**
     * Init PopupWindowItem Button Click
     */
    private void initPopupWindow() {
        photoPopupWindow = new PopupWindow(getActivity());
        //Get Layout
        View view = getActivity().getLayoutInflater().inflate(R.layout.publish_popupwindow, null);
        //Get Layout Item
        llPopupWindow = (LinearLayout) view.findViewById(R.id.popLayout);
        if (photoPopupWindow != null && llPopupWindow != null) {
            //Set Width
            photoPopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            //Set Height
            photoPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //Set Can Get Focus
            photoPopupWindow.setFocusable(true);
            //Set Layout
            photoPopupWindow.setContentView(view);
            //Set Background Transparence
            ColorDrawable dw = new ColorDrawable(0xB0000000);
            photoPopupWindow.setBackgroundDrawable(dw);
            //Set Animation style
            photoPopupWindow.setAnimationStyle(R.style.AnimBottom);
            //Get Button
            btnPickPhoto = (Button) view.findViewById(R.id.btnPickPhoto);
            btnTakePhoto = (Button) view.findViewById(R.id.btnTakePhoto);
            popBtnCancle = (Button) view.findViewById(R.id.popBtnCancle);
            //Click Cancel
            popBtnCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoPopupWindow.dismiss();
                    llPopupWindow.clearAnimation();
                }
            });
            //Take Photo
            btnTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "temp" preferences keep the name of the last camera file, so each new
                    // capture first deletes the previous one.
                    SharedPreferences shPre = getActivity().getSharedPreferences("temp", Context.MODE_PRIVATE);
                    /**
                     * 删除照片
                     */
                    deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(), shPre.getString("tempName", ""));
                    // A millisecond timestamp gives each capture its own file name.
                    String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                    //保存临时文件名全局变量
                    SharedPreferences.Editor editor = shPre.edit();
                    editor.putString("tempName", fileName);
                    // commit writes synchronously, so the new name is stored before the camera app
                    // starts.
                    editor.commit();
                    //启动摄相头拍照
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
                    //指定照片保存路径（SD卡）
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    getActivity().startActivityForResult(openCameraIntent, TAKE_PICTURE);
                    photoPopupWindow.dismiss();
                    llPopupWindow.clearAnimation();

                }
            });
            //Pick Photo
            btnPickPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //Get the status of ExternalStorage
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Intent penPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        penPhotoIntent.setType("image/*");
                        getActivity().startActivityForResult(penPhotoIntent, IMAGE_CODE);
                        photoPopupWindow.dismiss();
                        llPopupWindow.clearAnimation();
                    }
                }
            });
        }
    }

    /**
     * Set Data
     */
    private void setData() {
        textBack.setVisibility(View.GONE);
        contentNotEmpty = getResources().getString(R.string.contents_not_empty);
        wordsNotEmpty = getResources().getString(R.string.words_not_empty);
        imageNotEmpty = getResources().getString(R.string.image_not_empty);
        wordsLength = getResources().getString(R.string.text_length);
        if (LoginInfoManage.getInstance() != null) {
            if (LoginInfoManage.getInstance().getUserInfo() != null) {
                // The id is turned into a string before parsing; parseInt throws if that text is
                // not a number.
                userId = Integer.parseInt("" + LoginInfoManage.getInstance().getUserInfo().get("id"));
                try {
                    // A missing aliPay value (NullPointerException) or one that is not a String
                    // (ClassCastException) lands in the catch, which falls back to an empty
                    // string.
                    if (!LoginInfoManage.getInstance().getUserInfo().get("aliPay").equals(null)) {
                        zhiFuBaos = (String) LoginInfoManage.getInstance().getUserInfo().get("aliPay");
                    } else {
                        zhiFuBaos = "";
                    }

                } catch (Exception e) {
                    zhiFuBaos = "";
                    Log.e(TAG, "Exception setData:" + e);
                    e.printStackTrace();
                }
            } else {
                zhiFuBaos = "";
            }
        }
    }

    // Scans only the top level of dir and deletes each entry whose name equals fileName exactly.
    private static void deletePhotoAtPathAndName(String dir, String fileName) {
        if (checkSDCardAvailable()) {
            File folder = new File(dir);
            File[] files = folder.listFiles();
            // listFiles returns null when dir is not a readable directory.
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
     * 判断sdcard是否被挂载
     */
    private static boolean checkSDCardAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, for example after coming back from the camera, the gallery or the
        // preview screen, so the grid shows the current selection.
        update();
    }

    private void update() {
        // The wait runs off the main thread, and the grid is refreshed only through the handler,
        // which runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (BitmapUtils.selectBitmap == null)
                    ;
                // When the list holds more bitmaps than MAX, arg1 = 1 asks the handler to raise
                // MAX. Example: MAX 2 and 4 bitmaps send arg1 1, and MAX becomes 3. It rises by
                // one per resume, not all the way up to the list size.
                if (BitmapUtils.MAX >= BitmapUtils.selectBitmap.size()) {
                    Message message = new Message();
                    message.what = HANDDE_WHAT;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = HANDDE_WHAT;
                    message.arg1 = 1;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case HANDDE_WHAT:
                    // The condition is checked again on the main thread because the list may have
                    // changed after the message was sent.
                    if (msg.arg1 == 1 && BitmapUtils.MAX < BitmapUtils.selectBitmap.size())
                        BitmapUtils.MAX += 1;
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bitmaps are recycled before the static lists are cleared, because clearing first would
        // drop the references the recycling goes through.
        BitmapUtils.recycleBitmapList();
        /**
         * Clear selected bitmaps and pending tag data
         */
        BitmapUtils.selectBitmap.clear();
        BitmapUtils.tempSelectBitmap.clear();
        TagContentUtil.getInstance().resetJsonArray();
        SaveBitmap.getInstance().releaseBitmap();
        /**
         * Reset edittext & price
         */
        editContent.setText("");
        textPrice.setText("0");
    }

    /**
     * Validates the input and queues the post data for publishing
     */
    private void publish() {
        // isLoading is set only after every check passes, so a rejected attempt can be retried,
        // while a passed one blocks later taps.
        if (!isLoading) {
            publishContents = editContent.getText().toString();
            int selectBitmapSize = BitmapUtils.selectBitmap.size();
            // Checks run in this order: text and images both missing, then text missing, then no
            // images, then length, price and aliPay. Example: blank text with two images shows
            // wordsNotEmpty. Each failure shows one toast and returns.
            if ((publishContents == null) || (publishContents.length() == 0) || (publishContents.trim()
                    .length() == 0)) {
                if (selectBitmapSize == 0) {
                    Toast.makeText(getActivity(), contentNotEmpty, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if ((publishContents == null) || (publishContents.length() == 0) || (publishContents.trim()
                    .length() == 0)) {
                Toast.makeText(getActivity(), wordsNotEmpty, Toast.LENGTH_LONG).show();
                return;
            }
            if (selectBitmapSize == 0) {
                Toast.makeText(getActivity(), imageNotEmpty, Toast.LENGTH_LONG).show();
                return;
            }
            // length counts UTF-16 units, so 255 emoji made of surrogate pairs would be rejected.
            if (publishContents.length() > 255) {
                Toast.makeText(getActivity(), wordsLength, Toast.LENGTH_LONG).show();
                return;
            }
            String price = textPrice.getText().toString();
            // Only the exact strings "0", "0.0" and "0.00" count as no price; onDestroyView resets
            // the field to "0".
            if (price == null || price.equals("0") || price.equals("0.0") || price.equals("0.00")) {
                String priceInput = getResources().getString(R.string.price_input);
                Toast.makeText(getActivity(), priceInput, Toast.LENGTH_LONG).show();
                return;
            }
            if ((zhiFuBaos == null) || (zhiFuBaos.length() == 0)) {
                String alipayInput = getResources().getString(R.string.alipay_input);
                Toast.makeText(getActivity(), alipayInput, Toast.LENGTH_LONG).show();
                return;
            }
            // The flag is set before the JSON is built, so a second tap cannot append a second
            // object.
            isLoading = true;
            JSONObject jsonObject = new JSONObject();
            try {
                // The price goes in as the text shown in textPrice, not as a number.
                jsonObject.put("price", price);
                jsonObject.put("address", "E116,W211");
                jsonObject.put("publishContents", publishContents);
                jsonObject.put("aliPay", zhiFuBaos);
                jsonObject.put("type", 0);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException publish: " + e);
                e.printStackTrace();
            }
            // The post is appended to the shared tag array rather than sent from here; the array
            // is reset in onDestroyView.
            JSONArray jsonArray = TagContentUtil.getInstance().getJsonArray();
            jsonArray.put(jsonObject);
            ProgressDialogManager.getInstance().startProgressDialog(getActivity(), "");
        }
    }

    private final class OnItemClickGridView implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position equal to the number of selected bitmaps is the add-photo slot. Any
            // other position opens the preview screen with that index as "ID".
            if (position == BitmapUtils.selectBitmap.size() && photoPopupWindow != null) {
                if (imm != null) {
                    imm.hideSoftInputFromWindow(gridView.getWindowToken(), InputMethodManager
                            .HIDE_NOT_ALWAYS);
                }
                // The popup is anchored to the activity's R.id.main view and pinned to the bottom.
                photoPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity
                        .BOTTOM | Gravity.CLIP_HORIZONTAL, 0, 0);
            } else {
                Intent intent = new Intent(getActivity(), PhotoSelectedPreviewActivity.class);
                intent.putExtra("ID", position);
                startActivity(intent);
            }
        }
    }

    /**
     * Text Publish Current Layout
     */
    private final class OnclickCrotrol implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Only the tvPublish id does anything; any other id reaches default and is ignored.
            if (view != null) {
                int key = view.getId();
                switch (key) {
                    case R.id.tvPublish:
                        publish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
