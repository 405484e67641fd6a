/*
 * Lists users for either a blacklist or a frozen list, chosen by the types flag, and lets each row
 * toggle that user's state on the server. getView shows the username, a 25dp avatar and a button
 * whose label comes from the item's isTop value. It also attaches an OnClick that carries the row
 * position and the matching type string. The click calls frozenListRemove or blackListRemove; on
 * success the callback flips isTop on the same list item and calls notifyDataSetChanged, so the
 * row is redrawn with the opposite label and the next click sends the opposite type. The logged-in
 * user's id is read once in the constructor and sent with each request.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;

import java.util.List;
import java.util.Map;

/**
 * 黑名单页面
 */
public class HeiMingDanAdapter extends BaseAdapter{
    /**
     * A value of 1 selects the frozen list and any other value the blacklist; only OnClick reads
     * it.
     */
    private int types;
    private List<GoodsBean> list;
    private Context context;
    /**
     * Stays 0 when no user info is stored.
     */
    private int userId;
    private String joinText;
    private String removeText;
    /**
     * Avatar edge in pixels, 25dp scaled and rounded; e.g. at density 2 this is 25*2+0.5 = 50.5,
     * cast to 50.
     */
    private int imageSize;
    protected static final String TAG = "HeiMingDanAdapter";
    public HeiMingDanAdapter(Context context ,List<GoodsBean> list,int types){
        this.context=context;
        this.list=list;
        this.types=types;
        //获得userId
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if(map!=null){
           // The stored id must print as an integer, otherwise parseInt throws
           // NumberFormatException and the adapter is not built.
           userId=Integer.parseInt("" + map.get("id"));
        }
        // Without a context the two labels stay null and imageSize stays 0.
        if(context!=null){
            removeText=context.getResources().getString(R.string.remove);
            joinText=context.getResources().getString(R.string.join);

            float density = context.getResources().getDisplayMetrics().density;
            imageSize=(int)(25.0F*density+0.5);
        }



    }
    public void setData(List<GoodsBean> list){
        this.list=list;
    }

    @Override
    public int getCount() {
        return list!=null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        // Returns null rather than throwing when the position is past the end or no list is set.
        return list!=null ?(list.size()>position ? list.get(position) : null) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=null;
        // With no context or no list the method returns null instead of a row view.
        if(context!=null&&list!=null){
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.heimingdan, null);
                holder.imageIcon=(ImageView)convertView.findViewById(R.id.heiMingDan_icon);
                holder.userName=(TextView)convertView.findViewById(R.id.heiMingDan);
                holder.remove=(TextView)convertView.findViewById(R.id.heiMingDanJias);
                holder.removeClick=(LinearLayout)convertView.findViewById(R.id.heiMingDanJia);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String userName;
            // Defaults to "0", so an isTop other than 0 or 1 still gives the click a type, while
            // the button keeps whatever label and tag it had before.
            String type="0";
            int isTop;

            //给界面设置数据
            GoodsBean goodsInfo = list.get(position);
            userName = goodsInfo.getUsername();
            isTop=goodsInfo.getIsTop();

            ImageInfoBean headerBigDataDTO = goodsInfo.getHeaderBigDataDTO();
            // Clearing the drawable when there is no header image keeps a recycled row from
            // showing the previous user's avatar.
            if(headerBigDataDTO!=null){
               String bigPath = headerBigDataDTO.getPath();
               ImageLoaderHelper.setImageWithImagePath(bigPath,holder.imageIcon,context,imageSize,imageSize);
            }else{
               holder.imageIcon.setImageDrawable(null);
            }

            holder.userName.setText(userName);
            // isTop 0 shows the remove label and sends type "0"; isTop 1 shows the join label and
            // sends type "1".
            switch (isTop){
                case 0:
                    holder.remove.setText(removeText);
                    holder.remove.setTag("0");
                    type="0";
                    break;
                case 1:
                    holder.remove.setText(joinText);
                    holder.remove.setTag("1");
                    type="1";
                    break;

            }

            // A new listener is set on every bind, so a recycled view acts on its current position
            // and type rather than the ones it was first built for.
            holder.removeClick.setOnClickListener(new OnClick(position,type));
            view=convertView;

        }
        return view;
    }
    //黑名单操作
    private void blackListRemove(final String type , String customerId, final int position,String userId){
        ProgressDialogManager.getInstance().startProgressDialog(context, "");
        XMenModel.getInstance().getTongGuoService().getLaHei(userId, customerId, type, new CallbackListener() {
            @Override
            public void onCallback(Object obj) {
                ProgressDialogManager.getInstance().stopProgressDialog();
                if (type != null && type.equals("0")) {
                    if(context!=null){
                        Toast.makeText(context, context.getResources().getString(R.string.black_success_not),Toast.LENGTH_SHORT).show();
                    }
                    if(list!=null){
                        if(list.size()>position){
                            list.get(position).setIsTop(1);
                        }
                    }
                }
                else if (type != null && type.contentEquals("1")) {
                    if (context != null) {
                        Toast.makeText(context, context.getResources().getString(R.string.black_success), Toast.LENGTH_SHORT).show();
                    }
                    if (list != null) {
                        if (list.size() > position) {
                            list.get(position).setIsTop(0);
                        }
                    }
                }

                // Passing the same list back changes nothing by itself; notifyDataSetChanged makes
                // getView rebuild the rows with the new labels.
                setData(list);
                notifyDataSetChanged();
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                ProgressDialogManager.getInstance().stopProgressDialog();
            }
        });

    }
    //冻结
    private void frozenListRemove(final String type , int customerId,final int position){
        ProgressDialogManager.getInstance().startProgressDialog(context, "");

        XMenModel.getInstance().getTongGuoService().setDongJie("" + userId, "" + customerId, type, new CallbackListener() {
            @Override
            public void onError(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                ProgressDialogManager.getInstance().stopProgressDialog();
            }

            @Override
            public void onCallback(Object obj) {
                ProgressDialogManager.getInstance().stopProgressDialog();
                if (type != null && type.equals("0")) {
                    if (context != null) {
                        Toast.makeText(context, context.getResources().getString(R.string.frozen_success_not), Toast.LENGTH_SHORT).show();
                    }
                    if (list != null) {
                        if (list.size() > position) {
                            list.get(position).setIsTop(1);
                        }
                    }
                } else if (type != null && type.contentEquals("1")) {
                    if (context != null) {
                        Toast.makeText(context, context.getResources().getString(R.string.frozen_success), Toast.LENGTH_SHORT).show();
                    }
                    if (list != null) {
                        if (list.size() > position) {
                            list.get(position).setIsTop(0);
                        }
                    }
                }
                setData(list);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private static class ViewHolder{
        private ImageView imageIcon;
        private TextView userName;
        private TextView remove;
        private LinearLayout removeClick;
    }
    /**
     * Holds the row position and the type chosen in getView at bind time.
     */
    private final class OnClick implements View.OnClickListener {

        private int position;
        private String type;
        public OnClick(int position,String type){
            this.position=position;
            this.type=type;
        }
        @Override
        public void onClick(View v) {
            if(v!=null){
                int viewId = v.getId();
                switch (viewId){
                    case R.id.heiMingDanJia:
                        // The item's id string must parse as an integer, or parseInt throws before
                        // any request is sent.
                        int customerId=Integer.parseInt(list.get(position).getId());
                        if(types==1){
                            //表示是冻结列表
                            frozenListRemove(type,customerId,position);
                        }else{
                            //表示是黑名单列表
                            blackListRemove(type, customerId + "", position, userId + "");
                        }

                        break;
                }
            }

        }
    }
}
