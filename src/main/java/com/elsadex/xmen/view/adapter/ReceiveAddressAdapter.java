/*
 * Supplies a list with exactly one receive-address row, inflated from item_receive_address. Its
 * holder keeps the place, name and phone text views, but no text is set on them here, and getItem
 * returns null for any position.
 */
package com.elsadex.xmen.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsadex.xmen.R;

public class ReceiveAddressAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater layoutInflater;

    public ReceiveAddressAdapter(Context context) {
        this.context = context;
        if(context != null){
            layoutInflater = LayoutInflater.from(context);
        }
    }

    @Override
    public int getCount() {
        // Always one row, regardless of any data.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its holder in its tag, so the view lookups run only when
        // a row is first inflated.
        if (convertView == null&&layoutInflater!=null) {
            convertView = layoutInflater.inflate(R.layout.item_receive_address, null);
            holder = new ViewHolder();
            holder.receviePlace =(TextView)convertView.findViewById(R.id.receviePlace);
            holder.recevieUsername =(TextView)convertView.findViewById(R.id.recevieUsername);
            holder.receviePhone =(TextView)convertView.findViewById(R.id.receviePhone);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    public class ViewHolder {
        ///收货地址
        public TextView receviePlace;
        ///收货人姓名
        public TextView recevieUsername;
        ///收货人电话
        public TextView receviePhone;
    }
}
