/*
 * Shows a parcel's tracking record in a list: the first row is a header with the delivery status,
 * tracking number and carrier name, and every later row is one timeline entry with its text and
 * time. `getItemViewType` splits rows into those two kinds, and `getView` inflates or reuses the
 * matching layout, caching its child views in a `ViewHolder` stored as the row's tag. The carrier
 * field holds a numeric code that `getCompany` turns into a display name. `setData` swaps the
 * backing list but does not refresh the list view, so callers must call `notifyDataSetChanged`
 * themselves.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;

import java.util.List;

public class ViewLogisticsAdapter extends BaseAdapter {

    /**
     * May be null; every method that reads it checks for null first, so a null list shows as zero
     * rows.
     */
    private List<PostInfo> list;
    /**
     * Stays null when the adapter is built with a null context, and then `getView` returns null
     * for every row.
     */
    private LayoutInflater inflater;
    private static final int TYPE_0 = 0;
    private static final int TYPE_1 = 1;

    public ViewLogisticsAdapter(List<PostInfo> list, Context context) {
        this.list = list;
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
    }

    /**
     * Only replaces the reference, so the list view shows the old rows until the caller calls
     * `notifyDataSetChanged`.
     */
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
    public int getItemViewType(int position) {
        int type = 0;
        switch (position) {
            case 0:
                type = TYPE_0;
                break;
            default:
                type = TYPE_1;
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values `getItemViewType` returns. The list view keeps
        // a separate pool of recycled rows for each type, so a reused `convertView` always comes
        // from the layout of its own type and its tag holder has the right fields filled.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (list != null && inflater != null) {
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_0:
                    ViewHolder holder;
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = inflater.inflate(R.layout.view_logistics_head, null);
                        holder.textLogisticsStatus = (TextView) convertView.findViewById
                                (R.id.view_logistics_status);
                        holder.textLogisticsNumber = (TextView) convertView.findViewById
                                (R.id.view_logistics_number);
                        holder.textLogisCompany = (TextView) convertView.findViewById(R.id
                                .view_logistics_message_from);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    // Each row reads the item at its own position, so the header's data comes from
                    // element 0 of the list.
                    int status = list.get(position).getStatus();
                    String logisticsNumber = list.get(position).getLogisticsNumber();
                    String logisticsCompany = list.get(position).getLogisticsCompany();
                    // When `getCompany` finds no name it returns null, and the `TextView` then
                    // shows empty text.
                    holder.textLogisCompany.setText(getCompany(logisticsCompany));
                    holder.textLogisticsNumber.setText(logisticsNumber);

                    // Any status other than 1, 2 or 3 clears the status text.
                    switch (status) {
                        case 1:
                            holder.textLogisticsStatus.setText(R.string.on_the_way);
                            break;
                        case 2:
                            holder.textLogisticsStatus.setText(R.string.signed);
                            break;
                        case 3:
                            holder.textLogisticsStatus.setText(R.string.difficult_part);
                            break;
                        default:
                            holder.textLogisticsStatus.setText("");
                            break;
                    }
                    view = convertView;
                    break;
                default:
                    ViewHolder holder1;
                    if (convertView == null) {
                        holder1 = new ViewHolder();
                        // Entry rows use a different layout from the header, and they fill the
                        // other three holder fields.
                        convertView = inflater.inflate(R.layout.view_logistics_content, null);
                        holder1.textContent = (TextView) convertView.findViewById(R.id
                                .view_logistics_content);
                        holder1.textTime = (TextView) convertView.findViewById(R.id
                                .view_logistics_time);
                        holder1.viewLine = convertView.findViewById(R.id.view_logistics_view);
                        convertView.setTag(holder1);
                    } else {
                        holder1 = (ViewHolder) convertView.getTag();
                    }
                    String content = list.get(position).getPosterContent();
                    String time = list.get(position).getPosterTime();
                    holder1.textContent.setText(content);
                    holder1.textTime.setText(time);
                    // Hides the connector line only on the last row; with 4 items, rows 1 and 2
                    // show it and row 3 hides it. The `else` branch matters because a recycled
                    // view may still carry `GONE` from an earlier last row.
                    if (position == list.size() - 1) {
                        holder1.viewLine.setVisibility(View.GONE);
                    } else {
                        holder1.viewLine.setVisibility(View.VISIBLE);
                    }
                    view = convertView;
                    break;
            }
        }
        return view;
    }

    private String getCompany(String logisticsCompany) {
        // Turns a numeric carrier code into a display name. Codes 0 to 8 have fixed names. Any
        // other number, null, the literal text "null", or non-numeric text gives null.
        if (logisticsCompany != null && !logisticsCompany.equals(null) && !logisticsCompany.equals
                ("null")) {
            int company;
            try {
                // Trimming lets " 3 " parse as 3. Text that fails to parse becomes -1, which the
                // `default` branch maps to null.
                company = Integer.parseInt(logisticsCompany.trim());
            } catch (NumberFormatException e) {
                company = -1;
            }
            switch (company) {
                case 0:
                    logisticsCompany = "其他";
                    break;
                case 1:
                    logisticsCompany = "顺丰快递";
                    break;
                case 2:
                    logisticsCompany = "申通快递";
                    break;
                case 3:
                    logisticsCompany = "圆通快递";
                    break;
                case 4:
                    logisticsCompany = "韵达快递";
                    break;
                case 5:
                    logisticsCompany = "天天快递";
                    break;
                case 6:
                    logisticsCompany = "EMS快递";
                    break;
                case 7:
                    logisticsCompany = "中通快递";
                    break;
                case 8:
                    logisticsCompany = "汇通快递";
                    break;
                default:
                    logisticsCompany = null;
                    break;
            }
        } else {
            logisticsCompany = null;
        }
        return logisticsCompany;
    }

    /**
     * One holder class serves both layouts: header rows set only the status, number and carrier
     * fields, while entry rows set only the line, content and time fields, and the rest stay null.
     */
    private static final class ViewHolder {
        private TextView textLogisticsStatus;
        private TextView textLogisticsNumber;
        private TextView textLogisCompany;
        private View viewLine;
        private TextView textContent;
        private TextView textTime;
    }
}
