/*
 * Lets the user edit a goods post (images with positioned tags, a description, a price and a
 * delivery method) and publish it. The screen opens either with a list of picked images (type 0)
 * or with an existing post (type 1). For type 1, a worker thread resolves the post's images to
 * local files and hands them back through a main-thread Handler. The shared list is kept with a
 * blank PostInfo at its end, which the publish path skips. Publishing runs check, then
 * PathToBitmapAsy Base64-encodes the images, sendContent posts the text, one sendImage call per
 * image follows, and once every image succeeds posterMessage reloads the post and leaves the
 * screen. The isLoading, index, ERROR_COUNT and postId fields carry state across these
 * asynchronous callbacks.
 */
package com.elsadex.xmen.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.Constants;
import com.elsadex.xmen.common.entity.ImageTagEntity;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.TagMessage;
import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.FileUtils;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.common.util.StringUtils;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.EditProductAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑商品信息界面
 *
 */
@SuppressWarnings({"ResourceType", "unchecked"})
public class EditProductActiviy extends MyActivity {

    /**
     * log日志标记
     */
    private static final String TAG = "EditProductActiviy";

    /**
     * 当前界面标识
     */
    private static final int ACTIVITY_EDIT_PRODUCE = 961;

    /**
     * 图片列表
     */
    private List<PostInfo> list;

    /**
     * gridView
     */
    private GridView gridView;

    /**
     * gridView适配器
     */
    private EditProductAdapter adapter;

    /**
     * 商品内容
     */
    private EditText editContent;

    /**
     * 商品价格
     */
    private EditText editGoodsPrice;

    /**
     * 快递按钮
     */
    private RadioButton buttonExpress;

    /**
     * 商家包邮按钮
     */
    private RadioButton buttonShiping;

    /**
     * 买家到付按钮
     */
    private RadioButton buttonToPay;

    /**
     * 有关快递费用
     */
    private LinearLayout linearFeigth;

    /**
     * 商品邮费
     */
    private EditText editFeight;

    /**
     * 发布
     */
    private TextView textPublish;

    /**
     * 标题
     */
    private TextView textTitle;

    /**
     * 支付宝账号
     */
    private String pay = "";

    /**
     * 发布POST
     */
    private JSONObject jsonObject;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * POSTID
     */
    private String postId;

    /**
     * 上传图片索引值
     */
    private int index = 0;

    /**
     * 是否正在发布标识 flag = true; 正在发布 flag = false; 未发布
     */
    private boolean isLoading = false;

    /**
     * 当前界面跳转过来的类型 0是主页面跳转过来的 1是从详情页面跳转过来的
     */
    private int type = 0;

    /**
     * 最大字数
     */
    private static final int MAX_LENGTH = 600;

    /**
     * 来自详情
     */
    private PostInfo postInfo;

    /**
     * 被编辑的帖子ID
     */
    private String pid = null;

    /**
     * 图片下载器
     */
    private BaseImageDownloader imageDownloader;

    /**
     * 图片缓存
     */
    private DiskCache diskCache;

    /**
     * 是否已提示过上传错误
     */
    private int ERROR_COUNT = 0;

