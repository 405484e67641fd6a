/*
 * Lists the acceptance replies (UserAccept) on one post and picks, per row, which buttons show and
 * what they do. When typess is 0, every row gets a reply button. Otherwise, rows whose user id
 * matches the logged-in user show pay and edit buttons plus address and contact, and all other
 * rows show only a reply button. Each OnClicks listener holds a mode and a row position and reads
 * listAccept only at click time. Depending on the view clicked, it opens the user's homepage,
 * opens PersonAcceptActivity for editing (request 120), shows an Alipay dialog, or opens
 * HuiFuActivity (request 125). The edit and reply launches cast context to Activity.
 */
package com.elsadex.xmen.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.AlipayDialogUtil;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.UserAccept;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.view.activity.HuiFuActivity;
import com.elsadex.xmen.view.activity.PersonAcceptActivity;
import com.elsadex.xmen.view.activity.PersonalHomepagerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllReceiveInfoAdapter extends BaseAdapter {

    private List<UserAccept> listAccept=new ArrayList<UserAccept>();
    private LayoutInflater inflater;
    
    private Context context;
    
    //用户的id
    private String userId;

    //当前用户的id
    private String owerId;
    
    //登录用户的昵称
    private String owerName;
    
    
    //判断是否是该父亲自己的帖子
    private int typess;
    
    //表示该帖子id
    private int posterId;
    
    private String reply;
    
    private String pay;
    
    private String edit;
    
    /**
     * Overwritten with the current row's Alipay value on each getView call.
     */
    private String alipay;
    
    /**
     * A null argument is ignored and the old list is kept; nothing here refreshes the view, so the
     * caller must call notifyDataSetChanged.
     */
    public void setData(List<UserAccept> listAccept) {
        if (listAccept != null) {
            this.listAccept = listAccept;
        }
    }

    public AllReceiveInfoAdapter(Context context, List<UserAccept> listAccept,String owerId,String owerName,int typess,int posterId) {
        this.context = context;
        this.listAccept =listAccept;
        this.owerId=owerId;
        this.owerName=owerName;
        this.typess=typess;
        this.posterId=posterId;
        inflater = LayoutInflater.from(context);
        if (LoginInfoManage.getInstance().getUserInfo() != null) {
            userId = LoginInfoManage.getInstance().getUserInfo().get("id").toString();
        }
        // Button labels are only loaded with a context; without one, getView returns null before
        // any label is used.
        if(context!=null){
            reply=context.getResources().getString(R.string.answer);
            pay=context.getResources().getString(R.string.order_pay);
            edit=context.getResources().getString(R.string.order_edit);
        }
    }

    @Override
    public int getCount() {
        // Null and empty lists both give a count of 0.
        return listAccept != null && listAccept.size() != 0 ? listAccept.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list gives null; otherwise the list's own bounds checking applies to
        // position.
        return listAccept != null && listAccept.size() != 0 ? listAccept.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "SimpleDateFormat"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (context == null) {
            return null;
        }

        ViewHolder holder = null;
        // A new row inflates the layout and caches its views in a holder stored as the view tag; a
        // recycled row reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_recevie_info, null);

            holder.receiveInfoName = (TextView) convertView.findViewById(R.id.receiveInfoName);
            holder.receiveInfoTime = (TextView) convertView.findViewById(R.id.receiveInfoTime);
            holder.receiveInfoTv=(TextView) convertView.findViewById(R.id.receiveInfoTv);
            holder.receiveInfoPrice=(TextView) convertView.findViewById(R.id.receiveInfoPrice);
            holder.receiveInfoPhoto=(ImageView) convertView.findViewById(R.id.receiveInfoPhoto);
            holder.receiveInfoPay=(Button) convertView.findViewById(R.id.receiveInfoPay);
            
            holder.receiveInfoAddress=(TextView) convertView.findViewById(R.id.receiveInfoAddress);
            holder.recereceiveInfoNamePhone=(TextView) convertView.findViewById(R.id.receiveInfoNamePhone);
            holder.bianJi=(Button) convertView.findViewById(R.id.receiveInfoBian);
            
            
            convertView.setTag(holder);
        } else {
            // A recycled row keeps the visibility, text and listeners left by its previous
            // position until they are set again below.
            holder = (ViewHolder) convertView.getTag();
        }

       String name=listAccept.get(position).getUserName();//用户昵称
       String time=listAccept.get(position).getDateTime();//发表的时间
       String info=listAccept.get(position).getContent();//内容
       String price=listAccept.get(position).getPrice();//价格
       
       String photoPath=listAccept.get(position).getHeadPath();//该用户头像
       
       String addressee=listAccept.get(position).getAddressee();//联系人
       String tel=listAccept.get(position).getNumber();//电话
       String address=listAccept.get(position).getAddess();//地址
      
       int customerId= listAccept.get(position).getUserId();//该用户的id
   
       alipay=listAccept.get(position).getAliPay();
       // The edit button gets mode 0 here, but its click still opens the edit screen, because
       // OnClicks dispatches on view id first and checks mode only for the pay button.
       if(typess==0){
    	  
          holder.receiveInfoPay.setText(reply);
          
          
          holder.bianJi.setOnClickListener(new OnClicks(0,position));//编辑
          holder.receiveInfoPay.setOnClickListener(new OnClicks(1, position));//回复
          
       
       }else{
           //如果用户id和该条数据的用户id相等，显示付款和编辑，不相等设置文字回复
           if((customerId+"").equals(userId)){
        	   
        	   
                holder.receiveInfoPay.setVisibility(View.VISIBLE);//付款
                holder.bianJi.setVisibility(View.VISIBLE);//编辑
                
                holder.receiveInfoPay.setText(pay);
                holder.bianJi.setText(edit);
                
                



                holder.receiveInfoAddress.setVisibility(View.VISIBLE);//地址
                holder.recereceiveInfoNamePhone.setVisibility(View.VISIBLE);//名字和电话


                
                
                // Mode 0 on the pay button makes a click show the Alipay dialog.
                holder.receiveInfoPay.setOnClickListener(new OnClicks(0, position));

                holder.bianJi.setOnClickListener(new OnClicks(0,position));//编辑
           }else{
               
               holder.receiveInfoPay.setText(reply);
               
               holder.bianJi.setVisibility(View.GONE);//编辑
               holder.receiveInfoAddress.setVisibility(View.GONE);//地址
               holder.recereceiveInfoNamePhone.setVisibility(View.GONE);//名字和电话
               // Mode 1 on the same button makes a click open the reply screen instead of paying.
               holder.receiveInfoPay.setOnClickListener(new OnClicks(1, position));
               
               
               
               
           }
           
       }
    
       //设置头像路径
       if(photoPath!=null){
           ImageLoaderHelper.setImageWithBigDataId(photoPath, holder.receiveInfoPhoto, context);
       }
       
       //设置时间
       if(time!=null){
           
       // time is parsed as epoch milliseconds; a non-numeric string throws NumberFormatException.
       // The result is shown as month-day hour:minute in the device's default time zone.
       Date date=new Date(Long.parseLong(time));
       SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
       holder.receiveInfoTime.setText(sdf.format(date));
       }
       
       holder.receiveInfoName.setText(name);//用户名
       holder.receiveInfoTv.setText(info);//内容
       holder.receiveInfoPrice.setText(price);//价格
       //设置地址
       if(address!=null){
           
           holder.receiveInfoAddress.setText(address);
       }
       //设置联系人和电话
       if(addressee!=null){
           
           // Contact name and phone share one label, separated by a space.
           holder.recereceiveInfoNamePhone.setText(addressee+" "+tel);
       }
       
       // The mode passed to these two listeners is not read, because name and photo clicks are
       // dispatched by view id alone.
       holder.receiveInfoName.setOnClickListener(new OnClicks(0, position));//点击姓名
       holder.receiveInfoPhoto.setOnClickListener(new OnClicks(0, position));//点击头像
      
        return convertView;
    }

    /**
     * Handles every clickable view in a row, choosing an action by the clicked view's id; type
     * only matters for the pay button (0 pays, 1 replies).
     */
    private final class OnClicks implements View.OnClickListener {

        private int type;
        private int position;

        public OnClicks(int type,int position) {
            this.type = type;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.receiveInfoName:
            case R.id.receiveInfoPhoto:
            	
            	 // Builds a PostInfo holding just the row user's id, name and head path, and
            	 // passes it as the serializable extra "list".
            	 PostInfo info=new PostInfo();
            	 info.setCustomerId(listAccept.get(position).getUserId());//用户id
            	 info.setUserName(listAccept.get(position).getUserName());//用户名字
            	 info.setHeaderPath(listAccept.get(position).getHeadPath());//头像
            	 
            	 Intent intent = new Intent(context, PersonalHomepagerActivity.class);
                 Bundle bundle = new Bundle();
                 bundle.putSerializable("list", info);
                 intent.putExtras(bundle);
                 context.startActivity(intent);                	
            	break;

            case R.id.receiveInfoBian:
            	
            	Intent intent1 = new Intent(context, PersonAcceptActivity.class);
                Bundle bundle1 = new Bundle();
                // The edit screen gets the post and owner ids, "types" 1, and every field of this
                // reply so it can prefill them; its result returns to the hosting activity under
                // code 120.
                bundle1.putInt("postId", posterId);//postId
                bundle1.putString("customerId", owerId);
                bundle1.putInt("types", 1);//1表示修改
                
                bundle1.putString("userId", listAccept.get(position).getUserId()+"");//该条数据用户的customerId
                
                bundle1.putString("price",listAccept.get(position).getPrice());//价格
                bundle1.putString("addess",listAccept.get(position).getAddess());//地址
                bundle1.putString("content",listAccept.get(position).getContent());//内容
                bundle1.putString("addessee", listAccept.get(position).getAddressee());//联系人
               
                bundle1.putInt("commentId", listAccept.get(position).getCommentId());//commentId
                
                bundle1.putString("number",listAccept.get(position).getNumber());//电话
                bundle1.putInt("addressId",listAccept.get(position).getAddressId());//addressId
                
                intent1.putExtras(bundle1);
                
                ((Activity) context).startActivityForResult(intent1, 120);
                   
            	
            	break;
            case R.id.receiveInfoPay:
            	if(type==0){
            		// Pay mode opens the Alipay dialog with this row's Alipay account, price and
            		// the owner's name.
            		AlipayDialogUtil alipay1=new AlipayDialogUtil(context, listAccept.get(position).getAliPay(),listAccept.get(position).getPrice(),owerName);
            		alipay1.showDialogZhiFuBao();
            		
            	}else{
            		 Intent intent2 = new Intent(context, HuiFuActivity.class);
                     Bundle bundle2 = new Bundle();
                     bundle2.putInt("postId", posterId);
                     // The reply screen gets the post id, the row user's id and the comment id,
                     // both ids as strings; its result returns under code 125.
                     bundle2.putString("orderCustomerId", listAccept.get(position).getUserId()+"");
                     bundle2.putString("commentId", listAccept.get(position).getCommentId()+"");
                      intent2.putExtras(bundle2);
                      ((Activity) context).startActivityForResult(intent2, 125);
            	}
            	
            }
        }

    }

    /**
     * Holds one row's views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
       
        TextView receiveInfoName;
        TextView receiveInfoTime;
        TextView receiveInfoTv;
        TextView receiveInfoPrice;
        
        Button receiveInfoPay;
        ImageView receiveInfoPhoto;
        
        TextView receiveInfoAddress;
        TextView recereceiveInfoNamePhone;
        Button bianJi;
    }

}
