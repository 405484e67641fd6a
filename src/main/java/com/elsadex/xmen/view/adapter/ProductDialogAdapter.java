/*
 * Feeds a dialog list whose row at position 0 is a header and whose other rows are PostInfo
 * options with a check icon. The constructor's type picks the header text: 0 shows the
 * publishing-method string and 1 the freight-setting string. Option rows show getContent, with
 * icon check_no_image for tag 0 and check_true for tag 1.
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
import com.elsadex.xmen.common.entity.PostInfo;

import java.util.List;

/**
 * 发布商品界面头部dialog的adapter
 *
 */
public class ProductDialogAdapter extends BaseAdapter {

    private static final int TYPE_0 = 0;

    private static final int TYPE_1 = 1;

    private LayoutInflater inflater;

    private List<PostInfo> list;

    private int type;

    /**
     * Static, so both strings are shared by all instances; each construction with a non-null
     * context overwrites them.
     */
    private static String method;
    private static String set_feight;

    public ProductDialogAdapter(Context context, int type, List<PostInfo> list) {
        this.type = type;
        this.list = list;
        if (context != null) {
            inflater = LayoutInflater.from(context);
            method = context.getResources().getString(R.string.mechods_publish);
            set_feight = context.getResources().getString(R.string.product_edit_setting_feight);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 always gets the header, so the list element at index 0 is never shown as an
        // option.
        if (position == 0) {
            return TYPE_0;
        } else {
            return TYPE_1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, so ListView recycles
        // header and option rows separately.
        return 2;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        if (list != null && list.size() > position) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is null when the constructor got a null context, and then no row is built.
        if (list != null && inflater != null) {
            int type = getItemViewType(position);
            if (type == TYPE_0) {
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.product_edit_method_dialog_head, null);
                    holder.textContent = (TextView) convertView.findViewById(R.id.head);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // For other type values the header keeps whatever text the inflated or recycled
                // view already had.
                switch (this.type) {
                    case 0:
                        holder.textContent.setText(method);
                        break;
                    case 1:
                        holder.textContent.setText(set_feight);
                        break;
                }
            } else if (type == TYPE_1) {
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.adapter_user_type, null);
                    holder.textContent = (TextView) convertView.findViewById(R.id.adapter_user_type_content);
                    holder.imageIcon = (ImageView) convertView.findViewById(R.id.adapter_user_type_image);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                PostInfo postInfo = list.get(position);
                String content = postInfo.getContent();
                int tag = postInfo.getTag();
                holder.textContent.setText(content);
                holder.imageIcon.setVisibility(View.VISIBLE);
                // Tags other than 0 and 1 leave the icon set by the previous binding of a recycled
                // row.
                switch (tag) {
                    case 0:
                        holder.imageIcon.setImageResource(R.drawable.check_no_image);
                        break;
                    case 1:
                        holder.imageIcon.setImageResource(R.drawable.check_true);
                        break;
                }
            }
            return convertView;
        }
        return null;
    }

    private static final class ViewHolder {
        private TextView textContent;
        private ImageView imageIcon;
    }
}
