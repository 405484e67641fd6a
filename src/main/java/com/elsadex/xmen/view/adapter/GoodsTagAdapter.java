/*
 * Builds one list row per GoodsBean, showing text, rating, price, clickable tag words, up to three
 * photos and, when isOwnPager is 0, owner controls. The constructor derives all photo sizes and
 * margins once from screen width and density, and every row shares those LayoutParams objects.
 * getView reuses a ViewHolder kept in the row's tag, then resets each view it touches, because
 * recycled rows keep the previous item's state. Taps go through OnClickCrotrol, which chooses the
 * detail screen, the owner dialog or removal by the tapped view's id, and through OnTextClick,
 * which opens a search for one tag.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.DialogUtil;
import com.elsadex.xmen.common.util.GoodsBeanToPostInfoUtil;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.view.activity.DetailActivity;
import com.elsadex.xmen.view.activity.SearchActivity;

import java.util.List;

public class GoodsTagAdapter extends BaseAdapter {

    /**
     * Used for inflating, image loading and starting activities; a null list makes the adapter
     * report zero rows.
     */
    private Context context;
    private List<GoodsBean> list;
    private LayoutInflater inflater;
    /**
     * Pixel sizes fixed in the constructor: widthOne for a lone photo, widthTwo for each of two
     * photos, and widthLarge and widthSmall for the big photo and the small ones in the
     * three-photo layout.
     */
    private int widthSmall, widthLarge, widthOne, widthTwo;
    /**
     * Built once and shared by all rows; each photo-count case in getView assigns its own set, so
     * a row that moves between cases is fully reassigned.
     */
    private LinearLayout.LayoutParams paramsFrameOne, paramsLinearTwo,
            paramsImageSmallTwo, paramsFrameThree, paramsLInearThree,
            paramsImageSmallOne, paramsImageSmallThree, paramsFrameTwo;
    private FrameLayout.LayoutParams paramsImageOne, paramsImageTwo,
            paramsImageThree;
    /**
     * Treated as dp where multiplied by density, but used unscaled as raw pixels for some right
     * margins and for the third photo's top margin.
     */
    private static int MARGIN_TOP = 10;
    private static int MARGIN_LEFT = 18;
    /**
     * 0 shows the owner controls on each row and 1 hides them; any other value leaves that part of
     * the row untouched.
     */
    private int isOwnPager = 0;

    /**
     * With a null context no inflater, sizes or params are set, and getView then returns null for
     * every position.
     */
    public GoodsTagAdapter(Context context, List<GoodsBean> list) {
        this.context = context;
        this.list = list;
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            // Each dp value becomes pixels as (int)(dp × density + 0.5), which rounds to the
            // nearest pixel.
            float scale = context.getResources().getDisplayMetrics().density;
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // Worked example with width 1080 and density 3: the 36 dp inset is (int)108.5 = 108,
            // so widthLarge = (2160−40−216)/3+10 = 644, widthSmall = (1080−20−108)/3 = 317,
            // widthOne = 1080−(int)109.0 = 971 and widthTwo = (1080−10−108)/2 = 481.
            widthLarge = ((width * 2) - 40 - (int) ((72 * scale) + 0.5f)) / 3 + 10;
            widthSmall = (width - 20 - (int) ((36 * scale) + 0.5f)) / 3;
            widthOne = width - (int) (2 * ((18 * scale) + 0.5));
            widthTwo = (width - 10 - (int) ((36 * scale) + 0.5f)) / 2;

            // With the same numbers, 971 plus two 54 px side margins is 1079, just inside the 1080
            // px screen.
            paramsFrameOne = new LinearLayout.LayoutParams(widthOne, widthOne);
            paramsFrameOne.topMargin = (int) ((MARGIN_TOP * scale) + 0.5);
            paramsFrameOne.leftMargin = (int) ((MARGIN_LEFT * scale) + 0.5);
            paramsFrameOne.rightMargin = (int) ((MARGIN_LEFT * scale) + 0.5);
            paramsImageOne = new FrameLayout.LayoutParams(widthOne, widthOne);

            // Two-photo row with the same numbers: 481 + 54 left + 10 right for the first frame,
            // then 481 + 54 right for the second, 1080 in all.
            paramsFrameTwo = new LinearLayout.LayoutParams(widthTwo, widthTwo);
            paramsFrameTwo.topMargin = (int) ((MARGIN_TOP * scale) + 0.5);
            paramsFrameTwo.leftMargin = (int) ((MARGIN_LEFT * scale) + 0.5);
            paramsFrameTwo.rightMargin = MARGIN_TOP;
            paramsImageTwo = new FrameLayout.LayoutParams(widthTwo, widthTwo);

            paramsLinearTwo = new LinearLayout.LayoutParams(widthTwo, widthTwo);
            paramsLinearTwo.topMargin = (int) ((MARGIN_TOP * scale) + 0.5);
            paramsLinearTwo.rightMargin = (int) ((MARGIN_LEFT * scale) + 0.5);
            paramsImageSmallTwo = new LinearLayout.LayoutParams(widthTwo,
                    widthTwo);

            // Three-photo row: 644 + 54 + 10 for the large frame plus 317 + 54 for the small
            // column makes 1079, and the column is widthLarge tall, matching two 317 photos and
            // the raw 10 px gap between them.
            paramsFrameThree = new LinearLayout.LayoutParams(widthLarge,
                    widthLarge);
            paramsFrameThree.topMargin = (int) ((MARGIN_TOP * scale) + 0.5);
            paramsFrameThree.leftMargin = (int) ((MARGIN_LEFT * scale) + 0.5);
            paramsFrameThree.rightMargin = MARGIN_TOP;
            paramsImageThree = new FrameLayout.LayoutParams(widthLarge,
                    widthLarge);

            paramsLInearThree = new LinearLayout.LayoutParams(widthSmall,
                    widthLarge);
            paramsLInearThree.rightMargin = (int) ((MARGIN_LEFT * scale) + 0.5);
            paramsLInearThree.topMargin = (int) ((MARGIN_TOP * scale) + 0.5);
            paramsImageSmallOne = new LinearLayout.LayoutParams(widthSmall,
                    widthSmall);
            paramsImageSmallThree = new LinearLayout.LayoutParams(widthSmall,
                    widthSmall);
            // Raw 10 px, not scaled by density.
            paramsImageSmallThree.topMargin = MARGIN_TOP;
        }
    }

    /**
     * Only swaps the reference; notifyDataSetChanged is not called here, and click handlers read
     * whichever list is current at tap time.
     */
    public void setData(List<GoodsBean> list) {
        this.list = list;
    }

    /**
     * Read on each bind, so rows already on screen change only when they are bound again.
     */
    public void setIsOwnPager(int isOwnPager) {
        this.isOwnPager = isOwnPager;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when position is at or past the end, e.g. position 5 of
        // a 5-item list.
        return list != null && list.size() > position ? list.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it does not follow an item when the list is reordered.
        return position;
    }

    /**
     * Returns null when the list or inflater is missing, or when position lies outside the list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (list != null && inflater != null) {
            // Only a fresh row pays for inflation and the findViewById lookups; the holder is
            // stored as the tag and reused after that.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_main, null);
                holder.linearMain = (LinearLayout) convertView
                        .findViewById(R.id.main);
                holder.frameFristImage = (FrameLayout) convertView
                        .findViewById(R.id.mian_frame);
                holder.imageFrist = (ImageView) convertView
                        .findViewById(R.id.firstImage);
                holder.linearSecondImage = (LinearLayout) convertView
                        .findViewById(R.id.smallLayout);
                holder.imageSecond = (ImageView) convertView
                        .findViewById(R.id.small_one);
                holder.imageThree = (ImageView) convertView
                        .findViewById(R.id.small_two);
                holder.textGoodsContent = (TextView) convertView
                        .findViewById(R.id.main_content);
                holder.linearTag = (LinearLayout) convertView
                        .findViewById(R.id.main_tag);
                holder.textTagContent = (TextView) convertView
                        .findViewById(R.id.detail_tag_content);
                holder.textName = (TextView) convertView
                        .findViewById(R.id.main_name);
                holder.ratingBarGoods = (RatingBar) convertView
                        .findViewById(R.id.adapter_main_rating_bar);
                holder.linearPointGoods = (LinearLayout) convertView
                        .findViewById(R.id.main_image);
                holder.imageSellOut = (ImageView) convertView
                        .findViewById(R.id.adapter_main_image_sell_out);
                holder.textFromGoods = (TextView) convertView
                        .findViewById(R.id.main_from);
                holder.textPrice = (TextView) convertView
                        .findViewById(R.id.main_price);
                holder.textAdded = (TextView) convertView
                        .findViewById(R.id.main_shelves_text);
                holder.linearRemove = (LinearLayout) convertView
                        .findViewById(R.id.adapter_main_linear);
                holder.textShelves = (TextView) convertView
                        .findViewById(R.id.adapter_main_cancle);
                convertView.setTag(holder);
            } else {
                // Assumes every convertView handed back was made here, so its tag is a ViewHolder.
                holder = (ViewHolder) convertView.getTag();
            }
            if (list != null && list.size() > position) {
                GoodsBean goods = list.get(position);
                String name = goods.getUserName();
                String content = goods.getContent();
                float rating = goods.getPoint();
                String price = goods.getMinPrice();
                int sellOut = goods.getTotalStock();
                List<String> listTag = goods.getLabelList();
                List<ImageInfoBean> listImage = goods.getBigDataDTOs();
                // A recycled row may carry the last item's visibility, so these two labels are
                // hidden on every bind.
                holder.textAdded.setVisibility(View.GONE);
                holder.textFromGoods.setVisibility(View.GONE);
                holder.textName.setText(name);
                holder.textGoodsContent.setText(content);
                holder.ratingBarGoods.setRating(rating);
                holder.textPrice.setText(price);
                // A stock of 0 or less shows the sold-out image.
                if (sellOut > 0) {
                    holder.imageSellOut.setVisibility(View.GONE);
                } else {
                    holder.imageSellOut.setVisibility(View.VISIBLE);
                }
                if (listTag != null && listTag.size() != 0) {
                    holder.linearTag.setVisibility(View.VISIBLE);

                    // Each tag is followed by two spaces, e.g. ["new","sale"] gives "new  sale  ".
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0, size = listTag.size(); i < size; i++) {
                        sb.append(listTag.get(i) + "  ");
                    }
                    if (sb.toString() != null) {
                        SpannableStringBuilder builder = new SpannableStringBuilder(
                                sb.toString());
                        // Splitting on the same two-space separator returns the tags, and Java's
                        // split drops the trailing empty piece, so "new  sale  " yields two parts,
                        // which are spanned at 0–3 and 5–9.
                        String[] arrays = sb.toString().split("  ");
                        if (arrays != null) {
                            int start = 0;
                            for (int i = 0; i < arrays.length; i++) {
                                // The span start comes from indexOf, searching from the end of the
                                // previous piece. The end is that start plus the piece length.
                                start = sb.toString().indexOf(arrays[i], start);
                                builder.setSpan(new OnTextClick(arrays[i]), start,
                                        start + arrays[i].length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                start += arrays[i].length();
                            }
                        }
                        // LinkMovementMethod is what routes taps to the ClickableSpans; setting it
                        // can make the TextView focusable, so focus is turned off only after it.
                        holder.textTagContent.setMovementMethod(LinkMovementMethod
                                .getInstance());
                        holder.textTagContent.setFocusable(false);
                        holder.textTagContent.setText(builder);
                    }
                } else {
                    holder.linearTag.setVisibility(View.GONE);
                }

                // When the image list is null or empty, the image area is hidden.
                if (listImage != null && listImage.size() > 0) {
                    holder.frameFristImage.setVisibility(View.VISIBLE);
                    holder.linearSecondImage.setVisibility(View.VISIBLE);
                    int size = listImage.size();
                    // Size 1 fills the row with one photo, size 2 splits it in half, and any
                    // larger size shows only the first three photos in the large-plus-two-small
                    // layout. Each case reassigns params and visibility for the photo views it
                    // uses, because recycled rows may hold another case's settings.
                    switch (size) {
                        case 1:
                            // The whole second column is hidden, so imageThree's own visibility
                            // doesn't matter here.
                            holder.linearSecondImage.setVisibility(View.GONE);
                            holder.frameFristImage
                                    .setLayoutParams(paramsFrameOne);
                            holder.imageFrist.setLayoutParams(paramsImageOne);
                            ImageLoaderHelper.setImageWithImagePath(listImage
                                            .get(0).getPath(), holder.imageFrist,
                                    context, widthOne, widthOne);
                            break;
                        case 2:
                            holder.linearSecondImage.setVisibility(View.VISIBLE);
                            // Only imageSecond is used in the column; imageThree is hidden because
                            // a recycled three-photo row may have left it visible.
                            holder.imageThree.setVisibility(View.GONE);
                            holder.frameFristImage
                                    .setLayoutParams(paramsFrameTwo);
                            holder.imageFrist.setLayoutParams(paramsImageTwo);
                            holder.linearSecondImage
                                    .setLayoutParams(paramsLinearTwo);
                            holder.imageSecond
                                    .setLayoutParams(paramsImageSmallTwo);
                            ImageLoaderHelper.setImageWithImagePath(listImage
                                            .get(0).getPath(), holder.imageFrist,
                                    context, widthTwo, widthTwo);
                            ImageLoaderHelper.setImageWithImagePath(listImage
                                            .get(1).getPath(),
                                    holder.imageSecond, context, widthTwo,
                                    widthTwo);
                            break;
                        default:
                            holder.linearSecondImage.setVisibility(View.VISIBLE);
                            holder.imageThree.setVisibility(View.VISIBLE);
                            holder.imageFrist.setLayoutParams(paramsImageThree);
                            holder.frameFristImage
                                    .setLayoutParams(paramsFrameThree);
                            holder.imageSecond
                                    .setLayoutParams(paramsImageSmallOne);
                            holder.imageThree
                                    .setLayoutParams(paramsImageSmallThree);
                            holder.linearSecondImage
                                    .setLayoutParams(paramsLInearThree);
                            ImageLoaderHelper.setImageWithImagePath(listImage
                                            .get(0).getPath(), holder.imageFrist,
                                    context, widthLarge, widthLarge);
                            ImageLoaderHelper.setImageWithImagePath(listImage
                                            .get(1).getPath(),
                                    holder.imageSecond, context, widthSmall,
                                    widthSmall);
                            ImageLoaderHelper.setImageWithImagePath(listImage
                                            .get(2).getPath(),
                                    holder.imageThree, context, widthSmall,
                                    widthSmall);
                            break;
                    }
                } else {
                    holder.frameFristImage.setVisibility(View.GONE);
                    holder.linearSecondImage.setVisibility(View.GONE);
                }

                switch(isOwnPager) {
                    case 0:
                        holder.linearPointGoods.setVisibility(View.VISIBLE);
                        holder.linearPointGoods.setOnClickListener(new OnClickCrotrol(position));
                        // An online flag of 0 shows the remove strip, whose text triggers removal,
                        // and disables the row and the owner button; any other value hides the
                        // strip and enables both again.
                        if(goods.getIsOnline() == 0) {//商品已下线
                            holder.linearRemove.setVisibility(View.VISIBLE);
                            holder.textShelves.setOnClickListener(new OnClickCrotrol(position));
                            // A disabled view does not fire its click listener, so the row and the
                            // owner button stop responding while their listeners stay attached.
                            holder.linearMain.setEnabled(false);
                            holder.linearPointGoods.setEnabled(false);
                        } else {
                            holder.linearRemove.setVisibility(View.GONE);
                            holder.linearMain.setEnabled(true);
                            holder.linearPointGoods.setEnabled(true);
                        }
                        break;
                    case 1:
                        holder.linearPointGoods.setVisibility(View.GONE);
                        break;
                }
                // A new listener is created on each bind with the current position, so a recycled
                // row never reports the position it had before.
                holder.linearMain.setOnClickListener(new OnClickCrotrol(
                        position));
                view = convertView;
            }
        }
        return view;
    }

    /**
     * One listener type serves three views, and the view id decides the action; the list is
     * checked again at tap time because setData may have replaced it since binding.
     */
    private final class OnClickCrotrol implements View.OnClickListener {
        private int position;

        public OnClickCrotrol(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v != null) {
                int id = v.getId();
                switch (id) {
                    case R.id.main:
                        if (list != null && context != null
                                && list.size() > position) {
                            PostInfo post = GoodsBeanToPostInfoUtil.goodsToPostInfo(list.get(position));
                            Intent intentDetail = new Intent(context,
                                    DetailActivity.class);
                            Bundle bundle = new Bundle();
                            // putSerializable needs PostInfo to be Serializable; the object is
                            // stored under the key "list".
                            bundle.putSerializable("list", post);
                            intentDetail.putExtras(bundle);
                            context.startActivity(intentDetail);
                        }
                        break;
                    case R.id.main_image: {
                        if (list != null && list.size() > position) {
                            String posterId = list.get(position).getId();
                            String customerId = list.get(position).getOwnerId();
                            int isHost = list.get(position).getIsStick();
                            // status is 0 while stock remains and 1 when it is gone, the same test
                            // as the sold-out image; isHost takes getIsStick's value as it stands.
                            int status = list.get(position).getTotalStock() > 0 ? 0 : 1;
                            // DialogUtil receives the shared list and this adapter together with
                            // the row's position.
                            DialogUtil dialogUtil = new DialogUtil(list,
                                    context, GoodsTagAdapter.this);
                            dialogUtil.showDialogRemoveAndDeleteAndTop(customerId, posterId, position, status, isHost);
                        }
                    }
                    break;
                    case R.id.adapter_main_cancle: {
                        if (list != null && list.size() > position) {
                            DialogUtil dialogUtils = new DialogUtil(list,
                                    context, GoodsTagAdapter.this);
                            // Joining with "" turns the owner id into text, so a null id becomes
                            // "null"; posterId + "" does the same.
                            String customerId = "" + list.get(position).getOwnerId();
                            String posterId = list.get(position).getId();
                            dialogUtils.removeGoods(customerId, posterId + "", 1);
                        }
                    }
                    break;
                }
            }
        }

    }

    /**
     * Span attached to one tag word; tapping it opens SearchActivity with that word as "value" and
     * "type" set to "content".
     */
    private final class OnTextClick extends ClickableSpan {
        private String value;

        public OnTextClick(String value) {
            this.value = value;
        }

        @Override
        public void onClick(View widget) {
            Intent intentSearch = new Intent(context, SearchActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("value", value);
            bundle.putString("type", "content");
            intentSearch.putExtras(bundle);
            context.startActivity(intentSearch);
        }

        /**
         * Draws every tag in the price color, without the default link underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.price_color));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Caches a row's child views so a rebind skips findViewById; only getView creates and reads
     * it.
     */
    private static final class ViewHolder {
        private TextView textTagContent, textName, textShelves,
                textGoodsContent, textFromGoods, textAdded, textPrice;
        private ImageView imageFrist, imageSecond, imageThree, imageSellOut;
        private RatingBar ratingBarGoods;
        private LinearLayout linearTag, linearSecondImage, linearMain,
                linearPointGoods, linearRemove;
        private FrameLayout frameFristImage;
    }
}