    /**
     * 处理图片
     */
    private HanderImage handerImage = new HanderImage();

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers under ACTIVITY_EDIT_PRODUCE; onDestroy removes the same key, so both calls
        // must keep using this constant.
        ViewManager.getInstance().addActivity(ACTIVITY_EDIT_PRODUCE, this);
        setContentView(R.layout.activity_edit_produce);
        this.setSwipeBackEnable(false);
        // initCrotrol must follow setContentView, because each findViewById in it needs the
        // inflated layout.
        initCrotrol();
    }

    /**
     * 初始化
     */
    private void initCrotrol() {
        textTitle = (TextView) findViewById(R.id.tvTitle);
        textPublish = (TextView) findViewById(R.id.tvRegister);
        gridView = (GridView) findViewById(R.id.edit_product_grid_view);
        editContent = (EditText) findViewById(R.id.publish_edit);
        editGoodsPrice = (EditText) findViewById(R.id.price_input);
        buttonExpress = (RadioButton) findViewById(R.id.express);
        buttonShiping = (RadioButton) findViewById(R.id.free_shipping);
        buttonToPay = (RadioButton) findViewById(R.id.to_pay);
        linearFeigth = (LinearLayout) findViewById(R.id.linear_price);
        editFeight = (EditText) findViewById(R.id.price_input_express);
        // The adapter starts without data; setData (type 0) or HanderImage (type 1) fills it
        // later.
        adapter = new EditProductAdapter(this, null);
        gridView.setAdapter(adapter);
        // setData runs before the listeners are attached, so the checks editProduct makes on
        // buttonExpress do not reach OnCheckChangeRadioButton; editProduct sets the freight row
        // visibility itself instead.
        setData();
        buttonExpress.setOnCheckedChangeListener(new OnCheckChangeRadioButton());
        editContent.addTextChangedListener(new TextChangeListener());
    }

    /**
     * 设置数据
     */
    private void setData() {
        textTitle.setText(R.string.edit_goods);
        textPublish.setText(R.string.publish);
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (map != null) {
            // A missing key gives the text "null" here, because string concatenation turns a null
            // value into that word.
            userId = "" + map.get("id");
            pay = "" + map.get("aliPay");
        }
        imageDownloader = new BaseImageDownloader(this);
        // imageIdToPath searches this same cache directory, so images the loader already saved
        // there are reused instead of downloaded again.
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, "imageLoader/cache");
        diskCache = new UnlimitedDiskCache(cacheDir);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // type picks the entry mode and later decides in posterMessage whether to open the
                // detail screen (0) or return a result to the caller (1).
                type = bundle.getInt("type", 0);
                switch (type) {
                    case 0:
                        list = (List<PostInfo>) bundle.getSerializable("list");
                        // Appends the blank trailing entry; check and imagePathToString treat the
                        // last element as not being an image.
                        list.add(new PostInfo());
                        adapter.setData(list);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // In edit mode the "list" extra holds a single PostInfo, not a list.
                        postInfo = (PostInfo) bundle.getSerializable("list");
                        editProduct(postInfo);
                        break;
                }
            }
        }
    }

    /**
     * 编辑购买信息
     *
     * @param postInfo 从上一个页面传递过来的参数
     */
    private void editProduct(PostInfo postInfo) {
        if (postInfo != null) {
            // pid is set only in edit mode and is sent with the publish request by sendContent;
            // for type 0 it stays null.
            pid = postInfo.getPosterId() + "";
            String price = postInfo.getPrice();
            String content = postInfo.getPosterContent();
            double freight = postInfo.getFreight();
            String delivery = postInfo.getDelivery();
            String sourceImage = postInfo.getSourceImage();
            HashMap<String, List<TagMessage>> map = postInfo.getMap();
            // The dialog stays up until HanderImage gets the worker's result and stops it.
            ProgressDialogManager.getInstance().startProgressDialog(this, "");
            // Resolving images may read disk and network, so it runs on ThreadImage; the text
            // fields below are filled at once without waiting for it.
            new ThreadImage(sourceImage, map).start();
            editContent.setText(content);
            editGoodsPrice.setText(price);
            // Delivery is compared with the localized strings. For example, a stored value equal
            // to the express string checks buttonExpress and shows a freight of 8.0 as "8.0". Any
            // other value, null included, falls through to buttonToPay.
            if (delivery != null && delivery.equals(getResources().getString(R.string.express))) {
                buttonExpress.setChecked(true);
                editFeight.setText(freight + "");
                linearFeigth.setVisibility(View.VISIBLE);
            } else if (delivery != null && delivery.equals(getResources().getString(R.string.free_shipping))) {
                buttonShiping.setChecked(true);
                linearFeigth.setVisibility(View.GONE);
            } else {
                buttonToPay.setChecked(true);
            }
        }
    }

    /**
     * 处理 即有图片集合 也有标签集合
     *
     * @param sourceImage 以;分隔的图片ID
     * @param map         存储每个图片上的标签
     * @return 图片信息集合
     */
    private List<PostInfo> imageIdToPath(String sourceImage, Map<String, List<TagMessage>> map) {
        // Runs on ThreadImage's worker thread. If either argument is null the result is empty, and
        // HanderImage then keeps the current list.
        List<PostInfo> listImage = new ArrayList<PostInfo>();
        if (sourceImage != null && map != null) {
            // Splitting "a;b" yields two entries in that order, so the post's image order is kept.
            String[] arrayImage = sourceImage.split(";");
            if (arrayImage != null) {
                for (int i = 0; i < arrayImage.length; i++) {
                    PostInfo postInfo = new PostInfo();
                    String imageId = arrayImage[i];
                    String imageUri = ImageLoaderHelper.getImageUri(imageId);
                    // Lookup order is the image loader's disk cache, then FileUtils.getImagePath,
                    // and only then a fresh download saved through FileUtils.inputStreamToPath.
                    File file = DiskCacheUtils.findInCache(imageUri, diskCache);
                    if (file != null && file.exists() && !file.isHidden()) {
                        postInfo.setFilePath(file.getAbsolutePath());
                    } else {
                        String imagePa = FileUtils.getImagePath(imageId);
                        if (imagePa == null) {
                            InputStream inputStream = null;
                            try {
                                // This is a blocking network read. On IOException the entry gets
                                // no file path, but it is still added to the result.
                                inputStream = imageDownloader.getStream(imageUri, null);
                                String path = FileUtils.inputStreamToPath(inputStream, imageId);
                                postInfo.setFilePath(path);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e(TAG, "IOException imageIdToPath:" + e);
                            }
                        } else {
                            postInfo.setFilePath(imagePa);
                        }
                    }
                    // Tags are keyed by the same ID string that appears in sourceImage; images
                    // without a key get no tag list.
                    if (map.containsKey(imageId)) {
                        List<TagMessage> listTag = map.get(imageId);
                        tagBandToImageId(imageId, postInfo, listTag);
                    }
                    listImage.add(postInfo);
                }
            }
        }
        return listImage;
    }

    /**
     * 标签绑定到图片ID上
     *
     * @param imageId 图片ID
     * @param postInfo 存放图片路径和标签集合
     * @param listTag 标签集合
     */
    private void tagBandToImageId(String imageId, PostInfo postInfo, List<TagMessage> listTag) {
        // If any argument is null, the PostInfo is left without a tag list.
        if (imageId != null && postInfo != null && listTag != null) {
            List<ImageTagEntity> listImage = new ArrayList<ImageTagEntity>();
            int size = listTag.size();
            for (int i = 0; i < size; i++) {
                TagMessage tagMessage = listTag.get(i);
                String value = tagMessage.getContent();
                String x = tagMessage.getX();
                String y = tagMessage.getY();
                ImageTagEntity imageTagEntity = new ImageTagEntity();
                imageTagEntity.setTagContent(value);
                // Coordinates arrive as strings, and Double.parseDouble throws
                // NumberFormatException for a value that is not numeric.
                imageTagEntity.setX(Double.parseDouble(x));
                imageTagEntity.setY(Double.parseDouble(y));
                listImage.add(imageTagEntity);
            }
            postInfo.setListImage(listImage);
        }
    }

    /**
     * 控件点击事件
     */
    public void click(View view) {
        // Bound from the layout; only the back control and the publish text view are handled, and
        // other IDs do nothing.
        if (view != null) {
            int key = view.getId();
            switch (key) {
                case R.id.login_back:
                    showDialog();
                    break;
                case R.id.tvRegister:
                    check();
                    break;
            }
        }
    }

    /**
     * 发布时数据有效性检查
     */
    private void check() {
        // The size must exceed one because the last element is the blank trailing entry, so at
        // least one real image is required.
        if (list != null && list.size() > 1) {
            String content = editContent.getText().toString();
            if (content != null && content.trim().length() != 0) {
                String goodsPrice = editGoodsPrice.getText().toString();
                // The zero forms "0", "0.0" and "0.00" are refused here, before the pattern check.
                if (goodsPrice != null && goodsPrice.trim().length() != 0
                        && !goodsPrice.equals("0") && !goodsPrice.equals("0.0") && !goodsPrice.equals("0.00")) {
                    // Accepts a number that starts with 1-9 or is a lone 0, with an optional dot
                    // and one or two decimals. For example, "12.5" and "0.5" pass. "012" fails
                    // here but matches regexPrices, giving the price_formats toast. "1.234" and
                    // "abc" match neither and give price_format.
                    String regexPrice = "((^[1-9]\\d{0,10007})|^0)(\\.\\d{1,2})?$";
                    if (!goodsPrice.matches(regexPrice)) {
                        String regexPrices = "([0]\\d{0,10000})(\\.\\d{1,2})?$";
                        if (goodsPrice.matches(regexPrices)) {
                            String priceFormats = getResources().getString(R.string.price_formats);
                            Toast.makeText(this, priceFormats, Toast.LENGTH_SHORT).show();
                        } else {
                            String priceFormat = getResources().getString(R.string.price_format);
                            Toast.makeText(this, priceFormat, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    // Exactly one delivery option must be chosen before anything is sent.
                    if (!buttonExpress.isChecked() && !buttonShiping.isChecked() && !buttonToPay.isChecked()) {
                        Toast.makeText(this,
                                getResources().getString(R.string.select_goods_methods),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // delivery starts as the express string but is replaced by the checked
                    // button's label; freight stays null unless express is chosen.
                    String delivery = getResources().getString(R.string.express);
                    String freight = null;
                    if (buttonExpress.isChecked()) {
                        delivery = buttonExpress.getText().toString();
                        freight = editFeight.getText().toString();
                        // Freight goes through the same zero rules and the same two patterns as
                        // the price.
                        if (freight == null || freight.equals("0") || freight.equals("0.0") || freight.equals("0.00") || freight.trim().length() == 0) {
                            String priceInput = getResources().getString(R.string.input_goods_feight);
                            Toast.makeText(this, priceInput, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!freight.matches(regexPrice)) {
                            String regexPrices = "([0]\\d{0,10000})(\\.\\d{1,2})?$";
                            if (freight.matches(regexPrices)) {
                                String priceFormats = getResources().getString(R.string.price_formats);
                                Toast.makeText(this, priceFormats, Toast.LENGTH_SHORT).show();
                            } else {
                                String priceFormat = getResources().getString(R.string.price_format);
                                Toast.makeText(this, priceFormat, Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                    } else if (buttonShiping.isChecked()) {
                        delivery = buttonShiping.getText().toString();
                    } else if (buttonToPay.isChecked()) {
                        delivery = buttonToPay.getText().toString();
                    }
                    // isLoading blocks a second publish until an error callback or the final
                    // navigation clears it.
                    if (!isLoading) {
                        isLoading = true;
                        ProgressDialogManager.getInstance().startProgressDialog(this, "");
                        jsonObject = new JSONObject();
                        try {
                            // index and ERROR_COUNT are per-publish counters read by sendImage's
                            // callbacks, so they are reset before any upload starts.
                            ERROR_COUNT = 0;
                            index = 0;
                            jsonObject.put("price", goodsPrice);
                            jsonObject.put("publishContents", content);
                            jsonObject.put("type", "0");
                            // When freight is null, org.json's put removes the key, so posts
                            // without express carry no freight field.
                            jsonObject.put("freight", freight);
                            jsonObject.put("delivery", delivery);
                            // The body is stored in the jsonObject field first, because
                            // PathToBitmapAsy's onPostExecute reads it from there.
                            new PathToBitmapAsy().execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "JSONException check" + e);
                        }
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.input_goods_price),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.words_not_empty),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.image_not_empty),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 返回提示
     */
    private void showDialog() {
        // Asks before leaving. Both the back control and onBackPressed use this dialog, so edits
        // are dropped only on confirmation.
        ContextThemeWrapper theme = new ContextThemeWrapper(this, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(theme);
        String deleteMakeSure = getResources().getString(R.string.make_sure_give_up);
        String deleteOk = getResources().getString(R.string.delete_ok);
        String deleteExit = getResources().getString(R.string.delete_exit);
        builder.setMessage(deleteMakeSure);
        builder.setPositiveButton(deleteOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button finishes; the negative one just dismisses the dialog.
                finish();
            }
        });
        builder.setNegativeButton(deleteExit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * 异步将图片转成String
     */
    private final class PathToBitmapAsy extends AsyncTask<JSONArray, String, JSONArray> {

        /**
         * The task is executed without parameters and reads the shared list instead of its
         * arguments.
         */
        @Override
        protected JSONArray doInBackground(JSONArray... params) {
            return imagePathToString();
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            // onPostExecute runs on the main thread, so the network chain and its UI updates start
            // there with the encoded images.
            sendContent(jsonObject, jsonArray);
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }
    }

    /**
     * 截取List，最多保留9张图片
     */
    private List<PostInfo> getImageList(List<PostInfo> list) {
        // For nine or fewer entries the passed list itself is returned, not a copy; for more, only
        // the first nine are kept in a new list.
        List<PostInfo> listImage = new ArrayList<PostInfo>();
        if (list != null) {
            int size = list.size();
            if (size <= 9) {
                listImage = list;
            } else {
                for (int i = 0; i < 9; i++) {
                    PostInfo postInfo = list.get(i);
                    listImage.add(postInfo);
                }
            }
        }
        return listImage;
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation instead of closing at once.
        showDialog();
    }

    /**
     * 选择图片返回
     */
    @Override
    protected void onActivityResult(int quest, int result, Intent data) {
        // The result for request code 371 adds the picked images to the current ones.
        if (quest == 371 && result == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                List<PostInfo> listPost = (List<PostInfo>) bundle.getSerializable("list");
                if (list != null) {
                    int size = list.size();
                    // Drops the blank trailing entry, adds the new images, caps the list at nine
                    // and appends the blank entry again. For example, 7 images plus the blank and
                    // 5 picked gives 7, then 12, trimmed to 9, then 10 entries with the blank.
                    list.remove(size - 1);
                    list.addAll(listPost);
                    list = getImageList(list);
                    list.add(new PostInfo());
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // The result for request code 372 replaces the whole list with the returned one as it is.
        if (quest == 372 && result == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                list = (List<PostInfo>) bundle.getSerializable("list");
                adapter.setData(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 快递选项切换时显示或隐藏邮费输入
     */
    private final class OnCheckChangeRadioButton implements
            android.widget.CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Attached only to buttonExpress, so it fires when express becomes checked or
            // unchecked and shows or hides the freight row to match.
            if (isChecked) {
                linearFeigth.setVisibility(View.VISIBLE);
                editFeight.requestFocus();
            } else {
                linearFeigth.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 第一次发布信息，保存对应的信息
     */
    private void sendContent(JSONObject jsonObject, final JSONArray jsonArray) {
        // Posts the text fields first; pid is null for a new post and holds the edited post's ID
        // otherwise. Images are sent only after this succeeds, because each image call needs the
        // post ID it returns.
        XMenModel.getInstance().getPublishService().sendContent(userId, jsonObject, "0", pid, new CallbackListener() {

            @Override
            public void onError(String error) {
                isLoading = false;
                ProgressDialogManager.getInstance().stopProgressDialog();
                Toast.makeText(EditProductActiviy.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object result) {
                PostInfo postInfo = (PostInfo) result;
                // Kept in a field so that each sendImage call and posterMessage use it.
                postId = postInfo.getPosterId() + "";
                // Uploads start only when the encoded array matches the list minus its blank
                // entry. For example, 3 encoded images need a list of 4 entries.
                if (jsonArray != null && jsonArray.length() > 0
                        && list != null && list.size() == jsonArray.length() + 1) {
                    int length = jsonArray.length();
                    // All image requests are started together; their callbacks may finish in any
                    // order and are counted through index.
                    for (int i = 0; i < length; i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            sendImage(jsonObject, length);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "JSONException sendContent" + e);
                        }
                    }
                }
            }
        });
    }

    /**
     * 信息发送完成之后，发送图片的信息
     */
    private void sendImage(JSONObject jsonObject, final int imageCount) {
        XMenModel.getInstance().getPublishService().sendImage(userId, postId, imageCount, jsonObject, "0", new CallbackListener() {

            @Override
            public void onError(String error) {
                // Each failed image clears isLoading and the dialog, but ERROR_COUNT limits the
                // toast to the first failure of this publish.
                isLoading = false;
                ProgressDialogManager.getInstance().stopProgressDialog();
                if (ERROR_COUNT == 0) {
                    Toast.makeText(EditProductActiviy.this, error, Toast.LENGTH_SHORT).show();
                }
                ERROR_COUNT = 1;
            }

            @Override
            public void onCallback(Object result) {
                // Counts successful uploads. With 3 images, the third success, whichever image it
                // is, triggers posterMessage once.
                index++;
                if (index == imageCount) {
                    MobclickAgent.onEvent(EditProductActiviy.this, Constants.UMENG_EVENT_PUBLISH_MORE);
                    posterMessage(postId);
                }
            }
        });
    }

    /**
     * 将图片路径转换成String
     */
    private JSONArray imagePathToString() {
        // Returns null when there is no real image; otherwise it returns one object per image,
        // leaving out the trailing blank entry.
        JSONArray jsonArray = null;
        if (list != null && list.size() > 1) {
            jsonArray = new JSONArray();
            int size = list.size() - 1;
            for (int i = 0; i < size; i++) {
                String path = list.get(i).getFilePath();
                // Each image is resized by BitmapUtils, encoded to Base64 and recycled before the
                // next one is decoded, so bitmaps are released one at a time.
                Bitmap bitmap = BitmapUtils.revitionImageSize(path, this);
                String value = StringUtils.bitmapToBase64(bitmap, path);
                releaseBitmap(bitmap);
                List<ImageTagEntity> listImage = list.get(i).getListImage();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("url", value);
                    // Each object pairs the encoded image under "url" with its tag array under
                    // "content".
                    jsonObject.put("content", listToJsonArray(listImage));
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "imagePathToString JSONException:" + e);
                }
            }
        }
        return jsonArray;
    }

    /**
     * 释放位图
     */
    private void releaseBitmap(Bitmap bitmap) {
        // Recycles only a bitmap that is not yet recycled; System.gc is only a hint to the
        // runtime.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }

    /**
     * List 转换成JsonArray
     */
    private JSONArray listToJsonArray(List<ImageTagEntity> list) {
        // A null or empty tag list yields an empty array, so each image object still gets a
        // "content" entry.
        JSONArray jsonArray = new JSONArray();
        if (list != null && list.size() != 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ImageTagEntity imageTagEntity = list.get(i);
                String value = imageTagEntity.getTagContent();
                double x = imageTagEntity.getX();
                double y = imageTagEntity.getY();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("content", value);
                    // Each tag is sent with type 0 and its coordinates nested under "coordinate".
                    // For example, tag "shoe" at 0.4, 0.7 becomes
                    // {"content":"shoe","type":0,"coordinate":{"x":0.4,"y":0.7}}.
                    jsonObject.put("type", 0);
                    JSONObject jsonTag = new JSONObject();
                    jsonTag.put("x", x);
                    jsonTag.put("y", y);
                    jsonObject.put("coordinate", jsonTag);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "JSONException listToJsonArray:" + e);
                }
            }
        }
        return jsonArray;
    }

    /**
     * 查询消息并跳转界面
     */
    @SuppressWarnings("rawtypes")
    private void posterMessage(String posterId) {
        // Fetches the post back after all uploads, so the next screen shows the stored version.
        XMenModel.getInstance().getPersonService().searchContent(userId, posterId, new CallbackListener() {

            @Override
            public void onError(String error) {
                isLoading = false;
                ProgressDialogManager.getInstance().stopProgressDialog();
                Toast.makeText(EditProductActiviy.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object result) {
                // Both success and error end the loading state and close the dialog.
                isLoading = false;
                ProgressDialogManager.getInstance().stopProgressDialog();
                List<PostInfo> postList = (List<PostInfo>) result;
                // If no post comes back, the screen stays open with the dialog already closed.
                if (postList == null || postList.size() == 0) {
                    return;
                }
                PostInfo postInfo = postList.get(0);
                Intent intent = null;
                Intent intentBro = new Intent();
                // Broadcasts "com.main.refresh" before leaving, in both modes.
                intentBro.setAction("com.main.refresh");
                sendBroadcast(intentBro);
                switch (type) {
                    case 0:
                        // Coming from the main screen, opens the detail screen with flag 10 set on
                        // the post.
                        postInfo.setFlag(10);
                        intent = new Intent(EditProductActiviy.this, DetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", postInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 1:
                        // Coming from the detail screen, hands the post back as the result instead
                        // of starting a new screen.
                        Intent intentDetail = new Intent();
                        Bundle bundleDetail = new Bundle();
                        bundleDetail.putSerializable("list", postInfo);
                        intentDetail.putExtras(bundleDetail);
                        setResult(RESULT_OK, intentDetail);
                        break;
                }
                // Finishes in both modes; for type 1, the result set above reaches the caller.
                finish();
            }
        });
    }

    /**
     * 实现Handler并覆写handleMessage方法
     *
     */
    private final class HanderImage extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the looper that was current when handerImage was created, which is the main
            // thread because it is a field initialized with the activity; msg.obj carries
            // ThreadImage's list.
            List<PostInfo> listImage = (List<PostInfo>) msg.obj;
            // An empty result keeps the existing list; the blank trailing entry is appended only
            // to a replacement list.
            if (listImage != null && listImage.size() > 0) {
                list = listImage;
                list.add(new PostInfo());
                adapter.setData(list);
                adapter.notifyDataSetChanged();
            }
            // Closes the dialog started in editProduct even when the result is empty.
            ProgressDialogManager.getInstance().stopProgressDialog();
        }
    }

    /**
     * 后台加载图片，生成图片信息集合并发送给Handler
     *
     */
    private final class ThreadImage extends Thread {

        private HashMap<String, List<TagMessage>> map;

        private String sourceImage;

        public ThreadImage(String sourceImage, HashMap<String, List<TagMessage>> map) {
            this.map = map;
            this.sourceImage = sourceImage;
        }

        @Override
        public void run() {
            // The work stays off the main thread; the result comes back only through the Handler
            // message.
            List<PostInfo> listImage = imageIdToPath(sourceImage, map);
            Message message = new Message();
            message.obj = listImage;
            handerImage.sendMessage(message);
        }
    }

    /**
     * 从别的界面返回本界面的调用
     */
    @Override
    public void onResume() {
        if (adapter != null) {
            // Resets the adapter's loading flag each time the screen resumes.
            adapter.setIsLoading(false);
        }
        super.onResume();
    }

    /**
     * 文本改变监听事件
     *
     */
    private final class TextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only warns at 600 characters or more; the text itself is not shortened here.
            if (s != null && s.length() >= MAX_LENGTH) {
                Toast.makeText(EditProductActiviy.this, getResources().
                        getString(R.string.content_length_no_more_than), Toast.LENGTH_SHORT).
                        show();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    @Override
    protected void onDestroy() {
        // Clears the image list, then unregisters with the same key used in onCreate.
        super.onDestroy();
        if (list != null) {
            list.clear();
            list = null;
        }
        ViewManager.getInstance().destoryActivity(ACTIVITY_EDIT_PRODUCE, this);
    }

}
