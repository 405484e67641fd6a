/*
 * Lets the user pan and zoom one post image inside a square frame as wide as the screen, and place
 * draggable text tags on it, then returns the edited post to the caller. onCreate reads a
 * serializable PostInfo list and a position from the intent. A post with status 1 is first
 * downloaded on a background thread and handed back to the main thread through a Handler; any
 * other post is loaded from its file path. Tags live in one shared JSONArray of {content, type,
 * coordinate} objects, with x and y stored as fractions of the screen width; each tag view's touch
 * listener holds its own entry and rewrites its coordinate after a drag. Image pan and zoom go
 * through one Matrix that each touch event recomputes from a saved copy and then clamps, and the
 * finish button saves what the image view draws and writes it, with the tags, back into the post.
 */
package com.elsadex.xmen.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ImageTagEntity;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.common.util.FileUtils;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.view.viewmanager.ViewManager;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are read and written on the main thread, except from ThreadImage, whose run method
 * touches only imageDownloader and handerImage and passes its result back as a message.
 */
public class EditImageActivity extends MyActivity
{

    private static final String TAG = "EditImageActivity";

    private ImageView       imageView;
    private FrameLayout     frameLayout;

    /**
     * Bitmap decoded from the post's file, whose width and height drive minimum zoom and centring;
     * finishing replaces it with the image view's drawing cache, which onDestroy recycles.
     */
    private Bitmap          mBitmap;

    /**
     * Filled in setupViews before any zoom or centring runs; density times 360 gives the side, in
     * pixels, of the square that zoom and centring fit the image to.
     */
    private DisplayMetrics  mDisplyMetrcs;

    /**
     * Gesture modes held in mode: DRAG from the first finger down, ZOOM once a second finger lands
     * more than 10 px away, NONE after any finger lifts.
     */
    private static final int NONE           = 0;
    private static final int DRAG           = 1;
    private static final int ZOOM           = 2;

    /**
     * Request code for the tag-entry screen; onActivityResult handles only results carrying it.
     */
    private static final int REQUDET_CODE_EDITIMAGE = 4;


    /**
     * Smallest image scale, set by setMinZoom so the bitmap covers the square on both axes;
     * checkView snaps back to it when a pinch goes below it.
     */
    private float            minScaleR;
    /**
     * Pinches that push the scale past this are undone by restoring savedMatrix in checkView.
     */
    private static final float MAX_SCALE   = 4f;

    /**
     * Current image transform shown by imageView; savedMatrix snapshots it at the start of each
     * drag or pinch, so moves are applied to the snapshot rather than accumulated event by event.
     */
    private final Matrix matrix       = new Matrix();
    private final Matrix savedMatrix  = new Matrix();

    // Remember some things for zooming
    private int            mode        = NONE;
    /**
     * prev is the first finger's start point for a drag, mid the pivot of a pinch, and dist the
     * finger spacing when the pinch began, which the current spacing is divided by to get the
     * scale.
     */
    private final PointF   prev        = new PointF();
    private final PointF   mid         = new PointF();
    private float          dist        = 1f;

    private TextView       textTitle;
    private TextView       textFinish;

    /**
     * paramsTag is one centred params object reused for every tag added from the tag screen;
     * paramsImage sizes the image view to the square frame.
     */
    private FrameLayout.LayoutParams    paramsTag;
    private FrameLayout.LayoutParams    paramsImage;

    /**
     * Width of the default display in pixels; it is also the frame's height, so tag coordinates on
     * both axes are fractions of this one length.
     */
    private int             screeWidth;

    // Last position of a dragged tag
    private int             left1;
    /**
     * Written by whichever tag's listener is handling a touch and read on release and by the
     * delete dialog's cancel button, so all tags share this one pair.
     */
    private int             top1;

    private LayoutInflater              inflater;

    /**
     * Index of the post being edited inside list; list is the whole list received from the intent
     * and returned on finish.
     */
    private int position;

    private List<PostInfo> list;

    /**
     * Key under which this activity registers with ViewManager in onCreate and deregisters in
     * onDestroy.
     */
    private static final int ACTIVITY_EDIT_IMAGE = 0xe93;

    /**
     * Created in initCrotrol on the main thread, so its handleMessage runs there even though
     * ThreadImage sends from a background thread.
     */
    private HanderImage     handerImage;

