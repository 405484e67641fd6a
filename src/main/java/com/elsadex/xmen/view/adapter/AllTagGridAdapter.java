/*
 * Lays out tag names in a grid, sizing every cell to one width and height computed once in the
 * constructor from screen width and density. Tapping a cell opens GoodsTagActivity with the tag
 * bean, the isOwnerPager flag and customerId. This only happens when the hosting context is a
 * PersonalHomepagerActivity; the result comes back to it under request code 925.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.TagMessageBean;
import com.elsadex.xmen.view.activity.GoodsTagActivity;
import com.elsadex.xmen.view.activity.PersonalHomepagerActivity;

import java.io.Serializable;
import java.util.List;

public class AllTagGridAdapter extends BaseAdapter {

    private List<TagMessageBean> list;

    private Context context;

    /**
     * Passed through unchanged to the tag screen.
     */
    private int isOwnerPager;

    //普通用户id
    private String customerId;
    
    private LayoutInflater inflater;
    
    /**
     * One LayoutParams object shared by every cell; it stays null when there is no context, but
     * getView then returns early because the inflater is null too.
     */
    private LinearLayout.LayoutParams params;
    
    public AllTagGridAdapter(List<TagMessageBean> list, Context context,int isOwnerPager,String customerId) {

        this.list = list;
        this.context = context;
        this.isOwnerPager = isOwnerPager;
        this.customerId=customerId;
        if(context!=null){
            inflater=LayoutInflater.from(context);
            //获取显示的密度
            float scale = context.getResources().getDisplayMetrics().density;

            //得到宽度
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = wm.getDefaultDisplay().getWidth();
            
            // The gap is rounded to pixels before being multiplied by 5. For example, width 1080
            // and scale 3 give a gap of 54 (from 54.5), total gaps 270, and (1080 - 270) / 4 = 202
            // px per cell.
            int linearWidth=(screenWidth - (int) ((15+3)*scale + 0.5)*5)/4;//屏幕宽度减去5个间隔后分成4列
            // 30 dp converted to pixels with rounding, e.g. 90 px at scale 3.
            int linearHeight=(int) (30*scale + 0.5);
            params = new LinearLayout.LayoutParams(linearWidth,linearHeight);
            
            params.gravity = Gravity.CENTER;
        }
        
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
      
            
            if(inflater==null||list==null){
                
                return null;
            }

            
            ViewHolder holder = null;
            if (convertView == null) {
               
                holder = new ViewHolder();
                
                convertView = inflater.inflate(R.layout.grid_tag, null);

                holder.linearTag = (LinearLayout) convertView.findViewById(R.id.grid_linear);
               
                holder.textContent = (TextView) convertView.findViewById(R.id.text_content);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            
            String s=list.get(position).getXproperties();//每个标签的名字
            
            // Reapplied on every bind so recycled cells keep the computed size.
            holder.linearTag.setLayoutParams(params);
            
            holder.textContent.setText(s);
            
            // A fresh listener per bind captures the position the cell now shows.
            holder.linearTag.setOnClickListener(new OnClickCrotrol(position));
            
        return convertView;
        
    }

    private final class OnClickCrotrol implements View.OnClickListener {

        private int position;

        public OnClickCrotrol(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(v==null){
                
                return ;
            }
            int id = v.getId();
            switch (id) {

            case R.id.grid_linear:
                
                 // The click is ignored without a context or if the list has shrunk past the
                 // captured position; any other host activity also ignores it.
                 if(context!=null&&list!=null&&list.size()>position){
                     
                     if(context instanceof PersonalHomepagerActivity){
                         
                         Intent intent=new Intent(context,GoodsTagActivity.class);
                         Bundle bundle=new Bundle();
                         
                         bundle.putSerializable("TagMessageBean", (Serializable) list.get(position));
                         bundle.putInt("isOwnerPager", isOwnerPager);
                         bundle.putString("customerId", customerId);
                         intent.putExtras(bundle);
                         
                         ((PersonalHomepagerActivity)context).startActivityForResult(intent,925);
                         
                         
                     }
                 }
                 
                break;

            default:
                break;
            }
        }

    }

    /**
     * Caches a cell's container and label so recycled cells skip the lookups.
     */
    private static final class ViewHolder {

        private LinearLayout linearTag;
        private TextView textContent;
        
        
    }
}
