/*
 * Shows the detail page of one post or product: a square image pager with page dots, price, tag
 * words, rating, like state, receive records, a comment preview, the poster's other goods, and a
 * bottom sheet for choosing a style and quantity before adding to the cart or buying. setData
 * takes the post from the launching Intent, or fetches it by pid for web launches, and
 * baseMessagePost copies it into shared fields (postInfo, postId, customerId, listImageInfoBean)
 * that every later network callback and click handler reads. When the post's flag is neither 9 nor
 * 10, postMessage fetches the full record, marks it 9 and runs baseMessagePost again; isFinish
 * keeps the style sheet and the edit entry closed until that has happened or flag 10 was seen. One
 * OnClickCrotrol class serves every click, switching on the view id and using whatever state its
 * constructor captured. Results from the edit, comment and receive-record screens re-run the
 * matching loaders in onActivityResult.
 */
package com.elsadex.xmen.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.Constants;
import com.elsadex.xmen.common.entity.CommentInfo;
import com.elsadex.xmen.common.entity.GoodInfo;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.RightInfo;
import com.elsadex.xmen.common.entity.TagMessage;
import com.elsadex.xmen.common.entity.UserAccept;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CustomerScrollView;
import com.elsadex.xmen.common.util.DialogUtil;
import com.elsadex.xmen.common.util.FileUtils;
import com.elsadex.xmen.common.util.GenerateRQCodeUtil;
import com.elsadex.xmen.common.util.GoodsBeanToPostInfoUtil;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MyViewGroup;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.common.util.ShareUtil;
import com.elsadex.xmen.common.util.StringToListUtil;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.CommentAdapter;
import com.elsadex.xmen.view.adapter.DetailImagePagerAdapter;
import com.elsadex.xmen.view.myview.CommentView;
import com.elsadex.xmen.view.viewmanager.ViewManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帖子详情列表页，商品列表超链接页面
 */