    private BaseImageDownloader imageDownloader ;

    /**
     * One JSONObject per tag; the array holds references, so when a tag listener rewrites the
     * coordinate of its own object, the entry here changes with it.
     */
    private JSONArray jsonArray = new JSONArray();

    /**
     * Registers with ViewManager before inflating the layout; view lookup and data loading then
     * happen in initCrotrol.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ViewManager.getInstance().addActivity(ACTIVITY_EDIT_IMAGE,this);
        setContentView(R.layout.activity_edit_image);



        initCrotrol();

    }

    /**
     * Looks up the views and creates the downloader and handler before setData, which uses all of
     * them.
     */
    private void initCrotrol()
    {
        textTitle = (TextView)findViewById(R.id.tvTitle);
        textFinish = (TextView)findViewById(R.id.tvRegister);
        imageView = (ImageView)findViewById(R.id.edit_image_view);
        frameLayout = (FrameLayout)findViewById(R.id.edit_image_frame);
        imageDownloader = new BaseImageDownloader(this);
        handerImage = new HanderImage();
        setData();
    }

    private void setData()
    {

        textTitle.setText(R.string.edit_image);
        textFinish.setText(R.string.finish);

        inflater = LayoutInflater.from(EditImageActivity.this);
        // Wrap content with centre gravity, so each tag added from the tag screen first appears in
        // the middle of the frame.
        paramsTag = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsTag.gravity = Gravity.CENTER;

        // Reads the display width in pixels; the frame below becomes a centred square of that
        // side, and the image view gets the same size.
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        screeWidth = wm.getDefaultDisplay().getWidth();

        RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(screeWidth,screeWidth);
        pm.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameLayout.setLayoutParams(pm);

        paramsImage = new FrameLayout.LayoutParams(screeWidth,screeWidth);

        Intent intent = getIntent();

        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                // Missing extras give position 0 and a null list; the size check below then skips
                // all loading when the list is null or the index is out of range.
                position = bundle.getInt("position");
                list = (List<PostInfo>)bundle.getSerializable("list");

                if (list != null && list.size() > position)
                {
                    PostInfo postInfo = list.get(position);

                    String path = postInfo.getFilePath();
                    // Status 1 sends the path through the downloader first: a progress dialog is
                    // shown, ThreadImage fetches it to a local file, and HanderImage then runs the
                    // same steps as the else branch with that file.
                    if (postInfo.getStatus() == 1)
                    {
                        ProgressDialogManager.getInstance().startProgressDialog(EditImageActivity.this,"");
                        ThreadImage threadImage = new ThreadImage(path);
                        threadImage.start();
                    }else {
                        // The loader sets the picture shown, while mBitmap is decoded separately
                        // from the same path for the dimensions the zoom and centring math uses.
                        ImageLoaderHelper.setImageWithImagePath(path,imageView,EditImageActivity.this);

                        mBitmap = BitmapUtils.revitionImageSize(path,EditImageActivity.this);
                        if (mBitmap == null)
                        {
                            Toast.makeText(EditImageActivity.this,getResources().getString(R.string.image_load_failed),Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        imageView.setLayoutParams(paramsImage);

                        setupViews();
                    }

                    // Stored tags are converted into jsonArray and shown right away, without
                    // waiting for a download to finish.
                    List<ImageTagEntity> listImage = postInfo.getListImage();
                    listToJsonArray(listImage);
                    if (jsonArray != null && jsonArray.length() > 0)
                    {
                        addViewTag();
                    }

                }

            }
        }


    }

