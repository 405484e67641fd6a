/*
 * Shows the goods lines of an order, one PostInfo per row: first image, name, price, quantity, an
 * optional spec line and a delivery label. The constructor reads every localized label from
 * resources once. getView then chooses among the labels by the item's shipType code. All label
 * fields and the inflater stay null when the context is null, and then getView returns null.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.ImageLoaderHelper;

import java.util.List;

/**
 * 订单界面,修改活动的adapter
 */
public class ChangeOrderAdapter extends BaseAdapter {

    private List<PostInfo> list;

    private LayoutInflater inflater;

    /*-- 子控件drawable的大小 --*/
    private int imageSize;

    private Context context;

    /**
     * Holds the localized spec label shown before the item's own spec name. In getView a local
     * variable of the same name shadows this field, which is why the field is reached through
     * this.speciName.
     */
    private String speciName;//商品规格

    private String express;//快递
    private String to_pay;
    private String since;
    private String freeShip;

    private String take_delivery;//运输方式

    public ChangeOrderAdapter(Context context, List<PostInfo> list) {
        this.list = list;
        this.context = context;
        if (context != null) {
            inflater = LayoutInflater.from(context);
            speciName = context.getResources().getString(R.string.goods_specis);


            express = context.getResources().getString(R.string.express);
            to_pay = context.getResources().getString(R.string.to_pay);
            since = context.getResources().getString(R.string.since);
            freeShip = context.getResources().getString(R.string.free_shipping);

            take_delivery = context.getResources().getString(R.string.take_delivery);
            final float scale = context.getResources().getDisplayMetrics().density;
            // Converts 50dp to pixels for the image request. For example, density 3.0 gives 150.5,
            // stored as 150.
            imageSize = (int) (50 * scale + 0.5f);
        }
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        return list != null && list.size() > position ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Without a list or an inflater (null context) no row is built and null is returned.
        if (list != null && inflater != null) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_goods_detail, null);
                holder.imageIcon = (ImageView) convertView.findViewById(R.id.adapter_frim_image);
                holder.textContent = (TextView) convertView.findViewById(R.id.adapter_frim_content);
                holder.textPrice = (TextView) convertView.findViewById(R.id.adapter_frim_price);
                holder.textNumber = (TextView) convertView.findViewById(R.id.adapter_frim_number);
                holder.textSpeci = (TextView) convertView.findViewById(R.id.adapter_frim_speci);
                holder.textDelivery = (TextView) convertView.findViewById(R.id.adapter_frim_delevey);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PostInfo postInfo = list.get(position);

            String posterContent = postInfo.getPosterContent();//商品的名称
            String price = postInfo.getPrice();

            int goodsNumber = postInfo.getGoodsNumber();
            String speciName = postInfo.getSpeciName();//规格名称
            int shipType = postInfo.getShipType();//1:快递  2:包邮  3:到付  4:自提  5:自送

            List<ImageInfoBean> listImageInfoBean = list.get(position).getListImageInfoBean();

            holder.textContent.setText(posterContent);
            holder.textPrice.setText(price);
            // Appending "" turns the int count into text; passing the int directly would make
            // setText treat it as a string resource id.
            holder.textNumber.setText(goodsNumber + "");

            // A missing spec can come as null or the literal text "null", and either hides the
            // line. A spec of "Red" is shown as the localized label, a space, then "Red".
            if (speciName != null && !speciName.equals("null")) {
                holder.textSpeci.setVisibility(View.VISIBLE);
                holder.textSpeci.setText(this.speciName + " " + speciName);
            } else {
                holder.textSpeci.setVisibility(View.GONE);
            }

            // Codes outside 1 to 5 leave the delivery text unchanged, so a recycled row keeps
            // whatever it showed before.
            switch (shipType) {
                case 1:
                    holder.textDelivery.setText(express);//快递
                    break;
                case 2:
                    holder.textDelivery.setText(freeShip);//包邮
                    break;
                case 3:
                    holder.textDelivery.setText(to_pay);//到付
                    break;
                case 4:
                    holder.textDelivery.setText(since);//自提
                    break;
                case 5:
                    holder.textDelivery.setText(take_delivery);//自送
                    break;
                default:
                    break;
            }
            // The image is cleared first, so an item with no images does not show a recycled row's
            // picture.
            holder.imageIcon.setImageDrawable(null);
            if (listImageInfoBean != null) {
                int size = listImageInfoBean.size();
                if (size > 0) {
                    // Only the first image of the item is loaded.
                    ImageLoaderHelper.setImageWithImagePath(listImageInfoBean.get(0).getPath(), holder.imageIcon, context, imageSize, imageSize);
                }
            }
            return convertView;
        }
        return null;
    }

    private static final class ViewHolder {
        private ImageView imageIcon;
        private TextView textContent;
        private TextView textPrice;
        private TextView textNumber;
        private TextView textSpeci;
        private TextView textDelivery;
    }
}
