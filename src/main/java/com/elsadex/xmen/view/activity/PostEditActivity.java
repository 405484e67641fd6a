/*
 * Runs a post editor whose body is an ordered list of segments: text (picOrLink 0), a link to
 * another post (1) or a picture (2), shown by a ListView adapter, with a footer row below them.
 * With type 0 it starts a new post; with type 1 it splits the stored content string of the
 * passed-in post on bracketed markers and rebuilds the segments, pairing picture markers with the
 * post's image beans in order. Pictures and links come back from picker activities and are
 * inserted at the text position recorded in position and cursorPoint. Publishing checks the input,
 * uploads the pictures, publishes the post, then fetches it by the returned id before closing. The
 * fields list, array, imageIndex and isLoading carry state across these asynchronous callbacks.
 */
package com.elsadex.xmen.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.Constants;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.AndroidTagUtil;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ImageInfoToJsonObjectUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.PostEditAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most changes to list end with adapter.setData and notifyDataSetChanged, either directly or
 * through addView(), so the ListView shows the new order.
 */
public class PostEditActivity extends MyActivity {

    /**
     * Key under which this instance is registered with ViewManager in onCreate and removed again
     * in onDestroy.
     */
    private static final int ACTIVITY_POST_EDIT = 9834;
    private PostEditAdapter adapter;
    private ListView listView;
    private static final String TAG = "PostEditActivity";
    /**
     * Upper bound on the summed length of text segments that getTotalLength computes; pictures and
     * links do not count toward it.
     */
    private static final int LENGTH = 1000;
    /**
     * Request codes that onActivityResult uses to tell the picture picker's result from the link
     * picker's result.
     */
    private static final int REQUEST_CONDE_PIC = 5;
    private static final int REQUEST_CONDE_LINK = 4;
    /**
     * Content markers: SUB_POSTER opens a link token that continues with the post id and a closing
     * "]", and SUB_PICTURE is a whole picture token; getPublishValue writes them and splitString
     * and contentToList read them back.
     */
    private static final String SUB_POSTER = "[帖子";
    private static final String SUB_PICTURE = "[图片]";

