/*
 * Feeds a list of posts to a ListView and picks one of four row layouts for each position.
 * Position 0 is a profile header, position 1 is a recommendation pager, and later rows are either
 * a goods card (postOrGood 0) or a text post card (postOrGood 2). The constructor precomputes
 * pixel sizes and shared layout params from the screen width and density, and reads the logged-in
 * user's type and id. setDate swaps the list and copies header state from its first item. getView
 * binds rows through ViewHolder and attaches listeners that read that state, open activities,
 * dialogs or the share sheet, and cast the context to specific activity classes.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ContentInfo;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.DialogUtil;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.StringToListUtil;
import com.elsadex.xmen.view.activity.AdaimActivity;
import com.elsadex.xmen.view.activity.AllRecommendActivity;
import com.elsadex.xmen.view.activity.DetailActivity;
import com.elsadex.xmen.view.activity.DetailPostActivity;
import com.elsadex.xmen.view.activity.MineActivity;
import com.elsadex.xmen.view.activity.PersonalHomepagerssActivity;
import com.elsadex.xmen.view.activity.SearchActivity;
import com.elsadex.xmen.view.activity.SettingActivity;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Header state (flag, status, customerId, tag, headerPath, userName) stays at 0 or null until
 * setDate runs, so rows bound before that take the hidden or default branches.
 */