public class DetailActivity extends MyActivity implements CustomerScrollView.OnScrollListener{
    public static final String TAG = "DetailActivity";
    /**
     * Separator used by hasTag to cut the tag text into separate clickable words; it is two
     * spaces, so single spaces stay inside a word.
     */
    private final static String SPILT_STRING = "  ";
    /**
     * Key under which this screen registers itself with ViewManager in onCreate and removes itself
     * in onDestroy.
     */
    private static int DETAIL_ACTIVITY = 111;
    /**
     * Request code for DetailMoreCommentActivity; a RESULT_OK return reloads the comment preview.
     */
    private static int DETAIL_COMMENT_REQUESTCODE = 122;
    /**
     * Request code for ReceiveInformationActivity; a RESULT_OK return also reloads the comment
     * preview, through the same branch as the comment screen.
     */
    private static final int PERSONGET_REQUESTCODE = 123;
    /**
     * Request code shared by ProductEditActivity and UserAddActivity; a RESULT_OK return carrying
     * "list" replaces postInfo and refreshes the page with baseMessagePost(1).
     */
    private static final int APPEND_REQUESTCODE = 3;
    // 装banner图片view集合
    private List<ImageView> listImage;
    // 用户ID、商品ID、发帖用户名、发帖内容、来自聊天或者帖子的内容、商家ID、发帖时间、发帖图片URL(图片详情传给单张图片)、图片的集合
    private String userId, postId, userName, contentIntent, customerId, timeIntent, path;
    // 商品专有集合对象
    private List<PostInfo> listPost = new ArrayList<>();
    /**
     * Images of the current post, set in baseMessagePost; showPopup loads the first entry as the
     * sheet thumbnail, so it has to hold at least one image before the sheet opens. listPost above
     * is rebuilt from it in showView as one PostInfo per image for the pager, and listImage holds
     * the page dots, which exist only when there is more than one image.
     */
    private List<ImageInfoBean> listImageInfoBean;
    /**
     * postInfo is the post being shown and is replaced by the Intent, the web fetch, postMessage
     * or an edit result; postInfoTag is assigned alongside it in setData, getMessageFromWeb and
     * onActivityResult, but not in postMessage.
     */
    private PostInfo postInfo, postInfoTag;
    /**
     * Launch type read from the Intent. Values 4 and 8 open the full comment screen as soon as
     * comments load, and 3 makes leaving the page report RESULT_OK. onActivityResult sets it to 0
     * before reloading comments, so the automatic jump happens only once.
     */
    private int type;
    // 商品是否有款式的标记、屏幕的宽度、高度、其他商品图片大小
    private int flag, screeWidth, screeHeight, imageSize;
    /**
     * Display density used for every dp-to-pixel conversion here, in the form (int)(dp * scale +
     * 0.5); for example 18dp at density 2.0 gives 36.5, which truncates to 36px.
     */
    private float scale;
    private TextView textShareNumbr, textMoreComment, textFeight, textCommentNumber,textContent;
    private TextView textUserName, textContentTag, textPriceTag,textPrice,textRecordNumber, textContentOne,
            textContentTwo, textContentThree, textContentFour,textLookOther, textRightNumber;
    // 评论适配器
    private CommentAdapter commentAdapter;
    // 自定义ScrollView、listView用于显示评论
    private CustomerScrollView scrollView;
    private CommentView listViewComment;
    /**
     * popupWindow is the image overlay scheduled by initPopupWindow when the flag is 10 and closed
     * again in onResume; popupWindowSpeci is the style and quantity sheet, built anew on every
     * showPopup call.
     */
    private PopupWindow popupWindow, popupWindowSpeci;
    /**
     * Owner menu created by initDialog and shown by the edit buttons; it stays null when the
     * viewer is not the poster, and then those buttons do nothing.
     */
    private AlertDialog alertDialog;
    /**
     * Layout for the 0.5dp divider in the style sheet, with 18dp side margins and an 8dp top
     * margin; fillPopup anchors it below the sheet image when the goods have no styles.
     */
    private RelativeLayout.LayoutParams paramsPopup;
    private ViewPager viewPager;
    private LinearLayout linearTag, linearPoint, linearLike, linearForwrad, linearContact, linearJoin, linearBuy;
    private ImageView imageLike, imageIcon, imageOne, imageTwo, imageThree, imageFour;
    private RatingBar ratingBar;
    private RelativeLayout relateveRecord, relativeMorePost, relativeHead, textNoComment, realativeLayout,relativeGoodSpeci;
    private LinearLayout textBack, linearImageOne, linearImageTwo, linearBackHide, linearEdit, linearEditHide,linearHead;
    private FrameLayout frameLayout, frameShopping, frameShoppingHide;
    private TextView textRight, textAppend;
    private View viewLineTag, viewLineTagHeight, viewLineRecord, viewLineBelow,viewLineSpeciTop,viewLineTagTop,viewLineRecordHeight, viewLineComment, viewLineNoComment, viewLineCommentBottom;
    // 用于显示购物车的数量
    private TextView textShoppingNumber, textShoppingNumbers;
    HashMap<String, List<TagMessage>> map = new HashMap<>();
    /**是否点击了喜欢*/
    public boolean isRightEnable = false;
    /**
     * Stays 0 until rightInfo's request returns, with either result; like taps are ignored while
     * it is 0 because the heart's tag, which decides the toggle direction, is only set by that
     * request. isRightEnable above blocks a second like request until setIsRight's callback clears
     * it.
     */
    private int rightStatus = 0;
    /**是否点击了加入购物车*/
    private boolean isJoinEnable = false;
    /**
     * isFinish turns true when postMessage's callback runs or showView sees flag 10; until then
     * the style sheet and the edit entry only show a waiting toast. isJoinEnable above blocks a
     * second add-to-cart request until addShoppingCart's callback clears it.
     */
    private boolean isFinish = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration, layout and view lookup come before setData, because setData reaches
        // baseMessagePost, which writes into the views found by initCrotrol.
        super.onCreate(savedInstanceState);
        ViewManager.getInstance().addActivity(DETAIL_ACTIVITY, this);
        setContentView(R.layout.activity_detail_two);
        initCrotrol();
        setData();

    }

    /**
     * 初始化控件
     */
    private void initCrotrol() {
        textBack = (LinearLayout) findViewById(R.id.detail_back);
        viewPager = (ViewPager) findViewById(R.id.pager);
        linearPoint = (LinearLayout) findViewById(R.id.detail_points);
        textContent = (TextView) findViewById(R.id.detail_content);
        textPrice = (TextView) findViewById(R.id.detail_price);
        frameLayout = (FrameLayout) findViewById(R.id.detail_frame);
        relateveRecord = (RelativeLayout) findViewById(R.id.detail_record);
        textRecordNumber = (TextView) findViewById(R.id.detail_receive_number);
        textCommentNumber = (TextView) findViewById(R.id.detail_commum_mumber);
        viewLineComment = findViewById(R.id.detail_commum_line);
        listViewComment = (CommentView) findViewById(R.id.detail_comment_list);
        // The comment adapter starts with no data and is attached at once; commentReplyMessage
        // later hands it the preview list and attaches it again.
        commentAdapter = new CommentAdapter(null, this, 0);
        listViewComment.setAdapter(commentAdapter);
        textNoComment = (RelativeLayout) findViewById(R.id.detail_no_comment);
        viewLineCommentBottom = findViewById(R.id.detail_commum_bottom_line);
        textMoreComment = (TextView) findViewById(R.id.detail_more_comment);
        relativeMorePost = (RelativeLayout) findViewById(R.id.detail_more_post);
        imageIcon = (ImageView) findViewById(R.id.detail_icon);
        textUserName = (TextView) findViewById(R.id.detail_user_name);
        linearImageOne = (LinearLayout) findViewById(R.id.detail_other_post);
        linearImageTwo = (LinearLayout) findViewById(R.id.detail_other_post_two);

        imageOne = (ImageView) findViewById(R.id.detail_image_one);
        textContentOne = (TextView) findViewById(R.id.detail_text_one);
        imageTwo = (ImageView) findViewById(R.id.detail_image_two);
        textContentTwo = (TextView) findViewById(R.id.detail_text_two);
        imageThree = (ImageView) findViewById(R.id.detail_image_three);
        textContentThree = (TextView) findViewById(R.id.detail_text_three);
        imageFour = (ImageView) findViewById(R.id.detail_image_four);
        textContentFour = (TextView) findViewById(R.id.detail_text_four);
        linearTag = (LinearLayout) findViewById(R.id.main_tag);
        textContentTag = (TextView) findViewById(R.id.detail_tag_content);
        viewLineTag = findViewById(R.id.detail_tag_line);
        imageLike = (ImageView) findViewById(R.id.detail_islike);
        linearLike = (LinearLayout) findViewById(R.id.detail_like);
        linearForwrad = (LinearLayout) findViewById(R.id.detail_forward);
        linearContact = (LinearLayout) findViewById(R.id.detail_contact);
        linearBuy = (LinearLayout) findViewById(R.id.detail_buy);
        linearJoin = (LinearLayout) findViewById(R.id.detail_join);
        textPriceTag = (TextView) findViewById(R.id.detail_price_tag);
        viewLineTagHeight=findViewById(R.id.detail_tag_line_height);
        viewLineRecord=findViewById(R.id.detail_record_line);
        viewLineRecordHeight=findViewById(R.id.detail_record_line_height);
        textRight= (TextView) findViewById(R.id.detail_right);
        linearBackHide= (LinearLayout) findViewById(R.id.detail_back_hide);
        scrollView = (CustomerScrollView) findViewById(R.id.detail_scroll);
        viewLineTagTop = findViewById(R.id.detail_line_appends);
        textShoppingNumber = (TextView) findViewById(R.id.detail_shopping_numbers_hide);
        textShoppingNumbers = (TextView) findViewById(R.id.detail_shopping_numbers);
        frameShopping= (FrameLayout) findViewById(R.id.detail_shopping);
        frameShoppingHide= (FrameLayout) findViewById(R.id.detail_shopping_hide);
        textAppend= (TextView) findViewById(R.id.detail_append_texts);
        textFeight= (TextView) findViewById(R.id.detail_feight);
        ratingBar= (RatingBar) findViewById(R.id.detail_rating);
        textRightNumber= (TextView) findViewById(R.id.detail_commun);
        textShareNumbr= (TextView) findViewById(R.id.detail_post_forward_number);
        viewLineNoComment= findViewById(R.id.detail_no_commum_line);
        realativeLayout= (RelativeLayout) findViewById(R.id.relative_detail);
        linearEdit= (LinearLayout) findViewById(R.id.detail_product_edit);
        linearEditHide= (LinearLayout) findViewById(R.id.detail_product_edit_hide);
        relativeHead= (RelativeLayout) findViewById(R.id.detail_product_relative);
        linearHead= (LinearLayout) findViewById(R.id.detail_product_hide);
        textLookOther= (TextView) findViewById(R.id.detail_look_other);
        viewLineBelow = findViewById(R.id.detail_record_line_below);
        viewLineSpeciTop = findViewById(R.id.detail_goods_speci_top);
        relativeGoodSpeci = (RelativeLayout) findViewById(R.id.detail_goods_speci_relative);

        // Screen size in pixels: the width sets the square image frame, the scroll fade range in
        // onScroll and the size of the other-goods thumbnails, and the height sizes both popups.
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        screeWidth = windowManager.getDefaultDisplay().getWidth(); // 屏幕宽（像素，如：480px）
        screeHeight = windowManager.getDefaultDisplay().getHeight(); // 屏幕高（像素，如：480px）
        // The image frame is made a square as wide as the screen, for example 1080 x 1080 on a
        // 1080px wide display.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screeWidth, screeWidth);
        frameLayout.setLayoutParams(params);
        // 显示虚线的方式
        scale = this.getResources().getDisplayMetrics().density;
        // Divider height of 0.5dp; at density 3.0 this is (int)(1.5 + 0.5) = 2px, and at density
        // 1.0 it is (int)1.0 = 1px.
        paramsPopup = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.5 * scale + 0.5));
        paramsPopup.leftMargin = (int) (18 * scale + 0.5);
        paramsPopup.rightMargin = (int) (18 * scale + 0.5);
        paramsPopup.topMargin = (int) (8 * scale + 0.5);

        // Each view gets its own OnClickCrotrol built with no captured state; the shared onClick
        // tells the views apart by id.
        textBack.setOnClickListener(new OnClickCrotrol());
        linearBackHide.setOnClickListener(new OnClickCrotrol());
        relateveRecord.setOnClickListener(new OnClickCrotrol());
        linearLike.setOnClickListener(new OnClickCrotrol());
        linearForwrad.setOnClickListener(new OnClickCrotrol());
        linearContact.setOnClickListener(new OnClickCrotrol());
        relativeMorePost.setOnClickListener(new OnClickCrotrol());
        linearJoin.setOnClickListener(new OnClickCrotrol());
        linearBuy.setOnClickListener(new OnClickCrotrol());
        frameShopping.setOnClickListener(new OnClickCrotrol());
        frameShoppingHide.setOnClickListener(new OnClickCrotrol());
        linearEdit.setOnClickListener(new OnClickCrotrol());
        linearEditHide.setOnClickListener(new OnClickCrotrol());
        relativeGoodSpeci.setOnClickListener(new OnClickCrotrol());
        // Scrolling drives the fade between the two header bars in onScroll.
        scrollView.setOnScrollListener(this);

    }

    /**
     * 从个人中心或Web得到数据
     */
    private void setData() {
        // userId is the logged-in user's id as text; "+ \"\"" turns a missing id into the text
        // "null", and the field stays null when there is no login map at all.
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (map != null) {
            userId = map.get("id") + "";
        }
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras nothing is loaded and the page keeps its layout defaults.
        if (bundle != null) {
            /**从Web过来的为1，App内部为0*/
            int web = bundle.getInt("web", 0);
            // In-app launches carry the post itself; content and time are kept only for types 4
            // and 8, because only then are they passed on to the comment screen.
            if (web == 0) {
                type = bundle.getInt("type");
                if (type == 4 || type == 8) {
                    contentIntent = bundle.getString("content");
                    timeIntent = bundle.getString("time");
                }
                postInfo = (PostInfo) bundle.getSerializable("list");
                postInfoTag = postInfo;
                // Type 0 loads the base data and also starts the other-goods, like, receive-record
                // and comment requests.
                baseMessagePost(0);
            } else if (web == 1) {
                // Web launches carry only a post id, so the post has to be fetched first; see
                // getMessageFromWeb.
                String pid = bundle.getString("pid");
                getMessageFromWeb(pid);
            }
        }
    }

    /**
     * 横向滑动图片的父控件布局
     */
    private void initPopupWindow() {
        // Full-width overlay whose height is the screen minus 44.5dp, for example 1920 - 134 =
        // 1786px at density 3.0.
        View view = getLayoutInflater().inflate(R.layout.popup_images, null);
        LinearLayout linearBack = (LinearLayout) view.findViewById(R.id.popup_image_back);
        popupWindow = new PopupWindow(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // popupwindow高度
        popupWindow.setHeight(screeHeight - (int) (44.5 * scale + 0.5));
        // Neither focusable nor closed by outside touches, so only the back area inside the
        // overlay or onResume closes it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);

        // Background drawable for the overlay; PopupWindow needs one set to draw anything behind
        // the content view.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        popupWindow.setBackgroundDrawable(dw);
        linearBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // 延时展示
        new Handler().postDelayed(new Runnable() {
            // Shown 1.5 seconds after scheduling, anchored to the top centre of the page root.
            @Override
            public void run() {
                // 展示的位置; not on a page that was left before the delay ended.
                if (!isFinishing()) {
                    popupWindow.showAtLocation(realativeLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        }, 1500);
    }

    /**
     * 设置底部导航样式
     */
    private void updateStyle(int position) {
        // Lights the dot at position and dims the rest; nothing happens when the post had one
        // image or none, because no dots were built then.
        if (listImage == null || listImage.size() == 0) {
            return;
        }
        int size = listImage.size();
        for (int i = 0; i < size; i++) {
            ImageView imageView = listImage.get(i);
            if (position == i) {
                imageView.setImageResource(R.drawable.icon_liang);
            } else {
                imageView.setImageResource(R.drawable.icon_buliang);
            }
        }
    }

    /**
     * 收件信息显示
     */
    private void acceptMessage() {
        // Shows the receive-record row with its count and surrounding dividers when the server
        // reports a non-zero size; a size of 0 leaves the row as it already was.
        XMenModel.getInstance().getGetService().getAcceptInfomation(userId, postId, new CallbackListener() {
            @Override
            public void onError(String error) {
                Toast.makeText(DetailActivity.this, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCallback(Object result) {
                UserAccept userAccept = (UserAccept) result;
                int size = userAccept.getSize();
                if (size != 0) {
                    relateveRecord.setVisibility(View.VISIBLE);
                    textRecordNumber.setText(size + "");
                    viewLineTag.setVisibility(View.VISIBLE);
                    viewLineTagHeight.setVisibility(View.VISIBLE);
                    viewLineRecord.setVisibility(View.VISIBLE);
                    viewLineRecordHeight.setVisibility(View.VISIBLE);
                    viewLineBelow.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 评论显示方法
     */
    private void commentReplyMessage() {
        // Loads all comments, writes the count after the comment label (for example label + 3),
        // and either shows a short preview or the empty-comment row.
        XMenModel.getInstance().getCommentService().getCommentPublishInfo(postId, new CallbackListener() {
            @Override
            public void onError(String error) {
                Toast.makeText(DetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object result) {
                List<CommentInfo> listComment = (List<CommentInfo>) result;
                if (listComment != null) {
                    int size = listComment.size();
                    String comment = getResources().getString(R.string.comment);
                    textCommentNumber.setText(comment + size);

                    // With comments, the list, its dividers and the more-comments link are shown
                    // and the empty row hidden; the else branch does the opposite.
                    if (size > 0) {
                        viewLineRecord.setVisibility(View.VISIBLE);
                        viewLineRecordHeight.setVisibility(View.VISIBLE);
                        listViewComment.setVisibility(View.VISIBLE);
                        viewLineComment.setVisibility(View.VISIBLE);
                        viewLineCommentBottom.setVisibility(View.VISIBLE);
                        textMoreComment.setVisibility(View.VISIBLE);
                        viewLineNoComment.setVisibility(View.GONE);
                        textNoComment.setVisibility(View.GONE);
                        // The preview always starts with the first comment, then keeps adding the
                        // following ones until a tag-0 comment meets another tag-0 comment.
                        // Example: tags [0, 1, 1, 0, 1] stop at index 3, giving three entries;
                        // when the first tag is not 0 every comment is added.
                        List<CommentInfo> list = new ArrayList<>();
                        list.add(listComment.get(0));
                        // This local type shadows the field of the same name only inside this
                        // block; the check further down reads the activity's launch type.
                        int type = listComment.get(0).getTag();
                        int nextType = 0;
                        for (int i = 1; i < size; i++) {
                            nextType = listComment.get(i).getTag();
                            if (type == 0 && nextType == type) {
                                break;
                            }
                            list.add(listComment.get(i));
                        }
                        commentAdapter.getData(list);
                        listViewComment.setAdapter(commentAdapter);
                        // The more-comments link captures the full list, not the preview, and
                        // hands it to the comment screen.
                        textMoreComment.setOnClickListener(new OnClickCrotrol(listComment));
                    } else {
                        viewLineRecord.setVisibility(View.VISIBLE);
                        viewLineRecordHeight.setVisibility(View.VISIBLE);
                        listViewComment.setVisibility(View.GONE);
                        viewLineCommentBottom.setVisibility(View.GONE);
                        textMoreComment.setVisibility(View.GONE);
                        viewLineComment.setVisibility(View.GONE);
                        textNoComment.setVisibility(View.VISIBLE);
                        viewLineNoComment.setVisibility(View.VISIBLE);
                        // Tapping the empty row opens the comment screen with an empty list.
                        textNoComment.setOnClickListener(new OnClickCrotrol());
                    }
                    // For launch types 4 and 8 the full comment screen opens automatically with
                    // type 1 plus the content and time from the Intent; onActivityResult resets
                    // the field to 0 so the next reload does not open it again.
                    if (type == 4 || type == 8) {
                        // 跳转评论页
                        Intent intentCommentMore = new Intent(DetailActivity.this, DetailMoreCommentActivity.class);
                        Bundle bundleCommentMore = new Bundle();
                        bundleCommentMore.putSerializable("list", (Serializable) listComment);
                        bundleCommentMore.putString("postId", postId);
                        bundleCommentMore.putInt("type", 1);
                        bundleCommentMore.putString("content", contentIntent);
                        bundleCommentMore.putString("time", timeIntent);
                        intentCommentMore.putExtras(bundleCommentMore);
                        startActivityForResult(intentCommentMore, DETAIL_COMMENT_REQUESTCODE);
                    }
                }
            }
        });
    }

    /**
     * 获取发帖人的其他商品
     */
    private void publishPoster() {
        // Fetches the poster's goods with the fixed paging arguments shown, converts them to
        // PostInfo and fills up to four cells in two rows.
        XMenModel.getInstance().getPersonService().goodsMessage(userId, customerId, 0, 5, 1, new CallbackListener() {
            @Override
            public void onError(String error) {
                Toast.makeText(DetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object result) {
                List<GoodsBean> listPosts = (List<GoodsBean>) result;
                List<PostInfo> listPost = GoodsBeanToPostInfoUtil.listGoodsToListPost(listPosts);
                if (listPost != null) {
                    int size = listPost.size();
                    // With one item or none the current post leaves nothing else to show, so only
                    // the heading is hidden.
                    if (size > 1) {
                        // 从列表中移除当前帖子
                        for (int i = 0; i < size; i++) {
                            int postIds = listPost.get(i).getPosterId();
                            // Removes the first entry whose id matches this post, so the grid only
                            // lists other goods.
                            if (Integer.parseInt(postId) == postIds) {
                                listPost.remove(i);
                                break;
                            }
                        }
                        // Two thumbnails per row share the width left after 56dp; at 1080px and
                        // density 3.0 this is (1080 - 168) / 2 = 456px, and the same value sizes
                        // the image requests.
                        imageSize = (screeWidth - (int) (56 * scale + 0.5)) / 2;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
                        LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(imageSize, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Gap between a thumbnail and its caption, in raw pixels.
                        paramsText.topMargin = 10;
                        // Sizes 1 to 4 fill that many cells; 1 and 2 also give the first row the
                        // page-end margins because the second row stays hidden. Five or more fill
                        // all four cells and pass 3, so the first row keeps its layout margins.
                        switch (listPost.size()) {
                            case 0:
                                textLookOther.setVisibility(View.GONE);
                                break;
                            case 1:
                                fristImage(listPost, params, paramsText, 1);
                                break;
                            case 2:
                                fristImage(listPost, params, paramsText, 2);
                                secondImage(listPost, params, paramsText, 2);
                                break;
                            case 3:
                                fristImage(listPost, params, paramsText, 3);
                                secondImage(listPost, params, paramsText, 3);
                                threeImage(listPost, params, paramsText);
                                break;
                            case 4:
                                fristImage(listPost, params, paramsText, 4);
                                secondImage(listPost, params, paramsText, 4);
                                threeImage(listPost, params, paramsText);
                                fourImage(listPost, params, paramsText);
                                break;
                            default:
                                fristImage(listPost, params, paramsText, 3);
                                secondImage(listPost, params, paramsText, 3);
                                threeImage(listPost, params, paramsText);
                                fourImage(listPost, params, paramsText);
                                break;
                        }
                    } else {
                        // Reached when the fetched list had at most one entry; the heading for
                        // other goods is hidden.
                        LinearLayout.LayoutParams paramsRela = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramsRela.bottomMargin = (int)(60*scale+0.5);
                        paramsRela.topMargin = (int)(8*scale+0.5);
                        textLookOther.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 标签填充
     *
     * @param tag
     * @param value
     */
    private void hasTag(int tag, String value) {
        // Tag 0 hides the tag row and shows the divider above the style row; tag 1 shows the row
        // with each word clickable; any other value leaves these views as they were.
        switch (tag) {
            case 0:
                linearTag.setVisibility(View.GONE);
                viewLineTag.setVisibility(View.GONE);
                viewLineSpeciTop.setVisibility(View.VISIBLE);
                break;
            case 1:
                viewLineSpeciTop.setVisibility(View.GONE);
                linearTag.setVisibility(View.VISIBLE);
                viewLineTag.setVisibility(View.GONE);
                viewLineTagTop.setVisibility(View.GONE);
                if (value != null) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(value);
                    String[] valueArray = value.split(SPILT_STRING);
                    if (valueArray != null) {
                        int start = 0;
                        for (int i = 0; i < valueArray.length; i++) {
                            // Each span is placed at its word's first occurrence after the end of
                            // the previous word. Splitting on two spaces also yields empty pieces
                            // when separators repeat, which produce zero-length spans.
                            int index = value.indexOf(valueArray[i], start);
                            // Each word becomes an OnTextClick of type 0 that searches for that
                            // word. Example: "red  coat" splits into "red" and "coat", giving
                            // spans 0-3 and 5-9.
                            builder.setSpan(new OnTextClick(valueArray[i], 0), index,
                                    index + valueArray[i].length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            start = index + valueArray[i].length();
                        }
                    }
                    // LinkMovementMethod is what lets the spans receive taps; the view is then
                    // made non-focusable.
                    textContentTag.setMovementMethod(LinkMovementMethod.getInstance());
                    textContentTag.setFocusable(false);
                    textContentTag.setText(builder);
                }
                break;
        }
    }

    /**
     * 获取第一张图片及信息
     *
     * @param listPost
     * @param params        图片的大小设置
     * @param paramsText    文字标题的大小设置
     * @param type          为1或2时重新设置布局边距
     */
    private void fristImage(List<PostInfo> listPost, LinearLayout.LayoutParams params,
                            LinearLayout.LayoutParams paramsText, int type) {
        // Fills the first cell from the first item. For layout types 1 and 2 the first row takes a
        // 60dp bottom and 8dp top margin because it is the last visible row.
        if (listPost == null || listPost.size() < 1) {
            return;
        }
        linearImageOne.setVisibility(View.VISIBLE);
        if (type == 1 || type == 2) {
            LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsLinear.bottomMargin = (int)(60*scale+0.5);
            paramsLinear.topMargin = (int)(8*scale+0.5);
            linearImageOne.setLayoutParams(paramsLinear);
        }
        // The caption is the item's text passed through StringToListUtil.getString; the thumbnail
        // is the item's first image.
        List<ImageInfoBean> listImage = listPost.get(0).getListImageInfoBean();
        String content = listPost.get(0).getPosterContent();
        content = StringToListUtil.getString(content);
        textContentOne.setText(content);
        textContentOne.setLayoutParams(paramsText);
        // Items without images get only a caption; the cell is sized, loaded and made clickable
        // only when an image exists, and the click opens that item's detail page.
        if (listImage != null) {
            int size = listImage.size();
            if (size > 0) {
                imageOne.setLayoutParams(params);
                ImageLoaderHelper.setImageWithImagePath(listImage.get(0).getPath(), imageOne, this,
                        imageSize, imageSize);
                imageOne.setOnClickListener(new OnClickCrotrol(listPost.get(0)));
            }
        }
    }

    /**
     * 获取第二张图片及信息
     *
     * @param listPost
     * @param params        图片的大小设置
     * @param paramsText    文字标题的大小设置
     * @param type          为1或2时重新设置布局边距
     */
    private void secondImage(List<PostInfo> listPost, LinearLayout.LayoutParams params,
                             LinearLayout.LayoutParams paramsText, int type) {
        // Second cell, on the same first row as the first cell; it repeats the margin rule for
        // layout types 1 and 2 on that row.
        if (listPost == null || listPost.size() < 2) {
            return;
        }
        linearImageOne.setVisibility(View.VISIBLE);
        if (type == 1 || type == 2) {
            LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsLinear.bottomMargin = (int)(60*scale+0.5);
            paramsLinear.topMargin = (int)(8*scale+0.5);
            linearImageOne.setLayoutParams(paramsLinear);
        }
        List<ImageInfoBean> listImage = listPost.get(1).getListImageInfoBean();
        String content = listPost.get(1).getPosterContent();
        content = StringToListUtil.getString(content);
        textContentTwo.setText(content);
        textContentTwo.setLayoutParams(paramsText);
        if (listImage != null) {
            int size = listImage.size();
            if (size > 0) {
                imageTwo.setLayoutParams(params);
                ImageLoaderHelper.setImageWithImagePath(listImage.get(0).getPath(), imageTwo, this,
                        imageSize, imageSize);
                imageTwo.setOnClickListener(new OnClickCrotrol(listPost.get(1)));
            }
        }
    }

    /**
     * 获取第三张图片及信息
     *
     * @param listPost
     * @param params     图片的大小设置
     * @param paramsText 文字标题的大小设置
     */
    private void threeImage(List<PostInfo> listPost, LinearLayout.LayoutParams params,
                            LinearLayout.LayoutParams paramsText) {
        // Third cell, on the second row, shown only when at least three items remain.
        if (listPost == null || listPost.size() < 3) {
            return;
        }
        linearImageTwo.setVisibility(View.VISIBLE);
        List<ImageInfoBean> listImage = listPost.get(2).getListImageInfoBean();
        String content = listPost.get(2).getPosterContent();
        content = StringToListUtil.getString(content);
        textContentThree.setText(content);
        textContentThree.setLayoutParams(paramsText);
        if (listImage != null) {
            int size = listImage.size();
            if (size > 0) {
                imageThree.setLayoutParams(params);
                ImageLoaderHelper.setImageWithImagePath(listImage.get(0).getPath(), imageThree, this,
                        imageSize, imageSize);
                imageThree.setOnClickListener(new OnClickCrotrol(listPost.get(2)));
            }
        }
    }

    /**
     * 获取第四张图片及信息
     *
     * @param listPost
     * @param params     图片的大小设置
     * @param paramsText 文字标题的大小设置
     */
    private void fourImage(List<PostInfo> listPost, LinearLayout.LayoutParams params,
                           LinearLayout.LayoutParams paramsText) {
        // Fourth cell, on the second row, shown only when at least four items remain.
        if (listPost == null || listPost.size() < 4) {
            return;
        }
        linearImageTwo.setVisibility(View.VISIBLE);
        List<ImageInfoBean> listImage = listPost.get(3).getListImageInfoBean();
        String content = listPost.get(3).getPosterContent();
        content = StringToListUtil.getString(content);
        textContentFour.setText(content);
        textContentFour.setLayoutParams(paramsText);
        if (listImage != null) {
            int size = listImage.size();
            if (size > 0) {
                imageFour.setLayoutParams(params);
                ImageLoaderHelper.setImageWithImagePath(listImage.get(0).getPath(), imageFour, this,
                        imageSize, imageSize);
                imageFour.setOnClickListener(new OnClickCrotrol(listPost.get(3)));
            }
        }
    }

    /**
     * 删除一条发帖数据
     *
     * @param posterId
     */
    private void showDialogDelete(final String posterId) {
        // Confirms deletion in a themed dialog. Confirming shows a progress dialog and calls
        // deletePost; failure closes it and shows a toast, success records an analytics event,
        // broadcasts a refresh and closes this page. Cancelling only closes the dialog.
        ContextThemeWrapper theme = new ContextThemeWrapper(this, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(theme);
        String deleteMakeSure = getResources().getString(R.string.delete_make_sure);
        String deleteOk = getResources().getString(R.string.delete_ok);
        String deleteExit = getResources().getString(R.string.delete_exit);
        builder.setMessage(deleteMakeSure);
        builder.setPositiveButton(deleteOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProgressDialogManager.getInstance().startProgressDialog(DetailActivity.this, "");
                XMenModel.getInstance().getPostService().deletePost(posterId, new CallbackListener() {
                    @Override
                    public void onError(String error) {
                        String posterDeleteFailed = getResources().getString(R.string.poster_delete_failed);
                        ProgressDialogManager.getInstance().stopProgressDialog();
                        Toast.makeText(DetailActivity.this, posterDeleteFailed, Toast.LENGTH_LONG)
                                .show();
                    }

                    @Override
                    public void onCallback(Object result) {
                        String posterDeleteSuccess = getResources().getString(R.string.goods_delete_ok);
                        MobclickAgent.onEvent(DetailActivity.this, Constants.UMENG_EVENT_DELETE_POSTER);
                        ProgressDialogManager.getInstance().stopProgressDialog();
                        Toast.makeText(DetailActivity.this, posterDeleteSuccess, Toast.LENGTH_LONG)
                                .show();
                        // 发送广播通知发帖删除
                        Intent intentBro = new Intent();
                        // Other screens listening for this action can refresh their lists after
                        // the delete.
                        intentBro.setAction("com.main.refresh");
                        sendBroadcast(intentBro);
                        finish();
                    }
                });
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
     * 获取已点击过的喜欢爱心图标，并显示
     */
    private void rightInfo() {
        // Loads the like count and whether the current user likes the post. Either result sets
        // rightStatus to 1, which unlocks like taps.
        XMenModel.getInstance().getRightService().getRightInfo(postId, userId,0, new CallbackListener() {
            @Override
            public void onError(String error) {
                Toast.makeText(DetailActivity.this, error, Toast.LENGTH_SHORT).show();
                rightStatus = 1;
            }

            @Override
            public void onCallback(Object result) {
                rightStatus = 1;
                RightInfo rightInfo = (RightInfo) result;
                String right = getResources().getString(R.string.right);
                String rightNumbr=rightInfo.getRightNumber();
                // Shown as the like label, the count and a trailing comma.
                textRightNumber.setText(right + rightNumbr + ",");
                int isRight = rightInfo.getIsRighted();
                // The heart's tag records the state the next tap acts on: "0" while liked, "1"
                // while not liked; the like click reads it to choose the request.
                if (isRight == 1) {
                    imageLike.setImageResource(R.drawable.detail_like);
                    textRight.setTextColor(getResources().getColor(R.color.prices_colors));
                    imageLike.setTag("0");
                } else {
                    imageLike.setImageResource(R.drawable.detail_not_like);
                    textRight.setTextColor(getResources().getColor(R.color.userName_password_hint_text_color_loginActivity));
                    imageLike.setTag("1");
                }
            }
        });
    }

    /**
     * 会员喜欢
     */
    private void setIsRight(int type) {
        // Sends the like toggle with the given type: the click handler passes 1 when the heart was
        // in the liked state and 2 otherwise. The click has already flipped the icon.
        XMenModel.getInstance().getRightService().right(postId,type+"", userId, new CallbackListener() {
            @Override
            public void onError(String error) {
                isRightEnable = false;
                Toast.makeText(DetailActivity.this, error, Toast.LENGTH_SHORT).show();
                // On error the tag has not changed, so the icon and colour are put back to match
                // it.
                if (imageLike.getTag().equals("0")) {
                    imageLike.setImageResource(R.drawable.detail_like);
                    textRight.setTextColor(getResources().getColor(R.color.prices_colors));
                } else {
                    imageLike.setImageResource(R.drawable.detail_not_like);
                    textRight.setTextColor(getResources().getColor(R.color.userName_password_hint_text_color_loginActivity));
                }
            }

            @Override
            public void onCallback(Object result) {
                // On success the count, icon, colour and tag all follow the server's answer, and a
                // new tap is allowed again.
                isRightEnable = false;
                RightInfo rightInfo = (RightInfo) result;
                String right = getResources().getString(R.string.right);
                String rightNumbr=rightInfo.getRightNumber();
                textRightNumber.setText(right + rightNumbr + ",");
                int isRight = rightInfo.getIsRighted();
                if (isRight == 1) {
                    imageLike.setImageResource(R.drawable.detail_like);
                    textRight.setTextColor(getResources().getColor(R.color.prices_colors));
                    imageLike.setTag("0");
                } else {
                    imageLike.setImageResource(R.drawable.detail_not_like);
                    textRight.setTextColor(getResources().getColor(R.color.userName_password_hint_text_color_loginActivity));
                    imageLike.setTag("1");
                }
            }
        });
    }

    /**
     * 获取商品ID
     *
     * @param textView
     * @return
     */
    private int getId(TextView textView) {
        // Returns the id of the style whose index is stored as text in the quantity view's tag, as
        // written by updateStyles; 0 when the index is outside the style list.
        int id = 0;
        // 标记的position，用于取出对应的价格及剩余数量，及相关信息
        int position = Integer.parseInt(textView.getTag().toString());
        //商品规格集合
        List<GoodInfo> listGood = postInfo.getListGood();
        if (listGood != null && listGood.size() > position) {
            GoodInfo goodInfo = listGood.get(position);
            id = goodInfo.getId();
        }
        return id;
    }

    /**
     * 获取商品价格
     *
     * @param textView
     * @return
     */
    private String getPrice(TextView textView) {
        // Price of the style at the tagged index; null for a null view or an index outside the
        // list.
        if (textView == null) {
            return null;
        }
        //获取当前商品的位置
        int position = Integer.parseInt(textView.getTag().toString());
        //商品规格集合
        List<GoodInfo> listGood = postInfo.getListGood();
        String price = null;
        if (listGood != null && listGood.size() > position) {
            //获取当前的商品规格
            GoodInfo goodInfo = listGood.get(position);
            price = goodInfo.getPrice();
        }
        return price;
    }

    /**
     * 获取商品款式
     *
     * @param textView
     * @return
     */
    private String getSpeci(TextView textView) {
        // Style name of the style at the tagged index; null for a null view or an index outside
        // the list.
        if (textView == null) {
            return null;
        }
        //获取当前商品的位置
        int position = Integer.parseInt(textView.getTag().toString());
        //商品规格集合
        List<GoodInfo> listGood = postInfo.getListGood();
        String speci = null;
        if (listGood != null && listGood.size() > position) {
            //获取当前的商品规格
            GoodInfo goodInfo = listGood.get(position);
            speci = goodInfo.getStyle();
        }
        return speci;
    }

    /**
     * 获取商品剩余数量
     *
     * @param position
     * @return
     */
    private int getGoodsNumber(int position) {
        //商品规格集合
        List<GoodInfo> listGood = postInfo.getListGood();
        // Stock of the style at position, parsed from its text; -1 when the index is outside the
        // list, which makes every increase fail the check in the add case.
        int GoodsNumber = -1;
        if (listGood != null && listGood.size() > position) {
            //获取当前的商品规格
            GoodInfo goodInfo = listGood.get(position);
            GoodsNumber = Integer.parseInt(goodInfo.getNumber());
        }
        return GoodsNumber;
    }

    /**
     * 更新商品款式
     *
     * @param position        获取当前显示的商品位置
     * @param linearLayout    加载款式linearLayout
     * @param textPrice       显示价格的TextView
     * @param textNumber      显示件数的textView
     * @param textStyle       当前已选款式
     * @param textGoodsNumber 标记当前选中款式的TextView
     */
    private void updateStyles(int position, MyViewGroup linearLayout, TextView textPrice, TextView textNumber,
                              TextView textStyle, TextView textGoodsNumber) {
        //商品规格集合
        List<GoodInfo> listGood = postInfo.getListGood();
        // Shows the chosen style's price, stock and name, resets the quantity to 1 (or 0 when the
        // stock is 0 or less), stores the index in the quantity view's tag for the stock, id,
        // price and name lookups, then highlights the chip.
        if (listGood != null && listGood.size() > position) {
            //获取当前的商品规格
            GoodInfo goodInfo = listGood.get(position);
            String style = goodInfo.getStyle();
            String price = goodInfo.getPrice();
            String number = goodInfo.getNumber();
            textPrice.setText(price);
            textNumber.setText(getResources().getString(R.string.price_goods_left) + number);
            textStyle.setText(getResources().getString(R.string.price_goods_left_selet) + style);
            if (Integer.parseInt(number) <= 0) {
                textGoodsNumber.setText("0");
            } else {
                textGoodsNumber.setText("1");
            }
            textGoodsNumber.setTag(position + "");
            changeStyle(position, linearLayout);
        }

    }

    /**
     * 改变商品款式照样式
     *
     * @param position
     * @param myViewGroup
     */
    private void changeStyle(int position, MyViewGroup myViewGroup) {
        // Each child is expected to be a LinearLayout whose first child is the chip TextView; the
        // chip at position gets the selected background and colour and all others the plain ones.
        // A position at or past the child count changes nothing.
        if (myViewGroup == null) {
            return;
        }
        int count = myViewGroup.getChildCount();
        if (count <= position) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View childView = myViewGroup.getChildAt(i);
            if (childView != null && childView instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) childView;
                if (linearLayout != null && linearLayout.getChildCount() > 0) {
                    View viewChild = linearLayout.getChildAt(0);
                    if (viewChild != null && viewChild instanceof TextView) {
                        TextView textChild = (TextView) viewChild;
                        if (i == position) {
                            textChild.setBackgroundResource(R.drawable.cricle_two);
                            textChild.setTextColor(getResources().getColor(R.color.prices_colors));
                        } else {
                            textChild.setBackgroundResource(R.drawable.cricle_one);
                            textChild.setTextColor(getResources().getColor(R.color.head_text_color_loginActivity));
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示商品规格
     */
    private void showPopup() {
        // 加载款式PopupWindow
        popupWindowSpeci = new PopupWindow(this);
        // A new sheet is built on each call, so its chips and quantity start over from the first
        // style; its height is 75% of the screen, for example 1440px of 1920.
        View view = LayoutInflater.from(this).inflate(R.layout.goods_speci_select, null);
        popupWindowSpeci.setContentView(view);
        popupWindowSpeci.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        int height=(int)(screeHeight*0.75);
        popupWindowSpeci.setHeight(height);
        popupWindowSpeci.setOutsideTouchable(false);
        popupWindowSpeci.setFocusable(false);
        popupWindowSpeci.setAnimationStyle(R.style.AnimBottom);
        popupWindowSpeci.setBackgroundDrawable(getResources().getDrawable(R.color.userName_password_background_loginActivity));
        LinearLayout linearBack = (LinearLayout) view.findViewById(R.id.goods_linear_back);
        ImageView imageView = (ImageView) view.findViewById(R.id.goods_speci_image);
        TextView textPrice = (TextView) view.findViewById(R.id.goods_speci_price);
        TextView textNumber = (TextView) view.findViewById(R.id.goods_speci_number);
        TextView textSelect = (TextView) view.findViewById(R.id.goods_speci_select);
        MyViewGroup linearSpeci = (MyViewGroup) view.findViewById(R.id.goods_speci_linear);
        View viewLien = view.findViewById(R.id.goods_speci_view);
        TextView textSpeci = (TextView) view.findViewById(R.id.goods_speci_text);
        LinearLayout scrollView = (LinearLayout) view.findViewById(R.id.goods_speci_horizon);
        View viewLine = view.findViewById(R.id.goods_speci_view_below);
        TextView textReduc = (TextView) view.findViewById(R.id.adater_shopping_cart_minus);
        TextView textAdd = (TextView) view.findViewById(R.id.adater_shopping_cart_add);
        TextView textGoodsNumber = (TextView) view.findViewById(R.id.adater_shopping_cart_number);
        TextView textJoin = (TextView) view.findViewById(R.id.join_shoping_cart);
        TextView textBuyNow = (TextView) view.findViewById(R.id.buy_now);
        // The sheet thumbnail is the post's first image at 100dp square.
        ImageLoaderHelper.setImageWithImagePath(listImageInfoBean.get(0).getPath(), imageView, this,
                (int) (100 * scale + 0.5), (int) (100 * scale + 0.5));
        // The sheet is filled before it is shown; fillPopup returns early if any needed view is
        // missing or the post has no styles.
        fillPopup(textPrice, textNumber, textSelect, linearSpeci, textSpeci, viewLien, scrollView,
                viewLine, textGoodsNumber);
        popupWindowSpeci.showAtLocation(realativeLayout, Gravity.BOTTOM, 0, 0);
        // The back area and the two cart buttons capture the sheet so they can close it; plus and
        // minus capture the quantity view so they can read and change it.
        linearBack.setOnClickListener(new OnClickCrotrol(popupWindowSpeci));
        textAdd.setOnClickListener(new OnClickCrotrol(textGoodsNumber));
        textReduc.setOnClickListener(new OnClickCrotrol(textGoodsNumber));
        textJoin.setOnClickListener(new OnClickCrotrol(textGoodsNumber, popupWindowSpeci));
        textBuyNow.setOnClickListener(new OnClickCrotrol(textGoodsNumber, popupWindowSpeci));
    }

    /**
     * 判断是否显示商品规格
     *
     * @param textPrice
     * @param textNumber
     * @param textSelect
     * @param linearspeci
     * @param textSpeci
     * @param viewLine
     * @param scrollView
     * @param viewLines
     * @param textGoodsNumber
     */
    private void fillPopup(TextView textPrice, TextView textNumber, TextView textSelect,
                           MyViewGroup linearspeci, TextView textSpeci, View viewLine, LinearLayout scrollView, View viewLines,
                           TextView textGoodsNumber) {
        // Everything except the bottom divider must be present.
        if (textPrice == null || textNumber == null || textSelect == null || linearspeci == null
                || textSpeci == null || viewLine == null || scrollView == null || textGoodsNumber == null) {
            return;
        }
        //商品规格集合
        List<GoodInfo> listGoods = postInfo.getListGood();
        // With no styles the sheet keeps its layout defaults.
        if (listGoods == null || listGoods.size() == 0) {
            return;
        }
        //默认为没有商品规格
        flag = 0;
        // The first style whose type is 0 or 1 decides: 1 means the goods have selectable styles,
        // 0 means they do not. Entries with other types are skipped, and flag stays 0 if none
        // match. Example: types [2, 1, 0] give 1.
        int size = listGoods.size();
        //按第一个类型为0或1的规格判断是否有款式
        for (int i = 0; i < size; i++) {
            GoodInfo goodInfo = listGoods.get(i);
            int type = goodInfo.getType();
            if (type == 0) {
                flag = 0;
                break;
            }
            if (type == 1) {
                flag = 1;
                break;
            }
        }
        for (int i = 0; i < size; i++) {
            GoodInfo goodInfo = listGoods.get(i);
            String style = goodInfo.getStyle();
            // Only the first style fills the starting price, stock and selected text.
            if (i == 0) {
                String price = goodInfo.getPrice();
                String number = goodInfo.getNumber();
                textPrice.setText(price);
                textNumber.setText(getResources().getString(R.string.price_goods_left) + number);
                // Without styles, the selector text, its line, the chip area and the style label
                // are hidden and the divider is placed directly below the image.
                if (flag == 0) {
                    textSelect.setVisibility(View.GONE);
                    viewLine.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    textSpeci.setVisibility(View.GONE);
                    paramsPopup.addRule(RelativeLayout.BELOW, R.id.goods_speci_image);
                    viewLines.setLayoutParams(paramsPopup);
                } else {
                    textSelect.setText(getResources().getString(R.string.price_goods_left_selet) + style);
                }
                // The starting quantity is 0 when the first style's stock is 0 or less, so join
                // and buy refuse; otherwise 1.
                if (Integer.parseInt(number) <= 0) {
                    textGoodsNumber.setText("0");
                } else {
                    textGoodsNumber.setText("1");
                }
            }
            // With styles, one chip is inflated per style and the first starts highlighted; each
            // chip's listener captures its index and the sheet views, so a tap runs updateStyles
            // for that index.
            if (flag == 1) {
                View view = LayoutInflater.from(this).inflate(R.layout.popup_speci_text, null);
                TextView textContent = (TextView) view.findViewById(R.id.popup_text);
                textContent.setText(style);
                linearspeci.addView(view);
                linearspeci.requestLayout();
                linearspeci.invalidate();
                if (i == 0) {
                    textContent.setBackgroundResource(R.drawable.cricle_two);
                    textContent.setTextColor(getResources().getColor(R.color.prices_colors));
                } else {
                    textContent.setBackgroundResource(R.drawable.cricle_one);
                    textContent.setTextColor(getResources().getColor(R.color.head_text_color_loginActivity));
                }
                textContent.setOnClickListener(new OnClickCrotrol(i, linearspeci, textPrice, textNumber,
                        textSelect, textGoodsNumber));
            }
        }
    }


    /**
     * 启用系统回收机制
     *
     * @param bitmap
     */
    private void releaseBitmap(Bitmap bitmap) {
        // Frees the bitmap's pixels and asks for a collection; after this the bitmap cannot be
        // drawn again.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }

    /**
     * 显示二维码
     */
    private void showDialogQrCode() {
        // Builds a QR code for the post's web address with postId appended and shows it in a
        // dialog that outside taps do not close; cancel only dismisses, save also receives the
        // bitmap.
        ContextThemeWrapper theme = new ContextThemeWrapper(this, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(theme);
        AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.detail_qrcode, null);
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout linearCancle = (LinearLayout) view.findViewById(R.id.qr_code_cancle);
        ImageView imageView = (ImageView) view.findViewById(R.id.qr_code_image);
        TextView textSave = (TextView) view.findViewById(R.id.qr_code_save);
        String url = "http://www.shop.example/dsweb/postDetail?pid=" + postId;
        Bitmap bitmap = GenerateRQCodeUtil.createQRImage(url);
        imageView.setImageBitmap(bitmap);
        linearCancle.setOnClickListener(new OnClickCrotrol(dialog));
        textSave.setOnClickListener(new OnClickCrotrol(bitmap, dialog));
        dialog.show();
    }
    /**
     * 加入购物车
     * @param detailId
     * @param count
     * @param popupWindow
     * */
    private void addShoppingCart(int detailId,int count,final PopupWindow popupWindow){
        // Adds the chosen style and quantity to the cart behind a progress dialog. Both outcomes
        // clear isJoinEnable so another tap can send a new request.
        ProgressDialogManager.getInstance().startProgressDialog(this, "");
        XMenModel.getInstance().getCommentService().addShoppingCart(userId,customerId,postId
                ,detailId,count,new CallbackListener() {
            @Override
            public void onError(String error) {
                isJoinEnable=false;
                Toast.makeText(DetailActivity.this,error,Toast.LENGTH_SHORT).show();
                ProgressDialogManager.getInstance().stopProgressDialog();
            }

            @Override
            public void onCallback(Object result) {
                isJoinEnable=false;
                // The result is the new cart count as text; it goes into both badges and into
                // LoginInfoManage, where showView reads it on later loads.
                String count=(String)result;
                textShoppingNumber.setVisibility(View.VISIBLE);
                textShoppingNumbers.setVisibility(View.VISIBLE);
                textShoppingNumber.setText(count);
                textShoppingNumbers.setText(count);
                LoginInfoManage.getInstance().setCount(count);
                String hint=getResources().getString(R.string.add_success);
                Toast.makeText(DetailActivity.this,hint,Toast.LENGTH_SHORT).show();
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
                ProgressDialogManager.getInstance().stopProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from editing: the dots and pager list are cleared, the returned post replaces
        // postInfo, and type 1 refreshes the page without reloading comments, likes, records or
        // other goods.
        if (requestCode == APPEND_REQUESTCODE && resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                linearPoint.removeAllViews();
                listPost.clear();
                postInfo = (PostInfo) bundle.getSerializable("list");
                postInfoTag = postInfo;
                baseMessagePost(1);
            }
        }
        // Comment or receive-record changes reload the comments; type is set to 0 first so the
        // automatic jump for types 4 and 8 does not repeat.
        if ((requestCode == DETAIL_COMMENT_REQUESTCODE || requestCode == PERSONGET_REQUESTCODE)
                && resultCode == RESULT_OK) {
            type = 0;
            commentReplyMessage();
        }
        // This request code and result code pair reloads the receive records.
        if (requestCode == 10 && resultCode == 100) {
            acceptMessage();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The delayed image overlay is closed whenever the page comes back to the front.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from ViewManager under the key it registered with.
        ViewManager.getInstance().destoryActivity(DETAIL_ACTIVITY, this);
    }

    @Override
    public void onScroll(int scrollY) {
        // The fade ratio is the scroll distance over the screen width. With width 1080: scrollY
        // 216 gives 0.2, so the top bar has alpha 0.8 and the hidden bar 0.2; scrollY 540 gives
        // 0.5, so the top bar is invisible; scrollY 2000 clamps the hidden bar to 1.
        float alpha=(float)scrollY/screeWidth;
        if(alpha>=0.3){
            relativeHead.setAlpha(0f);
        }else{
            relativeHead.setAlpha(1-alpha);
        }
        if(alpha>=1){
            alpha=1;
        }
        linearHead.setAlpha(alpha);
    }
    /**
     * 填充个人信息及商品信息
     *
     * @param text:商品描述
     * @param price；商品的价格
     * @param listImageInfoBean；商品图片
     * @param flag：标签专有区分位
     * @param type：为0时同时加载其他商品、喜欢、收件及评论信息
     */
    private void showView(String text, String price, List<ImageInfoBean> listImageInfoBean, int flag, int type) {
        // Null and the texts "null", "(null)", "0", "0.0" and "0.00" all count as no price: the
        // not-marked text is shown in grey and the currency tag hidden.
        textContent.setText(text);
        if (price == null || price.equals(null) || price.equals("null") || price.equals("(null)")
                || price.equals("0") || price.equals("0.0") || price.equals("0.00")) {
            price = getResources().getString(R.string.not_marked_price);
            textPriceTag.setVisibility(View.GONE);
            textPrice.setTextColor(getResources().getColor(R.color.userName_password_hint_text_color_loginActivity));
        } else {
            textPrice.setTextColor(getResources().getColor(R.color.prices_colors));
        }
        textPrice.setText(price);
        // The pager is rebuilt from scratch: listPost and the dots are cleared first so a refresh
        // does not append to the old pages. A null image list leaves the old pager untouched.
        if (listImageInfoBean != null) {
            listPost.clear();
            linearPoint.removeAllViews();
            int size = listImageInfoBean.size();
            // 显示底部图片标识码
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Dots are 10px apart and centred.
            params.rightMargin = 10;
            params.gravity = Gravity.CENTER;
            // Several images get one dot each, with the first lit, and a page listener; one image
            // gets a single page with no dots and no listener; an empty list leaves the pager as
            // it was after the clear.
            if (size > 1) {
                listImage = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    ImageView imageView = new ImageView(this);
                    listImage.add(imageView);
                    if (i == 0) {
                        imageView.setImageResource(R.drawable.icon_liang);
                    } else {
                        imageView.setImageResource(R.drawable.icon_buliang);
                    }
                    linearPoint.addView(imageView, params);
                    // This local postInfo is a new per-image wrapper carrying only the image path
                    // and its tags for the pager adapter; the field postInfo is untouched.
                    PostInfo postInfo = new PostInfo();
                    postInfo.setHeaderPath(listImageInfoBean.get(i).getPath());
                    postInfo.setListTag(listImageInfoBean.get(i).getListTag());
                    listPost.add(postInfo);
                }
                DetailImagePagerAdapter adapter = new DetailImagePagerAdapter(this, listPost);
                viewPager.setAdapter(adapter);
                viewPager.setOnPageChangeListener(new OnPagerChange());
            } else if (size == 1) {
                PostInfo postInfo = new PostInfo();
                postInfo.setHeaderPath(listImageInfoBean.get(0).getPath());
                postInfo.setListTag(listImageInfoBean.get(0).getListTag());
                listPost.add(postInfo);
                DetailImagePagerAdapter adapter = new DetailImagePagerAdapter(this,
                        listPost);
                viewPager.setAdapter(adapter);
            }
        }
        // The poster sees the edit buttons and gets the owner menu built; others lose the edit
        // buttons and the cart icon moves to the right edge with an 8dp margin.
        if (customerId != null && customerId.equals(userId)) {
            textAppend.setVisibility(View.GONE);
            initDialog();
        } else {
            linearEdit.setVisibility(View.GONE);
            linearEditHide.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin=(int)(8*scale+0.5);
            frameShopping.setLayoutParams(params);
            frameShoppingHide.setLayoutParams(params);
        }
        textUserName.setText(userName);
        // Only type 0 starts the four secondary requests; refreshes after an edit use type 1.
        if (type == 0) {
            // 发帖人其他商品获取
            publishPoster();
            // 喜欢信息显示
            rightInfo();
            // 收件信息显示
            acceptMessage();
            // 评论显示
            commentReplyMessage();
        }
        // The stored cart count shows on both badges only when it parses to a number above 0.
        String count=LoginInfoManage.getInstance().getCount();
        if(count!=null&&!count.equals(null)&&Integer.parseInt(count)>0){
            textShoppingNumber.setVisibility(View.VISIBLE);
            textShoppingNumbers.setVisibility(View.VISIBLE);
            textShoppingNumber.setText(count);
            textShoppingNumbers.setText(count);
        }
        // Flag 10 means the post data is already complete, so style selection is unlocked and the
        // image overlay is scheduled.
        if (flag == 10) {
            isFinish=true;
            initPopupWindow();
        }

    }
    /**
     * 帖子、商品专有信息
     */
    private void postMessage() {
        // Fetches the full post. A post marked deleted shows a toast and closes the page;
        // otherwise it is marked with flag 9 and shown again with type 1, which now takes the
        // drawInterface branch in baseMessagePost and does not fetch a second time.
        XMenModel.getInstance().getPersonService().posterMessage(postId, new CallbackListener() {
            @Override
            public void onError(String error) {
                Toast.makeText(DetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object result) {
                isFinish=true;
                postInfo = (PostInfo) result;
                int isDelete=postInfo.getIsDelete();
                switch (isDelete){
                    case 1:
                        Toast.makeText(DetailActivity.this,getResources().getString(R.string.goods_is_delete),Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    default:
                        postInfo.setFlag(9);

                        baseMessagePost(1);
                        break;
                }

            }
        });
    }

    /**
     * 弹出菜单
     */
    public void initDialog() {
        // The menu items depend on the stick state read at build time: 0 and unknown values use
        // one item list, 1 the other. The dialog is only created here; the edit buttons show it.
        int item = R.array.detail_product;
        final int isStick=postInfo.getIsStick();
        switch (isStick){
            case 0:
                item=R.array.detail_product;
                break;
            case 1:
                item=R.array.detail_product_not;
                break;
        }
        ContextThemeWrapper theme = new ContextThemeWrapper(this, R.style.holoDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(theme);
        builder.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 opens editing once the full data is in, 1 opens coupon creation, 2 the QR
                // dialog, 3 the delete confirmation, and 4 sends the stick toggle with 1 when the
                // post is unstuck and 2 when it is stuck.
                switch (which) {
                    case 0:
                        if(!isFinish){
                            Toast.makeText(DetailActivity.this,getResources().getString(R.string.data_geting),Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // 追加和编辑
                        Intent intentAdd = new Intent(DetailActivity.this, ProductEditActivity.class);
                        Bundle bundles = new Bundle();
                        bundles.putSerializable("list", postInfo);
                        bundles.putInt("type", 1);
                        intentAdd.putExtras(bundles);
                        startActivityForResult(intentAdd, APPEND_REQUESTCODE);
                        break;
                    case 1:
                        // 新建优惠券
                        Intent intentBuild = new Intent(DetailActivity.this, SelectCouponsActivity.class);
                        Bundle bundleBuild = new Bundle();
                        bundleBuild.putString("postId", postId);
                        intentBuild.putExtras(bundleBuild);
                        startActivity(intentBuild);
                        break;
                    case 2:
                        showDialogQrCode();
                        break;
                    case 3:
                        // 删除帖子
                        showDialogDelete(postId);
                        break;
                    case 4:
                        DialogUtil dialogUtil = new DialogUtil(postInfo, DetailActivity.this);
                        if (isStick == 0) {
                            dialogUtil.skipTop(customerId + "", 1, 1, postId);
                        } else if(isStick == 1){
                            dialogUtil.skipTop(customerId + "", 1, 2, postId);
                        }
                        break;
                }
            }
        });
        alertDialog = builder.create();
    }

    /**
     * Builds the one-entry order list for checkout from postInfo itself, writing the chosen style
     * id, price, name and quantity (1 when no quantity view is given) onto it; postInfo's own post
     * list is also set to a list holding just itself.
     */
    private List<PostInfo> getList(TextView textView) {
        List<PostInfo> list = new ArrayList<>();
        List<PostInfo> listPost = new ArrayList<>();
        listPost.add(postInfo);
        postInfo.setListPost(listPost);
        int detailId = getId(textView);
        String price = getPrice(textView);
        String speci = getSpeci(textView);
        int count = 1;
        if (textView != null) {
            count = Integer.parseInt(textView.getText().toString());
        }
        postInfo.setGoodsNumber(count);
        postInfo.setDetailId(detailId);
        postInfo.setPrice(price);
        postInfo.setSpeciName(speci);
        list.add(postInfo);
        return list;
    }

    /**
     * 从Web上直接过来的数据
     *
     * @param pid
     */
    private void getMessageFromWeb(String pid) {
        // Fetches the post named in the web link, opens the poster's personal page marked fromWeb
        // 1, then fills this page with a full type 0 load underneath it.
        XMenModel.getInstance().getPersonService().posterMessage(pid, new CallbackListener() {
            @Override
            public void onError(String error) {
                Toast.makeText(DetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object result) {
                postInfo = (PostInfo) result;
                postInfoTag = postInfo;
                // 跳到个人中心
                Intent intentPersonal = new Intent(DetailActivity.this, PersonalHomepagerActivity.class);
                Bundle bundlePersonal = new Bundle();
                bundlePersonal.putSerializable("list", postInfo);
                bundlePersonal.putInt("fromWeb", 1);
                intentPersonal.putExtras(bundlePersonal);
                startActivity(intentPersonal);

                baseMessagePost(0);
            }
        });
    }

    /**
     * 帖子基本数据获取
     * @param type 0,同时加载其他商品、喜欢、收件及评论信息；1，只刷新基本数据
     */
    private void baseMessagePost(int type) {
        // Nothing is drawn until a post exists; after that every field the other methods read is
        // refreshed from it.
        if (postInfo == null) {
            return;
        }
        postId = postInfo.getPosterId() + "";
        customerId = postInfo.getCustomerId() + "";
        userName = postInfo.getUserName();
        String content = postInfo.getPosterContent();
        String price = postInfo.getPrice();
        // This local flag is the post's flag and is separate from the style flag field used by
        // fillPopup.
        int flag = postInfo.getFlag();
        listImageInfoBean = postInfo.getListImageInfoBean();
        int tag = postInfo.getTag();
        String tagContent = postInfo.getTagContent();
        String starNumber=postInfo.getStarNumber();
        // A missing star count or the text "null" shows as a 0 rating.
        if(starNumber==null||starNumber.equals(null)||starNumber.equals("null")){
            starNumber="0";
        }
        ratingBar.setRating(Float.parseFloat(starNumber));
        // 分享数目显示
        String shareNumber = postInfo.getShareNumber() + "";
        // Shown as the forward label, the share count and a trailing comma; drawInterface writes
        // the same text again.
        String forward = getResources().getString(R.string.forward);
        textShareNumbr.setText(forward + shareNumber+",");
        // Flags 9 and 10 mean the post is complete and only the shipping and avatar parts need
        // drawing; any other flag triggers the full fetch in postMessage.
        if (flag == 10 || flag == 9) {
            drawInterface();
        } else {
            postMessage();
        }
        hasTag(tag, tagContent);
        showView(content, price, listImageInfoBean, flag, type);
    }

    /**
     * 绘制控件
     */
    private void drawInterface() {
        // 发货方式: 快递、包邮、受邀、到店自取
        String deliveryString = getResources().getString(R.string.express);
        // Shipping text by ship type 1 to 5, each wrapped in the left and right brackets; type 1
        // also includes the freight, for example a freight of 8.0 appears as "8.0". Other ship
        // types leave the text unchanged.
        String expressString = getResources().getString(R.string.free_shipping);
        String left = getResources().getString(R.string.shopping_fragment_left);
        String right = getResources().getString(R.string.shopping_fragment_right);
        String hint = getResources().getString(R.string.shopping_money_start);
        String since = getResources().getString(R.string.since);
        String frieghtEx = getResources().getString(R.string.expresss);
        String take_delivery = getResources().getString(R.string.take_delivery);
        double freight = postInfo.getFreight();
        int shipType = postInfo.getShipType();
        ImageInfoBean imageInfoBean = postInfo.getHeaderBigDataDTO();
        switch (shipType) {
            case 1:
                textFeight.setText(left + deliveryString + "," + freight + hint + right);
                break;
            case 2:
                textFeight.setText(left + expressString + right);
                break;
            case 3:
                textFeight.setText(left + deliveryString + frieghtEx + right);
                break;
            case 4:
                textFeight.setText(left + since + right);
                break;
            case 5:
                textFeight.setText(left +take_delivery + right);
                break;
        }
        // The avatar path is kept in the path field because the private message button needs it; a
        // null path or the text "null" shows the default avatar, otherwise the image loads at
        // 35dp.
        if (imageInfoBean != null) {
            path = imageInfoBean.getPath();
            if (path == null || path.equals(null) || path.equals("null")) {
                imageIcon.setBackgroundResource(R.drawable.person_info_image);
            }else {
                int imageSize = (int) (35 * scale + 0.5);
                ImageLoaderHelper.setImageWithImagePath(path, imageIcon, this, imageSize, imageSize);
            }
        }
        // 分享数目显示
        String shareNumber = postInfo.getShareNumber() + "";
        String forward = getResources().getString(R.string.forward);
        textShareNumbr.setText(forward + shareNumber+",");

    }

    @Override
    public void onBackPressed() {
        // Back closes the style sheet if it is open, otherwise reports RESULT_OK for launch type
        // 3; either way the page then finishes.
        if (popupWindowSpeci != null && popupWindowSpeci.isShowing()) {
            popupWindowSpeci.dismiss();
        } else {
            if (type == 3) {
                setResult(RESULT_OK);
            }
        }
        finish();

    }

    /**
     * 超链接点击事件
     */
    private final class OnTextClick extends ClickableSpan {
        /**
         * Span click for tag text: type 0 searches for the word, type 1 opens UserAddActivity for
         * this post and expects an APPEND_REQUESTCODE result.
         */
        private String value;
        private int type;

        public OnTextClick(String value, int type) {
            this.value = value;
            this.type = type;
        }

        @Override
        public void onClick(View widget) {
            switch (type) {
                case 0:
                    Intent intentSearch = new Intent(DetailActivity.this, SearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("value", value);
                    bundle.putString("type", "content");
                    intentSearch.putExtras(bundle);
                    startActivity(intentSearch);
                    break;
                case 1:
                    Intent intentAdd = new Intent(DetailActivity.this, UserAddActivity.class);
                    Bundle bundles = new Bundle();
                    bundles.putInt("postId", Integer.parseInt(postId));
                    bundles.putString("price", postInfo.getPrice());
                    bundles.putInt("type", 1);
                    intentAdd.putExtras(bundles);
                    startActivityForResult(intentAdd, APPEND_REQUESTCODE);
                    break;
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Spans are drawn in the price colour without underline.
            ds.setColor(getResources().getColor(R.color.price_color));
            ds.setUnderlineText(false);
        }
    }

    /**
     * 控件点击事件
     */
    private final class OnClickCrotrol implements View.OnClickListener {
        /**
         * Each constructor fills only the fields its view needs and the rest keep their defaults;
         * onClick picks the case by view id and relies on the fields the matching constructor set.
         */
        private int position;
        private MyViewGroup linearLayout;
        private TextView textPrice, textNumber, textStyle, textGoodsNumber;
        private TextView textGoodNumber;
        private List<CommentInfo> listComment;
        private Bitmap bitmap;
        private AlertDialog dialog;
        private PopupWindow popupWindow;
        private PostInfo postInfos;

        public OnClickCrotrol() {
        }

        public OnClickCrotrol(AlertDialog dialog) {
            this.dialog = dialog;
        }

        public OnClickCrotrol(Bitmap bitmap, AlertDialog dialog) {
            this.bitmap = bitmap;
            this.dialog = dialog;
        }

        public OnClickCrotrol(PostInfo postInfos) {
            this.postInfos = postInfos;
        }

        public OnClickCrotrol(List<CommentInfo> listComment) {
            this.listComment = listComment;
        }

        public OnClickCrotrol(PopupWindow popupWindow) {
            this.popupWindow = popupWindow;
        }

        public OnClickCrotrol(int position, MyViewGroup linearLayout, TextView textPrice,
                              TextView textNumber, TextView textStyle, TextView textGoodsNumber) {
            this.position = position;
            this.linearLayout = linearLayout;
            this.textPrice = textPrice;
            this.textNumber = textNumber;
            this.textStyle = textStyle;
            this.textGoodsNumber = textGoodsNumber;
        }

        public OnClickCrotrol(TextView textGoodNumber) {
            this.textGoodNumber = textGoodNumber;
        }

        public OnClickCrotrol(TextView textGoodNumber, PopupWindow popupWindow) {
            this.textGoodNumber = textGoodNumber;
            this.popupWindow = popupWindow;
        }

        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            int key = view.getId();
            switch (key) {
                // Both back buttons behave exactly like onBackPressed.
                case R.id.detail_back:
                case R.id.detail_back_hide:
                    if (popupWindowSpeci != null && popupWindowSpeci.isShowing()) {
                        popupWindowSpeci.dismiss();
                    } else {
                        if (type == 3) {
                            setResult(RESULT_OK);
                        }
                    }
                    finish();
                    break;
                case R.id.detail_product_edit:
                case R.id.detail_product_edit_hide:
                    // alertDialog is null for viewers who are not the poster, so then the tap does
                    // nothing.
                    if (alertDialog != null) {
                        alertDialog.show();
                    }
                    break;
                // Opens the cart tab of ShowPublishInfoActivity with CLEAR_TOP, so matching
                // screens above it are removed, and closes this page.
                case R.id.detail_shopping:
                case R.id.detail_shopping_hide:
                    // 跳到购物车界面
                    Intent intentCart = new Intent(DetailActivity.this, ShowPublishInfoActivity.class);
                    Bundle bundleCart = new Bundle();
                    intentCart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    bundleCart.putInt("tag", 1);
                    intentCart.putExtras(bundleCart);
                    startActivity(intentCart);
                    finish();
                    break;
                // Opens the receive records with type 0 for the poster and 1 for anyone else; a
                // RESULT_OK return reloads comments.
                case R.id.detail_record:
                    // 收件信息
                    int typess;
                    if (userId.equals(customerId)) {
                        typess = 0;
                    } else {
                        typess = 1;
                    }
                    Bundle bundleRecord = new Bundle();
                    bundleRecord.putInt("postId", Integer.parseInt(postId));
                    bundleRecord.putString("owerId", customerId);
                    bundleRecord.putString("owerName", postInfo.getUserName());
                    bundleRecord.putInt("type", typess);
                    Intent intentGetInfo = new Intent(DetailActivity.this, ReceiveInformationActivity.class);
                    intentGetInfo.putExtras(bundleRecord);
                    startActivityForResult(intentGetInfo, PERSONGET_REQUESTCODE);
                    break;
                // Opens the full comment screen with the list captured when the preview was
                // filled.
                case R.id.detail_commums:
                case R.id.detail_more_comment:
                    // 点击查看更多评论
                    Intent intentCommentMore = new Intent(DetailActivity.this, DetailMoreCommentActivity.class);
                    Bundle bundleCommentMore = new Bundle();
                    bundleCommentMore.putSerializable("list", (Serializable) listComment);
                    bundleCommentMore.putString("postId", postId);
                    intentCommentMore.putExtras(bundleCommentMore);
                    startActivityForResult(intentCommentMore, DETAIL_COMMENT_REQUESTCODE);
                    break;
                // Opens the comment screen with an empty list so the first comment can be written.
                case R.id.detail_no_comment:
                    // 跳转评论页
                    List<CommentInfo> list = new ArrayList<>();
                    Intent intentCommentNo = new Intent(DetailActivity.this, DetailMoreCommentActivity.class);
                    Bundle bundleCommentNo = new Bundle();
                    bundleCommentNo.putSerializable("list", (Serializable) list);
                    bundleCommentNo.putString("postId", postId);
                    intentCommentNo.putExtras(bundleCommentNo);
                    startActivityForResult(intentCommentNo, DETAIL_COMMENT_REQUESTCODE);
                    break;
                // Opens the poster's personal page with the current post.
                case R.id.detail_more_post:
                    // 跳到个人中心
                    Intent intentPersonal = new Intent(DetailActivity.this, PersonalHomepagerActivity.class);
                    Bundle bundlePersonal = new Bundle();
                    bundlePersonal.putSerializable("list", postInfo);
                    intentPersonal.putExtras(bundlePersonal);
                    startActivity(intentPersonal);
                    break;
                // 跳转到其他帖子的详情页
                case R.id.detail_image_one:
                case R.id.detail_image_two:
                case R.id.detail_image_three:
                case R.id.detail_image_four:
                    // postInfos is the item captured by the cell; goods with postOrGood 2 open
                    // DetailPostActivity, all others a new instance of this activity.
                    if (postInfos == null) {
                        return;
                    } else {
                        Intent intentOne = new Intent(DetailActivity.this, DetailActivity.class);
                        int type = postInfos.getPostOrGood();
                        if (type == 2) {
                            intentOne = new Intent(DetailActivity.this, DetailPostActivity.class);
                        }
                        Bundle bundleOne = new Bundle();
                        bundleOne.putSerializable("list", postInfos);
                        intentOne.putExtras(bundleOne);
                        startActivity(intentOne);
                    }
                    break;
                // The icon flips before the request as immediate feedback, while the tag keeps the
                // old state until setIsRight's answer. A tap during a pending request, or before
                // rightInfo has answered, does nothing.
                case R.id.detail_like:
                    // 点击喜欢帖子
                    if (!isRightEnable) {
                        isRightEnable = true;
                        if(rightStatus==0){
                            isRightEnable = false;
                            return ;
                        }
                        if (imageLike.getTag().equals("0")) {
                            imageLike.setImageResource(R.drawable.detail_not_like);
                            textRight.setTextColor(getResources().getColor(R.color.userName_password_hint_text_color_loginActivity));
                            setIsRight(1);
                        } else {
                            imageLike.setImageResource(R.drawable.detail_like);
                            textRight.setTextColor(getResources().getColor(R.color.prices_colors));
                            setIsRight(2);
                        }

                    }
                    break;
                // Shares the post's first image path, text and poster name with a sell label for
                // poster type 0 and a buy label otherwise; ShareUtil also receives the share count
                // view.
                case R.id.detail_forward:
                    // 分享到外部社交网络
                    if(postInfo==null){
                        return ;
                    }
                    String imageId=null;
                    List<ImageInfoBean> listImage=postInfo.getListImageInfoBean();
                    if(listImage!=null&&listImage.size()>0){
                        imageId=listImage.get(0).getPath();
                    }
                    String content=postInfo.getPosterContent();
                    String userNames=postInfo.getUserName();
                    int postType=postInfo.getPosterType();
                    String sell=null;
                    if(postType==0){
                        sell=getResources().getString(R.string.sell);
                    }else{
                        sell=getResources().getString(R.string.buy);
                    }
                    new ShareUtil(DetailActivity.this,Integer.parseInt(postId),userId,content,imageId,userNames,0,null,null
                        ,null,sell,2,textShareNumbr).share();
                    break;
                // The poster cannot message themselves, and messaging waits until drawInterface
                // has stored an avatar path.
                case R.id.detail_contact:
                    // 私信
                    if (userId.equals(customerId)) {
                        String privateMine = getResources().getString(R.string.detail_private);
                        Toast.makeText(DetailActivity.this, privateMine, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(path==null||path.equals(null)||path.equals("null")){
                        Toast.makeText(DetailActivity.this,getResources().getString(R.string.data_geting),Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    Intent intentContact = new Intent(DetailActivity.this, PrivateLetterActivity.class);
                    Bundle bundleContact = new Bundle();
                    bundleContact.putInt("userId", Integer.parseInt(customerId));
                    bundleContact.putString("userName", postInfo.getUserName());
                    bundleContact.putString("headerPath", path);
                    intentContact.putExtras(bundleContact);
                    startActivity(intentContact);
                    break;
                // Opening the style sheet waits for the full post data.
                case R.id.detail_join:
                case R.id.detail_buy:
                case R.id.detail_goods_speci_relative:
                    // 弹出商品规格PopupWindow
                    if(!isFinish){
                        Toast.makeText(DetailActivity.this,getResources().getString(R.string.get_good_speci),Toast.LENGTH_SHORT).show();
                        break;
                    }
                    showPopup();
                    break;
                // The quantity cannot go below 1 with this button.
                case R.id.adater_shopping_cart_minus:
                    // 减少的数量
                    int numbers = Integer.parseInt(textGoodNumber.getText().toString());
                    if (numbers <= 1) {
                        String number_ns = getResources().getString(R.string.number_not_more_reduce);
                        Toast.makeText(DetailActivity.this, number_ns, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    numbers -= 1;
                    textGoodNumber.setText(numbers + "");
                    break;
                // The quantity cannot pass the selected style's stock; with stock "5" and quantity
                // 5, the next tap tries 6 and is refused.
                case R.id.adater_shopping_cart_add:
                    // 增加的数量
                    int positions = Integer.parseInt(textGoodNumber.getTag().toString());
                    int goodNumber = getGoodsNumber(positions);
                    int number = Integer.parseInt(textGoodNumber.getText().toString()) + 1;
                    if (number > goodNumber) {
                        String number_ns = getResources().getString(R.string.number_not_more);
                        Toast.makeText(DetailActivity.this, number_ns, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    textGoodNumber.setText(number + "");
                    break;
                // Owner actions reached by id: editing with the captured post, coupon creation,
                // the QR dialog and deletion, as in the owner menu.
                case R.id.detail_post_popu_append:
                    // 追加和编辑
                    Intent intentAdd = new Intent(DetailActivity.this, ProductEditActivity.class);
                    Bundle bundles = new Bundle();
                    bundles.putSerializable("list", postInfos);
                    bundles.putInt("type", 1);
                    intentAdd.putExtras(bundles);
                    startActivityForResult(intentAdd, APPEND_REQUESTCODE);
                    break;
                case R.id.detail_post_popu_conpu:
                    // 新建优惠券
                    Intent intentBuild = new Intent(DetailActivity.this, SelectCouponsActivity.class);
                    Bundle bundleBuild = new Bundle();
                    bundleBuild.putString("postId", postId);
                    intentBuild.putExtras(bundleBuild);
                    startActivity(intentBuild);
                    break;
                case R.id.detail_post_popu_code:
                    // 显示二维码
                    showDialogQrCode();
                    break;
                case R.id.detail_post_popu_right:
                    // 删除帖子
                    showDialogDelete(postId);
                    break;
                // Closes the QR dialog captured by the constructor.
                case R.id.qr_code_cancle:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                // Saves the QR bitmap as postId.png, asks the media scanner to index the saved
                // file, reports the result, then recycles the bitmap and closes the dialog
                // whatever the outcome.
                case R.id.qr_code_save:
                    // 保存二维码到本地
                    String path = FileUtils.saveBitmap(postId + ".png", DetailActivity.this, bitmap);
                    if (path != null) {
                        //保存成功，通知系统刷新
                        Intent intent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(new File(path));
                        intent.setData(uri);
                        sendBroadcast(intent);
                        Toast.makeText(DetailActivity.this, getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(DetailActivity.this, getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                    }
                    releaseBitmap(bitmap);
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    break;
                // Closes the style sheet captured by the constructor.
                case R.id.goods_linear_back:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
                // Refused when sold out, when the viewer is the poster, or when the quantity is 0
                // or less; otherwise isJoinEnable blocks repeat taps until addShoppingCart
                // answers.
                case R.id.join_shoping_cart:
                    // 加入购物车
                    int isSellOut_join=postInfo.getIsSellOut();
                    if(isSellOut_join==1){
                        Toast.makeText(DetailActivity.this,getResources().getString(R.string.goods_sell_out),Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (userId.equals(customerId)) {
                        String privateMine = getResources().getString(R.string.no_join_cart);
                        Toast.makeText(DetailActivity.this, privateMine, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (textGoodNumber != null && Integer.parseInt(textGoodNumber.getText().toString()) <= 0) {
                        String numbers_ns = getResources().getString(R.string.number_not_more);
                        Toast.makeText(DetailActivity.this, numbers_ns, Toast.LENGTH_LONG).show();
                        break;
                    }
                    if(!isJoinEnable) {
                        isJoinEnable=true;
                        int detailId = getId(textGoodNumber);
                        int count = 1;
                        if (textGoodNumber != null) {
                            count = Integer.parseInt(textGoodNumber.getText().toString());
                        }
                        addShoppingCart(detailId, count,popupWindow);
                    }
                    break;
                // Same checks as joining the cart, then FirmOrderActivity opens with from 1 and
                // the one-entry list from getList.
                case R.id.buy_now:
                    // 点击立即购买
                    int isSellOut_buy=postInfo.getIsSellOut();
                    if(isSellOut_buy==1){
                        Toast.makeText(DetailActivity.this,getResources().getString(R.string.goods_sell_out),Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (userId.equals(customerId)) {
                        String privateMine = getResources().getString(R.string.title_detail);
                        Toast.makeText(DetailActivity.this, privateMine, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (textGoodNumber != null && Integer.parseInt(textGoodNumber.getText().toString()) <= 0) {
                        String numbers_ns = getResources().getString(R.string.number_not_more);
                        Toast.makeText(DetailActivity.this, numbers_ns, Toast.LENGTH_LONG).show();
                        break;
                    }
                    Intent intentFrim = new Intent(DetailActivity.this, FirmOrderActivity.class);
                    Bundle bundleFrim = new Bundle();
                    bundleFrim.putInt("from", 1);
                    bundleFrim.putSerializable("list", (Serializable) getList(textGoodNumber));
                    intentFrim.putExtras(bundleFrim);
                    startActivity(intentFrim);
                    break;
                case R.id.popup_text:
                    // A style chip tap shows that style's details and moves the highlight to it.
                    updateStyles(position, linearLayout, textPrice, textNumber, textStyle, textGoodsNumber);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 滑动监听事件
     */
    private final class OnPagerChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swipe-back is only active on the first image, so horizontal swipes on later images
            // turn pages instead of closing the screen; the dots follow the page.
            if (position == 0) {
                setSwipeBackEnable(true);
            } else {
                setSwipeBackEnable(false);
            }
            updateStyle(position);
        }
    }
}
