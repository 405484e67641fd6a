/*
 * Renders a list of CouponsInfo entries as rows. Each row shows a use-time line, an optional
 * description and a column of full/reduction price pairs taken from the entry's own sub-list.
 * Label prefixes are read from string resources once in the constructor and placed ahead of each
 * value. Rows are recycled through a ViewHolder kept in the view tag, and the nested price rows
 * are rebuilt on every bind. setData swaps the list reference without notifying observers.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.CouponsInfo;

import java.util.List;

public class FullCourtAdapter extends BaseAdapter {

    private List<CouponsInfo> list;
    private LayoutInflater inflater;
    private String timeRange;
    private String desction;

    /**
     * With a null context the inflater and prefixes stay null, and getView then returns null for
     * every row.
     */
    public FullCourtAdapter(List<CouponsInfo> list, Context context) {
        this.list = list;
        if (context != null) {
            inflater = LayoutInflater.from(context);
            timeRange = context.getResources().getString(R.string.use_times);
            desction = context.getResources().getString(R.string.description);
        }
    }

    public void setData(List<CouponsInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Index checking is left to the list, so an out-of-range position throws from List.get.
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Without a list or an inflater no row can be built, so the else branch returns null.
        if (list != null && inflater != null) {
            // A new row is inflated and its child views are cached in a ViewHolder on the tag. A
            // recycled row reuses that holder, so findViewById runs once per row view.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.actiivity_full_court, null);
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linear);
                viewHolder.textTime = (TextView) convertView.findViewById(R.id.use_range_time);
                viewHolder.textDesc = (TextView) convertView.findViewById(R.id.use_range_desc);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CouponsInfo couponsInfo = list.get(position);
            String time = couponsInfo.getConponsTime();
            String desc = couponsInfo.getConponsDescrtion();
            List<CouponsInfo> listCoupons = couponsInfo.getListCoupons();

            // The prefix and value are joined by string concatenation, so a null time appears as
            // the text "null" after the prefix.
            viewHolder.textTime.setText(timeRange + time);
            // A null description or the literal text "null" hides the view. Visibility is set in
            // both branches because a recycled row may still be in the other state.
            if (desc == null || desc.equals(null) || desc.equals("null")) {
                viewHolder.textDesc.setVisibility(View.GONE);
            } else {
                viewHolder.textDesc.setVisibility(View.VISIBLE);
                viewHolder.textDesc.setText(desction + desc);
            }

            if (listCoupons != null && listCoupons.size() > 0) {
                viewHolder.linearLayout.setVisibility(View.VISIBLE);
                // The container is cleared first because a recycled row still holds the previous
                // entry's price rows, which would otherwise accumulate. For a sub-list of 3
                // entries, 3 coupons_full_redu views are inflated and added in list order.
                viewHolder.linearLayout.removeAllViews();

                View view;
                TextView textFull;
                TextView textRedu;
                CouponsInfo couInfo;
                String fullPrice;
                String reduPrice;
                int size = listCoupons.size();
                for (int i = 0; i < size; i++) {

                    couInfo = listCoupons.get(i);
                    fullPrice = couInfo.getConponsFullPrice();
                    reduPrice = couInfo.getConponsReduPrice();
                    view = inflater.inflate(R.layout.coupons_full_redu, null);
                    textFull = (TextView) view.findViewById(R.id.coupons_man);
                    textRedu = (TextView) view.findViewById(R.id.coupons_jian);
                    textFull.setText(fullPrice);
                    textRedu.setText(reduPrice);

                    viewHolder.linearLayout.addView(view);
                }
            } else {
                // A null or empty sub-list hides the whole price container.
                viewHolder.linearLayout.setVisibility(View.GONE);
            }
        } else {
            convertView = null;
        }
        return convertView;
    }

    /**
     * Holds the child views of one row, looked up once at inflation and stored in the row's tag.
     */
    private static final class ViewHolder {
        private LinearLayout linearLayout;
        private TextView textTime;
        private TextView textDesc;
    }
}