    private EditText editTitle;
    private TextView textTitle;
    private TextView textPublish;
    /**
     * Segments in display order, and the same list object is handed to the adapter; each segment's
     * picOrLink decides how it is rendered, counted and serialized.
     */
    private List<PostInfo> list = new ArrayList<PostInfo>();
    /**
     * Set when an upload and publish round starts and cleared on every failure callback and on
     * final success, so a second tap on publish cannot start another round.
     */
    private boolean isLoading = false;
    /**
     * Parallel uploads can each fail, so this counter lets only the first failure of a round show
     * a toast; publish() resets it to 0.
     */
    private int ERROR_COUNT = 0;
    /**
     * Sent as "pid" in the publish JSON; it keeps "-1" for a new post, and editPost replaces it
     * with the edited post's id.
     */
    private String pid = "-1";
    private int userId;
    /**
     * Built by publish() and later passed into ImageInfoToJsonObjectUtil once the uploads finish,
     * so it must exist before publish(ImageInfoBean[], ...) runs.
     */
    private JSONObject jsonObject;
    private int type = 0;
    private PostInfo postInfo;
    /**
     * Index in list of the focused text segment and the caret offset inside it, both recorded by
     * getCurosrPoint before a picker opens; when both are -1, returned items are appended at the
     * end instead of inserted.
     */
    private int position = -1;
    private int cursorPoint = -1;
    private View footView;
    private String content;
    /**
     * Existing images of the edited post, in the same order as the SUB_PICTURE markers in its
     * content.
     */
    private List<ImageInfoBean> listImageInfoBean;
    private List<String> listImagePath = new ArrayList<String>();
    /**
     * Accumulator that the recursive splitString appends to; callers set it to null before a fresh
     * split so pieces from an earlier split are not kept.
     */
    private List<String> resultList;
    /**
     * Number of uploads in the current round that returned status 200; the last success compares
     * it with the expected count to trigger publishing.
     */
    private int imageIndex = 0;
    /**
     * Upload results stored at the slot given by each result's tag, sized to the number of images
     * being uploaded.
     */
    private ImageInfoBean[] array = null;
    /**
     * Counts 401 responses from uploads; only the first one leads to a token refresh.
     */
    private int CHECK_TOKEN_COUNT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set, and removed again in onDestroy.
        ViewManager.getInstance().addActivity(ACTIVITY_POST_EDIT,this);
        setContentView(R.layout.activity_post_edit);
        setSwipeBackEnable(false);
        // setData is called from here because it needs the views found just before it.
        initCrotrol();
    }

    private void initCrotrol() {
        textTitle = (TextView) findViewById(R.id.tvTitle);
        textPublish = (TextView) findViewById(R.id.tvRegister);
        editTitle = (EditText) findViewById(R.id.release_post_edit_title);
        listView = (ListView) findViewById(R.id.list_view_post_edit);
        setData();
    }

    private void setData() {
        // The footer is inflated without a parent; tapping its inner layout moves focus to the
        // last text segment through OnClickLinear.
        footView = LayoutInflater.from(this).inflate(R.layout.post_edit_footview,null);
        LinearLayout linearLayout = (LinearLayout) footView.findViewById(R.id.post_edit_footviews);
        linearLayout.setOnClickListener(new OnClickLinear());
        textTitle.setText(R.string.release_post_edit_poster);
        textPublish.setText(R.string.publish);
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (map != null) {
            if (map.containsKey("id")) {
                // Concatenating with "" lets parseInt accept the stored id whether it is held as a
                // number or as a string; non-numeric text would throw NumberFormatException.
                userId = Integer.parseInt("" + map.get("id"));
            }
        }
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The "list" extra carries the PostInfo to edit, and "type" defaults to 0, the
                // new-post mode, when absent.
                postInfo = (PostInfo) bundle.getSerializable("list");
                type = bundle.getInt("type",0);
            }
        }
        switch (type) {
            case 0:
                // A new post starts with one empty, unfocused text segment to type into.
                addView(0);
                adapter = new PostEditAdapter(this,list,0);
                // The footer is added before setAdapter, which ListView on older platform versions
                // requires. For type 1, contentToList does this setup itself.
                listView.addFooterView(footView);
                listView.setAdapter(adapter);
                break;
            case 1:
                editPost(postInfo);
                break;
            default:
                break;
        }
        // Touching the title clears every segment's focus flag and shows the keyboard for the
        // title field.
        editTitle.setOnTouchListener(new OnEditTouchListener());
    }

    private void editPost(PostInfo postInfo) {
        if (postInfo != null) {
            // The id becomes the "pid" sent on publish, so the server receives the edited post's
            // id instead of "-1".
            pid = ""+postInfo.getPosterId();
            String title = postInfo.getPostTitle();
            editTitle.setText(title);
            content = postInfo.getPosterContent();
            listImageInfoBean = postInfo.getListImageInfoBean();
            listImageId(content,listImageInfoBean);
        }
    }

    /**
     * Collects, for each SUB_PICTURE piece of the content in order, the path of the next image
     * bean, so the nth picture marker gets the nth bean's path. Markers beyond the number of beans
     * are skipped. Example: content "a" + SUB_PICTURE + "b" + SUB_PICTURE with one bean gives a
     * single path. It then hands off to contentToList, which relies on listImagePath being filled
     * first.
     */
    private void listImageId(String content,List<ImageInfoBean> listImageInfoBean) {
        // splitString appends to resultList, so it is cleared first to get only this content's
        // pieces.
        resultList = null;
        List<String> listSplit = splitString(content);
        if (listSplit != null && listSplit.size() != 0 && listImageInfoBean != null) {
            int length = listImageInfoBean.size();
            int size = listSplit.size();
            List<String> listImageId = new ArrayList<String>();
            int indexImage = 0;
            for (int i = 0;i<size;i++) {
                String value = listSplit.get(i);
                if (value != null && value.equals(SUB_PICTURE)) {
                    if (length > indexImage) {
                        listImageId.add(listImageInfoBean.get(indexImage).getPath());
                        indexImage++;
                    }
                }
            }
            listImagePath = listImageId;
            contentToList(content,listImageInfoBean);
        }
    }

    /**
     * Rebuilds list from the stored content: picture markers become picture segments with the
     * matching path and bean and status 1, link tokens become placeholders filled in
     * asynchronously, and any other piece becomes a text segment. A focused empty text segment is
     * appended last, and a new adapter and the footer are attached. The local list shadows the
     * field, and either branch returns the field.
     */
    private List<PostInfo> contentToList(String content,List<ImageInfoBean> listImageInfoBean) {
        // Cleared again because listImageId has already filled resultList with the same content.
        resultList = null;
        List<PostInfo> list;
        List<String> lists = splitString(content);
        if (lists != null && lists.size() != 0 && listImageInfoBean != null) {
            this.list.clear();
            int size = lists.size();
            int index = 0;
            for (int i = 0;i < size;i++) {
                String value = lists.get(i);
                if (value != null && value.equals(SUB_PICTURE)) {
                    PostInfo postInfo = new PostInfo();
                    postInfo.setPicOrLink(2);
                    // A picture is only added while a path exists at this index; the bean at the
                    // same index is attached so publish can reuse it without uploading again.
                    if (listImagePath != null && listImagePath.size() > index) {
                        postInfo.setFilePath(listImagePath.get(index));
                        postInfo.setImageInfoBean(listImageInfoBean.get(index)); //加上bean
                        postInfo.setStatus(1);
                        this.list.add(postInfo);
                        index++;
                    }
                } else if (value != null && value.contains(SUB_POSTER)) {
                    String postId = getPostId(value);
                    PostInfo postInfoLink = new PostInfo();
                    postInfoLink.setPicOrLink(1);
                    postInfoLink.setPostOrGood(2);
                    // The placeholder's index equals the current size; posterMessage's callback
                    // later replaces whatever sits at this index with the fetched post.
                    int imageSize = this.list.size();
                    this.list.add(imageSize, postInfoLink);
                    posterMessage(postId,imageSize);
                } else {
                    PostInfo postInfo = new PostInfo();
                    postInfo.setPosterContent(value);
                    postInfo.setPicOrLink(0);
                    this.list.add(postInfo);
                }
            }
            // addView(1) clears the focus flags and appends an empty focused text segment, so
            // editing continues after the last item.
            addView(1);
            adapter = new PostEditAdapter(this,this.list,0);
            listView.addFooterView(footView);
            listView.setAdapter(adapter);
            list = this.list;
        } else {
            list = this.list;
        }
        return list;
    }

    /**
     * 获取关联帖子信息，替换列表中的占位项
     * @param pid
     * @param imageSize
     */
    private void posterMessage(String pid, final int imageSize) {
        // The callback swaps the placeholder at imageSize for the fetched post marked as a link
        // and refreshes the adapter; a null result leaves the placeholder in place, and errors are
        // only shown as a toast.
        XMenModel.getInstance().getPersonService().posterMessage(pid,new CallbackListener() {
            @Override
            public void onError(String error) {
                Toast.makeText(PostEditActivity.this,error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object result) {
                PostInfo postInfoLink = (PostInfo) result;
                if (postInfoLink != null) {
                    list.remove(imageSize);
                    postInfoLink.setPicOrLink(1);
                    list.add(imageSize, postInfoLink);
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns null when value lacks SUB_POSTER or "]".
     */
    private String getPostId(String value) {
        String postId = null;
        if (value != null && value.contains(SUB_POSTER) && value.contains("]")) {
            int start = value.indexOf(SUB_POSTER);
            int end = value.indexOf("]", start);
            if (start != -1 && end != -1) {
                // The +3 skips the three characters of SUB_POSTER ("[", "帖", "子"), and the first
                // "]" after it ends the id. For example "[帖子42]" gives "42".
                postId = value.substring(start + 3,end);
            }
        }
        return postId;
    }

    /***
     * 将字符串按照图片分割
     * @param content
     * @return
     */
    private List<String> splitString(String content) {
        // Recursive calls depend on resultList staying non-null so each level appends to the same
        // list.
        if (resultList == null) {
            resultList = new ArrayList<String>();
        }
        if (content != null && content.length() > 0) {
            int begin = content.indexOf("[");
            int end = begin == -1 ? -1 : content.indexOf("]", begin);
            // Without a complete "[...]" pair, the whole remaining text is one piece and the
            // recursion stops.
            if (begin == -1 || end == -1) {
                resultList.add(content);
            }
            if (begin >=0 && end >= 0) {
                // The token runs from the first "[" to the first "]" after it, brackets included.
                String tupian = content.substring(begin,end+1);
                // No "[" occurs before begin, so one always equals begin here.
                int one = content.indexOf(tupian);

                // Trace for "ab[x]cd": "ab" and "[x]" are added, the call recurses on "cd", which
                // has no bracket, and the result is ["ab", "[x]", "cd"]. A token at the very start
                // takes the one == 0 branch instead.
                if (one > 0) {
                    resultList.add(content.substring(0,one));
                    content = content.substring(one + tupian.length(),content.length());
                    resultList.add(tupian);
                }
                if (one == 0) {
                    resultList.add(tupian);
                    content = content.substring(tupian.length(),content.length());
                }
                if (content != null && content.length() >0) {
                    splitString(content);
                }
            }
        }
        return resultList;
    }

    /**
     * Click handler for the title-bar buttons and the insert buttons. Before either picker opens,
     * getCurosrPoint records where returned items will be inserted; results arrive in
     * onActivityResult under REQUEST_CONDE_LINK or REQUEST_CONDE_PIC.
     */
    public void click(View view) {
        if (view != null) {
            int key = view.getId();
            switch (key) {
                case R.id.login_back:
                    // Back asks for confirmation instead of closing at once.
                    showDialog();
                    break;
                case R.id.tvRegister: //发布
                    publish();
                    break;
                case R.id.release_post_link:
                    getCurosrPoint();
                    PostInfo info = new PostInfo();
                    info.setCustomerId(userId);
                    Intent intent = new Intent(this, RecommendGoodsActiivty.class);
                    Bundle linkBundle = new Bundle();
                    // The link picker gets a PostInfo carrying only the user id, plus flag 1.
                    linkBundle.putSerializable("list",info);
                    linkBundle.putInt("flag",1);
                    intent.putExtras(linkBundle);
                    startActivityForResult(intent,REQUEST_CONDE_LINK);
                    break;
                case R.id.release_post_images:
                    getCurosrPoint();
                    Intent intentPic = new Intent(this,PublishGoodsActivity.class);
                    Bundle bundle = new Bundle();
                    // The picture picker is told how many pictures the post already holds, under
                    // "size", with type 2.
                    bundle.putInt("size",getImageCount());
                    bundle.putInt("type",2);
                    intentPic.putExtras(bundle);
                    startActivityForResult(intentPic,REQUEST_CONDE_PIC);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Takes the first text segment whose isFocuse flag is 1 and copies its stored cursor point and
     * index into cursorPoint and position. If no text segment is flagged, both fields keep their
     * previous values, which start at -1.
     */
    private  void  getCurosrPoint() {
        Log.i(TAG, "start getview cursor getCurosrPoint cursorpoint = " + cursorPoint + " position = " + position);
        if (list != null) {
            int size = list.size();
            for (int i = 0;i<size;i++) {
                PostInfo postInfo = list.get(i);
                int picOrLink  = postInfo.getPicOrLink();
                Log.i(TAG, "start getview cursor picOrLink cursorpoint = " + cursorPoint + " position = " + position+" picOrLink"+picOrLink);
                if (picOrLink == 0) {
                    int isFocuse = postInfo.getIsFocuse();
                    Log.i(TAG,"start getview cursor isFocuse cursorpoint = "+cursorPoint+" position = "+position +" isFocuse"+isFocuse);
                    View view = listView.getChildAt(i);
                    Log.i(TAG,"start getview cursor view"+view);
                    if (isFocuse == 1) {
                        cursorPoint = list.get(i).getCursorPoint();
                        position = i;
                        Log.i(TAG,"start getview cursor  cursorpoint = "+cursorPoint+" position = "+position);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 发布
     */
    private void publish() {
        // Checks run in this order: non-blank title, at least one picture segment, then text
        // length within LENGTH; each failure shows a toast and stops.
        String title = editTitle.getText().toString();
        if (title == null || title.trim().length() == 0) {
            String image = getResources().getString(R.string.release_post_input_title);
            Toast.makeText(this,image,Toast.LENGTH_SHORT).show();
        } else {
            int imageCount = getImageCount();
            // getImageCount counts every picture segment, so in edit mode pictures already on the
            // post satisfy this check.
            if (imageCount == 0) {
                String imageNotEmpty = getResources().getString(R.string.image_not_empty);
                Toast.makeText(this,imageNotEmpty,Toast.LENGTH_SHORT).show();
            } else if (getTotalLength() > LENGTH){
                Toast.makeText(this,getResources().getString(R.string.content_length_no_more_than_one),Toast.LENGTH_SHORT).show();
            } else {
                // The content is the serialized form from getPublishValue, with link and picture
                // markers in place of those segments.
                String value = getPublishValue();
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("pid",pid);
                    // "type" is fixed at 2 here and is not the activity's type field.
                    jsonObject.put("type",2);
                    jsonObject.put("customerId",userId);
                    jsonObject.put("title",title);
                    jsonObject.put("content",value);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "JSONException publish:" + e);
                }
                // Only the first tap starts a round: it resets the error counter, shows the
                // progress dialog and starts the uploads, whose callbacks eventually publish.
                if (isLoading == false) {
                    isLoading = true;
                    ERROR_COUNT = 0;
                    ProgressDialogManager.getInstance().startProgressDialog(this, "");
                    upLoadImage(type);
                }
            }
        }
    }

    /**
     * Last step of a successful publish. It fetches the post by the id the server returned,
     * broadcasts "com.main.refresh", and then either opens the detail screen (new post) or returns
     * the post as RESULT_OK to the caller (edit). Both outcomes finish this activity.
     */
    private void posterMessage(String posterId) {
        XMenModel.getInstance().getPersonService().posterMessage(posterId, new CallbackListener() {
            @Override
            public void onError(String error) {
                isLoading = false;
                ProgressDialogManager.getInstance().stopProgressDialog();
                Toast.makeText(PostEditActivity.this,error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object returnObj) {
                isLoading = false;
                ProgressDialogManager.getInstance().stopProgressDialog();
                PostInfo postInfo = (PostInfo) returnObj;
                Intent intentBro = new Intent();
                intentBro.setAction("com.main.refresh");
                sendBroadcast(intentBro);

                switch (type) {
                    case 0:
                        // The new post is opened in DetailPostActivity with flag 10 set on it.
                        postInfo.setFlag(10);
                        Intent intent = new Intent(PostEditActivity.this,DetailPostActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list",postInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intentDetail = new Intent();
                        Bundle bundleDetail = new Bundle();
                        bundleDetail.putSerializable("list",postInfo);
                        intentDetail.putExtras(bundleDetail);
                        setResult(RESULT_OK,intentDetail);
                        break;
                    default:
                        break;
                }
                PostEditActivity.this.finish();
            }
        });
    }

    /**
     * Starts one upload per image that needs sending: every picture for a new post, and only
     * pictures flagged 3 (added in this session) for an edit. Each upload gets its index and a
     * fresh UUID. publish() only gets here with at least one picture segment. getUploadToken also
     * calls this method to restart the round, which resets imageIndex and array.
     */
    private void upLoadImage(int type) {
        imageIndex = 0;
        List<PostInfo> listImage = getImageList(type);
        String token = LoginInfoManage.getInstance().getToken(this);
        int size = listImage.size();
        array = new ImageInfoBean[size];
        switch (type) {
            case 0:
                for (int i = 0;i < size;i++) {
                    String path = listImage.get(i).getFilePath();
                    String uuid = AndroidTagUtil.getUUID();
                    upLoadImage(path, token, size, type, i , uuid, listImage);
                }
                break;
            case 1:
                // An edit with no new pictures has no upload callback to trigger publishing, so it
                // publishes at once with the empty array; getArray then fills in the existing
                // beans.
                if (size == 0) {
                    publish(array, listImage,type);
                } else {
                    for (int i = 0;i < size;i++) {
                        String path = listImage.get(i).getFilePath();
                        String uuid = AndroidTagUtil.getUUID();
                        upLoadImage(path, token, size, type, i , uuid, listImage);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uploads one image. A 200 result is stored at array[tag] and counted; the success that brings
     * imageIndex up to imageCount calls publish. Example: with three images, callbacks may arrive
     * for indexes 2, 0, 1, and publishing starts on the third.
     */
    private void upLoadImage(String path, String token, final int imageCount, final int type, final int position, String uuid, final List<PostInfo> listImage) {
        XMenModel.getInstance().getPublishService().uploadImage(path, token,uuid, position, new CallbackListener() {
            @Override
            public void onError(String error) {
                isLoading = false;
                // Each failed upload clears isLoading and stops the dialog, but only the first
                // failure shows a toast.
                if (ERROR_COUNT == 0) {
                    Toast.makeText(PostEditActivity.this,error,Toast.LENGTH_SHORT).show();
                    ERROR_COUNT++;
                }
                ProgressDialogManager.getInstance().stopProgressDialog();
            }

            @Override
            public void onCallback(Object returnObj) {
                ImageInfoBean imageInfo = (ImageInfoBean) returnObj;
                if (imageInfo != null) {
                    int status = imageInfo.getImageStatus();
                    switch (status) {
                        case 200:
                            int tag = imageInfo.getTag();
                            array[tag] = imageInfo;
                            imageIndex ++;
                            if (imageIndex == imageCount) {
                                publish(array, listImage, type);
                            }
                            break;
                        case 401:
                            // Every 401 increments the counter, so only the first 401 fetches a
                            // new token and restarts all uploads; any later 401 ends the round.
                            CHECK_TOKEN_COUNT++;
                            if (CHECK_TOKEN_COUNT <= 1) {
                                getUploadToken(type);
                            } else {
                                isLoading = false;
                                ProgressDialogManager.getInstance().stopProgressDialog();
                            }
                            break;
                        // Any other status ends the round without a message.
                        default:
                            isLoading = false;
                            ProgressDialogManager.getInstance().stopProgressDialog();
                            break;
                    }
                }
            }
        });
    }

    /***
     * 提交帖子，编辑模式下合并新上传与原有的图片信息
     * @param array
     * @param listPost
     * @param type
     */
    private void publish(ImageInfoBean[] array, List<PostInfo> listPost, int type) {
        // In edit mode, listPost is replaced by every picture segment and array is widened to
        // match it, so the JSON has one bean per picture in list order, old and new.
        if (type ==1) {
            listPost = getImageList();
            array = getArray(array, listPost);
        }
        // The literal 1 and the user id and pid are passed through to ImageInfoToJsonObjectUtil
        // with the JSON built in publish().
        JSONObject jsonData = ImageInfoToJsonObjectUtil.imageInfoToJson(array, listPost, jsonObject, 1, "" + userId, pid);
        XMenModel.getInstance().getPublishService().publishPoster(jsonData, new CallbackListener() {
            @Override
            public void onError(String error) {
                isLoading = false;
                Toast.makeText(PostEditActivity.this, error, Toast.LENGTH_SHORT).show();
                ProgressDialogManager.getInstance().stopProgressDialog();
            }

            @Override
            public void onCallback(Object returnObj) {
                // An analytics event is logged, and the returned value is taken as the new post's
                // id for the final fetch.
                MobclickAgent.onEvent(PostEditActivity.this, Constants.UMENG_EVENT_PUBLISH_MORE);
                String pid = (String) returnObj;
                posterMessage(pid);
            }
        });
    }

    /**
     * Merges beans for every picture segment: a segment flagged 3 takes the next uploaded bean in
     * order, and any other segment keeps its own bean. Example: pictures [old A, new B, new C, old
     * D] with uploads [B', C'] give [A, B', C', D]. If either input is null, the result is null.
     */
    private ImageInfoBean[] getArray(ImageInfoBean[] array, List<PostInfo> listPost) {
        ImageInfoBean[] arr;
        if (listPost == null || array == null) {
            arr = null;
        } else {
            int size = listPost.size();
            int index = 0;
            arr = new ImageInfoBean[size];
            for (int i = 0;i < size; i++) {
                PostInfo postInfo = listPost.get(i);
                if (postInfo.getFlag() == 3) {
                    if (array.length > index) {
                        arr[i] = array[index];
                        index++;
                    }
                } else {
                    ImageInfoBean imageInfoBean = postInfo.getImageInfoBean();
                    arr[i] = imageInfoBean;
                }
            }
        }
        return arr;
    }

    /**
     * Type 0 gives every picture segment, type 1 gives only those flagged 3, and any other type
     * gives an empty list.
     */
    private List<PostInfo> getImageList(int type) {
        List<PostInfo> listImage = new ArrayList<PostInfo>();
        switch (type) {
            case 0:
                listImage = getImageList();
                break;
            case 1:
                listImage = getImageListEdit();
                break;
            default:
                break;
        }
        return listImage;
    }

    /**
     * Fetches and saves a new upload token, then restarts the whole upload round for the same
     * type; a failure ends the round with a toast.
     */
    private void getUploadToken(final int type) {
        XMenModel.getInstance().getPublishService().uploadImageToken(new CallbackListener() {
            @Override
            public void onError(String error) {
                isLoading = false;
                ProgressDialogManager.getInstance().stopProgressDialog();
                Toast.makeText(PostEditActivity.this,error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object returnObj) {
                String token = (String) returnObj;
                LoginInfoManage.getInstance().saveToken(token,PostEditActivity.this);
                upLoadImage(type);
            }
        });
    }

    /**
     * Returns picture segments in list order; the upload index and getArray's merge both depend on
     * this order.
     */
    private List<PostInfo> getImageList() {
        List<PostInfo> listImage = new ArrayList<PostInfo>();
        if (list != null) {
            int size = list.size();
            for (int i = 0;i < size;i++) {
                PostInfo postInfo = list.get(i);
                if (postInfo.getPicOrLink() == 2) {
                    listImage.add(postInfo);
                }
            }
        }
        return listImage;
    }

    /**
     * Only pictures flagged 3 are returned; getImageList(List) and addPicAtPosition set that flag,
     * while contentToList does not set it on loaded pictures.
     */
    private List<PostInfo> getImageListEdit() {
        List<PostInfo> listImageEdit = new ArrayList<PostInfo>();
        List<PostInfo> listImage = getImageList();
        if (listImage == null) {
            listImageEdit = null;
        } else {
            int size = listImage.size();
            for (int i = 0;i < size;i++) {
                PostInfo postInfo = listImage.get(i);
                if (postInfo != null && postInfo.getFlag() == 3) {
                    listImageEdit.add(postInfo);
                }
            }
        }
        return listImageEdit;
    }

    /**
     * 获取整个文章列表内容
     * @return
     */
    private String getPublishValue() {
        // Serializes the segments, the reverse of splitString plus contentToList: text is written
        // as is, a link becomes SUB_POSTER + id + "]", and a picture becomes SUB_PICTURE; other
        // kinds are skipped. Example: ["hi", link 42, picture] gives "hi" + SUB_POSTER + "42]" +
        // SUB_PICTURE.
        String s;
        if (list == null) {
            s = null;
        } else {
            StringBuffer buffer = new StringBuffer();
            int size = list.size();
            for (int i = 0;i<size;i++) {
                PostInfo postInfo = list.get(i);
                int picOrLink = postInfo.getPicOrLink();
                switch (picOrLink) {
                    case 0:
                        String value = postInfo.getPosterContent();
                        buffer.append(value);
                        break;
                    case 1:
                        int postId = postInfo.getPosterId();
                        buffer.append("[帖子"+postId+"]");
                        break;
                    case 2:
                        buffer.append("[图片]");
                        break;
                    default:
                        break;
                }
            }
            s = buffer.toString();
        }
        return s;
    }

    /**
     * Asks whether to abandon the edit; confirming hides the keyboard and finishes, and cancelling
     * does nothing.
     */
    private void showDialog() {
        ContextThemeWrapper theme = new ContextThemeWrapper(
                PostEditActivity.this, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(theme);
        String deleteMakeSure = getResources().getString(R.string.make_sure_give_up);
        String deleteOk = getResources().getString(R.string.delete_ok);
        String deleteExit = getResources().getString(R.string.delete_exit);
        builder.setMessage(deleteMakeSure);
        builder.setPositiveButton(deleteOk,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hidePan();
                        finish();
                    }
                });

        builder.setNegativeButton(deleteExit,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void hidePan() {
        // The keyboard is hidden using the window token of the view that currently has focus.
        InputMethodManager inputManager = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), inputManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Counts picture segments; publish requires at least one, the picture picker receives this
     * count, and onActivityResult rejects new pictures once it reaches 9.
     */
    private int getImageCount() {
        int count = 0;
        if (list != null) {
            int size = list.size();
            for (int i = 0;i < size;i++) {
                PostInfo postInfo = list.get(i);
                if (postInfo.getPicOrLink() ==2) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Sums the lengths of non-null text segments. Example: "abc" and "de" give 5.
     */
    private int getTotalLength() {
        int count = 0;
        if (list != null) {
            int size = list.size();
            for (int i = 0;i<size;i++) {
                PostInfo postInfo = list.get(i);
                int picOrLink = postInfo.getPicOrLink();
                if (picOrLink == 0) {
                    String value = postInfo.getPosterContent();
                    if (value != null) {
                        count = count + value.length();
                    }
                }
            }
        }
        return count;
    }

    /**
     * Drops empty text segments; i-- re-checks the index after a removal shifts the next element
     * into it. Example: ["", "", "x"] becomes ["x"].
     */
    private void removeView() {
        if (list != null) {
            for (int i = 0;i < list.size();i++) {
                PostInfo postInfo = list.get(i);
                int picOrLink = postInfo.getPicOrLink();
                if (picOrLink == 0) {
                    String value = postInfo.getPosterContent();
                    if (value == null || value.length() == 0) {
                        list.remove(i);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Marks each returned picker item as a picture flagged 3 with status 0, so it is uploaded on
     * publish; the items are changed in place and added to a new list.
     */
    private List<PostInfo> getImageList(List<PostInfo> list) {
        List<PostInfo> listPost = new ArrayList<PostInfo>();
        if (list != null) {
            int size = list.size();
            for (int i = 0;i < size;i++) {
                PostInfo postInfo = list.get(i);
                postInfo.setPicOrLink(2);
                postInfo.setFlag(3);  //新增图片，需上传
                postInfo.setStatus(0);
                listPost.add(postInfo);
            }
        }
        return listPost;
    }

    /**
     * Marks each returned picker item as a link segment, changing it in place.
     */
    private List<PostInfo> getLinkList(List<PostInfo> list) {
        List<PostInfo> listPost = new ArrayList<PostInfo>();
        if (list != null) {
            int size = list.size();
            for (int i = 0;i<size;i++) {
                PostInfo postInfo = list.get(i);
                postInfo.setPicOrLink(1);
                listPost.add(postInfo);
            }
        }
        return listPost;
    }

    /**
     * Clears every segment's focus flag, then appends an empty text segment. Type 1 gives it
     * focus, so the next picker call inserts relative to it; type 0 leaves it unfocused.
     */
    private void addView(int type) {
        if (list != null) {
            int size = list.size();
            for (int i = 0;i<size;i++) {
                list.get(i).setIsFocuse(0);
            }
            PostInfo postInfo = new PostInfo();
            postInfo.setPicOrLink(0);
            postInfo.setPosterContent("");
            if (type == 1) {
                postInfo.setIsFocuse(1);
            }
            list.add(postInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The 9-picture limit is checked against the count before the returned batch is added.
        if (requestCode ==REQUEST_CONDE_PIC && resultCode == RESULT_OK && data !=null) {
            int count = getImageCount();
            if (count>=9) {
                Toast.makeText(this,getResources().getString(R.string.no_more_than_nine),Toast.LENGTH_SHORT).show();
            } else {
                Bundle bundle = data.getExtras();
                List<PostInfo> listPost = null;
                if (bundle != null) {
                    // The picker returns its items as a serialized list under "list"; if there are
                    // no extras, listPost stays null and nothing is inserted.
                    listPost = (List<PostInfo>) bundle.getSerializable("list");
                }
                // With no recorded insertion point, empty text rows are removed, the items are
                // appended, and a focused empty row closes the list.
                if (position == -1 && cursorPoint == -1) {
                    removeView();
                    list.addAll(getImageList(listPost));
                    addView(1);
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                } else {
                    insertListPic(listPost);
                }
            }
        }
        if (requestCode == REQUEST_CONDE_LINK && resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            List<PostInfo> listPost = null;
            if (bundle != null) {
                listPost = (List<PostInfo>) bundle.getSerializable("list");
            }
            if (position == -1 && cursorPoint == -1) {
                removeView();
                list.addAll(getLinkList(listPost));
                addView(1);
                adapter.setData(list);
                adapter.notifyDataSetChanged();
            } else {
                insertListLink(listPost);
            }
        }
    }

    /**
     * Inserts pictures at the recorded cursor, but only when the recorded index is in range and
     * points at a text segment. An empty segment gets the append-at-end behaviour. A caret at
     * offset 0 puts the pictures before the text. Otherwise the text is split around them.
     * Example: "hello" at index 0 with cursor 2 and two pictures gives ["he", P1, P2, "llo",
     * focused empty row].
     */
    private void insertListPic(List<PostInfo> listPic) {
        if (list != null && list.size()>position && listPic != null) {
            PostInfo postInfo = list.get(position);
            int picOrLink = postInfo.getPicOrLink();
            Log.i(TAG,"insertLi");
            if (picOrLink == 0) {
                String value = postInfo.getPosterContent();
                if (value == null || value.length() == 0) {
                    removeView();
                    list.addAll(getImageList(listPic));
                    addView(1);
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                } else {
                    // cursorPoint is used as an offset into this segment's current text.
                    String subValue = value.substring(0,cursorPoint);
                    if (subValue == null || subValue.length() == 0) {
                        addPicAtPosition(position,listPic,0);
                    } else {
                        list.remove(position);
                        // The head text takes the segment's old index, the pictures follow at
                        // position + 1, and the tail goes after them at position + count + 1.
                        addEditAtPosition(position, subValue);
                        addPicAtPosition(position + 1 , listPic, 1);
                        String endValue = value.substring(cursorPoint,value.length());
                        if (endValue == null || endValue.length() == 0) {
                            // addView() removes leftover empty rows, appends a focused empty row
                            // and refreshes the adapter.
                            addView();
                        } else {
                            addEditAtPosition(position + listPic.size() +1, endValue);
                            addView();
                        }
                    }
                }
            }
        }
    }

    /**
     * Same split-and-insert as insertListPic, but for links; no count limit is applied.
     */
    private void insertListLink(List<PostInfo> listLink) {
        if (list != null && list.size()>position && listLink != null) {
            PostInfo postInfo = list.get(position);
            int picOrLink = postInfo.getPicOrLink();
            if (picOrLink == 0) {
                String value = postInfo.getPosterContent();
                if (value == null || value.length() == 0) {
                    removeView();
                    list.addAll(getLinkList(listLink));
                    addView(1);
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                } else {
                    String subValue = value.substring(0,cursorPoint);
                    if (subValue == null || subValue.length() ==0) {
                        addLinkAtPosition(position, listLink, 0);
                    } else {
                        list.remove(position);
                        addEditAtPosition(position,subValue);
                        addLinkAtPosition(position + 1 , listLink,1);
                        String endValue = value.substring(cursorPoint,value.length());
                        if (endValue == null || endValue.length() == 0) {
                            addView();
                        } else {
                            addEditAtPosition(position + listLink.size() +1, endValue);
                            addView();
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts the links one after another starting at position. Type 0 tidies and refreshes
     * through addView() at once; type 1 leaves that to the caller, which still has a tail text to
     * insert.
     */
    private void addLinkAtPosition(int position,List<PostInfo> listLink,int type) {
        if (listLink != null && list != null) {
            int size = listLink.size();
            for (int i = 0;i<size;i++) {
                PostInfo postInfo = listLink.get(i);
                postInfo.setPicOrLink(1);
                list.add(position + i ,postInfo);
            }
            if (type ==0) {
                addView();
            }
        }
    }

    /**
     * Same as addLinkAtPosition, but each item is also flagged 3 with status 0 so publish uploads
     * it.
     */
    private void addPicAtPosition(int position,List<PostInfo> listPic,int type) {
        if (listPic != null && list != null) {
            int size = listPic.size();
            for (int i = 0;i< size;i++) {
                PostInfo postInfo = listPic.get(i);
                postInfo.setPicOrLink(2);
                postInfo.setFlag(3); //新增图片，需上传
                postInfo.setStatus(0);
                list.add(position+i,postInfo);
            }
            if (type ==0) {
                addView();
            }
        }
    }

    /**
     * Common finishing step after an insertion: remove empty text rows, append a focused empty
     * row, and refresh the adapter.
     */
    private void addView() {
        removeView();
        addView(1);
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Inserts a text segment without refreshing; callers refresh afterwards through addView().
     */
    private void addEditAtPosition(int position,String value) {
        if (list != null) {
            PostInfo postInfo = new PostInfo();
            postInfo.setPicOrLink(0);
            postInfo.setPosterContent(value);
            list.add(position, postInfo);
        }
    }

    /***
     * 延时弹出软键盘
     * @param editText
     */
    private void showPan(final EditText editText) {
        if (editText != null) {
            // The Timer's run() executes after 300 ms on the Timer's own thread; cancelling it
            // inside run lets that thread end after this single task.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    InputMethodManager inputManager =
                            (InputMethodManager) editText.getContext().getSystemService(editText.getContext().INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText, 0);
                }
            },300);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same abandon confirmation as the title-bar back button.
        showDialog();
    }

    /**
     * Click handler for the footer: a tap there moves editing to the last text segment.
     */
    private final class OnClickLinear implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v != null) {
                int key = v.getId();
                switch (key) {
                    case R.id.post_edit_footviews:
                        requestFocuseEdit();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Clears every segment's focus flag.
     */
    private void resetFocuse() {
        if (list != null) {
            int size = list.size();
            for (int i= 0;i < size;i++) {
                list.get(i).setIsFocuse(0);
            }
        }
    }

    /**
     * Clears every focus flag except the one at position.
     */
    private void resetFocuse(int position) {
        if (list != null) {
            int size = list.size();
            for (int i= 0;i < size;i++) {
                if (i != position) {
                    list.get(i).setIsFocuse(0);
                }
            }
        }
    }

    /**
     * Needs at least two visible children and takes the second-to-last one as the row above the
     * footer, acting only if it is a LinearLayout whose first child is an EditText. It then marks
     * the last segment focused with its cursor at the end of the text and clears the other flags,
     * so a picker opened next inserts after that text.
     */
    private void requestFocuseEdit() {
        if (listView != null) {
            int count = listView.getChildCount();
            if (count >= 2) {
                View view = listView.getChildAt(count - 2);
                if (view != null && view instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout) view;
                    if (linearLayout != null && linearLayout.getChildCount() > 0) {
                        View viewChild = linearLayout.getChildAt(0);
                        if (viewChild != null && viewChild instanceof EditText) {
                            EditText editText = (EditText) viewChild;
                            editText.requestFocus();
                            if (list != null && list.size() >=1) {
                                list.get(list.size() - 1).setIsFocuse(1);
                                list.get(list.size() - 1).setCursorPoint(editText.getText().toString().length());
                                resetFocuse(list.size() - 1);
                            }
                            showPan(editText);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the segments' focus flags when the title is pressed, so getCurosrPoint finds no
     * focused segment and keeps position and cursorPoint as they were.
     */
    private final class OnEditTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            if (e != null) {
                int key = e.getAction();
                switch (key) {
                    case MotionEvent.ACTION_DOWN:
                        resetFocuse();
                        showPan(editTitle);
                        break;
                    default:
                        break;
                }
            }
            // Returning false leaves the touch unconsumed, so the title EditText still handles it
            // and gains focus normally.
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onCreate.
        ViewManager.getInstance().destoryActivity(ACTIVITY_POST_EDIT,this);
    }
}
