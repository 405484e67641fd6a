/*
 * Binds a list of GoodsBean posts to list rows, each showing a title, a text excerpt, the user
 * name, a rating and the first image as a square thumbnail. The constructor works out sizes once
 * from the screen width and density, and every getView call reuses them. getView recycles rows
 * through ViewHolder and shows or hides the options area by isOwnPager and the pinned marker by
 * isStick. Each bind attaches OnClickCrotrol listeners that hold the row position. A tap on the
 * main area opens DetailPostActivity, and a tap on the options area opens a DialogUtil dialog that
 * is given the list, the context and this adapter.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.util.DialogUtil;
import com.elsadex.xmen.common.util.GoodsBeanToPostInfoUtil;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.StringToListUtil;
import com.elsadex.xmen.view.activity.DetailPostActivity;

import java.util.List;

public class PosterAdapter extends BaseAdapter {

    /**
     * Both margins are in dp; the constructor turns them into pixels with the density and rounds
     * them.
     */
    private static final int MARGIN_TOP = 10;
    private static final int MARGIN_LEFT = 18;

    private List<GoodsBean> list;
    private Context context;
    private LayoutInflater inflater;

    private RelativeLayout.LayoutParams paramsPost;
    private RelativeLayout.LayoutParams paramsContent;

    private int widthSmall;
    private int heightContent;

    /**
     * Set to 0, each row shows its options area with a click handler; set to 1, the area is
     * hidden.
     */
    private int isOwnPager = 0;

    public PosterAdapter(Context context, List<GoodsBean> list) {

        this.list = list;
        this.context = context;
        // With a null context the inflater and sizes are never set, so getView returns null for
        // every row.
        if (context != null) {
            inflater = LayoutInflater.from(context);

            final float scale = context.getResources().getDisplayMetrics().density;

            //获取屏幕宽度
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int screeWidth = wm.getDefaultDisplay().getWidth();

            // The thumbnail is a third of the screen width minus fixed padding, for example at
            // density 2 on a 1080 px screen: (1080 - 20 - 72) / 3 = 329 px.
            widthSmall = (screeWidth - 20 - (int) (36 * scale + 0.5f)) / 3; //图片宽度
            // The text box sits 25 dp shorter than the thumbnail, so in the same example 329 - 50
            // = 279 px.
            heightContent = widthSmall - (int) (25 * scale + 0.5);           //正文高度
            // The text takes the width left beside the thumbnail and two 22 dp gutters: 1080 - 88
            // - 329 = 663 px.
            int widthContent = screeWidth - (int) (2 * 22 * scale + 0.5) - widthSmall; //正文宽度

            // These two LayoutParams objects are built once and set on every row that is bound.
            paramsContent = new RelativeLayout.LayoutParams(widthContent, heightContent);
            paramsContent.addRule(RelativeLayout.BELOW, R.id.post_image_title);
            paramsContent.addRule(RelativeLayout.ALIGN_LEFT, R.id.post_image_title);
            paramsContent.rightMargin = (int) (MARGIN_LEFT * scale + 0.5);
            paramsContent.topMargin = (int) (MARGIN_TOP * scale + 0.5);

            paramsPost = new RelativeLayout.LayoutParams(widthSmall, widthSmall);
            paramsPost.topMargin = (int) (MARGIN_TOP * scale + 0.5);
            paramsPost.leftMargin = (int) (MARGIN_LEFT * scale + 0.5);
            paramsPost.rightMargin = 10;
        }

    }

    /**
     * This only swaps the reference; rows refresh only after notifyDataSetChanged is called.
     */
    public void setData(List<GoodsBean> list) {
        this.list = list;
    }

    public void setIsOwnPager(int isOwnerPager) {
        this.isOwnPager = isOwnerPager;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (list == null || inflater == null) {
            return null;
        }

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The row is inflated without a parent, so the fixed LayoutParams set below decide the
            // sizes of the text and the thumbnail.
            convertView = inflater.inflate(R.layout.main_fragment_post, null);

            viewHolder.imageIcon = (ImageView) convertView.findViewById(R.id.post_image);
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.post_image_title);
            viewHolder.textContent = (TextView) convertView.findViewById(R.id.post_image_content);
            viewHolder.linearTag = (LinearLayout) convertView.findViewById(R.id.post_tag);
            viewHolder.textTagContent = (TextView) convertView.findViewById(R.id.detail_tag_content);
            viewHolder.textName = (TextView) convertView.findViewById(R.id.post_name);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.adapter_main_rating_bar_post);
            viewHolder.linearPoint = (LinearLayout) convertView.findViewById(R.id.post_image_point);
            viewHolder.linearMain = (LinearLayout) convertView.findViewById(R.id.post_main);
            viewHolder.linearToTop = (LinearLayout) convertView.findViewById(R.id.adapter_to_top_post);
            viewHolder.textFrom = (TextView) convertView.findViewById(R.id.post_from);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textContent.setLayoutParams(paramsContent);

        float sp1 = viewHolder.textContent.getTextSize();

        float sp2 = viewHolder.textContent.getLineSpacingExtra();

        // Lines that fit are the box height over the line height, minus one spare line, for
        // example 279 / (28 + 0) = 9.96, truncated to 9, so 8 lines.
        int line = (int) (heightContent / (sp1 + sp2)) - 1;

        viewHolder.textContent.setMaxLines(line);

        GoodsBean goodsBean = list.get(position);
        String title = goodsBean.getTitle();
        String content = goodsBean.getContent();
        // The raw content goes through StringToListUtil before it is shown.
        content = StringToListUtil.getString(content);
        String name = goodsBean.getUserName();
        float point = goodsBean.getPoint();
        int isStick = goodsBean.getIsStick();

        viewHolder.textName.setText(name);
        viewHolder.textContent.setText(content);
        viewHolder.textTitle.setText(title);
        viewHolder.ratingBar.setRating(point);
        // Tag, tag content and source are hidden on every bind, so a recycled row never shows
        // them.
        viewHolder.linearTag.setVisibility(View.GONE);

        viewHolder.textTagContent.setVisibility(View.GONE);

        viewHolder.textFrom.setVisibility(View.GONE);

        List<ImageInfoBean> listImage = goodsBean.getBigDataDTOs();
        // The icon is cleared first so a recycled row does not keep the last post's picture while
        // the new one loads, or when this post has no images.
        viewHolder.imageIcon.setImageDrawable(null);
        if (listImage != null) {
            int size = listImage.size();
            if (size > 0) {
                viewHolder.imageIcon.setLayoutParams(paramsPost);

                // Only the first image is loaded, at the thumbnail size in both directions.
                ImageLoaderHelper.setImageWithImagePath(listImage.get(0).getPath(), viewHolder.imageIcon, context, widthSmall, widthSmall);
            }

        }

        // Values other than 0 and 1 leave the options area as the recycled row last had it.
        switch (isOwnPager) {
            case 0:
                viewHolder.linearPoint.setVisibility(View.VISIBLE);
                viewHolder.linearPoint.setOnClickListener(new OnClickCrotrol(position));

                break;
            case 1:
                viewHolder.linearPoint.setVisibility(View.GONE);

                break;
        }

        // As above, isStick values other than 0 and 1 leave the pinned marker unchanged.
        switch (isStick) {
            case 0:
                viewHolder.linearToTop.setVisibility(View.GONE);

                break;
            case 1:
                viewHolder.linearToTop.setVisibility(View.VISIBLE);

                break;
        }

        // A new listener is made on each bind, so it always holds the position of the post this
        // row now shows.
        viewHolder.linearMain.setOnClickListener(new OnClickCrotrol(position));

        return convertView;
    }

    private static final class ViewHolder {
        private ImageView imageIcon;
        private TextView textTitle;
        private TextView textContent;
        private LinearLayout linearTag;
        private TextView textTagContent;
        private TextView textName;
        private RatingBar ratingBar;
        private LinearLayout linearPoint;
        private LinearLayout linearMain;
        private LinearLayout linearToTop;
        private TextView textFrom;
    }

    /**
     * One listener class serves two views, and onClick tells them apart by view id.
     */
    private final class OnClickCrotrol implements View.OnClickListener {

        private int position;

        public OnClickCrotrol(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v != null) {
                int key = v.getId();
                switch (key) {
                    case R.id.post_main:
                        // The size check guards against a list that shrank after the listener was
                        // attached.
                        if (list != null && context != null && list.size() > position) {
                            Intent intent = new Intent(context, DetailPostActivity.class);
                            Bundle bundle = new Bundle();
                            // The post is converted to a post-info object and put under the key
                            // "list" for DetailPostActivity to read.
                            bundle.putSerializable("list", GoodsBeanToPostInfoUtil.goodsToPostInfo(list.get(position)));
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                        break;
                    case R.id.post_image_point:
                        if (list != null && list.size() > position) {
                            String posterIdss = list.get(position).getId();
                            String customerIdss = list.get(position).getOwnerId();
                            int isTop = list.get(position).getIsStick();
                            // The dialog gets the live list and this adapter, so actions it takes
                            // can work on the same data the rows show.
                            DialogUtil dialogUtilPost = new DialogUtil(list, context, PosterAdapter.this);
                            dialogUtilPost.showDialogMines(posterIdss, customerIdss, customerIdss, position, isTop);
                        }
                        break;
                }
            }
        }
    }
}