    /**
     * Runs on ThreadImage: opens a stream for path through the downloader and lets FileUtils turn
     * it into a local path, named after the current time in milliseconds; on IOException it prints
     * the trace and returns null, which is then posted as the message.
     */
    private String downLoadImage(String path)
    {
        String paths = null;
        try {
            InputStream inputStream = imageDownloader.getStream(path,null);
            paths = FileUtils.inputStreamToPath(inputStream,"" + System.currentTimeMillis());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return paths;
    }


    /**
     * Appends each tag as {"content", "type", "coordinate":{"x","y"}} to jsonArray,
     * with coordinates relative to the frame width.
     */
    private void listToJsonArray(List<ImageTagEntity> listImage)
    {

        // Null or empty lists add nothing; entries are appended after any already present, with
        // type always 0 and x and y copied as the entity holds them.
        if (listImage == null || listImage.size() == 0)
            return;

        int size = listImage.size();
        for (int i = 0;i < size;i++)
        {
            ImageTagEntity imageTagEntity = listImage.get(i);
            String tagContent = imageTagEntity.getTagContent();
            double x = imageTagEntity.getX();
            double y = imageTagEntity.getY();

            JSONObject jsonObject = new JSONObject();
            // A JSONException drops only the current tag; the loop goes on with the next one.
            try {
                jsonObject.put("content",tagContent);
                jsonObject.put("type",0);

                JSONObject Coordinate = new JSONObject();
                Coordinate.put("x",x);
                Coordinate.put("y",y);

                jsonObject.put("coordinate",Coordinate);

                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG,"JSONException listToJsonArray:" + e);
            }
        }
    }


    /**
     * Reverse of listToJsonArray: reads content and coordinate x and y from each entry into a new
     * entity, without the type. A null array yields an empty list, and an entry missing a key
     * throws inside the try, so it is logged and left out while the rest still convert.
     */
    private List<ImageTagEntity> jsonArrayToList(JSONArray jsonArray)
    {
        List<ImageTagEntity> list = new ArrayList<ImageTagEntity>();
        if (jsonArray == null)
        {
            return list;
        }

        int length = jsonArray.length();
        for (int i = 0;i < length;i++)
        {
            ImageTagEntity imageTagEntity = new ImageTagEntity();
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null)
                {
                    String content = jsonObject.getString("content");
                    JSONObject Coordinate = jsonObject.getJSONObject("coordinate");
                    if (Coordinate != null)
                    {
                        double x = Coordinate.getDouble("x");
                        double y = Coordinate.getDouble("y");
                        imageTagEntity.setTagContent(content);
                        imageTagEntity.setX(x);
                        imageTagEntity.setY(y);

                        list.add(imageTagEntity);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG,"JSONException jsonArrayToList:" + e);
            }
        }

