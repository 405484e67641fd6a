/*
 * Binds PostInfo goods entries to rows that show a thumbnail, content, price, quantity, an
 * optional specification and a shipping-mode label. Tapping a row opens DetailActivity with that
 * entry. Label strings and a 50dp thumbnail size in pixels are resolved once in the constructor.
 * getView reuses rows through a ViewHolder in the view tag and attaches a new click listener per
 * bind that carries that row's PostInfo. tagMessage asks the post service to tag a message; on
 * success it copies the returned tag fields onto the given PostInfo and calls shareNumber, and on
 * failure or empty results it stops the shared progress dialog.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.DetailActivity;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailAdapter extends BaseAdapter {

    private List<PostInfo> list;
    private LayoutInflater inflater;
    private Context context;
    private String speciName;
    private String express;
    private String to_pay;
    private String since;
    private String freeShip;
    private String take_delivery;
    private int imageSize;

    /**
     * With a null context the inflater, labels and imageSize stay unset, and getView returns null
     * for every row.
     */
    public GoodsDetailAdapter(Context context, List<PostInfo> list) {
        this.context = context;
        this.list = list;
        if (context != null) {
            inflater = LayoutInflater.from(context);
            speciName = context.getResources().getString(R.string.goods_specis);
            // Converts 50dp to pixels, rounding to the nearest integer. At density 2.0, 50 * 2.0 +
            // 0.5 = 100.5 and the cast gives 100. At density 1.5, 75.5 becomes 75.
            float scale = context.getResources().getDisplayMetrics().density;
            imageSize = (int) (50 * scale + 0.5);

            express = context.getResources().getString(R.string.express);
            to_pay = context.getResources().getString(R.string.to_pay);
            since = context.getResources().getString(R.string.since);
            freeShip = context.getResources().getString(R.string.free_shipping);
            take_delivery = context.getResources().getString(R.string.take_delivery);
        }
    }

    public void setData(List<PostInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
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
        final ViewHolder viewHolder;
        // Without a list or an inflater the else branch returns null instead of a row.
        if (list != null && inflater != null) {
            // Child views are looked up only when a row is first inflated. Recycled rows take the
            // holder back from their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_goods_detail, null);
                viewHolder.imageIcon = (ImageView) convertView.findViewById(R.id.adapter_frim_image);
                viewHolder.textContent = (TextView) convertView.findViewById(R.id.adapter_frim_content);
                viewHolder.textPrice = (TextView) convertView.findViewById(R.id.adapter_frim_price);
                viewHolder.textGoodsNumber = (TextView) convertView.findViewById(R.id.adapter_frim_number);
                viewHolder.textFreight = (TextView) convertView.findViewById(R.id.adapter_frim_money);
                viewHolder.textMode = (TextView) convertView.findViewById(R.id.adapter_frim_delevey);
                viewHolder.viewLine = convertView.findViewById(R.id.adapter_goods_viewLine);
                viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_frim_relateive);
                viewHolder.textSpeci = (TextView) convertView.findViewById(R.id.adapter_frim_speci);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The poster id is turned into a String by concatenation and handed to the click
            // listener along with the entry.
            final String pid = "" + list.get(position).getPosterId();
            String content = list.get(position).getPosterContent();
            String price = list.get(position).getPrice();
            int goodsNumber = list.get(position).getGoodsNumber();
            String speci = list.get(position).getSpeciName();
            int shipType = list.get(position).getShipType();

            List<ImageInfoBean> listImage = list.get(position).getListImageInfoBean();

            // Only the first image is loaded, as an imageSize square. A null or empty image list
            // clears the ImageView.
            if (listImage != null && listImage.size() > 0) {
                ImageLoaderHelper.setImageWithImagePath(listImage.get(0).getPath(),
                        viewHolder.imageIcon, context, imageSize, imageSize);
            } else {
                viewHolder.imageIcon.setImageDrawable(null);
            }

            viewHolder.textContent.setText(content);
            viewHolder.textPrice.setText(price);
            // The count is concatenated into a String because TextView.setText(int) would treat a
            // bare int as a string resource id.
            viewHolder.textGoodsNumber.setText(goodsNumber + "");
            // For a shipType outside 1 to 5 no case below runs. In that case textMode keeps its
            // current text, which on a recycled row is the previous entry's label, and textFreight
            // keeps its previous visibility.
            viewHolder.textMode.setVisibility(View.VISIBLE);

            // Each case shows the label read in the constructor and hides textFreight with
            // INVISIBLE, which keeps its space in the layout, unlike GONE.
            switch (shipType) {
                case 1://快递
                    viewHolder.textMode.setText(express);
                    viewHolder.textFreight.setVisibility(View.INVISIBLE);
                    break;
                case 2://免邮
                    viewHolder.textMode.setText(freeShip);
                    viewHolder.textFreight.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    viewHolder.textMode.setText(to_pay);
                    viewHolder.textFreight.setVisibility(View.INVISIBLE);
                    break;
                case 4://自提
                    viewHolder.textMode.setText(since);
                    viewHolder.textFreight.setVisibility(View.INVISIBLE);
                    break;
                case 5://配送
                    viewHolder.textMode.setText(take_delivery);
                    viewHolder.textFreight.setVisibility(View.INVISIBLE);
                    break;
            }

            // The divider is dropped under the last row so the list has no trailing line. It is
            // set explicitly on other rows because a recycled row may have been the last one
            // before.
            if (position == list.size() - 1) {
                viewHolder.viewLine.setVisibility(View.GONE);
            } else {
                viewHolder.viewLine.setVisibility(View.VISIBLE);
            }
            // A missing specification or the literal text "null" hides the view. Otherwise the
            // label and value are joined with a single space.
            if (speci == null || speci.equals(null) || speci.equals("null")) {
                viewHolder.textSpeci.setVisibility(View.GONE);
            } else {
                viewHolder.textSpeci.setVisibility(View.VISIBLE);
                viewHolder.textSpeci.setText(speciName + " " + speci);
            }
            // A new listener is attached on every bind so a recycled row never opens the entry it
            // showed before.
            viewHolder.relativeLayout.setOnClickListener(new OnClickCrotrol(pid, list.get(position)));
        } else {
            convertView = null;
        }
        return convertView;
    }

    /**
     * Handles clicks for one entry and reacts only when the clicked view is the row's relative
     * layout.
     */
    private final class OnClickCrotrol implements View.OnClickListener {
        private String pid;
        private PostInfo postInfo;

        public OnClickCrotrol(String pid, PostInfo postInfo) {
            this.pid = pid;
            this.postInfo = postInfo;
        }

        @Override
        public void onClick(View v) {
            if (v != null) {
                int key = v.getId();
                switch (key) {

                    case R.id.adapter_frim_relateive:
                        // The entry is passed as a Serializable extra under the key "list", so
                        // PostInfo must implement Serializable for this call to compile.
                        Intent intent = new Intent(context, DetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", postInfo);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        break;
                }
            }
        }
    }

    /**
     * Holds the child views of one row, looked up once at inflation and stored in the row's tag.
     */
    private static final class ViewHolder {
        private ImageView imageIcon;
        private TextView textContent;
        private TextView textPrice;
        private TextView textGoodsNumber;
        private TextView textFreight;
        private TextView textMode;
        private View viewLine;
        private RelativeLayout relativeLayout;
        private TextView textSpeci;
    }

    /**
     * Every path that does not reach shareNumber stops the shared progress dialog: null inputs, a
     * service error and a null or empty result. On a service error the message is also shown as a
     * short toast.
     */
    private void tagMessage(final String buffer, final PostInfo postInfo) {
        if (buffer != null && postInfo != null) {
            XMenModel.getInstance().getPostService().tagMessage(buffer,
                    new CallbackListener() {
                        @Override
                        public void onError(String msg) {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            ProgressDialogManager.getInstance().stopProgressDialog();
                        }

                        @Override
                        public void onCallback(Object object) {
                            // The result is cast to a list of PostInfo without a check. A result
                            // of another type throws ClassCastException where it is first used.
                            List<PostInfo> listData = (List<PostInfo>) object;
                            if (listData == null || listData.size() == 0 || postInfo == null) {
                                ProgressDialogManager.getInstance().stopProgressDialog();
                                return;
                            }
                            // Only the first returned entry is used. Its tag and tag content
                            // overwrite the fields on the caller's PostInfo before shareNumber
                            // receives it.
                            if (listData.size() >= 1) {
                                PostInfo post = listData.get(0);
                                postInfo.setTag(post.getTag());
                                postInfo.setTagContent(post.getTagContent());
                                shareNumber(buffer, postInfo);
                            }
                        }
                    });
        } else {
            ProgressDialogManager.getInstance().stopProgressDialog();
        }
    }

    /**
     * A null buffer or postInfo stops the shared progress dialog so it does not stay on screen.
     */
    private void shareNumber(final String buffer,final PostInfo postInfo){
        if (buffer != null && postInfo != null) {
            List<String> list = new ArrayList<>();
            list.add(buffer);

        } else {
            ProgressDialogManager.getInstance().stopProgressDialog();
        }
    }

}
