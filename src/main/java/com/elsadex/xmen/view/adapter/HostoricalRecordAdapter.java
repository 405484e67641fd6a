/*
 * Shows an array of search-history strings as text rows, one per array element. The first row is
 * drawn smaller and in the hint color, and every other row at size 12 in the regular color, so
 * position 0 stands apart from the entries.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsadex.xmen.R;

/**
 * HostoricalRecordAdapter是配置暂时历史搜索的适配器
 */
public class HostoricalRecordAdapter extends BaseAdapter {

    private String[] array;
    /**
     * Text color for every row after the first.
     */
    private int colors;
    /**
     * Hint color, used only for row 0.
     */
    private int color;
    private LayoutInflater inflater;

    public HostoricalRecordAdapter(String[] array, Context context){
        this.array=array;
        // Without a context the inflater stays null and getView returns null for every row.
        if(context!=null){
            inflater=LayoutInflater.from(context);
            colors=context.getResources().getColor(R.color.text_color_start);
            color=context.getResources().getColor(R.color.userName_password_hint_text_color_loginActivity);
        }
    }

    /**
     * Only replaces the array; callers must call notifyDataSetChanged for the list to redraw.
     */
    public void setDate(String[] array){
        this.array=array;
    }

    @Override
    public int getCount() {
        return array!=null ? array.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return array!=null ? array[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=null;
        if(inflater!=null&&array!=null){
            ViewHolder holder=null;
            if(convertView==null){
                holder=new ViewHolder();
                convertView=inflater.inflate(R.layout.adapter_hors_rec,null);
                holder.textContent=(TextView)convertView.findViewById(R.id.hostorical_text);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }


            String bigKey;

            bigKey=array[position];

            // Both branches set size and color, so a recycled view that moves to or from position
            // 0 never keeps the other style.
            if(position==0){
                holder.textContent.setTextSize(10);
                holder.textContent.setTextColor(color);
            }else{
                holder.textContent.setTextSize(12);
                holder.textContent.setTextColor(colors);
            }


            holder.textContent.setText(bigKey);

           view=convertView;
        }
        return view;
    }

    private static final class ViewHolder{
        private TextView textContent;
    }
}