        return list;
    }

    /**
     * Builds one tag_sure view per entry and positions it at the stored fractions times
     * screeWidth; for example, x 0.25 and y 0.5 on a 1080 px screen give margins 270 and 540. Each
     * view gets a TouchListener bound to that same JSONObject, so dragging updates the entry in
     * place.
     */
    private void addViewTag()
    {
        int length = jsonArray.length();
        for (int i = 0;i < length;i++)
        {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String tagContent = jsonObject.getString("content");

                // Inflated with no parent; the params passed to addView below decide its size and
                // place.
                final View view = inflater.inflate(R.layout.tag_sure,null);
                TextView textContent = (TextView)view.findViewById(R.id.tagSureText);
                textContent.setText(tagContent);

                JSONObject Coordinate = jsonObject.getJSONObject("coordinate");
                if (Coordinate != null) {
                    double x = Coordinate.getDouble("x");
                    double y = Coordinate.getDouble("y");

                    // Each stored tag gets its own params with no gravity, so the margins measure
                    // from the frame's top-left corner.
                    FrameLayout.LayoutParams paramsTag1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                    paramsTag1.leftMargin = (int)(screeWidth * x);
                    paramsTag1.topMargin = (int)(screeWidth * y);
                    frameLayout.addView(view,paramsTag1);

                    view.setOnTouchListener(new TouchListener(view,jsonObject));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG,"JSONException addViewTag:" + e);
            }
        }

    }

    /**
     * Needs mBitmap set first: installs pan and zoom on the image view, reads display metrics and
     * computes the minimum scale, then starts the matrix at that scale and clamps it with
     * checkView.
     */
    private void setupViews()
    {

        imageView.setOnTouchListener(new OnImageTouch());

        mDisplyMetrcs = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplyMetrcs);

        setMinZoom();
        setCenter();
        // The matrix scale type is set now and again 500 ms later on the main thread; the delayed
        // run first checks imageView for null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imageView != null)
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
            }
        },500);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        // setScale replaces the whole matrix, so the scale and translation applied by setMinZoom
        // and setCenter above are discarded here, and checkView recentres the result.
        matrix.setScale(minScaleR, minScaleR);
        imageView.setImageMatrix(matrix);

        checkView();
    }

    /**
     * 触摸监听
     */
    private final class OnImageTouch implements View.OnTouchListener
    {

        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // Masking drops the pointer index bits, so multi-touch actions match the constants
            // below.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                // 主点按下
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(matrix);
                    prev.set(event.getX(), event.getY());
                    mode = DRAG;
                    break;
                // 副点按下
                case MotionEvent.ACTION_POINTER_DOWN:
                    // dist is stored even for small spacings, but mode becomes ZOOM, and
                    // savedMatrix and mid are reset, only when the fingers are more than 10 px
                    // apart.
                    dist = spacing(event);
                    if (spacing(event) > 10f)
                    {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                    }
                    break;
                // 移动事件
                case MotionEvent.ACTION_MOVE:
                    if (mode == DRAG)
                    {
                        matrix.set(savedMatrix);
                        // The offset is measured from the touch-down point, not the last event,
                        // because the matrix was reset to the snapshot first.
                        matrix.postTranslate(event.getX() - prev.x, event.getY()- prev.y);
                    }
                    else if (mode == ZOOM)
                    {
                        float newDist = spacing(event);
                        if (newDist > 10f)
                        {
                            matrix.set(savedMatrix);
                            // Scale relative to the pinch start, about the midpoint taken then;
                            // fingers 100 px apart spreading to 150 px give 1.5 times the
                            // snapshot's scale.
                            float tScale = newDist / dist;
                            matrix.postScale(tScale, tScale, mid.x, mid.y);
                        }
                    }
                    break;
                // 抬起事件
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any finger ends the gesture, so a finger left on screen does not
                    // drag until it is lifted and pressed again.
                    mode = NONE;
                    break;
            }
            // Runs after every event, including down and up, so the image is recentred or
            // edge-clamped even without movement.
            checkView();
            imageView.setImageMatrix(matrix);
            return true;
        }
    }

    /**
     * 两点的距离
     */
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1, so it is only called while two fingers are down: on a second
        // finger down, or on moves in ZOOM mode, which needs one.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * 两点的中点
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // Average of the two pointers; for example, (100, 200) and (300, 400) give (200, 300).
        point.set(x / 2, y / 2);
    }

    /**
     * p[0] is the matrix's x scale, and all scaling here is uniform, so it stands for the zoom.
     * Only during a pinch, a scale below minScaleR resets the matrix to that plain scale, and one
     * above 4 goes back to the pinch-start snapshot; centring and edge clamping then run in every
     * mode.
     */
    private void checkView()
    {
        float p[] = new float[9];
        matrix.getValues(p);
        if (mode == ZOOM)
        {
            if (p[0] < minScaleR)
            {
                matrix.setScale(minScaleR, minScaleR);
            }
            if (p[0] > MAX_SCALE)
            {
                matrix.set(savedMatrix);
            }
        }
        setCenter();
    }

    /**
     * Takes the larger of side/width and side/height, side being density times 360, so the scaled
     * bitmap covers the square on both axes. At density 2, a 1440x960 bitmap gives max(0.5, 0.75)
     * = 0.75. The matrix is only post-scaled when the result is below 1, and nothing happens
     * without a bitmap.
     */
    private void setMinZoom()
    {
        if (null != mBitmap)
        {
            minScaleR = Math.max((float) (mDisplyMetrcs.density * 360) / mBitmap.getWidth(),
                    (float) (mDisplyMetrcs.density * 360) / mBitmap.getHeight());
            if (minScaleR < 1.0)
            {
                matrix.postScale(minScaleR, minScaleR);
            }
        }
    }

    private void setCenter()
    {
        setCenter(true, true);
    }

    /**
     * Maps the bitmap's bounds through a copy of the current matrix to find where it lands, then
     * post-translates the real matrix. On each enabled axis, a span shorter than density times 360
     * is centred; otherwise a gap at the top or left is closed first, else a gap at the bottom or
     * right.
     */
    private void setCenter(boolean horizontal, boolean vertical)
    {
        if (null != mBitmap)
        {
            Matrix m = new Matrix();
            m.set(matrix);
            RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            m.mapRect(rect);

            float height = rect.height();
            float width = rect.width();

            float deltaX = 0, deltaY = 0;

            if (vertical)
            {
                int screenHeight = (int)(mDisplyMetrcs.density * 360);
                if (height < screenHeight)
                {
                    // For example, with side 720 and a mapped height of 500 starting at top 40,
                    // deltaY = (720 - 500) / 2 - 40 = 70, which moves the top to 110.
                    deltaY = (screenHeight - height) / 2 - rect.top;
                }
                else if (rect.top > 0)
                {
                    deltaY = -rect.top;
                }
                else if (rect.bottom < screenHeight)
                {
                    // The bottom edge is aligned to the image view's current height.
                    deltaY =  imageView.getHeight() - rect.bottom;
                }
            }

            if (horizontal)
            {
                int screenWidth = (int)(mDisplyMetrcs.density  * 360);
                if (width < screenWidth)
                {
                    deltaX = (screenWidth - width) / 2 - rect.left;
                }
                else if (rect.left > 0)
                {
                    deltaX = -rect.left;
                }
                else if (rect.right < screenWidth)
                {
                    deltaX = screenWidth - rect.right;
                }
            }
            matrix.postTranslate(deltaX, deltaY);
        }

    }

    /**
     * Receives clicks and dispatches on the clicked view's id; a null view does nothing.
     */
    public void click(View view)
    {

        if (view != null)
        {
            int key = view.getId();
            switch (key)
            {
                case R.id.edit_image_tag:
                    // The tag screen's result arrives in onActivityResult under request code
                    // REQUDET_CODE_EDITIMAGE.
                    Intent intentTag = new Intent(this, ImageTagActiivty.class);
                    startActivityForResult(intentTag, REQUDET_CODE_EDITIMAGE);
                    break;

                case R.id.tvRegister:

                    // Captures the image view as currently drawn, with the user's pan and zoom
                    // applied, and saves it under a name taken from the current time; the post's
                    // file path then points at that saved file.
                    imageView.setDrawingCacheEnabled(true);
                    mBitmap = imageView.getDrawingCache();
                    String path = FileUtils.saveBitmap("" + System.currentTimeMillis(), this, mBitmap);

                    list.get(position).setFilePath(path);
                    list.get(position).setListImage(jsonArrayToList(jsonArray));
                    // With status 0, a later open of this post takes the local branch in setData
                    // and loads the saved file instead of downloading.
                    list.get(position).setFlag(3);
                    list.get(position).setStatus(0);

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    bundle.putSerializable("list", (Serializable) list);

                    intent.putExtras(bundle);
                    // -1 is Activity.RESULT_OK. There is no break, so the flow falls into the back
                    // case and finishes the activity.
                    setResult(-1, intent);

                // The back button finishes without setting a result.
                case R.id.login_back :
                    finish();
                    break;
            }
        }

    }


    /**
     * Recycles mBitmap at most once, nulls the field and asks the VM to collect; a null or already
     * recycled bitmap is left alone.
     */
    private void releaseBitmap()
    {
        if (mBitmap != null && !mBitmap.isRecycled())
        {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
    }


    /**
     * Finishes loading after ThreadImage: msg.obj is the downloaded file's path. It dismisses the
     * progress dialog started in setData, then shows the path, decodes it into mBitmap and sets up
     * zooming.
     */
    private final class HanderImage extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String path = (String) msg.obj;
            ImageLoaderHelper.setImageWithImagePath(path,imageView,EditImageActivity.this);
            ProgressDialogManager.getInstance().stopProgressDialog();

            mBitmap = BitmapUtils.revitionImageSize(path,EditImageActivity.this);
            if (mBitmap == null)
            {
                Toast.makeText(EditImageActivity.this,getResources().getString(R.string.image_load_failed),Toast.LENGTH_SHORT).show();
                finish();
            }

            imageView.setLayoutParams(paramsImage);
            setupViews();
        }
    }

    /**
     * Background thread for one download; it posts exactly one message, carrying null when the
     * download threw.
     */
    private final class ThreadImage extends Thread
    {
        private String path;

        public ThreadImage(String path)
        {
            this.path = path;
        }
        @Override
        public void run() {
            String paths = downLoadImage(path);

            Message message = new Message();
            message.obj = paths;
            handerImage.sendMessage(message);
        }
    }

    /**
     * Accepts only RESULT_OK (-1) for REQUDET_CODE_EDITIMAGE; the tag text arrives in extra
     * "value" and becomes a new centred tag with type 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUDET_CODE_EDITIMAGE && resultCode == -1)
        {
            if (data != null)
            {
                Bundle bundle = data.getExtras();
                if (bundle != null)
                {
                    String value = bundle.getString("value");

                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("type",0);
                        jsonObject.put("content",value);

                        final View view = inflater.inflate(R.layout.tag_sure,null);
                        TextView textContent = (TextView)view.findViewById(R.id.tagSureText);
                        textContent.setText(value);

                        // The entry is appended only while fewer than five exist, so at most five
                        // tags get a view; the sixth produces the tag_number toast instead.
                        if (jsonArray.length() < 5)
                        {
                            jsonArray.put(jsonObject);
                            frameLayout.addView(view,paramsTag);

                            JSONObject Coordinate = new JSONObject();
                            Coordinate.put("x",0.5);
                            Coordinate.put("y",0.5);

                            // The coordinate is added after the object went into jsonArray, and
                            // the array holds that same object, so the entry gets it too; 0.5, 0.5
                            // stays until the first drag replaces it with the margins the tag is
                            // dropped at.
                            jsonObject.put("coordinate",Coordinate);

                            view.setOnTouchListener(new TouchListener(view,jsonObject));
                        }else {
                            String title = getResources().getString(R.string.tag_number);
                            Toast.makeText(EditImageActivity.this,title,Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG,"JSONExceptionon ActivityResult:" + e);
                    }
                }
            }
        }
    }

    /**
     * Drags one tag. A move shifts it with layout() by the finger offset. A release clamps the
     * position into the frame, makes it permanent through new layout params and stores it as
     * fractions in the tag's JSONObject. A release within 10 px of the press opens the delete
     * dialog instead.
     */
    private final class TouchListener implements View.OnTouchListener
    {

        private int             startX;
        private int             startY;
        private int             startX1;
        private int             startY1;
        private View            view;
        private JSONObject jsonObject;

        public TouchListener(View view,JSONObject jsonObject)
        {
            this.view = view;
            this.jsonObject = jsonObject;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event != null)
            {
                int key = event.getAction();
                switch (key)
                {
                    // Local x/y measure later moves, raw x/y tell taps from drags, and left1/top1
                    // start at the view's position in case it is released without moving.
                    case MotionEvent.ACTION_DOWN :
                        startX = (int)event.getX();
                        startX1 = (int)event.getRawX();
                        startY = (int)event.getY();
                        startY1 = (int)event.getRawY();
                        left1 = view.getLeft();
                        top1 = view.getTop();
                        break;

                    case MotionEvent.ACTION_UP :
                        float x = event.getRawX();
                        float y = event.getRawY();

                        // A tap without movement asks whether to delete the tag
                        if (Math.abs(x - startX1) < 10 && Math.abs(y - startY1) < 10)
                        {
                            // The break skips clamping, so left1/top1 keep the position from
                            // touch-down for the dialog's cancel button.
                            showDiag(view,jsonObject);
                            break;
                        }

                        // The valid range on each axis is 0 to screeWidth minus the tag's size.
                        // Each edge rule pulls back one coordinate only while the other lies
                        // within its range; the four corner rules below set both at once.
                        if (left1 < 0 && top1 >= 0 && top1 <= screeWidth - view.getHeight())
                            left1 = 0;

                        // For example, with screeWidth 1080 and a 200 x 80 tag, left may be 0 to
                        // 880 and top 0 to 1000. A drop at (-30, 500) became (0, 500) above, and
                        // (950, 500) becomes (880, 500) here.
                        if (left1 > screeWidth - view.getWidth() && top1 >= 0 && top1 <= screeWidth - view.getHeight())
                            left1 = screeWidth - view.getWidth();

                        if (top1 < 0 && left1 >= 0 && left1 <= screeWidth - view.getWidth())
                            top1 = 0;

                        if (top1 > screeWidth - view.getHeight() && left1 >= 0 && left1 <= screeWidth - view.getWidth())
                            top1 = screeWidth - view.getHeight();

                        // A drop at (-30, -20) passes no edge rule, since each needs the other
                        // coordinate in range, and is set to (0, 0) here.
                        if (left1 < 0 && top1 < 0)
                        {
                            left1 = 0;
                            top1 = 0;
                        }
                        if (left1 < 0 && top1 > screeWidth - view.getHeight())
                        {
                            left1 = 0;
                            top1 = screeWidth - view.getHeight();
                        }
                        if (left1 > screeWidth - view.getWidth() && top1 < 0)
                        {
                            left1 = screeWidth - view.getWidth();
                            top1 = 0;
                        }
                        if (left1 > screeWidth - view.getWidth() && top1 > screeWidth - view.getHeight())
                        {
                            left1 = screeWidth - view.getWidth();
                            top1 = screeWidth - view.getHeight();
                        }

                        // layout() in the move case only shifts the view until the next layout
                        // pass; new margins make the position persist. These params have no
                        // gravity, so the margins count from the frame's top-left.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                        params.leftMargin = left1;
                        params.topMargin = top1;
                        view.setLayoutParams(params);


                        JSONObject Coordinate = new JSONObject();
                        try {
                            // Stored as fractions of screeWidth on both axes; for example, left
                            // 540 and top 270 on a 1080 px screen give x 0.5 and y 0.25, which
                            // addViewTag multiplies back.
                            Coordinate.put("x",(float)left1 / (float)screeWidth);
                            Coordinate.put("y",(float)top1 / (float)screeWidth);

                            jsonObject.put("coordinate",Coordinate);
                        } catch (JSONException e) {
                            Log.e(TAG,"JSONException onTouch: " + e);
                            e.printStackTrace();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE :
                        int endX = (int)event.getX();
                        int endY = (int)event.getY();
                        // Local x/y are relative to the view, which moves with each event, so each
                        // offset is the finger's movement since the last shift rather than since
                        // touch-down.
                        int offsetX = endX - startX;
                        int offsetY = endY - startY;


                        int l = view.getLeft();
                        int t = view.getTop();
                        int r = view.getRight();
                        int b = view.getBottom();
                        // left1/top1 follow the view so that the release can clamp and save its
                        // last position.
                        left1 = l + offsetX;
                        top1 = t + offsetY ;
                        view.layout(l + offsetX, t + offsetY, r + offsetX, b + offsetY);
                        break;
                }
            }
            return true;
        }
    }


    /**
     * Confirms deletion of one tag: the positive button removes its view and rebuilds jsonArray
     * without its entry, and the negative button puts the view back at left1/top1.
     */
    private void showDiag(final View view,final JSONObject jsonObject)
    {
        String title = getResources().getString(R.string.delete_make_sure);
        String deleteOK = getResources().getString(R.string.delete_ok);
        String deleteExit = getResources().getString(R.string.delete_exit);

        ContextThemeWrapper ctw = new ContextThemeWrapper( EditImageActivity.this, R.style.holoDialog );
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setMessage(title);
        builder.setPositiveButton(deleteOK, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                // A new array is built instead of removing in place. Entries are compared with
                // equals against the tag's own object, and an entry that cannot be read is logged
                // and left out of the new array as well.
                JSONArray array = new JSONArray();

                frameLayout.removeView(view);
                int jsonArrayLenght = jsonArray.length();

                for (int i = 0;i < jsonArrayLenght;i++)
                {
                    try {
                        JSONObject jsonObjects = jsonArray.getJSONObject(i);
                        if (!jsonObjects.equals(jsonObject))
                        {
                            array.put(jsonObjects);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG,"JSONException showDiag:" + e);
                        e.printStackTrace();
                    }
                }

                // Replacing the field is enough, because the remaining listeners hold their own
                // JSONObjects, not the array.
                jsonArray = array;
            }
        });
        builder.setNegativeButton(deleteExit, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                // Cancelling places the view at the position held in left1/top1, which the tapped
                // tag's own touch-down recorded.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = left1;
                params.topMargin = top1;
                view.setLayoutParams(params);
            }
        });
        builder.create().show();
    }

    /**
     * After the superclass teardown, releases the bitmap and deregisters from ViewManager.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        releaseBitmap();
        ViewManager.getInstance().destoryActivity(ACTIVITY_EDIT_IMAGE,this);
    }

}
