/*
 * Edits a list of GoodsInfo specification rows in place. Each row has EditTexts for style, price
 * and number, plus a delete control. Typing writes back into the matching GoodsInfo through
 * TextWatchers that remember their row position and field. Delete removes the entry from the list
 * and refreshes the adapter. The list given to the constructor or setData is the one being
 * changed, so the caller's list reflects every edit and deletion.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.GoodsInfo;

import java.util.List;

public class GoodsSpeciAdapter extends BaseAdapter {

    private List<GoodsInfo> list;
    private LayoutInflater inflater;

    /**
     * With a null context no inflater exists and getView returns null for every row.
     */
    public GoodsSpeciAdapter(Context context, List<GoodsInfo> list) {
        this.list = list;
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
    }

    public void setData(List<GoodsInfo> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Without a list or an inflater the else branch returns null.
        if (list != null && inflater != null) {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_more_speci, null);
                viewHolder.editStyle = (EditText) convertView.findViewById(R.id.more_spei_style);
                viewHolder.editPrice = (EditText) convertView.findViewById(R.id.more_spei_price);
                viewHolder.editNumber = (EditText) convertView.findViewById(R.id.more_spei_number);
                viewHolder.linearDelete = (LinearLayout) convertView.findViewById(R.id.more_speic_linear_delete);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            GoodsInfo goodsInfo = list.get(position);
            String style = goodsInfo.getGoodsStyle();
            String price = goodsInfo.getGoodsPrice();
            String number = goodsInfo.getGoodsNumber();

            // The previous watchers are removed before setText. Otherwise filling a recycled row
            // with this entry's values would fire the old position's watchers and overwrite that
            // entry with this one's text.
            viewHolder.editStyle.removeTextChangedListener(viewHolder.watcherStyle);
            viewHolder.editPrice.removeTextChangedListener(viewHolder.watcherPrice);
            viewHolder.editNumber.removeTextChangedListener(viewHolder.watcherNumber);

            viewHolder.editStyle.setText(style);
            viewHolder.editPrice.setText(price);
            viewHolder.editNumber.setText(number);

            // The listener captures this bind's position, and a later notifyDataSetChanged rebinds
            // rows with current positions.
            viewHolder.linearDelete.setOnClickListener(new OnClickCrotrol(position));

            // type: 0 = style, 1 = price, 2 = number
            viewHolder.watcherStyle = new OnTextChangeEdit(position, 0);
            viewHolder.watcherPrice = new OnTextChangeEdit(position, 1);
            viewHolder.watcherNumber = new OnTextChangeEdit(position, 2);
            // Watchers are attached only after the values are set, so loading the initial text
            // does not write it back into the entry.
            viewHolder.editStyle.addTextChangedListener(viewHolder.watcherStyle);
            viewHolder.editPrice.addTextChangedListener(viewHolder.watcherPrice);
            viewHolder.editNumber.addTextChangedListener(viewHolder.watcherNumber);
        } else {
            convertView = null;
        }
        return convertView;
    }

    /**
     * Deletes the entry at the position captured when its row was bound.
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

                    case R.id.more_speic_linear_delete:
                        // The size check skips a stale position. For example, if only 2 entries
                        // remain, a tap carrying position 2 does nothing.
                        if (list != null && list.size() > position) {
                            list.remove(position);
                            // After the removal, notifyDataSetChanged makes the list re-run
                            // getView, so later rows shift up by one and get listeners and
                            // watchers with their new positions.
                            setData(list);
                            notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    }


    /**
     * Writes one field of the entry at its position on every text change. type selects style,
     * price or number as set in getView, and any other type does nothing.
     */
    private final class OnTextChangeEdit implements TextWatcher {
        private int position;
        private int type;

        public OnTextChangeEdit(int position, int type) {
            this.position = position;
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each case checks bounds so a watcher does nothing once the list has shrunk below its
            // position.
            switch (type) {
                case 0:
                    if (s != null && list != null && list.size() > position) {
                        list.get(position).setGoodsStyle(s.toString());
                    }
                    break;
                case 1:
                    if (s != null && list != null && list.size() > position) {
                        list.get(position).setGoodsPrice(s.toString());
                    }
                    break;
                case 2:
                    if (s != null && list != null && list.size() > position) {
                        list.get(position).setGoodsNumber(s.toString());
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Keeps the row's current watchers beside its views so the next bind can remove exactly those
     * before attaching new ones.
     */
    private static final class ViewHolder {
        private EditText editStyle;
        private EditText editPrice;
        private EditText editNumber;
        private LinearLayout linearDelete;
        private TextWatcher watcherStyle;
        private TextWatcher watcherPrice;
        private TextWatcher watcherNumber;
    }
}