public class MainAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read resources and start activities, and cast to the hosting activity
     * class in several branches, so behaviour depends on which screen owns the adapter.
     */
    private Context context;

    /**
     * Listeners index this list with their captured position only when clicked, so they see
     * whichever list setDate installed last, not the one present at bind time.
     */
    private List<PostInfo> list;
    /**
     * Stays null when the constructor gets a null context; getView then returns null before
     * touching it.
     */
    private LayoutInflater inflater;
    private static final String TAG = "MainAdapter";
    // 大图片宽高
    private int widthLarge;

    // 小图片宽高
    private int widthSmall;
    // 一张图片的宽高
    private int widthOne;

    // 两张图片的宽高
    private int widthTwo;

    /**
     * Each LayoutParams object is created once and handed to every matching row through
     * setLayoutParams, so all those rows share the same instance and a change to one changes all
     * of them.
     */
    private LinearLayout.LayoutParams paramsFrameOne;
    private FrameLayout.LayoutParams paramsImageOne;

    /**
     * Params for two-image goods rows: a square frame for the first image and a separate square
     * container for the second.
     */
    private LinearLayout.LayoutParams paramsFrameTwo;
    private FrameLayout.LayoutParams paramsImageTwo;
    private LinearLayout.LayoutParams paramsLinearTwo;
    private LinearLayout.LayoutParams paramsImageSmallTwo;

    /**
     * Params for goods rows with three or more images: one large square on the left and a column
     * of two small squares on the right.
     */
    private LinearLayout.LayoutParams paramsFrameThree;
    private FrameLayout.LayoutParams paramsImageThree;
    private LinearLayout.LayoutParams paramsLInearThree;
    private LinearLayout.LayoutParams paramsImageSmallOne;
    private LinearLayout.LayoutParams paramsImageSmallThree;

    // 记录价格颜色
    private int colorPrice;

    // 记录价格颜色无定价时
    private int colorPriceNot;

    // 无定价
    private String notMarkPrice;

    // 记录每个item的margin值
    private static int MARGIN_TOP = 10;

    /**
     * Both margins are dp values; most uses turn them into pixels with (int)(dp * scale + 0.5), so
     * 18 dp at density 3 becomes 54 px.
     */
    private static int MARGIN_LEFT = 18;

    // 记录要发布商品的点的图片
    private LinearLayout.LayoutParams paramsImage;

    // 中间的设置相关的图片
    private LinearLayout.LayoutParams paramsImageBack;

    // 记录分享相关的userId
    private int customerId;

    // 个人中心头部对应的用户id
    private int customerIdHead;

    // 记录用户类型
    private int type;

    // 自己的userId
    private int userId;

    // 记录profileFlag
    private int flag;

    // 记录status
    private int status;

    // 记录进入来源
    private int tag;

    // 四种布局方式
    private static final int TYPE_0 = 0;
    /**
     * These values must match what getItemViewType returns and stay below getViewTypeCount, which
     * is 4.
     */
    private static final int TYPE_1 = 1;
    private static final int TYPE_2 = 2;
    private static final int TYPE_3 = 3;

    // 记录第三部分布局
    private RelativeLayout.LayoutParams paramsPost;

    /**
     * Sized from heightContent and the remaining screen width, and anchored below the post title,
     * so the line limit computed in getView fits its height.
     */
    private RelativeLayout.LayoutParams paramsContent;

    // 计算高度
    private int heightContent;
    // 背景颜色
    private int color;

    // 用户头像的地址
    private String headerPath;

    /**
     * Copied from the first list item by setDate and used only as the title and text of the share
     * sheet.
     */
    private String userName;

    /**
     * 得到对象的时候初始化数据
     *
     * @param context 上下文环境
     * @param list    集合
     */
    public MainAdapter(Context context, List<PostInfo> list) {
        // The list is stored by reference and is not copied.
        this.context = context;
        this.list = list;
        // Without a context no sizes, colours or inflater are set; getView returns null for every
        // row in that case, so none of these fields is read.
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            if (context != null) {
                Resources resources = context.getResources();
                // Density is the number of pixels per dp; adding 0.5 before the int cast below
                // rounds to the nearest pixel instead of truncating.
                float scale = resources.getDisplayMetrics().density; // 获取当前手机的像素密度（1个dp对应几个像素）
                // 得到屏幕宽度
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                // Raw display width in pixels, the basis for every image size below.
                int screeWidth = wm.getDefaultDisplay().getWidth();

                // 计算图片的宽高
                this.widthLarge = (screeWidth * 2 - 40 - (int) (72 * scale + 0.5f)) / 3 + 10;
                // Worked at 1080 px and density 3: large = (2160 − 40 − 216) / 3 + 10 = 634 + 10 =
                // 644, and small = (1080 − 20 − 108) / 3 = 317. The large square therefore equals
                // two small squares plus a 10 px gap (317 + 10 + 317), which is exactly the height
                // of the small-image column beside it.
                this.widthSmall = (screeWidth - 20 - (int) (36 * scale + 0.5f)) / 3;

                // 仅一张的宽高,margin值乘以2
                this.widthOne = screeWidth - (int) (2 * (18 * scale + 0.5));

                // 两张的宽高
                this.widthTwo = (screeWidth - 10 - (int) (36 * scale + 0.5f)) / 2;

                // With the same numbers, one image is 1080 − (int)(2 × 54.5) = 971 px square and
                // each of two images is (1080 − 10 − 108) / 2 = 481 px square.
                this.paramsFrameOne = new LinearLayout.LayoutParams(widthOne, widthOne);
                // The 10 dp top margin and the 18 dp side margins are rounded to pixels (30 and 54
                // at density 3), which centres the 971 px square within the 1080 px width.
                this.paramsFrameOne.topMargin = (int) (MARGIN_TOP * scale + 0.5);
                this.paramsFrameOne.leftMargin = (int) (MARGIN_LEFT * scale + 0.5);
                this.paramsFrameOne.rightMargin = (int) (MARGIN_LEFT * scale + 0.5);
                // The image fills its frame exactly, so the frame's margins are the only spacing
                // around a single picture.
                this.paramsImageOne = new FrameLayout.LayoutParams(widthOne, widthOne);

                // 第二部分，两张图片
                this.paramsFrameTwo = new LinearLayout.LayoutParams(widthTwo, widthTwo);
                // The first of two images gets a left screen margin and a small right gap; the
                // second image's container below supplies the right screen margin.
                this.paramsFrameTwo.topMargin = (int) (MARGIN_TOP * scale + 0.5);
                this.paramsFrameTwo.leftMargin = (int) (MARGIN_LEFT * scale + 0.5);
                this.paramsFrameTwo.rightMargin = MARGIN_TOP;
                this.paramsImageTwo = new FrameLayout.LayoutParams(widthTwo, widthTwo);

                // Container for the second image, the same size as the first, with its own top
                // margin so both images line up.
                this.paramsLinearTwo = new LinearLayout.LayoutParams(widthTwo, widthTwo);
                this.paramsLinearTwo.topMargin = (int) (MARGIN_TOP * scale + 0.5);
                this.paramsLinearTwo.rightMargin = (int) (MARGIN_LEFT * scale + 0.5);
                this.paramsImageSmallTwo = new LinearLayout.LayoutParams(widthTwo, widthTwo);

                // 第三部分,大于等于三张
                this.paramsFrameThree = new LinearLayout.LayoutParams(widthLarge, widthLarge);
                // Frame for the large image when a post has three or more pictures, with the same
                // top and left spacing as the other cases.
                this.paramsFrameThree.topMargin = (int) (MARGIN_TOP * scale + 0.5);
                this.paramsFrameThree.leftMargin = (int) (MARGIN_LEFT * scale + 0.5);
                this.paramsFrameThree.rightMargin = MARGIN_TOP;
                this.paramsImageThree = new FrameLayout.LayoutParams(widthLarge, widthLarge);

                // The column is widthSmall wide and widthLarge tall, so it holds two small squares
                // stacked one above the other.
                this.paramsLInearThree = new LinearLayout.LayoutParams(widthSmall, widthLarge);
                this.paramsLInearThree.rightMargin = (int) (MARGIN_LEFT * scale + 0.5);
                this.paramsLInearThree.topMargin = (int) (MARGIN_TOP * scale + 0.5);
                this.paramsImageSmallOne = new LinearLayout.LayoutParams(widthSmall, widthSmall);
                this.paramsImageSmallThree = new LinearLayout.LayoutParams(widthSmall, widthSmall);
                // The raw 10 px top margin on the lower small image is the gap accounted for by
                // the +10 in widthLarge, keeping the column flush with the large image.
                this.paramsImageSmallThree.topMargin = MARGIN_TOP;

                // layoutParams
                this.paramsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Spacing between the pager indicator dots, 3 dp to the right of each dot.
                this.paramsImage.rightMargin = (int) (3 * scale + 0.5);

                // Price text colour for priced goods; colorPriceNot and notMarkPrice replace it
                // when a goods item has no usable price.
                this.colorPrice = context.getResources().getColor(R.color.price_colors);
                this.colorPriceNot = context.getResources().getColor(R.color.userName_password_hint_text_color_loginActivity);
                this.notMarkPrice = context.getResources().getString(R.string.not_marked_price);

                // Fixed 12 × 20 dp size applied to the header's back icon.
                this.paramsImageBack = new LinearLayout.LayoutParams((int) (12 * scale + 0.5), (int) (20 * scale + 0.5));

                // Thumbnail for text post rows: one widthSmall square with the usual top and left
                // spacing.
                this.paramsPost = new RelativeLayout.LayoutParams(widthSmall, widthSmall);
                this.paramsPost.topMargin = (int) (MARGIN_TOP * scale + 0.5);
                this.paramsPost.leftMargin = (int) (MARGIN_LEFT * scale + 0.5);
                this.paramsPost.rightMargin = MARGIN_TOP;

                // Content box height: small square minus 25 dp, e.g. 317 − 75 = 242 px at density
                // 3; getView divides this by the line height to cap the number of lines.
                this.heightContent = widthSmall - (int) (25 * scale + 0.5);
                // Width left of the thumbnail after 44 dp of margins, e.g. 1080 − 132 − 317 = 631
                // px.
                int widthContent = screeWidth - (int) (22 * 2 * scale + 0.5) - widthSmall;
                this.paramsContent = new RelativeLayout.LayoutParams(widthContent, heightContent);
                // The rules refer to the title view's id, so these params only place the content
                // correctly inside the post row layout where that title exists.
                this.paramsContent.addRule(RelativeLayout.BELOW, R.id.post_image_title);
                this.paramsContent.addRule(RelativeLayout.ALIGN_LEFT, R.id.post_image_title);
                this.paramsContent.rightMargin = (int) ((MARGIN_LEFT) * scale + 0.5);
                this.paramsContent.topMargin = (int) ((MARGIN_TOP) * scale + 0.5);

                // 设置背景颜色
                this.color = context.getResources().getColor(R.color.edit_background_verifyMobileActivity);
            }
        }

        // Runs even when the context is null; any failure is caught so that a missing login does
        // not stop the adapter from being built.
        try {
            // Appending "" turns a missing map value into the text "null", which parseInt rejects,
            // sending control to the catch block.
            String customerTypes = LoginInfoManage.getInstance().getUserInfo().get("customerType") + "";
            type = Integer.parseInt(customerTypes);

            String userIds = LoginInfoManage.getInstance().getUserInfo().get("id") + "";


            userId = Integer.parseInt(userIds);
        } catch (Exception e) {
            Log.e(TAG, "Exception MainAdapter:" + e);
            e.printStackTrace();
            // userId is assigned last, so it stays at its default 0 whenever either parse fails.
            type = 0;
        }

    }

    /**
     * @param list
     * @Description 更新数据，并记录第一条数据中的头部信息
     */
    public void setDate(List<PostInfo> list) {
        // Replaces the list reference only; it does not call notifyDataSetChanged.
        this.list = list;
        // With a null or empty list the header fields keep the values from the previous list.
        if (list != null && list.size() >= 1) {
            flag = list.get(0).getFlag();
            status = list.get(0).getStatus();
            customerId = list.get(0).getCustomerId();
            // customerIdHead and customerId hold the same owner id after this call; the
            // recommendation pager uses the first, while share and the pager's jump use the
            // second.
            customerIdHead = customerId;
            // Stored as tag; the back button later reopens ShowPublishInfoActivity when this value
            // is 5.
            tag = list.get(0).getFromWeb();
            headerPath = list.get(0).getHeaderPath();
            userName = list.get(0).getUserName();
        }
    }

    /**
     * @param position
     * @return 判断item使用的布局模式
     * @Description 此方法重写
     */
    @Override
    public int getItemViewType(int position) {
        // Mapping: position 0 gives 0 and position 1 gives 1; later rows give 2 for postOrGood 0
        // and 3 for postOrGood 2. Any other postOrGood, or a null list, falls through to 0.
        int posterOrGood = 0;
        if (list != null && position <= list.size()) {
            // The item is read before the position checks, so even positions 0 and 1 need an
            // element in the list.
            posterOrGood = list.get(position).getPostOrGood();
            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 1;
            } else if (posterOrGood == 0) {
                return 2;
            } else if (posterOrGood == 2) {
                return 3;
            }
        }
        return 0;
    }

    /**
     * @return 返回总共有几种布局样式
     * @Description 此方法重写
     */
    @Override
    public int getViewTypeCount() {
        // The ListView only hands back a recycled convertView of the same view type, so each
        // branch in getView can cast its tag to ViewHolder and find its own fields filled.
        return 4;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of throwing.
        return (list != null) ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        // Out-of-range positions throw from list.get; a null list returns null.
        return (list != null) ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // This local variable hides the field type, which holds the login customer type and is
        // read by OnClickCrotrol.
        int type = getItemViewType(position);

        // A null list or context gives a null row view.
        if (list != null && context != null) {
            // The header layout is used only at position 0. A later row whose type is 0 matches
            // none of the branches, and the incoming convertView is returned as it came in.
            if (position == 0 && type == TYPE_0) {// 第一个item是上元素
                ViewHolder viewHolder = null;
                // On first use the row is inflated and its child views are cached in a ViewHolder
                // stored as the tag; recycled rows skip the findViewById lookups.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.main_head, null);
                    viewHolder.relativeMine = ((RelativeLayout) convertView
                            .findViewById(R.id.adapter_main_mine));
                    viewHolder.imageIcon = ((ImageView) convertView
                            .findViewById(R.id.adapter_main_headpath));
                    viewHolder.textUserName = ((TextView) convertView
                            .findViewById(R.id.adapter_main_userName));
                    viewHolder.imageBack = ((LinearLayout) convertView
                            .findViewById(R.id.adapter_main_back));
                    viewHolder.imageCart = ((LinearLayout) convertView
                            .findViewById(R.id.adapter_main_cart));
                    viewHolder.linearAttentionOr = ((LinearLayout) convertView
                            .findViewById(R.id.adapter_main_sell_attention));
                    viewHolder.buttonSell = ((Button) convertView
                            .findViewById(R.id.adapter_main_selling));
                    viewHolder.buttonAttention = ((Button) convertView
                            .findViewById(R.id.adapter_main_attenion));
                    viewHolder.relativeHide = ((RelativeLayout) convertView
                            .findViewById(R.id.adapter_relative));
                    viewHolder.imageSet = ((ImageView) convertView
                            .findViewById(R.id.adapter_image_backs));
                    viewHolder.ratingBar = ((RatingBar) convertView
                            .findViewById(R.id.adapter_main_rating));
                    convertView.setTag(viewHolder);


                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Header content comes from the first list item itself, while the visibility rules
                // below use the flag and status copied by setDate.
                String headIconPath = list.get(position).getHeaderPath();
                String userName = list.get(position).getUserName();

                String starNumber = list.get(position).getStarNumber();
                // A null avatar path leaves whatever image a recycled header already showed.
                if (headIconPath != null) {
                    ImageLoaderHelper.setImageWithBigDataId(headIconPath,
                            viewHolder.imageIcon, context); // 头像
                }
                viewHolder.textUserName.setText(userName);

                if (starNumber == null || starNumber.equals("null")) {
                    starNumber = "0";
                }
                // parseFloat throws on text that is not a number; only null and the text "null"
                // are mapped to "0" beforehand.
                viewHolder.ratingBar.setRating(Float.parseFloat(starNumber)); // 星级

                // Visibility table: flag 0 with status 0 hides the back and settings strip; flag 0
                // or 1 with status 1 shows everything; flag 3 hides the strip. Other combinations,
                // such as flag 1 with status 0, leave the views as they were.
                if (flag == 0 && status == 0) {// 隐藏退出和设置按钮
                    viewHolder.relativeHide.setVisibility(View.GONE);

                } else if ((flag == 0 && status == 1)
                        || (flag == 1 && status == 1)) {// 显示全部的

                    viewHolder.relativeHide.setVisibility(View.VISIBLE);
                    viewHolder.relativeMine.setVisibility(View.VISIBLE);
                    viewHolder.ratingBar.setVisibility(View.VISIBLE);
                    viewHolder.imageBack.setVisibility(View.VISIBLE);
                    viewHolder.imageCart.setVisibility(View.VISIBLE);
                    viewHolder.linearAttentionOr.setVisibility(View.VISIBLE);

                    // Listeners are recreated on every bind, so they always carry the current
                    // position.
                    viewHolder.buttonAttention.setOnClickListener(new OnClickCrotrol(position));
                    viewHolder.buttonSell.setOnClickListener(new OnClickCrotrol(position));

                    // The two-argument constructor sets types to 1, which the back-button case
                    // checks.
                    viewHolder.imageBack.setOnClickListener(new OnClickCrotrol(position, 1));
                    viewHolder.imageSet.setBackgroundResource(R.drawable.main_back);
                    viewHolder.imageSet.setLayoutParams(paramsImageBack);
                    viewHolder.relativeHide.setBackgroundColor(color);
                    viewHolder.imageCart.setOnClickListener(new OnClickCrotrol(position));

                    // This cast throws unless the host is PersonalHomepagerssActivity whenever
                    // this branch runs. currentItem 0 highlights the sell button and 1 highlights
                    // the attention button; other values leave both styles unchanged.
                    PersonalHomepagerssActivity personalHomepagerssActivity = (PersonalHomepagerssActivity) context;
                    switch (personalHomepagerssActivity.currentItem) {
                        case 0:
                            viewHolder.buttonSell
                                    .setBackgroundResource(R.drawable.adapter_main_press);
                            viewHolder.buttonSell.setTextColor(context.getResources()
                                    .getColor(R.color.userName_password_background_loginActivity));

                            viewHolder.buttonAttention
                                    .setBackgroundResource(R.drawable.adapter_main_unpress);
                            viewHolder.buttonAttention.setTextColor(context.getResources()
                                    .getColor(R.color.prices_colors));
                            break;
                        case 1:
                            viewHolder.buttonSell
                                    .setBackgroundResource(R.drawable.adapter_main_unpress_fan);
                            viewHolder.buttonSell.setTextColor(context.getResources()
                                    .getColor(R.color.prices_colors));

                            viewHolder.buttonAttention
                                    .setBackgroundResource(R.drawable.adapter_main_press_fan);
                            viewHolder.buttonAttention
                                    .setTextColor(context
                                            .getResources().getColor(
                                                    R.color.userName_password_background_loginActivity));

                            break;

                        default:
                            break;
                    }

                } else if (flag == 3) {
                    viewHolder.relativeHide.setVisibility(View.GONE);

                }

            } else if (type == TYPE_2) { // 商品布局
                // Goods card for rows whose postOrGood is 0.
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.adapter_main, null);
                    viewHolder.imageFrist = (ImageView) convertView.findViewById(R.id.firstImage);

                    viewHolder.imageTwo = ((ImageView) convertView.findViewById(R.id.small_one));
                    viewHolder.imageThree = ((ImageView) convertView.findViewById(R.id.small_two));
                    viewHolder.textPrice = ((TextView) convertView.findViewById(R.id.main_price));
                    viewHolder.textPriceTag = ((TextView) convertView.findViewById(R.id.main_price_tag));
                    viewHolder.textContent = ((TextView) convertView.findViewById(R.id.main_content));
                    viewHolder.textName = ((TextView) convertView.findViewById(R.id.main_name));// 用户名
                    viewHolder.textFrom = ((TextView) convertView.findViewById(R.id.main_from)); // 来自
                    viewHolder.imagePoint = ((LinearLayout) convertView
                            .findViewById(R.id.main_image));
                    viewHolder.imageLayout = ((LinearLayout) convertView.findViewById(R.id.smallLayout));
                    viewHolder.imageFrame = (FrameLayout) convertView.findViewById(R.id.mian_frame);
                    viewHolder.linearMain = ((LinearLayout) convertView.findViewById(R.id.main));
                    viewHolder.linearFrom = ((LinearLayout) convertView
                            .findViewById(R.id.main_linear));
                    viewHolder.frameFragment = ((LinearLayout) convertView.findViewById(R.id.main_tag));
                    viewHolder.textTagContent = ((TextView) convertView.findViewById(R.id.detail_tag_content));
                    viewHolder.ratingBarGoods = ((RatingBar) convertView
                            .findViewById(R.id.adapter_main_rating_bar));

                    viewHolder.linearCancle = ((LinearLayout) convertView
                            .findViewById(R.id.adapter_main_linear));
                    viewHolder.textCancle = (TextView) convertView
                            .findViewById(R.id.adapter_main_cancle);

                    viewHolder.imageSellOut = (ImageView) convertView
                            .findViewById(R.id.adapter_main_image_sell_out);
                    convertView.setTag(viewHolder);

                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // 需要过滤发现页面的过程
                if (((flag == 0 && status == 0)) || context instanceof AdaimActivity
                        || context instanceof ShowPublishInfoActivity
                        || context instanceof SearchActivity
                        || context instanceof PersonalHomepagerssActivity) {

                    // The poster line with name, rating and source is shown when flag and status
                    // are both 0, or when the host is one of the four listed activities; otherwise
                    // it is hidden.
                    viewHolder.linearFrom.setVisibility(View.VISIBLE);
                    String username = list.get(position).getUserName();

                    String posterFrom = list.get(position).getPosterFrom();
                    String starNumber = list.get(position).getStarNumber();
                    viewHolder.textName.setText(username);


                    if (starNumber == null || starNumber.equals("null")) {
                        starNumber = "0";
                    }
                    viewHolder.ratingBarGoods.setRating(Float.parseFloat(starNumber)); // 星级

                    int from = 0;
                    // A null or "null" source becomes 3; any other text must be an integer,
                    // because parseInt throws on anything else.
                    if (posterFrom != null && !posterFrom.equals("null") && !posterFrom.equals("null")) {
                        from = Integer.parseInt(posterFrom);
                    } else {
                        from = 3;
                    }

                    // postFrom turns the source code into the label text and visibility.
                    postFrom(from, viewHolder.textFrom);
                    viewHolder.imagePoint.setOnClickListener(new OnClickCrotrol(position));
                } else {
                    viewHolder.linearFrom.setVisibility(View.GONE);

                }

                String content = list.get(position).getPosterContent();
                String price = list.get(position).getMinPrice();
                viewHolder.textContent.setText(content);


                // null, "null", "(null)", "0", "0.0" and "0.00" count as unpriced; any other text,
                // such as "0.000", is shown as a price with the currency tag.
                if (price != null && !price.equals("null") && !price.equals("(null)") && !price.equals("0") && !price.equals("0.0") && !price.equals("0.00")) {
                    // 有价格内容
                    viewHolder.textPrice.setTextColor(colorPrice);
                    viewHolder.textPriceTag.setVisibility(View.VISIBLE);
                } else {// 没有值
                    // Unpriced items show the not-marked text in the hint colour, and the price
                    // tag is hidden.
                    price = notMarkPrice;
                    viewHolder.textPrice.setTextColor(colorPriceNot);
                    viewHolder.textPriceTag.setVisibility(View.GONE);

                }
                viewHolder.textPrice.setText(price);

                int tag = list.get(position).getTag();

                // Tag 1 fills the tag bar with clickable search spans; tag 0 hides it.
                postTag(tag, viewHolder.frameFragment, position, viewHolder.textTagContent);


                List<ImageInfoBean> listImage = list.get(position).getListImageInfoBean();
                if (listImage != null && listImage.size() > 0) {

                    // One image gives a full-width square; two give two half-width squares; three
                    // or more give one large square plus two small ones. Images after the third
                    // are not shown.
                    int imagesize = listImage.size();
                    viewHolder.imageLayout.setVisibility(View.VISIBLE);
                    switch (imagesize) {
                        case 1:


                            // 设置第一张图片的大小
                            viewHolder.imageLayout.setVisibility(View.GONE);

                            // Every case sets all the params it relies on, because a recycled row
                            // may still carry another case's sizes.
                            viewHolder.imageFrame.setLayoutParams(paramsFrameOne);
                            viewHolder.imageFrist.setLayoutParams(paramsImageOne);

                            // 使用imageloader
                            ImageLoaderHelper.setImageWithImagePath(listImage.get(0).getPath(),
                                    viewHolder.imageFrist, context, widthOne, widthOne);

                            break;
                        case 2:
                            viewHolder.imageLayout.setVisibility(View.VISIBLE);
                            // The third image view is hidden, so the second-image container holds
                            // a single picture.
                            viewHolder.imageThree.setVisibility(View.GONE);
                            viewHolder.imageFrame.setLayoutParams(paramsFrameTwo);
                            viewHolder.imageFrist.setLayoutParams(paramsImageTwo);
                            viewHolder.imageLayout.setLayoutParams(paramsLinearTwo);
                            viewHolder.imageTwo.setLayoutParams(paramsImageSmallTwo);

                            // Each image is requested at the pixel size of its view, e.g. 481 ×
                            // 481 for two images at the example width.
                            ImageLoaderHelper.setImageWithImagePath(listImage.get(0).getPath(),
                                    viewHolder.imageFrist, context, widthTwo, widthTwo);
                            ImageLoaderHelper.setImageWithImagePath(listImage.get(1).getPath(),
                                    viewHolder.imageTwo, context, widthTwo, widthTwo);

                            break;

                        default:
                            viewHolder.imageLayout.setVisibility(View.VISIBLE);
                            // Reaching this case means the list has at least three images, since 0
                            // is excluded above and 1 and 2 have their own cases, so indexes 0 to
                            // 2 exist.
                            viewHolder.imageThree.setVisibility(View.VISIBLE);
                            viewHolder.imageFrist.setLayoutParams(paramsImageThree);
                            viewHolder.imageFrame.setLayoutParams(paramsFrameThree);
                            viewHolder.imageTwo.setLayoutParams(paramsImageSmallOne);
                            viewHolder.imageThree.setLayoutParams(paramsImageSmallThree);
                            viewHolder.imageLayout.setLayoutParams(paramsLInearThree);

                            ImageLoaderHelper.setImageWithImagePath(listImage.get(0).getPath(),
                                    viewHolder.imageFrist, context, widthLarge, widthLarge);
                            ImageLoaderHelper.setImageWithImagePath(listImage.get(1).getPath(),
                                    viewHolder.imageTwo, context, widthSmall, widthSmall);
                            ImageLoaderHelper.setImageWithImagePath(listImage.get(2).getPath(),
                                    viewHolder.imageThree, context, widthSmall, widthSmall);

                            break;
                    }
                } else {// 图片为空
                    // With no images the card uses the single-image size and a default picture.
                    viewHolder.imageLayout.setVisibility(View.GONE);

                    viewHolder.imageFrame.setLayoutParams(paramsFrameOne);
                    viewHolder.imageFrist.setLayoutParams(paramsImageOne);

                    ImageLoaderHelper.setImageWithDefault(viewHolder.imageFrist);
                }

                // The cancel overlay is managed only inside PersonalHomepagerssActivity.
                if (context != null
                        && context instanceof PersonalHomepagerssActivity) {// 如果不为空
                    int isRemove = list.get(position).getIsRemove();// 1显示现在取消按钮
                    // isRemove 1 shows the cancel bar and disables the card and the dialog dots,
                    // leaving the cancel text as the only control that responds.
                    if (isRemove == 1) {
                        viewHolder.linearCancle.setVisibility(View.VISIBLE);
                        viewHolder.linearMain.setEnabled(false);
                        viewHolder.imagePoint.setEnabled(false);
                        viewHolder.textCancle.setOnClickListener(new OnClickCrotrol(position));
                    } else {// 不显示
                        viewHolder.linearCancle.setVisibility(View.GONE);
                        viewHolder.linearMain.setEnabled(true);
                        viewHolder.imagePoint.setEnabled(true);
                    }
                }

                // 0 hides the sold-out marker and 1 shows it; other values keep the recycled
                // state.
                int isSellOut = list.get(position).getIsSellOut();

                switch (isSellOut) {
                    case 0://0为表示没有下架
                        viewHolder.imageSellOut.setVisibility(View.GONE);
                        break;
                    case 1: //1为表示此商品已经下架
                        viewHolder.imageSellOut.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

                // A tap anywhere on the card opens the goods detail screen.
                viewHolder.linearMain.setOnClickListener(new OnClickCrotrol(position));
            } else if (type == TYPE_1) {// 第二个是推荐位
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.adapter_mine_second_head, null);
                    viewHolder.linearRecommend = ((LinearLayout) convertView
                            .findViewById(R.id.adapter_main_recommend));
                    viewHolder.viewPager = ((ViewPager) convertView
                            .findViewById(R.id.adapter_main_pager));
                    viewHolder.linearPoint = ((LinearLayout) convertView
                            .findViewById(R.id.adapter_main_point));
                    convertView.setTag(viewHolder);

                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Hidden when flag and status are both 0 or when flag is 3; shown only for flag 0
                // or 1 with status 1, and any other combination keeps the recycled visibility.
                if ((status == 0 && flag == 0) || flag == 3) {// 隐藏
                    viewHolder.linearRecommend.setVisibility(View.GONE);

                } else if ((flag == 0 && status == 1)
                        || (flag == 1 && status == 1)) {// 自己才显示

                    viewHolder.linearRecommend.setVisibility(View.VISIBLE);
                    // 添加数据的内容
                    List<ContentInfo> contentInfo = list.get(position).getContentInfo();
                    if (contentInfo != null) {
                        int size = contentInfo.size();
                        if (size > 0) {
                            // The first entry's count is compared with the number of entries below
                            // to choose the pager variant.
                            int lengthRecommend = contentInfo.get(0).getCount();

                            viewHolder.linearRecommend.setVisibility(View.VISIBLE);

                            // A single entry gets no dots and no page listener.
                            if (size == 1) {
                                viewHolder.linearPoint.setVisibility(View.GONE);// 只有一个时候不显示

                                viewHolder.viewPager.setAdapter(new RecommendPageAdapter(null,
                                        context, 0, customerIdHead + ""));

                            } else {
                                List<ImageView> listImage = new ArrayList<ImageView>();
                                viewHolder.linearPoint.setVisibility(View.VISIBLE);
                                // Old dots are cleared first because a recycled row may already
                                // hold some. One dot is added per entry and the first starts as
                                // focused.
                                viewHolder.linearPoint.removeAllViews();
                                for (int i = 0; i < size; i++) {
                                    ImageView imageView = new ImageView(context);
                                    if (i == 0) {
                                        imageView.setImageResource(R.drawable.adapter_point_focuse);
                                    } else {
                                        imageView.setImageResource(R.drawable.adapter_point_unfocuse);
                                    }
                                    imageView.setLayoutParams(paramsImage);
                                    viewHolder.linearPoint.addView(imageView);
                                    listImage.add(imageView);
                                }
                                // 进行pager的处理
                                if (size == 3 && lengthRecommend > size) {
                                    // Outside PersonalHomepagerssActivity the dots are built but
                                    // no adapter or listener is attached.
                                    if (context instanceof PersonalHomepagerssActivity) {
                                        viewHolder.viewPager.setAdapter(new RecommendPageAdapter(
                                                null, context, 1, customerIdHead + ""));

                                        viewHolder.viewPager
                                                .setOnPageChangeListener(new OnPageChange(listImage,
                                                        1, viewHolder.viewPager));
                                    }

                                } else {
                                    if (context instanceof PersonalHomepagerssActivity) {
                                        viewHolder.viewPager.setAdapter(new RecommendPageAdapter(
                                                null, context, 0, customerIdHead + ""));

                                        viewHolder.viewPager
                                                .setOnPageChangeListener(new OnPageChange(listImage,
                                                        0, viewHolder.viewPager));
                                    }
                                }
                            }
                        } else {
                            viewHolder.linearRecommend.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.linearRecommend.setVisibility(View.GONE);
                    }
                }
            } else if (type == TYPE_3) {// 第四种布局

                // Text post card for rows whose postOrGood is 2.
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.main_fragment_post, null);
                    viewHolder.imagePost = (ImageView) convertView.findViewById(R.id.post_image);
                    viewHolder.textPostTitle = (TextView) convertView
                            .findViewById(R.id.post_image_title);
                    viewHolder.textPostContent = (TextView) convertView
                            .findViewById(R.id.post_image_content);
                    viewHolder.textPostName = (TextView) convertView
                            .findViewById(R.id.post_name); // 用户名
                    viewHolder.textPostFrom = (TextView) convertView
                            .findViewById(R.id.post_from);
                    viewHolder.linearImagePoint = (LinearLayout) convertView
                            .findViewById(R.id.post_image_point);
                    viewHolder.textPostTag = (TextView) convertView
                            .findViewById(R.id.detail_tag_content);
                    viewHolder.linearPostFrom = (LinearLayout) convertView
                            .findViewById(R.id.post_linear);
                    viewHolder.linearPostTag = (LinearLayout) convertView
                            .findViewById(R.id.post_tag);
                    viewHolder.linearPostMain = (LinearLayout) convertView
                            .findViewById(R.id.post_main);

                    viewHolder.ratingBarPost = ((RatingBar) convertView
                            .findViewById(R.id.adapter_main_rating_bar_post));

                    convertView.setTag(viewHolder);

                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // The title is set as is; the content is passed through StringToListUtil.getString
                // before it is shown.
                String postTitle = list.get(position).getPostTitle();
                String postContent = list.get(position).getPosterContent();

                viewHolder.textPostTitle.setText(postTitle);

                postContent = StringToListUtil.getString(postContent);

                viewHolder.textPostContent.setText(postContent);

                // Fixed params give the content box a known height, which the line limit below
                // depends on.
                viewHolder.textPostContent.setLayoutParams(paramsContent);

                // The line height used below is the text size plus any extra line spacing, both in
                // pixels.
                float size = viewHolder.textPostContent.getTextSize();
                float lineHeight = viewHolder.textPostContent.getLineSpacingExtra();

                // 根据内容区域高度计算最多显示的行数
                int maxlines = (int) (heightContent / (size + lineHeight)) - 1;

                // Example: 242 px box, 42 px text and no extra spacing gives (int)(242 / 42) = 5,
                // minus 1, so 4 lines.
                viewHolder.textPostContent.setMaxLines(maxlines);

                // The same rule as for goods cards decides whether the poster's name, rating and
                // source are shown.
                if (((flag == 0 && status == 0)) || context instanceof AdaimActivity
                        || context instanceof ShowPublishInfoActivity
                        || context instanceof SearchActivity
                        || context instanceof PersonalHomepagerssActivity) {
                    viewHolder.linearPostFrom.setVisibility(View.VISIBLE);
                    String usernames = list.get(position).getUserName();
                    String posterFrom = list.get(position).getPosterFrom();
                    viewHolder.textPostName.setText(usernames);

                    String starNumber = list.get(position).getStarNumber();
                    if (starNumber == null || starNumber.equals("null")) {
                        starNumber = "0";
                    }
                    viewHolder.ratingBarPost.setRating(Float.parseFloat(starNumber)); // 星级

                    int from = 0;
                    // A null or "null" source falls back to 3, as in the goods card.
                    if (posterFrom != null && !posterFrom.equals("null") && !posterFrom.equals("null")) {
                        from = Integer.parseInt(posterFrom);
                    } else {
                        from = 3;
                    }

                    postFrom(from, viewHolder.textPostFrom);

                    viewHolder.linearImagePoint.setOnClickListener(new OnClickCrotrol(position));

                } else {
                    viewHolder.linearPostFrom.setVisibility(View.GONE);

                }

                int tag = list.get(position).getTag();

                postTag(tag, viewHolder.linearPostTag, position, viewHolder.textPostTag);


                // Only the first image is used, as the thumbnail for the post.
                List<ImageInfoBean> listImage = list.get(position).getListImageInfoBean();
                if (listImage != null && listImage.size() > 0) {


                    // Layout params are set only when the post has an image; otherwise imagePost
                    // shows the default picture.
                    viewHolder.imagePost.setLayoutParams(paramsPost);

                    ImageLoaderHelper.setImageWithImagePath(listImage.get(0).getPath(),
                            viewHolder.imagePost, context, widthSmall, widthSmall);

                } else {
                    ImageLoaderHelper.setImageWithDefault(viewHolder.imagePost);
                }

                // Tapping the card opens the post detail screen.
                viewHolder.linearPostMain.setOnClickListener(new OnClickCrotrol(position));

            }
        } else {
            // Reached only when the list or context is null.
            return null;
        }
        // Returns the bound view, or the untouched convertView when no branch matched.
        return convertView;
    }

    /**
     * One holder class serves all four layouts; each layout fills only its own subset of fields
     * and leaves the rest null.
     */
    private static final class ViewHolder {
        // 上部分
        private RelativeLayout relativeMine;
        private ImageView imageIcon;
        private TextView textUserName;
        private LinearLayout imageBack;
        private LinearLayout imageCart;
        private LinearLayout linearAttentionOr;
        private Button buttonSell;
        private Button buttonAttention;

        private RelativeLayout relativeHide;// 隐藏的部分,　退出和设置
        private ImageView imageSet;

        private RatingBar ratingBar;
        private RatingBar ratingBarPost;
        private RatingBar ratingBarGoods;

        // 第一部分，设置推荐相关
        private LinearLayout linearRecommend;
        private ViewPager viewPager;
        private LinearLayout linearPoint;

        // 第二部分
        private ImageView imageFrist;

        private ImageView imageTwo;
        private ImageView imageThree;
        private LinearLayout imageLayout;
        private FrameLayout imageFrame;
        private TextView textPrice;
        private TextView textContent;
        private TextView textName;
        private TextView textFrom;
        private LinearLayout imagePoint;
        private LinearLayout linearMain;
        private LinearLayout linearFrom;

        // 第三部分
        private ImageView imagePost;
        private TextView textPostTitle;
        private TextView textPostContent;
        private TextView textPostName;
        private TextView textPostFrom;
        private LinearLayout linearImagePoint;

        private LinearLayout linearPostFrom;

        private LinearLayout linearPostMain;

        private LinearLayout frameFragment;
        private TextView textTagContent;

        // 第四部分热销和价格
        private TextView textPriceTag;
        private LinearLayout linearCancle;
        private TextView textCancle;
        private ImageView imageSellOut;

        private LinearLayout linearPostTag;
        private TextView textPostTag;

    }

    /**
     * @param position
     * @param listImage
     * @Description 更改下面小点的状态
     */
    private void updatePoint(int position, List<ImageView> listImage) {
        // Focuses the dot whose index equals position and unfocuses all others; a position outside
        // the list leaves every dot unfocused.
        if (listImage != null && listImage.size() != 0) {
            int size = listImage.size();
            for (int i = 0; i < size; i++) {
                if (position == i) {
                    listImage.get(i).setImageResource(R.drawable.adapter_point_focuse);
                } else {
                    listImage.get(i).setImageResource(R.drawable.adapter_point_unfocuse);
                }
            }

        }
    }

    /**
     * 处理列表中各控件的点击
     */
    private final class OnClickCrotrol implements View.OnClickListener {
        /**
         * Row index captured at bind time, used to look up list items when the click happens.
         */
        private int position;
        /**
         * 0 unless the two-argument constructor sets it; only the back-button case reads it.
         */
        private int types;

        /**
         * Used by every clickable view except the header's back button.
         */
        public OnClickCrotrol(int position) {
            this.position = position;
        }

        /**
         * Used only for the header's back button, where types 1 is passed.
         */
        public OnClickCrotrol(int position, int types) {
            this.types = types;
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            if (view != null) {
                // One listener class serves many views; the clicked view's id selects the action.
                int key = view.getId();

                switch (key) {
                    case R.id.post_image_point:
                    case R.id.main_image:// 点击加载弹出框
                        // The ids of the post and its owner are read at click time from the
                        // current list.
                        int posterId = list.get(position).getPosterId();
                        int customerId = list.get(position).getCustomerId();
                        // DialogUtil receives the list and this adapter, so the dialog it shows
                        // can work on the rows.
                        final DialogUtil dialogUtil = new DialogUtil(list, context, MainAdapter.this);


                        // type here is the adapter field read from the login data, not the row's
                        // view type; 1 selects the branch that checks AdaimActivity first.
                        switch (type) {
                            case 1:
                                if (context instanceof AdaimActivity) {
                                    AdaimActivity adaimActivity = (AdaimActivity) context;
                                    int currentItem = adaimActivity.currentItem;//表示的是显示的是广告动态（0），还是广告好货（1）

                                    // On AdaimActivity, tab 0 shows the report dialog and any
                                    // other tab shows the admin dialog.
                                    if (currentItem == 0) {
                                        dialogUtil.showDialogReport(posterId + "", userId + "", customerId + "", position);
                                    } else {
                                        dialogUtil.showDialogAdmin(posterId + "", userId + "", customerId + "", position, 1);

                                    }

                                } else if (userId == customerId) {

                                    // The clicked post belongs to the logged-in user.
                                    int postOrGood = list.get(position).getPostOrGood();
                                    /*通过此判定去区分是查的动态，还是好货*/
                                    if (context != null && context instanceof PersonalHomepagerssActivity) {
                                        PersonalHomepagerssActivity perActivity = (PersonalHomepagerssActivity) context;
                                        // The remove and delete dialog appears only for the user's
                                        // own goods on tab 0 of PersonalHomepagerssActivity, and
                                        // it passes the sold-out state; every other own post gets
                                        // the generic own-post dialog.
                                        if (postOrGood == 0 && perActivity.currentItem == 0) {
                                            int isSellOut = list.get(position).getIsSellOut();
                                            dialogUtil.showDialogRemoveAndDelete(customerId + "", posterId + "", position, isSellOut);
                                        } else {
                                            dialogUtil.showDialogMine(posterId + "", userId + "", customerId + "", position);
                                        }

                                    } else {
                                        dialogUtil.showDialogMine(posterId + "", userId + "", customerId + "", position);
                                    }

                                } else {


                                    // For someone else's post the first list item's customer id is
                                    // passed as the last argument.
                                    dialogUtil.showDialogOther(posterId + "", userId + "", customerId + "", -1, null, null, position, list.get(0).getCustomerId() + "");

                                }
                                break;
                            default:
                                // Same own-post handling as above, for any other customer type.
                                if (userId == customerId) {

                                    int postOrGood = list.get(position).getPostOrGood();
                                    /*通过此判定去区分是查的动态，还是好货*/
                                    if (context != null && context instanceof PersonalHomepagerssActivity) {
                                        PersonalHomepagerssActivity perActivity = (PersonalHomepagerssActivity) context;
                                        if (postOrGood == 0 && perActivity.currentItem == 0) {
                                            int isSellOut = list.get(position).getIsSellOut();
                                            dialogUtil.showDialogRemoveAndDelete(customerId + "", posterId + "", position, isSellOut);
                                        } else {
                                            dialogUtil.showDialogMine(posterId + "", userId + "", customerId + "", position);
                                        }

                                    } else {
                                        dialogUtil.showDialogMine(posterId + "", userId + "", customerId + "", position);
                                    }

                                } else if (context instanceof PersonalHomepagerssActivity) {

                                    // For someone else's post, tab 1 passes the first item's
                                    // customer id and any other tab passes an empty string.
                                    PersonalHomepagerssActivity personalHomepagerssActivity = (PersonalHomepagerssActivity) context;
                                    if (personalHomepagerssActivity.currentItem == 1) {
                                        dialogUtil.showDialogOther(posterId + "", userId + "", customerId + "", -1, null, null, position, list.get(0).getCustomerId() + "");
                                    } else {
                                        dialogUtil.showDialogOther(posterId + "", userId + "", customerId + "", -1, null, null, position, "");

                                    }

                                } else {
                                    dialogUtil.showDialogOther(posterId + "", userId + "", customerId + "", -1, null, null, position, "");

                                }
                                break;
                        }
                        break;
                    // The whole PostInfo is put into the bundle as a Serializable; the cast throws
                    // if the item does not implement it.
                    case R.id.main:// 跳转至详情
                        if (list != null && context != null) {
                            Intent intentDetail = new Intent(context, DetailActivity.class);
                            Bundle bundle = new Bundle();
                            // The detail screen receives the item under the key "list".
                            bundle.putSerializable("list", (Serializable) list.get(position));
                            intentDetail.putExtras(bundle);
                            context.startActivity(intentDetail);
                        }
                        break;
                    // Opens the full recommendation list for the header owner, using
                    // customerIdHead.
                    case R.id.adapter_main_second_head:// 推荐
                        Intent intent = new Intent(context, AllRecommendActivity.class);
                        Bundle bundleRecomend = new Bundle();
                        bundleRecomend.putString("id", "" + customerIdHead);
                        intent.putExtras(bundleRecomend);
                        context.startActivity(intent);
                        break;
                    // Passes the clicked item to MineActivity under the same "list" key.
                    case R.id.adapter_main_mine:
                        if (list != null && context != null) {
                            Intent intentMine = new Intent(context, MineActivity.class);
                            Bundle bundleMine = new Bundle();
                            bundleMine.putSerializable("list", (Serializable) list.get(position));
                            intentMine.putExtras(bundleMine);
                            context.startActivity(intentMine);
                        }
                        break;
                    // Asks DialogUtil to remove the goods by owner and poster id with flag 1.
                    case R.id.adapter_main_cancle:
                        DialogUtil dialogUtils = new DialogUtil(list, context, MainAdapter.this);

                        String customerIds = list.get(position).getCustomerId() + "";
                        int posterIds = list.get(position).getPosterId();
                        dialogUtils.removeGoods(customerIds, posterIds + "", 1);
                        break;

                    case R.id.adapter_main_back:
                        // With types 0 on ShowPublishInfoActivity the settings screen opens for a
                        // result with request code 433.
                        if (types == 0 && context instanceof ShowPublishInfoActivity) {
                            Intent intentSet = new Intent(context, SettingActivity.class);
                            ShowPublishInfoActivity showPublishInfoActivity = (ShowPublishInfoActivity) context;
                            showPublishInfoActivity.startActivityForResult(intentSet, 433);
                        } else if (context instanceof PersonalHomepagerssActivity) {
                            // Cached publish lists are cleared before the profile screen closes.
                            LoginInfoManage.getInstance().setListPublish(null);
                            LoginInfoManage.getInstance().setListRight(null);
                            // When the header's fromWeb value was 5, ShowPublishInfoActivity is
                            // started before the profile screen finishes.
                            if (tag == 5) {
                                Intent intentPublish = new Intent(context, ShowPublishInfoActivity.class);
                                context.startActivity(intentPublish);
                            }
                            PersonalHomepagerssActivity personalActivity = (PersonalHomepagerssActivity) context;
                            personalActivity.finish();
                        } else if (context instanceof AdaimActivity) {

                            // On AdaimActivity the back button just closes the screen.
                            AdaimActivity adaimActivity = (AdaimActivity) context;
                            adaimActivity.finish();

                        }
                        break;
                    case R.id.adapter_main_cart:// 分享信息
                        // Shares the header owner's profile, using the fields set by setDate.
                        share();
                        break;

                    case R.id.adapter_main_selling:
                        // The cast relies on these buttons being wired only by the header branch
                        // that already required PersonalHomepagerssActivity; it refreshes only
                        // when the tab actually changes.
                        PersonalHomepagerssActivity personalHomepagerssActivity = (PersonalHomepagerssActivity) context;
                        if (personalHomepagerssActivity.currentItem != 0) {
                            personalHomepagerssActivity.currentItem = 0;
                            personalHomepagerssActivity.refresh();
                        }

                        break;

                    case R.id.adapter_main_attenion:

                        // Switches to tab 1 and refreshes, doing nothing when tab 1 is already
                        // selected.
                        PersonalHomepagerssActivity perActivity = (PersonalHomepagerssActivity) context;
                        if (perActivity.currentItem != 1) {
                            perActivity.currentItem = 1;
                            perActivity.refresh();
                        }

                        break;

                    // Opens the post detail screen with the item under the "list" key.
                    case R.id.post_main:// 进入帖子的详情
                        if (list != null && context != null) {
                            Intent intentDetailPost = new Intent(context, DetailPostActivity.class);

                            Bundle bundleDetailPost = new Bundle();
                            bundleDetailPost.putSerializable("list", (Serializable) list.get(position));
                            intentDetailPost.putExtras(bundleDetailPost);
                            context.startActivity(intentDetailPost);
                        }
                        break;

                    default:
                        break;

                }
            }
        }
    }

    /**
     * @param from
     * @param textFrom
     * @Description 进行来自表示的判断
     */
    private void postFrom(int from, TextView textFrom) {
        // Codes other than 2 to 5 leave the text and visibility from the row's previous bind,
        // because rows are recycled.
        if (textFrom != null) {
            switch (from) {
                // The own-post label is set but kept hidden.
                case 2://我自己
                    textFrom.setVisibility(View.GONE);
                    textFrom.setText(context.getResources().getString(R.string.from_mine));
                    break;
                case 3://附近
                    textFrom.setVisibility(View.VISIBLE);
                    textFrom.setText(context.getResources().getString(
                            R.string.from_around));
                    break;
                case 4: //推荐
                    textFrom.setVisibility(View.VISIBLE);
                    textFrom.setText(context.getResources().getString(
                            R.string.from_recomment));
                    break;
                case 5://朋友
                    textFrom.setVisibility(View.VISIBLE);
                    textFrom.setText(context.getResources().getString(
                            R.string.from_friend));
                    break;
                // Code 3 is also what getView uses for a missing source, so missing values show
                // the nearby label.
                default:
                    break;
            }
        }
    }

    /**
     * @param tag
     * @param frameFragment
     * @param position
     * @param textTagContent
     * @Description 显示标签，每个标签点击后跳转搜索
     */
    private void postTag(int tag, LinearLayout frameFragment, int position, TextView textTagContent) {
        // A null container skips all work; the tag text view is not checked for null.
        if (frameFragment != null) {
            switch (tag) {
                // Tag 0 hides the tag bar; values other than 0 and 1 leave it unchanged.
                case 0:
                    frameFragment.setVisibility(View.GONE);
                    break;
                case 1:
                    // With a null tag text the bar becomes visible but keeps its previous text.
                    String value = list.get(position).getTagContent();
                    frameFragment.setVisibility(View.VISIBLE);
                    if (value != null) {
                        SpannableStringBuilder builder = new SpannableStringBuilder(value);
                        // 标签之间以两个空格分隔
                        String[] valueArray = value.split("  ");
                        if (valueArray != null) {
                            int start = 0;
                            for (int i = 0; i < valueArray.length; i++) {
                                // Searching from the end of the previous match keeps repeated tags
                                // apart: in "red  blue  red" the spans start at 0, 5 and 11,
                                // whereas searching from 0 would put the third span at 0 again.
                                int index = value.indexOf(valueArray[i], start);
                                builder.setSpan(new OnTextClick(valueArray[i]), index,
                                        index + valueArray[i].length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Moving start past each match keeps later searches from finding
                                // an earlier occurrence.
                                start = index + valueArray[i].length();
                            }
                        }
                        // LinkMovementMethod lets the spans receive taps; setting it makes the
                        // view focusable, so focus is turned off afterwards, leaving the row's own
                        // taps working.
                        textTagContent.setMovementMethod(LinkMovementMethod.getInstance());
                        textTagContent.setFocusable(false);
                        textTagContent.setText(builder);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @Description 点击搜索跳转页面
     */
    private final class OnTextClick extends ClickableSpan {
        /**
         * The single tag text that this span searches for.
         */
        private String value;

        public OnTextClick(String value) {
            this.value = value;
        }

        @Override
        public void onClick(View widget) {
            // The search screen receives the tag text as "value", with "type" set to "content".
            Intent intentSearch = new Intent(context, SearchActivity.class);// 跳转至搜索页面

            Bundle bundle = new Bundle();
            bundle.putString("value", value);
            bundle.putString("type", "content");

            intentSearch.putExtras(bundle);
            context.startActivity(intentSearch);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Spans are drawn in the price colour and without the default underline.
            ds.setColor(context.getResources().getColor(R.color.price_color));
            ds.setUnderlineText(false); // 去掉下划线
        }
    }

    /**
     * @Description viewPager跳转及圆点的变化
     */
    private final class OnPageChange implements ViewPager.OnPageChangeListener {
        /**
         * The dots built by getView for this pager, in page order.
         */
        private List<ImageView> listImage;
        /**
         * 1 enables the jump to the full recommendation list from page 2; 0 only moves the dots.
         */
        private int type;
        private ViewPager viewPager;
        private int state; // 滑动状态：1 表示拖动，2 表示自动滑动中

        public OnPageChange(List<ImageView> listImage, int type, ViewPager viewPager) {
            this.listImage = listImage;
            this.type = type;
            this.viewPager = viewPager;

        }


        @Override
        public void onPageScrollStateChanged(int scrollState) {
            // Saved so onPageScrolled can tell a settling scroll (state 2) from dragging.
            state = scrollState;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // Read on every scroll callback, so the check below sees the page the pager is on or
            // moving to.
            int currentItem = viewPager.getCurrentItem();


            Log.e(TAG, "arg0==" + position + "arg1==" + positionOffset + "arg2==" + positionOffsetPixels + "currentItem===" + viewPager.getCurrentItem());

            // Fires on the jump variant while page 2 scrolls, either when the pager has already
            // moved to page 3 or when it is settling on page 2 more than 30% past it.
            if (type == 1 && position == 2 && ((currentItem == 2 && state == 2 && positionOffset > 0.3) || currentItem == 3)) {
                if (context != null) {
                    Intent intent = new Intent(context, AllRecommendActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", customerId + "");
                    intent.putExtras(bundle);
                    // The launch happens only from PersonalHomepagerssActivity, with request code
                    // 488; the intent carries customerId, which setDate made equal to
                    // customerIdHead.
                    if (context != null && context instanceof PersonalHomepagerssActivity) {
                        PersonalHomepagerssActivity activity = (PersonalHomepagerssActivity) context;

                        activity.startActivityForResult(intent, 488);
                    }
                    // The pager returns to page 2 whenever the condition holds, even when no
                    // activity was started.
                    viewPager.setCurrentItem(2);
                }


            }

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the dots in step with the selected page.
            updatePoint(position, listImage);

            // Swipe-back is enabled only on the first page, so on later pages horizontal swipes
            // move the pager instead of closing the screen.
            if (position == 0) {
                if (context instanceof PersonalHomepagerssActivity) {
                    ((PersonalHomepagerssActivity) context).setSwipeBackEnable(true);
                }
            } else {
                if (context instanceof PersonalHomepagerssActivity) {
                    ((PersonalHomepagerssActivity) context).setSwipeBackEnable(false);
                }
            }
        }

    }

    /**
     * 分享当前用户的主页
     */
    private void share() {

        // Builds a ShareSDK one-key share: the link and the title link both carry customerId, the
        // title is userName plus a suffix string, and the text is userName.
        OnekeyShare oks = new OnekeyShare();
        // titleUrl QQ和QQ空间跳转链接
        oks.setUrl("http://www.sharehub.example/dsweb/UserPosterList?userid=" + customerId);
        oks.setTitleUrl("http://www.sharehub.example/dsweb/UserPosterList?userid=" + customerId);
        // text是分享文本，所有平台都需要这个字段
        oks.setTitle(userName + context.getResources().getString(R.string.forward_pager));
        oks.setText(userName);
        // The image link embeds headerPath with quality 0.5; a null headerPath becomes the text
        // "null" in the query.
        String url = "http://www.sharehub.example:8080/xmen-server/android/getBigData.action?id=" + headerPath + "&" + "quality=0.5";
        oks.setImageUrl(url);
        // All three callbacks are empty, so errors, completions and cancels are ignored.
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {

            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {

            }

            @Override
            public void onCancel(Platform platform, int action) {

            }

        });

        // Runs for each chosen platform just before sharing and can change the parameters for that
        // platform.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // WeChat Moments gets a different title suffix; every other platform keeps the
                // title set above.
                if (platform.getName().equals(WechatMoments.NAME)) {
                    paramsToShare.setTitle(userName + context.getResources().getString(R.string.forward_pager_de));
                }
            }
        });
        // 启动分享GUI
        oks.show(context);
    }


}
