/*
 * Feeds one ListView on a personal home page with seven row kinds: the profile head, a pager of
 * recommendations, goods, posts, a sort bar, an entry to removed goods and a pager of tags.
 * getItemViewType turns each GoodsBean's type code into a view type, and getView inflates that
 * type's layout once per recycled view, then binds it through one shared ViewHolder. Sizes and
 * layout params are worked out once in the constructor from the screen width and density and are
 * reused by every bind. setIsOwnerPager supplies the owner flag and the page's customer id, which
 * decide whether owner-only controls and listeners are attached. Clicks go to OnClickCrotrol,
 * which branches on the view id and mostly starts activities for a result from
 * PersonalHomepagerActivity, while the introduction editor runs click, delayed keyboard, editor
 * action, editIntroduction, then notifyDataSetChanged.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.RecommendInfoBean;
import com.elsadex.xmen.common.entity.TagMessageBean;
import com.elsadex.xmen.common.util.ActionSheetDialog;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CircleImageView;
import com.elsadex.xmen.common.util.DialogUtil;
import com.elsadex.xmen.common.util.GoodsBeanToPostInfoUtil;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.common.util.StringToListUtil;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.AllRecommendActivity;
import com.elsadex.xmen.view.activity.BackGroundTempActivity;
import com.elsadex.xmen.view.activity.DetailActivity;
import com.elsadex.xmen.view.activity.DetailPostActivity;
import com.elsadex.xmen.view.activity.GoodsTagActivity;
import com.elsadex.xmen.view.activity.PersonalHomepagerActivity;
import com.elsadex.xmen.view.activity.PosterActivity;
import com.elsadex.xmen.view.activity.SearchActivity;
import com.elsadex.xmen.view.activity.ShelvesGoodsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/***
 * function : PersonalHomePagers 的展示
 * *
 */
public class PersonalHomePagersAdapter extends BaseAdapter {
    /***head***/
    private static final int TYPE_0 = 0;
    /***recommend***/
    private static final int TYPE_1 = 1;
    /***goods***/
    private static final int TYPE_2 = 2;
    /***post***/
    private static final int TYPE_3 = 3;
    /***size Lastest Publish price***/
    private static final int TYPE_4 = 4;
    /***remove***/
    private static final int TYPE_5 = 5;
    /***type 6 tag***/
    private static final int TYPE_6 = 6;
    /**
     * Margins in dp; most uses multiply by the density and round, but a few right and top margins
     * assign MARGIN_TOP as it stands, which gives 10 pixels.
     */
    private static int MARGIN_TOP = 10;
    /**
     * Left and right page margin in dp, scaled by the density at every use in the constructor.
     */
    private static int MARGIN_LEFT = 18;
    private Context context;
    private LayoutInflater inflater;
    /**
     * 0 selects the branches marked as the user's own space, 1 the branches for another user's
     * space; it stays 0 until setIsOwnerPager is called, so owner controls show by default.
     */
    private int isOwnerPager;//是否是自已的空间
    /**
     * Backing rows, replaced by setData and changed in place by editIntroduction; the remove row
     * and the goods detail click read index 0 for the owner's id and header path.
     */
    private List<GoodsBean> list;
    /**
     * Customer id of the page, passed on as a string to the recommend and tag pagers, to
     * AllRecommendActivity, to GoodsTagActivity and to editIntroduction.
     */
    private int customerIdHead;
    /***************goods**********/
    private int screeWidth;
    /**
     * Side of the big image when a goods item has three or more images; with a 1080 px screen at
     * density 3 it is (2160 - 216 - 40) / 3 + 10 = 644.
     */
    private int widthLarge;
    /**
     * Side of each small image in the three-image layout and of the post thumbnail; with 1080 px
     * at density 3 it is (1080 - 108 - 20) / 3 = 317.
     */
    private int widthSmall;
    /**
     * Side of the single square image when a goods item has one image; 1080 - (int)(2 * 54.5) =
     * 971 at density 3.
     */
    private int widthOne;
    /**
     * Side of each of the two squares when a goods item has two images; (1080 - 108 - 10) / 2 =
     * 481 at density 3.
     */
    private int widthTwo;
    /**
     * Frame and image params for the one-image layout, both square of widthOne, with the frame
     * carrying the top and side margins.
     */
    private LinearLayout.LayoutParams paramsFrameOne;
    private FrameLayout.LayoutParams paramsImageOne;
    /**
     * Params for the two-image layout: the frame holding the first image and the column holding
     * the second are each widthTwo square.
     */
    private LinearLayout.LayoutParams paramsFrameTwo;
    private FrameLayout.LayoutParams paramsImageTwo;
    private LinearLayout.LayoutParams paramsLinearTwo;
    private LinearLayout.LayoutParams paramsImageSmallTwo;
    /**
     * Params for the three-image layout: a widthLarge frame beside a column widthSmall wide and
     * widthLarge tall that stacks two widthSmall squares.
     */
    private LinearLayout.LayoutParams paramsFrameThree;
    private FrameLayout.LayoutParams paramsImageThree;
    private LinearLayout.LayoutParams paramsLInearThree;
    private LinearLayout.LayoutParams paramsImageSmallOne;
    private LinearLayout.LayoutParams paramsImageSmallThree;
    /***************post*********/
    private RelativeLayout.LayoutParams paramsPost;
    /**
     * Height given to a post's text block; getView divides it by the line height to cap the number
     * of lines.
     */
    private int heightContent;
    /**
     * Params for the post text, placed below and left-aligned with the post title view.
     */
    private RelativeLayout.LayoutParams paramsContent;
    /*********************head******************/
    private LinearLayout.LayoutParams paramsImage;
    /**
     * Height in pixels of the head's background image, 160 dp; its width is the full screen width.
     */
    private int imageBackHeight;
    /**
     * Side in pixels of the head's round avatar, 50 dp, passed to the image loader as the target
     * size.
     */
    private int imageSizeIcon;
    private FrameLayout.LayoutParams paramsImageBackground;
    /**
     * Colours for the selected and unselected options of the sort bar and for the post header
     * text, read from resources once in the constructor.
     */
    private int COLOR_SELECT;
    private int COLOR_UN_SELECT;
    /**
     * Head summary texts: NO_SUMMARY for a visitor when no introduction exists, EDIT_SUMMARY as
     * the owner's prompt to write one.
     */
    private String NO_SUMMARY;
    private String EDIT_SUMMARY;
    /***********ToTop*************/
    private String TO_TOP;
    /**
     * Post header texts: POSTER when the row's top flag is 1, TO_TOP with COLOR_RED when it is 2.
     */
    private String POSTER;
    private int COLOR_RED;
    /**
     * Labels of the two items in the action sheet opened from the head row.
     */
    private String change_background_temp;
    private String select_from_caream;

    /**
     * Every size, layout param, colour and string is filled only when context is non-null; with a
     * null context inflater stays null and getView returns null for every row.
     */
    public PersonalHomePagersAdapter(Context context, List<GoodsBean> list) {
        this.context = context;
        this.list = list;
        if (context != null) {
            inflater = LayoutInflater.from(context);
            // Density turns dp into pixels as (int)(dp * scale + 0.5), rounding to the nearest
            // pixel, e.g. 18 dp at 3.0 gives 54.
            float scale = context.getResources().getDisplayMetrics().density;
            WindowManager windo = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            screeWidth = windo.getDefaultDisplay().getWidth();
            // Two-thirds of the screen less both 36 dp margins and 40 px of gaps, plus 10; see the
            // field comments for a 1080 px example.
            widthLarge = (screeWidth * 2 - (int) (36.0f * 2 * scale + 0.5f) - 20 * 2) / 3 + 10;
            widthSmall = (screeWidth - (int) (36.0f * scale + 0.5f) - 10 * 2) / 3;
            // Here the + 0.5 is added inside the doubled term, so at density 3 the margin is 2 *
            // 54.5 = 109 rather than twice 54.
            widthOne = screeWidth - (int) (2 * (18.0f * scale + 0.5));
            // Screen width less the two 18 dp margins and a 10 px gap, halved for two images side
            // by side.
            widthTwo = (screeWidth - (int) (36.0f * scale + 0.5f) - 10) / 2;
            paramsFrameOne = new LinearLayout.LayoutParams(widthOne, widthOne);
            // At density 3 this top margin is (int)(30.5) = 30 px and the side margins are
            // (int)(54.5) = 54 px.
            paramsFrameOne.topMargin = (int) (MARGIN_TOP * scale + 0.5);
            paramsFrameOne.leftMargin = (int) (scale * MARGIN_LEFT + 0.5);
            paramsFrameOne.rightMargin = (int) (MARGIN_LEFT * scale + 0.5);
            paramsImageOne = new FrameLayout.LayoutParams(widthOne, widthOne);
            paramsFrameTwo = new LinearLayout.LayoutParams(widthTwo, widthTwo);
            paramsFrameTwo.topMargin = (int) (MARGIN_TOP * scale + 0.5);
            paramsFrameTwo.leftMargin = (int) (MARGIN_LEFT * scale + 0.5);
            // The gap between the first and second image in the two- and three-image layouts is
            // MARGIN_TOP used directly as pixels.
            paramsFrameTwo.rightMargin = MARGIN_TOP;
            paramsImageTwo = new FrameLayout.LayoutParams(widthTwo, widthTwo);
            paramsLinearTwo = new LinearLayout.LayoutParams(widthTwo, widthTwo);
            paramsLinearTwo.topMargin = (int) (MARGIN_TOP * scale + 0.5);

            paramsLinearTwo.rightMargin = (int) (MARGIN_LEFT * scale + 0.5);
            paramsImageSmallTwo = new LinearLayout.LayoutParams(widthTwo, widthTwo);
            paramsFrameThree = new LinearLayout.LayoutParams(widthLarge, widthLarge);
            paramsFrameThree.topMargin = (int) (MARGIN_TOP * scale + 0.5);
            paramsFrameThree.leftMargin = (int) (MARGIN_LEFT * scale + 0.5);
            paramsFrameThree.rightMargin = MARGIN_TOP;
            paramsImageThree = new FrameLayout.LayoutParams(widthLarge, widthLarge);

            // The small-image column is widthSmall wide and widthLarge tall, so its two stacked
            // squares plus their gap share the big image's height.
            paramsLInearThree = new LinearLayout.LayoutParams(widthSmall, widthLarge);
            paramsLInearThree.rightMargin = (int) (MARGIN_LEFT * scale + 0.5);
            paramsLInearThree.topMargin = (int) (MARGIN_TOP * scale + 0.5);
            paramsImageSmallOne = new LinearLayout.LayoutParams(widthSmall, widthSmall);

            paramsImageSmallThree = new LinearLayout.LayoutParams(widthSmall, widthSmall);
            // Top margin of the lower small image only, 10 pixels unscaled, separating the two
            // stacked squares.
            paramsImageSmallThree.topMargin = MARGIN_TOP;

            // Post thumbnail params reuse widthSmall, so a post image matches one small goods
            // image.
            paramsPost = new RelativeLayout.LayoutParams(widthSmall, widthSmall);
            paramsPost.topMargin = (int) (MARGIN_TOP * scale + 0.5);
            paramsPost.leftMargin = (int) (MARGIN_LEFT * scale + 0.5);
            paramsPost.rightMargin = MARGIN_TOP;
            // widthSmall less 25 dp; at density 3 that is 317 - 75 = 242 px.
            heightContent = widthSmall - (int) (25 * scale + 0.5);
            // Room left beside the thumbnail: 1080 - (int)(132.5) - 317 = 631 px at density 3.
            int widthContent = screeWidth - (int) (22 * 2 * scale + 0.5) - widthSmall;
            paramsContent = new RelativeLayout.LayoutParams(widthContent,heightContent);
            // These rules name R.id.post_image_title, so the params only work inside a
            // RelativeLayout that holds a view with that id.
            paramsContent.addRule(RelativeLayout.BELOW, R.id.post_image_title);
            paramsContent.addRule(RelativeLayout.ALIGN_LEFT, R.id.post_image_title);
            paramsContent.rightMargin = (int)(MARGIN_LEFT * scale + 0.5);
            paramsContent.topMargin = (int)(MARGIN_TOP * scale + 0.5);

            // Params for each indicator dot added to a pager's dot row, with a 3 dp gap on the
            // right.
            paramsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsImage.rightMargin = (int) (3 * scale + 0.5);
            imageBackHeight = (int) (160 * scale + 0.5);
            imageSizeIcon = (int) (50 * scale + 0.5);
            paramsImageBackground = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                    , imageBackHeight);
            // Colours and strings are read from resources here once instead of on every getView.
            COLOR_SELECT = context.getResources().getColor(R.color.head_text_color_loginActivity);
            COLOR_UN_SELECT = context.getResources().getColor(R.color.verifiry_code_registerActivity);
            NO_SUMMARY = context.getResources().getString(R.string.no_summary);
            EDIT_SUMMARY = context.getResources().getString(R.string.edit_summary);
            TO_TOP = context.getResources().getString(R.string.adapter_to_top);
            POSTER = context.getResources().getString(R.string.dialog_post);
            COLOR_RED = context.getResources().getColor(R.color.prices_colors);
            change_background_temp = context.getResources().getString(R.string.back_temp);
            select_from_caream = context.getResources().getString(R.string.select_back_from);
        }
    }

    /**
     * Replaces the list reference only; callers must call notifyDataSetChanged afterwards, as
     * editIntroduction does.
     */
    public void setData(List<GoodsBean> list) {
        this.list = list;
    }

    /**
     * Sets both values the bind code reads for owner controls and for ids passed to other screens;
     * call it before the rows are bound.
     */
    public void setIsOwnerPager(int isOwnerPager,int customerIdHead) {
        this.isOwnerPager = isOwnerPager;
        this.customerIdHead = customerIdHead;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is not asked for any row.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the GoodsBean at the position, or null when no list is set.
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the list without a null check; the ListView calls this only for positions below
        // getCount.
        int type = list.get(position).getType();
        int types;
        // Bean types 0, 1 and 3 share the goods row, 2 is a post, 4 the head, 5 recommendations, 6
        // the removed-goods entry, 7 tags and 8 the sort bar.
        switch (type) {
            case 0:
            case 1:
            case 3:
                types = TYPE_2;
                break;
            case 2://post
                types = TYPE_3;
                break;
            case 4:
                types = TYPE_0;
                break;
            case 5:
                types = TYPE_1;
                break;
            case 6:
                types = TYPE_5;
                break;
            case 7:
                types = TYPE_6;
                break;
            case 8:
                types = TYPE_4;
                break;
            default:
                // Any unknown code falls back to the head row layout.
                types = TYPE_0;
        }
        return types;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay 7 because the view types returned above run from 0 to 6 and the ListView sizes
        // its recycler by this count.
        return 7;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both the list and the inflater must exist; otherwise the row view is null.
        if (list != null && inflater != null) {
            ViewHolder viewHolder;
            // Each branch inflates its layout only when convertView is null and stores the holder
            // as the view's tag; a recycled view always comes from the same view type, so the cast
            // back is valid.
            int type = getItemViewType(position);
            if (type == TYPE_0) {
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    // Inflating with a null parent drops the layout root's own layout params; the
                    // ListView then gives the row default params.
                    convertView = inflater.inflate(R.layout.person_home_pagers_head, null);
                    viewHolder.linearHead = (LinearLayout) convertView.findViewById(R.id.person_home_pages_adapter_linear_head);
                    viewHolder.imageIcon = (CircleImageView) convertView.findViewById(R.id.person_home_pagers_adapter_image_icon);
                    viewHolder.textUserName = (TextView) convertView.findViewById(R.id.person_home_pagers_adapter_name);
                    viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.person_home_pagers_rating);
                    viewHolder.linearSummary = (LinearLayout) convertView.findViewById(R.id.person_home_pages_linear_summary);
                    viewHolder.textSummary = (TextView) convertView.findViewById(R.id.person_home_pagers_summary);
                    viewHolder.imageSummary = (ImageView) convertView.findViewById(R.id.persono_home_pagers_image_edit);
                    viewHolder.editInputSummary = (EditText) convertView.findViewById(R.id.person_home_pagers_edit_summary);
                    viewHolder.imageBackGround = (ImageView) convertView.findViewById(R.id.person_home_image_back_temp);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                GoodsBean goodsBean = list.get(position);
                String name = goodsBean.getUsername();
                String introduce = goodsBean.getIntroduce();
                float startNumber = goodsBean.getStarNumber();
                ImageInfoBean imageInfoBean = goodsBean.getHeaderBigDataDTO();
                ImageInfoBean imageInBeanBack = goodsBean.getAccountBackgroundDTO();
                // A recycled head view may still be in edit mode, so every bind hides the input
                // and shows the summary line again.
                viewHolder.editInputSummary.setVisibility(View.GONE);
                viewHolder.textUserName.setText(name);
                viewHolder.ratingBar.setRating(startNumber);
                viewHolder.linearSummary.setVisibility(View.VISIBLE);
                String path;
                // When the bean has no avatar object the icon is left as it was; a path that is
                // null or the text "null" shows the default avatar drawable.
                if (imageInfoBean != null) {
                    path = imageInfoBean.getPath();
                    if (path != null && !path.equals(null) && !path.equals("null")) {
                        ImageLoaderHelper.setImageWithImagePath(path, viewHolder.imageIcon, context
                                , imageSizeIcon, imageSizeIcon);
                    } else {
                        viewHolder.imageIcon.setImageResource(R.drawable.person_info_image);
                    }
                }
                // When the background path loads, the view first gets full-width params 160 dp
                // tall so the loader can be asked for screen width by imageBackHeight.
                if (imageInBeanBack != null) {
                    path = imageInBeanBack.getPath();
                    if (path != null && !path.equals(null) && !path.equals("null")) {
                        viewHolder.imageBackGround.setLayoutParams(paramsImageBackground);
                        ImageLoaderHelper.setImageWithImagePath(path, viewHolder.imageBackGround, context
                                , screeWidth, imageBackHeight);
                    } else {
                        viewHolder.imageBackGround.setImageResource(R.drawable.person_home_pagers_image_back_one);
                    }
                }
                // Any flag other than 0 or 1 leaves the summary text and listeners unchanged.
                switch (isOwnerPager) {
                    case 0://its own space
                        viewHolder.imageSummary.setVisibility(View.VISIBLE);
                        // The owner case also treats an empty introduction as missing and shows
                        // the edit prompt, whereas the visitor case below shows an empty string.
                        if (introduce != null && !introduce.equals(null) && !introduce.equals("null")
                                && introduce.length() != 0) {
                            viewHolder.textSummary.setText(introduce);
                        } else {
                            viewHolder.textSummary.setText(EDIT_SUMMARY);
                        }
                        // The summary click swaps the text line for the input and opens the
                        // keyboard; the three-argument constructor is the one that carries both
                        // views.
                        viewHolder.linearSummary.setOnClickListener(new OnClickCrotrol(position
                                , viewHolder.linearSummary, viewHolder.editInputSummary));
                        viewHolder.editInputSummary.setOnEditorActionListener(new OnEditActor(viewHolder.editInputSummary));
                        // The focus listener keeps the introduction as it was at this bind, so
                        // leaving the input restores that text.
                        viewHolder.editInputSummary.setOnFocusChangeListener(new OnFocuseChangeEdit(introduce
                                , viewHolder.linearSummary, viewHolder.editInputSummary, viewHolder.textSummary));
                        // The head click carries no position; OnClickCrotrol picks the action
                        // sheet by the view id.
                        viewHolder.linearHead.setOnClickListener(new OnClickCrotrol());
                        break;
                    case 1://other space
                        // A visitor gets no edit icon and no listeners are set here.
                        viewHolder.imageSummary.setVisibility(View.GONE);
                        if (introduce != null && !introduce.equals(null) && !introduce.equals("null")) {
                            viewHolder.textSummary.setText(introduce);
                        } else {
                            viewHolder.textSummary.setText(NO_SUMMARY);
                        }
                        break;
                }
            } else if (type == TYPE_1) {
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.adapter_mine_second_head, null);
                    viewHolder.linearRecommend = (LinearLayout) convertView.findViewById(R.id.adapter_main_recommend);
                    viewHolder.viewPager = (ViewPager) convertView.findViewById(R.id.adapter_main_pager);
                    viewHolder.linearPoint = (LinearLayout) convertView.findViewById(R.id.adapter_main_point);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // The recommendation row is hidden when the bean has no recommendations.
                List<RecommendInfoBean> listRecommend = list.get(position).getListRecommend();
                if (listRecommend != null && listRecommend.size() > 0) {
                    viewHolder.linearRecommend.setVisibility(View.VISIBLE);
                    int size = listRecommend.size();
                    // With one recommendation there are no dots and no page listener, and the
                    // adapter gets mode 0.
                    if (size == 1) {
                        viewHolder.linearPoint.setVisibility(View.GONE);
                        viewHolder.viewPager.setAdapter(new RecommendPageAdapter(listRecommend
                                , context, 0, customerIdHead + ""));
                    } else {
                        List<ImageView> listImage = new ArrayList<>();
                        viewHolder.linearPoint.setVisibility(View.VISIBLE);
                        // Old dots are removed before adding new ones because the dot row is kept
                        // when the view is recycled.
                        viewHolder.linearPoint.removeAllViews();
                        int count;
                        // At most three dots are drawn; with 5 recommendations count is 3, with 2
                        // it is 2.
                        if (size >= 3) {
                            count = 3;
                        } else {
                            count = size;
                        }
                        for (int i = 0; i < count; i++) {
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
                        // More than three recommendations use adapter mode 1 and a listener of
                        // type 1, which opens the full list when the user swipes past the third
                        // page.
                        if (size > 3) {
                            // The adapter and listener are set only when the context is
                            // PersonalHomepagerActivity; otherwise the pager keeps whatever it
                            // had.
                            if (context instanceof PersonalHomepagerActivity) {
                                viewHolder.viewPager.setAdapter(new RecommendPageAdapter(listRecommend
                                        , context, 1, customerIdHead + ""));
                                viewHolder.viewPager.setOnPageChangeListener(new OnPageChange(
                                        listImage, 1, viewHolder.viewPager));
                            }
                        } else {
                            if (context instanceof PersonalHomepagerActivity) {
                                viewHolder.viewPager.setAdapter(new RecommendPageAdapter(listRecommend
                                        , context, 0, customerIdHead + ""));
                                viewHolder.viewPager.setOnPageChangeListener(new OnPageChange(listImage, 0
                                        , viewHolder.viewPager));
                            }
                        }
                    }
                } else {
                    // Empty or missing recommendations hide the whole block.
                    viewHolder.linearRecommend.setVisibility(View.GONE);
                }
            } else if (type == TYPE_2) {
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.adapter_main, null);
                    viewHolder.linearMain = (LinearLayout) convertView.findViewById(R.id.main);
                    viewHolder.frameFristImage = (FrameLayout) convertView.findViewById(R.id.mian_frame);
                    viewHolder.imageFrist = (ImageView) convertView.findViewById(R.id.firstImage);
                    viewHolder.linearSecondImage = (LinearLayout) convertView.findViewById(R.id.smallLayout);
                    viewHolder.imageSecond = (ImageView) convertView.findViewById(R.id.small_one);
                    viewHolder.imageThree = (ImageView) convertView.findViewById(R.id.small_two);
                    viewHolder.textGoodsContent = (TextView) convertView.findViewById(R.id.main_content);
                    viewHolder.linearTag = (LinearLayout) convertView.findViewById(R.id.main_tag);
                    viewHolder.textTagContent = (TextView) convertView.findViewById(R.id.detail_tag_content);
                    viewHolder.linearBottom = (LinearLayout) convertView.findViewById(R.id.main_linear);
                    viewHolder.textName = (TextView) convertView.findViewById(R.id.main_name);
                    viewHolder.ratingBarGoods = (RatingBar) convertView.findViewById(R.id.adapter_main_rating_bar);
                    viewHolder.linearPointGoods = (LinearLayout) convertView.findViewById(R.id.main_image);
                    viewHolder.linearToTop = (LinearLayout) convertView.findViewById(R.id.adapter_to_top);
                    viewHolder.imageSellOut = (ImageView) convertView.findViewById(R.id.adapter_main_image_sell_out);
                    viewHolder.linearRemove = (LinearLayout) convertView.findViewById(R.id.adapter_main_linear);
                    viewHolder.textShelves = (TextView) convertView.findViewById(R.id.adapter_main_cancle);
                    viewHolder.textFromGoods = (TextView) convertView.findViewById(R.id.main_from);
                    viewHolder.textPrice = (TextView)convertView.findViewById(R.id.main_price);
                    viewHolder.relativeTag = (RelativeLayout)convertView.findViewById(R.id.adapter_tag_relative);
                    viewHolder.textTagContentTop = (TextView)convertView.findViewById(R.id.adapter_text_tat_content);
                    viewHolder.linearTagSpiner = (LinearLayout)convertView.findViewById(R.id.adapter_image_tag_spinner);
                    viewHolder.linearPrice = (LinearLayout)convertView.findViewById(R.id.adapter_linear_price);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // isTop holds the stick flag and is passed to the menu dialogs, while isTops holds
                // the top flag that picks which header and footer parts show.
                GoodsBean goodsBean = list.get(position);
                String content = goodsBean.getContent();
                float point = goodsBean.getPoint();
                int isTop = goodsBean.getIsStick();
                String usreName = goodsBean.getUserName();
                String price = goodsBean.getMinPrice();
                List<String> listTag = goodsBean.getLabelList();
                int isTops = goodsBean.getIsTop();
                viewHolder.textGoodsContent.setText(content);
                viewHolder.textPrice.setText(price);
                // The source line is hidden on this page for goods rows.
                viewHolder.textFromGoods.setVisibility(View.GONE);
                viewHolder.textName.setText(usreName);
                viewHolder.ratingBarGoods.setRating(point);
                List<ImageInfoBean> listImage = goodsBean.getBigDataDTOs();
                // Only the first three images are shown; the count picks one of three layouts and
                // the loader gets the matching target size.
                if (listImage != null && listImage.size() > 0) {
                        viewHolder.frameFristImage.setVisibility(View.VISIBLE);
                        viewHolder.linearSecondImage.setVisibility(View.VISIBLE);
                        // E.g. two images give two 481 px squares side by side at 1080 px density
                        // 3, three or more give a 644 px square and two 317 px squares.
                        switch (listImage.size()) {
                            case 1:
                                // With one image the side column is hidden and the first frame
                                // takes the full-width square.
                                viewHolder.linearSecondImage.setVisibility(View.GONE);
                                viewHolder.frameFristImage.setLayoutParams(paramsFrameOne);
                                viewHolder.imageFrist.setLayoutParams(paramsImageOne);
                                ImageLoaderHelper.setImageWithImagePath(listImage.get(0).getPath(), viewHolder.imageFrist
                                        , context, widthOne, widthOne);
                                break;
                            case 2:
                                viewHolder.linearSecondImage.setVisibility(View.VISIBLE);
                                // With two images the lower small image is hidden, and the column
                                // takes the second image as a widthTwo square.
                                viewHolder.imageThree.setVisibility(View.GONE);
                                viewHolder.frameFristImage.setLayoutParams(paramsFrameTwo);
                                viewHolder.imageFrist.setLayoutParams(paramsImageTwo);
                                viewHolder.linearSecondImage.setLayoutParams(paramsLinearTwo);
                                viewHolder.imageSecond.setLayoutParams(paramsImageSmallTwo);
                                ImageLoaderHelper.setImageWithImagePath(listImage.get(0).getPath(), viewHolder.imageFrist
                                        , context, widthTwo, widthTwo);
                                ImageLoaderHelper.setImageWithImagePath(listImage.get(1).getPath(), viewHolder.imageSecond
                                        , context, widthTwo, widthTwo);
                                break;
                            // Three or more images: the small column and its lower image are shown
                            // again, because a recycled view may have hidden them.
                            default:
                                viewHolder.linearSecondImage.setVisibility(View.VISIBLE);
                                viewHolder.imageThree.setVisibility(View.VISIBLE);
                                viewHolder.imageFrist.setLayoutParams(paramsImageThree);
                                viewHolder.frameFristImage.setLayoutParams(paramsFrameThree);
                                viewHolder.imageSecond.setLayoutParams(paramsImageSmallOne);
                                viewHolder.imageThree.setLayoutParams(paramsImageSmallThree);
                                viewHolder.linearSecondImage.setLayoutParams(paramsLInearThree);
                                ImageLoaderHelper.setImageWithImagePath(listImage.get(0).getPath(), viewHolder.imageFrist
                                        , context, widthLarge, widthLarge);
                                ImageLoaderHelper.setImageWithImagePath(listImage.get(1).getPath(), viewHolder.imageSecond
                                        , context, widthSmall, widthSmall);
                                ImageLoaderHelper.setImageWithImagePath(listImage.get(2).getPath(), viewHolder.imageThree
                                        , context, widthSmall, widthSmall);
                                break;
                        }
                } else {
                        // No images hides both the big frame and the small column.
                        viewHolder.frameFristImage.setVisibility(View.GONE);
                        viewHolder.linearSecondImage.setVisibility(View.GONE);
                }
                // Bean type 3 is a tag row shown in the goods layout: it shows the top strip and
                // the tag heading, and hides the footer, price and content.
                int types = goodsBean.getType();
                if(types == 3){
                      viewHolder.linearToTop.setVisibility(View.VISIBLE);
                      viewHolder.linearBottom.setVisibility(View.GONE);
                      viewHolder.relativeTag.setVisibility(View.VISIBLE);
                      String lableContent = goodsBean.getLabelContent();
                      viewHolder.textTagContentTop.setText(lableContent);
                      viewHolder.linearPrice.setVisibility(View.GONE);
                      viewHolder.textGoodsContent.setVisibility(View.GONE);
                }else{
                    // Other goods types show price and content again, undoing a type 3 bind on a
                    // recycled view.
                    viewHolder.linearPrice.setVisibility(View.VISIBLE);
                    viewHolder.textGoodsContent.setVisibility(View.VISIBLE);
                    // Top flag 1 shows only the footer, 2 shows the footer and the top strip;
                    // other values leave the strip and footer as last bound.
                    switch(isTops){
                        case 1:
                            viewHolder.linearBottom.setVisibility(View.VISIBLE);
                            viewHolder.linearToTop.setVisibility(View.GONE);
                            viewHolder.relativeTag.setVisibility(View.GONE);
                            break;
                        case 2:
                            viewHolder.linearBottom.setVisibility(View.VISIBLE);
                            viewHolder.linearToTop.setVisibility(View.VISIBLE);
                            viewHolder.relativeTag.setVisibility(View.GONE);
                            break;
                    }
                }
                // The owner gets the menu and tag buttons; a visitor gets neither, and the offline
                // overlay is not touched for visitors.
                switch (isOwnerPager) {
                    case 0:
                        viewHolder.linearPointGoods.setVisibility(View.VISIBLE);
                        // The menu button keeps the position and stick flag for the dialog opened
                        // on click.
                        viewHolder.linearPointGoods.setOnClickListener(new OnClickCrotrol(position, isTop));
                        // An offline item that is not a tag row shows the overlay, whose button
                        // removes the goods through DialogUtil.
                        if (goodsBean.getIsOnline() == 0&&types!=3) {//hide
                            viewHolder.linearRemove.setVisibility(View.VISIBLE);
                            viewHolder.textShelves.setOnClickListener(new OnClickCrotrol(position));
                            // A disabled view does not dispatch clicks, so the row and menu stop
                            // responding while the overlay is shown; the else branch enables them
                            // again for recycled views.
                            viewHolder.linearMain.setEnabled(false);
                            viewHolder.linearPointGoods.setEnabled(false);
                        }else{
                            viewHolder.linearRemove.setVisibility(View.GONE);
                            viewHolder.linearMain.setEnabled(true);
                            viewHolder.linearPointGoods.setEnabled(true);
                        }
                        // The tag button on the owner's goods row opens the cancel-top dialog for
                        // that row's label code.
                        viewHolder.linearTagSpiner.setVisibility(View.VISIBLE);
                        viewHolder.linearTagSpiner.setOnClickListener(new OnClickCrotrol(position));
                        break;
                    case 1:
                        viewHolder.linearPointGoods.setVisibility(View.GONE);
                        viewHolder.linearTagSpiner.setVisibility(View.GONE);
                        break;
                }
                // Stock at or below zero marks the item sold out; tag rows never show the mark.
                if(goodsBean.getTotalStock()<=0&&types!=3){
                    viewHolder.imageSellOut.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.imageSellOut.setVisibility(View.GONE);
                }
                // Tags are joined into one text with a clickable span over each tag, each opening
                // a search for it.
                if (listTag != null && listTag.size() != 0&&types!=3) {
                    viewHolder.linearTag.setVisibility(View.VISIBLE);
                    StringBuffer buffer = new StringBuffer();
                    int size = listTag.size();
                    for (int i = 0; i < size; i++) {
                        // Tags are joined with two spaces, e.g. "red" and "blue" give "red  blue
                        // ".
                        buffer.append(listTag.get(i) + "  ");
                    }
                    if (buffer.toString() != null) {
                        SpannableStringBuilder builder = new SpannableStringBuilder(buffer.toString());
                        // Splitting on two spaces drops the trailing empty string, so "red  blue
                        // " gives ["red", "blue"] with spans [0,3) and [5,9).
                        String[] valueArray = buffer.toString().split("  ");
                        if (valueArray != null) {
                            int start = 0;
                            for (int i = 0; i < valueArray.length; i++) {
                                // Each span range comes from indexOf, searching from the end of
                                // the previous tag in the joined string.
                                int index = buffer.toString().indexOf(valueArray[i], start);
                                builder.setSpan(new OnTextClick(valueArray[i])
                                        , index
                                        , index + valueArray[i].length()
                                        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                start = index + valueArray[i].length();
                            }
                        }
                        // LinkMovementMethod delivers the span clicks; it also makes the text
                        // focusable, so focus is turned off after it, and the order of these two
                        // calls matters.
                        viewHolder.textTagContent.setMovementMethod(LinkMovementMethod.getInstance());
                        viewHolder.textTagContent.setFocusable(false);
                        viewHolder.textTagContent.setText(builder);
                    }
                } else {
                    viewHolder.linearTag.setVisibility(View.GONE);
                }
                // A click on the row body opens either the goods detail or the tag screen, picked
                // by the bean type.
                viewHolder.linearMain.setOnClickListener(new OnClickCrotrol(position));
            } else if (type == TYPE_3) {
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.main_fragment_post, null);
                    viewHolder.imagePost = (ImageView) convertView.findViewById(R.id.post_image);
                    viewHolder.textTitle = (TextView) convertView.findViewById(R.id.post_image_title);
                    viewHolder.textContent = (TextView) convertView.findViewById(R.id.post_image_content);
                    viewHolder.linearPostTag = (LinearLayout) convertView.findViewById(R.id.post_tag);
                    viewHolder.textTagPost = (TextView) convertView.findViewById(R.id.detail_tag_content);
                    viewHolder.linearPostBottom = (LinearLayout) convertView.findViewById(R.id.post_linear);
                    viewHolder.textPostName = (TextView) convertView.findViewById(R.id.post_name);
                    viewHolder.ratingBarPost = (RatingBar) convertView.findViewById(R.id.adapter_main_rating_bar_post);
                    viewHolder.linearPointPost = (LinearLayout) convertView.findViewById(R.id.post_image_point);
                    viewHolder.linearToTopPost = (LinearLayout)convertView.findViewById(R.id.adapter_to_top_post);
                    viewHolder.linearMainPost  = (LinearLayout)convertView.findViewById(R.id.post_main);
                    viewHolder.textToTopContent = (TextView)convertView.findViewById(R.id.adapter_to_top_content);
                    viewHolder.textFromPost = (TextView)convertView.findViewById(R.id.post_from);
                    viewHolder.textArrow = (TextView)convertView.findViewById(R.id.adapter_to_top_post_arrow);
                    viewHolder.viewLineBelowToTop = convertView.findViewById(R.id.adapter_to_top_view);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                GoodsBean goodsBean = list.get(position);
                String title = goodsBean.getTitle();
                // The content goes through StringToListUtil before it is shown.
                String content = StringToListUtil.getString(goodsBean.getContent());
                String name = goodsBean.getUserName();
                float point = goodsBean.getPoint();
                int isTop = goodsBean.getIsStick();
                int isTops = goodsBean.getIsTop();
                List<String> listTag = goodsBean.getLabelList();
                viewHolder.textTitle.setText(title);
                viewHolder.textContent.setText(content);
                // Width and height come from the constructor, so the text sits beside the
                // thumbnail and below the title.
                viewHolder.textContent.setLayoutParams(paramsContent);
                float textSize = viewHolder.textContent.getTextSize();
                float lineSpacingExtra = viewHolder.textContent.getLineSpacingExtra();
                // Line limit is the floor of the block height over one line's height, less one;
                // e.g. 242 / (42 + 0) gives 5, so 4 lines.
                int maxlines = (int)(heightContent / (textSize + lineSpacingExtra)) - 1;
                viewHolder.textContent.setMaxLines(maxlines);
                viewHolder.textPostName.setText(name);
                viewHolder.ratingBarPost.setRating(point);
                viewHolder.textFromPost.setVisibility(View.GONE);
                List<ImageInfoBean> listImage = goodsBean.getBigDataDTOs();
                // Without images the thumbnail keeps whatever it showed before.
                if (listImage != null && listImage.size() > 0) {
                    viewHolder.imagePost.setLayoutParams(paramsPost);
                    ImageLoaderHelper.setImageWithImagePath(listImage.get(0).getPath(), viewHolder.imagePost
                            , context, widthSmall, widthSmall);
                }
                // The top strip is shown on every post row; the flag only changes its text and
                // colour.
                viewHolder.linearToTopPost.setVisibility(View.VISIBLE);
                // Top flag 1 shows POSTER with an arrow and a line and hides the footer; 2 shows
                // TO_TOP in red with the footer; other values leave the strip as last bound.
                switch(isTops){
                    case 1:
                        viewHolder.linearPostBottom.setVisibility(View.GONE);
                        viewHolder.textToTopContent.setText(POSTER);
                        viewHolder.textToTopContent.setTextColor(COLOR_SELECT);
                        viewHolder.textArrow.setVisibility(View.VISIBLE);
                        viewHolder.viewLineBelowToTop.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        viewHolder.linearPostBottom.setVisibility(View.VISIBLE);
                        viewHolder.textToTopContent.setText(TO_TOP);
                        viewHolder.textToTopContent.setTextColor(COLOR_RED);
                        viewHolder.textArrow.setVisibility(View.GONE);
                        viewHolder.viewLineBelowToTop.setVisibility(View.GONE);
                        // The menu button is set only in the flag 2 branch and only for the owner.
                        if(isOwnerPager == 0){
                            viewHolder.linearPointPost.setVisibility(View.VISIBLE);
                            viewHolder.linearPointPost.setOnClickListener(new OnClickCrotrol(position,isTop));
                        }else if(isOwnerPager == 1){
                            viewHolder.linearPointPost.setVisibility(View.GONE);
                        }
                        break;
                }
                // The post's tag block is shown or hidden by whether the bean has tags; its text
                // is not set here.
                if (listTag != null && listTag.size() != 0) {
                    viewHolder.linearPostTag.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.linearPostTag.setVisibility(View.GONE);
                }
                // A post click opens PosterActivity or DetailPostActivity by the top flag.
                viewHolder.linearMainPost.setOnClickListener(new OnClickCrotrol(position));
            } else if (type == TYPE_4) {
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    // Sort bar with four options whose colours follow the activity's currentItem.
                    convertView = inflater.inflate(R.layout.size_sort_goods, null);
                    viewHolder.textLastestPublish = (TextView) convertView.findViewById(R.id.lastest_publish);
                    viewHolder.textSellFrist = (TextView) convertView.findViewById(R.id.sell_number_frist);
                    viewHolder.textPriceBelow = (TextView) convertView.findViewById(R.id.price_below);
                    viewHolder.textPriceTop = (TextView) convertView.findViewById(R.id.price_top);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                //color
                if (context != null && context instanceof PersonalHomepagerActivity) {
                    // Index 0 is latest publish, 1 sales first, 2 price low and 3 price high; any
                    // other index leaves colours unchanged.
                    int currentItem = ((PersonalHomepagerActivity) context).currentItem;
                    switch (currentItem) {
                        case 0:
                            viewHolder.textLastestPublish.setTextColor(COLOR_SELECT);
                            viewHolder.textSellFrist.setTextColor(COLOR_UN_SELECT);
                            viewHolder.textPriceBelow.setTextColor(COLOR_UN_SELECT);
                            viewHolder.textPriceTop.setTextColor(COLOR_UN_SELECT);
                            break;
                        case 1:
                            viewHolder.textLastestPublish.setTextColor(COLOR_UN_SELECT);
                            viewHolder.textSellFrist.setTextColor(COLOR_SELECT);
                            viewHolder.textPriceBelow.setTextColor(COLOR_UN_SELECT);
                            viewHolder.textPriceTop.setTextColor(COLOR_UN_SELECT);
                            break;
                        case 2:
                            viewHolder.textLastestPublish.setTextColor(COLOR_UN_SELECT);
                            viewHolder.textSellFrist.setTextColor(COLOR_UN_SELECT);
                            viewHolder.textPriceBelow.setTextColor(COLOR_SELECT);
                            viewHolder.textPriceTop.setTextColor(COLOR_UN_SELECT);
                            break;
                        case 3:
                            viewHolder.textLastestPublish.setTextColor(COLOR_UN_SELECT);
                            viewHolder.textSellFrist.setTextColor(COLOR_UN_SELECT);
                            viewHolder.textPriceBelow.setTextColor(COLOR_UN_SELECT);
                            viewHolder.textPriceTop.setTextColor(COLOR_SELECT);
                            break;
                    }
                }
                // No position is needed: the click handler reads the view id, stores the index in
                // the activity and calls its changeStyle.
                viewHolder.textLastestPublish.setOnClickListener(new OnClickCrotrol());
                viewHolder.textSellFrist.setOnClickListener(new OnClickCrotrol());
                viewHolder.textPriceBelow.setOnClickListener(new OnClickCrotrol());
                viewHolder.textPriceTop.setOnClickListener(new OnClickCrotrol());
            } else if (type == TYPE_5) {
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.person_home_pager_remove, null);
                    viewHolder.relativeRemove = (RelativeLayout) convertView.findViewById(R.id.adapter_person_remove);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // The remove row opens the screen of removed goods for the first item's id.
                viewHolder.relativeRemove.setOnClickListener(new OnClickCrotrol());
            } else if (type == TYPE_6) {
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.person_home_pagers_tag, null);
                    viewHolder.viewPagerTag = (ViewPager) convertView
                            .findViewById(R.id.adapter_main_pager_tag);
                    viewHolder.linearTagPoint = (LinearLayout) convertView
                            .findViewById(R.id.person_home_pagers_tag_point);
                    viewHolder.linearAllTag = (LinearLayout) convertView
                            .findViewById(R.id.adapter_main_linear_tag);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Tags are split into pages of eight, one pager page each.
                List<TagMessageBean> listTags = list.get(position).getListTag();
                List<List<TagMessageBean>> listTag = getList(listTags);
                if (listTag != null && listTag.size() > 0) {
                    viewHolder.linearAllTag.setVisibility(View.VISIBLE);
                    // The tag pager adapter gets the owner flag and the page's customer id as well
                    // as the pages.
                    AllTagPagerAdapter adapter = new AllTagPagerAdapter(listTag, context, isOwnerPager,customerIdHead+"");
                    viewHolder.viewPagerTag.setAdapter(adapter);
                    int size = listTag.size();
                    // One page needs no dots; more than one gets a dot per page and a listener of
                    // type 2 that only moves the dots.
                    if (size <= 1) {
                        viewHolder.linearTagPoint.setVisibility(View.GONE);
                    } else {
                        List<ImageView> listImage = new ArrayList<>();
                        viewHolder.linearTagPoint.setVisibility(View.VISIBLE);
                        // The dot row is cleared first because recycled views keep their old dots.
                        viewHolder.linearTagPoint.removeAllViews();
                        for (int i = 0; i < size; i++) {
                            ImageView imageView = new ImageView(context);
                            if (i == 0) {
                                imageView.setImageResource(R.drawable.adapter_point_focuse);
                            } else {
                                imageView.setImageResource(R.drawable.adapter_point_unfocuse);
                            }
                            imageView.setLayoutParams(paramsImage);
                            viewHolder.linearTagPoint.addView(imageView);
                            listImage.add(imageView);
                        }
                        viewHolder.viewPagerTag.setOnPageChangeListener(new OnPageChange(listImage
                                , 2, viewHolder.viewPagerTag));
                    }
                } else {
                    viewHolder.linearAllTag.setVisibility(View.GONE);
                }
            }
        } else {
            // Reached when no list or inflater is set.
            convertView = null;
        }
        return convertView;
    }

    /**
     * Shows the soft keyboard for the input after a 300 ms delay, after the click has made the
     * input visible and requested focus.
     */
    private void showPan(final EditText editText) {
        if (editText != null) {
            // A new Timer per call; it runs on the Timer's own thread, not the UI thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Flag 0 asks for the keyboard with no extra options.
                    inputManager.showSoftInput(editText, 0);
                    // Cancelling after the single run ends the Timer's thread.
                    timer.cancel();
                }
            }, 300);
        }
    }

    /**
     * Marks the dot at the given page as focused and every other dot as unfocused; a page with no
     * dot, such as page 3 when only three dots exist, leaves all unfocused.
     */
    private void updatePoint(int position, List<ImageView> listImage) {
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
    /*****
     * 修改个人简介
     * ******/
    private void editIntroduction(String customerId, final String content) {
        // A progress dialog is shown for the request and stopped on both the error and the success
        // path.
        ProgressDialogManager.getInstance().startProgressDialog(context, "");
        XMenModel.getInstance().getPersonService().editIntroduction(customerId, content
                , new CallbackListener() {
                    @Override
                    public void onError(String error) {
                        // The error text from the service is shown as a toast.
                        ProgressDialogManager.getInstance().stopProgressDialog();
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCallback(Object result) {
                        ProgressDialogManager.getInstance().stopProgressDialog();
                        if (context != null) {
                            Toast.makeText(context, context.getResources().getString(R.string.summary_edit_success)
                                    , Toast.LENGTH_SHORT).show();
                        }
                        // On success the introduction is written into the first list item, which
                        // the head row reads, and notifyDataSetChanged rebinds so the new text and
                        // a fresh focus listener appear.
                        if (list != null && list.size() > 0) {
                            list.get(0).setIntroduce(content);
                            setData(list);
                            notifyDataSetChanged();
                        }
                    }
                });
    }
    /**
     * Splits the tags into pages of eight; 19 tags give pages of 8, 8 and 3, 16 give two full
     * pages, and null or empty gives an empty list, which hides the tag row.
     */
    private List<List<TagMessageBean>> getList(List<TagMessageBean> list){
        List<List<TagMessageBean>> lists = new ArrayList<>();
        if(list!=null&&list.size()!=0){
            int size = list.size();
            // count is the number of full pages of eight.
            int count = size/8;
            // With fewer than eight tags the input list itself becomes the only page.
            if(count<=0){//一页就显示完
                lists.add(list);
            }else{
                for(int i=0;i<count;i++){
                    List<TagMessageBean> listIn = new ArrayList<>();
                    for(int j=0;j<8;j++){
                        listIn.add(list.get(i*8+j));
                    }
                    lists.add(listIn);
                }
                // Leftover tags after the full pages, e.g. 19 - 16 = 3, go on a final short page.
                int remoCount = size - count * 8;
                if(remoCount > 0){
                    List<TagMessageBean> listIn = new ArrayList<>();
                    for(int i=count*8;i<size;i++){
                        listIn.add(list.get(i));
                    }
                    lists.add(listIn);
                }
            }
        }
        return lists;
    }

    /************ClickableSpan********/
    private final class OnTextClick extends ClickableSpan {
        /**
         * Tag text that this span opens a search for.
         */
        private String value;

        public OnTextClick(String value) {
            this.value = value;
        }

        @Override
        public void onClick(View widget) {
            // Opens SearchActivity with the tag under "value" and "content" under "type".
            Intent intentSearch = new Intent(context, SearchActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("value", value);
            bundle.putString("type", "content");
            intentSearch.putExtras(bundle);
            context.startActivity(intentSearch);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Span text uses the price colour and no underline, so tags look unlike plain links.
            ds.setColor(context.getResources().getColor(R.color.price_color));
            ds.setUnderlineText(false);
        }
    }

    /***********viewpager cahngelister****/
    private final class OnPageChange implements ViewPager.OnPageChangeListener {
        /**
         * Dots to update, pager mode and the pager the listener is attached to.
         */
        private List<ImageView> listImage;
        /**
         * 0 and 1 come from the recommendation row and 2 from the tag row; only type 1 can open
         * the full recommendation list.
         */
        private int type;
        /**
         * Last scroll state from onPageScrollStateChanged; 2 is ViewPager.SCROLL_STATE_SETTLING.
         */
        private int state;
        private ViewPager viewPager;

        public OnPageChange(List<ImageView> listImage, int type, ViewPager viewPager) {
            this.listImage = listImage;
            this.type = type;
            this.viewPager = viewPager;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Tag pagers of type 2 do not track scroll state or react to scrolling.
            if (type != 2) {
                state = arg0;
            }
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
            if (type != 2) {
                int currentItem = viewPager.getCurrentItem();

                // When type is 1 and the scroll starts from page 2, a swipe past the third page
                // opens AllRecommendActivity.
                if (type == 1 && position == 2) {
                    // It fires when the current page is 2, the pager is settling and more than 30%
                    // of the next page shows, or when the current page is already 3.
                    if ((currentItem == 2 && state == 2 && arg1 > 0.30) || currentItem == 3) {
                        if (context != null) {
                            Intent intent = new Intent(context, AllRecommendActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("id", customerIdHead + "");
                            intent.putExtras(bundle);
                            // Request code 488 returns the result to PersonalHomepagerActivity.
                            if (context != null && context instanceof PersonalHomepagerActivity) {
                                ((PersonalHomepagerActivity) context).startActivityForResult(intent, 488);
                            }
                            // Moving the pager back to page 2 keeps page 3 from staying open
                            // behind the new screen.
                            viewPager.setCurrentItem(2);
                        }
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Dots follow the selected page for every pager type.
            updatePoint(position, listImage);
            // Swipe-back of the activity is on only on the first page, so swiping left and right
            // on later pages moves the pager and not the screen.
            if (position == 0) {
                if (context instanceof PersonalHomepagerActivity) {
                    ((PersonalHomepagerActivity) context).setSwipeBackEnable(true);//开启侧滑
                }
            } else {
                if (context instanceof PersonalHomepagerActivity) {
                    ((PersonalHomepagerActivity) context).setSwipeBackEnable(false);//关闭侧滑
                }
            }
        }
    }

    /***********
     * 条目点击
     ************/
    private final class OnClickCrotrol implements View.OnClickListener {
        /**
         * Position of the row, copied by the constructors that take it; the no-argument
         * constructor leaves it 0.
         */
        private int position;
        /**
         * Stick flag passed to the menu dialogs; set only by the two-argument constructor.
         */
        private int isTop;
        /**
         * Summary line and input that the summary click swaps; set only by the three-argument
         * constructor.
         */
        private LinearLayout linearLayout;
        private EditText editText;

        /**
         * Used for rows whose click needs no position: the head, the sort bar options and the
         * remove row.
         */
        public OnClickCrotrol() {
        }

        public OnClickCrotrol(int position) {
            this.position = position;
        }

        public OnClickCrotrol(int position, int isTop) {
            this.position = position;
            this.isTop = isTop;
        }

        public OnClickCrotrol(int position, LinearLayout linearLayout, EditText editText) {
            this.position = position;
            this.linearLayout = linearLayout;
            this.editText = editText;
        }

        @Override
        public void onClick(View v) {
            if (v != null) {
                // The action is picked by the clicked view's id, so one listener class serves
                // every row type.
                int key = v.getId();
                switch (key) {
                    // The head action sheet opens only from PersonalHomepagerActivity, which
                    // receives both results.
                    case R.id.person_home_pages_adapter_linear_head:
                        if (context != null && context instanceof PersonalHomepagerActivity) {
                            ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context).builder();
                            actionSheetDialog.setCancelable(true);
                            actionSheetDialog.setCanceledOnTouchOutside(true);
                            // Background template picker, answered to the activity under request
                            // code 108.
                            actionSheetDialog.addSheetItem(change_background_temp, ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    Intent intentModle = new Intent(context, BackGroundTempActivity.class);
                                    ((PersonalHomepagerActivity) context).startActivityForResult(intentModle, 108);
                                }
                            });

                            // Gallery picker for any image type, answered under request code 109.
                            actionSheetDialog.addSheetItem(select_from_caream, ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    Intent penPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                    //跳转到相册
                                    penPhotoIntent.setType("image/*");
                                    ((PersonalHomepagerActivity) context).startActivityForResult(penPhotoIntent, 109);
                                }
                            });
                            actionSheetDialog.show();
                        }
                        break;
                    // Hides the summary line, shows the input, gives it focus and then opens the
                    // keyboard after the delay in showPan.
                    case R.id.person_home_pages_linear_summary:
                        linearLayout.setVisibility(View.GONE);
                        editText.setVisibility(View.VISIBLE);
                        editText.requestFocus();
                        showPan(editText);
                        break;
                    // Each sort option stores its index in the activity before calling changeStyle
                    // with the same index, and getView colours the bar from that index.
                    case R.id.lastest_publish:
                        if (context != null && context instanceof PersonalHomepagerActivity) {
                            ((PersonalHomepagerActivity) context).currentItem = 0;
                            ((PersonalHomepagerActivity) context).changeStyle(0);
                        }
                        break;
                    case R.id.sell_number_frist:
                        if (context != null && context instanceof PersonalHomepagerActivity) {
                            ((PersonalHomepagerActivity) context).currentItem = 1;
                            ((PersonalHomepagerActivity) context).changeStyle(1);
                        }
                        break;
                    case R.id.price_below:
                        if (context != null && context instanceof PersonalHomepagerActivity) {
                            ((PersonalHomepagerActivity) context).currentItem = 2;
                            ((PersonalHomepagerActivity) context).changeStyle(2);
                        }
                        break;
                    case R.id.price_top:
                        if (context != null && context instanceof PersonalHomepagerActivity) {
                            ((PersonalHomepagerActivity) context).currentItem = 3;
                            ((PersonalHomepagerActivity) context).changeStyle(3);
                        }
                        break;
                    // Opens ShelvesGoodsActivity with the first list item's id as "ownerId".
                    case R.id.adapter_person_remove:
                        if (context != null && list != null && list.size() > 0) {
                            Intent intentShelves = new Intent(context, ShelvesGoodsActivity.class);
                            Bundle bundleShelves = new Bundle();
                            bundleShelves.putString("ownerId", list.get(0).getId());
                            intentShelves.putExtras(bundleShelves);
                            context.startActivity(intentShelves);
                        }
                        break;
                    // The position is checked against the list size before use.
                    case R.id.main://goods detail
                        if (list != null && context != null && list.size() > position) {
                            int type = list.get(position).getType();
                            // Non-tag rows open DetailActivity with the item as PostInfo, the
                            // first item's header path and type 3, under request code 922.
                            if (list != null && list.size() > 0&&type!=3) {
                                String headPath = list.get(0).getHeaderPath();
                                PostInfo postInfo = GoodsBeanToPostInfoUtil.goodsToPostInfo(list.get(position));
                                postInfo.setHeaderPath(headPath);
                                Intent intentDetail = new Intent(context, DetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("list", postInfo);
                                bundle.putInt("type", 3);
                                intentDetail.putExtras(bundle);
                                ((PersonalHomepagerActivity) context).startActivityForResult(intentDetail, 922);
                            }else if(type == 3){//tag details fragment
                                    // Tag rows open GoodsTagActivity with a TagMessageBean built
                                    // from the row's label content, code and stick flag, plus the
                                    // owner flag and customer id, under request code 925.
                                    Intent intent = new Intent(context, GoodsTagActivity.class);
                                    Bundle bundle = new Bundle();
                                    TagMessageBean tagMessageBean = new TagMessageBean();
                                    String lableContent = list.get(position).getLabelContent();
                                    String lableCode = list.get(position).getEncodeLabel();
                                    int isStick = list.get(position).getIsStick();
                                    tagMessageBean.setIsStick(isStick);
                                    tagMessageBean.setEncodeLabel(lableCode);
                                    tagMessageBean.setXproperties(lableContent);
                                    bundle.putSerializable("TagMessageBean", tagMessageBean);
                                    bundle.putInt("isOwnerPager",isOwnerPager);
                                    bundle.putString("customerId",customerIdHead+"");
                                    intent.putExtras(bundle);
                                    ((PersonalHomepagerActivity) context).startActivityForResult(intent,925);
                            }
                        }
                        break;
                    // The goods menu gets the item's sold-out state (1 when its stock is gone, as
                    // the row shows it) and the stick flag.
                    case R.id.main_image:
                        if (list != null && list.size() > position) {
                            String posterId = list.get(position).getId();
                            String customerId = list.get(position).getOwnerId();
                            int status = list.get(position).getTotalStock() <= 0 ? 1 : 0;
                            // Each click makes a new DialogUtil holding the list, the context and
                            // this adapter.
                            DialogUtil dialogUtil=new DialogUtil(list,context,PersonalHomePagersAdapter.this);
                            dialogUtil.showDialogRemoveAndDeleteAndTop(customerId, posterId, position, status,isTop);
                        }
                        break;
                    // The overlay button on an offline item removes it through DialogUtil with
                    // mode 1.
                    case R.id.adapter_main_cancle://remove
                        if (list != null && list.size() > position) {
                            DialogUtil dialogUtils = new  DialogUtil(list,context,PersonalHomePagersAdapter.this);
                            String customerIds = list.get(position).getOwnerId() + "";
                            String posterIds = list.get(position).getId();
                            dialogUtils.removeGoods(customerIds, posterIds + "",1);
                        }
                        break;
                    // A post with top flag 1 opens PosterActivity for its owner under code 921;
                    // flag 2 opens DetailPostActivity with type 2 under code 923.
                    case R.id.post_main:
                        if(context!=null&&list!=null&&list.size()>position){
                            int toTop = list.get(position).getIsTop();
                            if(toTop == 1){
                                String userId = list.get(position).getOwnerId();
                                Intent intentPoster = new Intent(context,PosterActivity.class);
                                Bundle bundlePoster = new Bundle();
                                bundlePoster.putString("userId", userId);
                                intentPoster.putExtras(bundlePoster);
                                ((PersonalHomepagerActivity) context).startActivityForResult(intentPoster,921);
                            }else if(toTop == 2){
                                // Any other top flag does nothing on click.
                                if(list!=null&&context!=null){
                                    Intent intentDetailPost = new Intent(context,DetailPostActivity.class);
                                    Bundle bundleDetailPost = new Bundle();
                                    bundleDetailPost.putSerializable("list",GoodsBeanToPostInfoUtil.goodsToPostInfo(list.get(position)));
                                    bundleDetailPost.putInt("type",2);
                                    intentDetailPost.putExtras(bundleDetailPost);
                                    ((PersonalHomepagerActivity) context).startActivityForResult(intentDetailPost,923);
                                }
                            }
                        }
                        break;
                    // Post menu for the owner, passing the post id, the owner id in two slots, the
                    // position and the stick flag.
                    case R.id.post_image_point:
                        if(list!=null&&list.size()>position){
                            String posterIdss = list.get(position).getId();
                            String customerIdss = list.get(position).getOwnerId();
                            DialogUtil dialogUtilPost=new DialogUtil(list, context, PersonalHomePagersAdapter.this);
                            dialogUtilPost.showDialogMines(posterIdss,customerIdss,customerIdss,position,isTop);
                        }
                        break;
                    // Tag button on the owner's goods row; the dialog gets the owner id and the
                    // row's label code.
                    case R.id.adapter_image_tag_spinner:
                        if(list!=null&&list.size()>position){
                            DialogUtil dialogUtilTag=new DialogUtil(list,context,PersonalHomePagersAdapter.this);
                            String customerIdTag = list.get(position).getOwnerId()+"";
                            String lableCode = list.get(position).getEncodeLabel();
                            dialogUtilTag.showDialogCancleToTop(customerIdTag,lableCode);
                        }
                        break;
                }
            }
        }
    }
    /*********EditText focusListener************/
    private final class OnFocuseChangeEdit implements View.OnFocusChangeListener{
        /**
         * Introduction captured at bind time, restored when the input loses focus.
         */
        public String induce;
        private LinearLayout linearLayout;
        private EditText editText;
        private TextView textView;
        public OnFocuseChangeEdit(String induce,LinearLayout linearLayout, EditText editText,TextView textView){
            this.induce = induce;
            this.editText = editText;
            this.linearLayout = linearLayout;
            this.textView = textView;
        }
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Gaining focus changes nothing; only losing it leaves edit mode.
            if(linearLayout!=null&&editText!=null&&textView!=null){
                // Losing focus leaves edit mode and puts back the introduction captured at bind
                // time, or the edit prompt when there is none. Unsaved typing is dropped, and a
                // successful save rebinds with the new text.
                if(!hasFocus){
                    linearLayout.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.GONE);
                    if (induce != null && !induce.equals("null") && induce.length() != 0) {
                        textView.setText(induce);
                    } else {
                        textView.setText(EDIT_SUMMARY);
                    }
                }
            }
        }
    }
    /*********EditText editorActionListener************/
    private final class OnEditActor implements TextView.OnEditorActionListener {
        /**
         * Input whose text is sent as the new introduction.
         */
        private EditText editText;

        public OnEditActor(EditText editText) {
            this.editText = editText;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Saves on an Enter key press or the Done action; the Enter check needs a non-null
            // event with ACTION_DOWN, so the key-up event does not save a second time.
            if (((event != null && event.getAction() == KeyEvent.ACTION_DOWN) && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                String content = editText.getText().toString();
                // The text is sent as typed, empty included, under the page's customer id.
                editIntroduction(customerIdHead + "", content);
            }
            // Returning true consumes every editor action, so the keyboard's own handling of the
            // action never runs.
            return true;
        }
    }
    /**
     * One holder type for all seven layouts; each branch of getView fills only the fields for its
     * own layout and leaves the rest null.
     */
    private static final class ViewHolder {
        /**
         * Head row views: avatar, name, rating, summary line and input, and background image.
         */
        private LinearLayout linearHead;
        private CircleImageView imageIcon;
        private RatingBar ratingBar;
        private TextView textUserName;
        private TextView textSummary;
        private ImageView imageSummary;
        private LinearLayout linearSummary;
        private EditText editInputSummary;
        private ImageView imageBackGround;
        /**
         * Recommendation row views: the container, its pager and its dot row.
         */
        private LinearLayout linearRecommend;
        private ViewPager viewPager;
        private LinearLayout linearPoint;
        /**
         * Goods row views, including the image frames, tag text, footer, menu, sold-out mark and
         * offline overlay.
         */
        private LinearLayout linearSecondImage;
        private LinearLayout linearMain;
        private ImageView imageFrist;
        private FrameLayout frameFristImage;
        private ImageView imageSecond;
        private TextView textGoodsContent;
        private ImageView imageThree;
        private LinearLayout linearTag;
        private TextView textTagContent;
        private LinearLayout linearBottom;
        private TextView textName;
        private RatingBar ratingBarGoods;
        private LinearLayout linearPointGoods;
        private LinearLayout linearToTop;
        private ImageView imageSellOut;
        private LinearLayout linearRemove;
        private TextView textShelves;//上架
        private TextView textFromGoods;
        /**
         * Post row views, including the thumbnail, title, text, footer, menu and top strip.
         */
        private ImageView imagePost;
        private TextView textContent;
        private LinearLayout linearPostTag;
        private TextView textTagPost;
        private LinearLayout linearPostBottom;
        private TextView textPostName;
        private RatingBar ratingBarPost;
        private LinearLayout linearPointPost;
        private TextView textTitle;
        private RelativeLayout relativeRemove;
        private LinearLayout linearToTopPost;
        private LinearLayout linearMainPost;
        private TextView textToTopContent;
        private TextView textFromPost;
        private TextView textArrow;//跳转箭头
        private View viewLineBelowToTop;//置顶的view
        private TextView textPrice;
        private RelativeLayout relativeTag;
        private TextView textTagContentTop;//置顶tag
        private LinearLayout linearTagSpiner;//tag 旋转
        private LinearLayout linearPrice;//实价
        /**
         * Sort bar options and the tag pager with its dot row and container.
         */
        private TextView textLastestPublish;//最新发布
        private ViewPager viewPagerTag;
        private LinearLayout linearTagPoint;
        private LinearLayout linearAllTag;
        private TextView textPriceBelow;
        private TextView textSellFrist;
        private TextView textPriceTop;
    }
}
