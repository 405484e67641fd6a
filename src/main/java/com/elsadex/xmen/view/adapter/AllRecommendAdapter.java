/*
 * Shows comments (ContentInfo) as text plus author name, with a delete icon only on rows whose
 * customer id equals the logged-in user's id. Tapping the icon calls the person service's
 * deleteRecomment with the comment id and customer id. The isLoading flag blocks further delete
 * taps until that callback returns. On success, the row at the captured position is removed from
 * the list and the view refreshed; on error, the message is shown as a toast.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ContentInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;

import java.util.List;
import java.util.Map;

public class AllRecommendAdapter extends BaseAdapter {

    // 内容
    private List<ContentInfo> list;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Shared by all rows, so only one delete request can be pending at a time; it is cleared in
     * both callbacks.
     */
    private boolean isLoading = false;
    
    //用户的id
    private String userId;
    

    public AllRecommendAdapter(List<ContentInfo> list, Context context) {
        this.list = list;
        this.context = context;
        
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
        
        Map<String,Object> map= LoginInfoManage.getInstance().getUserInfo();
        
        if(map!=null){
            
            // A missing "id" key gives the string "null" here rather than a null field.
            userId=map.get("id")+"";
        }
        
    }

    public void setData(List<ContentInfo> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {

        // Without a context no inflater exists, so no row is produced.
        if (list == null || inflater == null) {
            return null;
        }

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_recommend_text, null);

            viewHolder.textContent = (TextView) convertView.findViewById(R.id.recommend_text); // 内容
            viewHolder.textName = (TextView) convertView.findViewById(R.id.recommend_names); // 名字
            viewHolder.imageDelete=(ImageView) convertView.findViewById(R.id.recomment_delete);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        String customerId=list.get(position).getCustomerId()+"";
        String content=list.get(position).getContent();
        
        String name=list.get(position).getUserName();
        
        viewHolder.textContent.setText(content);
        viewHolder.textName.setText(name);
        
        // customerId comes from string concatenation and so is never null; an id of 7 becomes "7"
        // and shows the icon only when userId is "7".
        if(customerId!=null&&customerId.equals(userId)){
            
            viewHolder.imageDelete.setVisibility(View.VISIBLE);
            // A new listener is made on every bind, so it captures the position this view
            // currently shows.
            viewHolder.imageDelete.setOnClickListener(new OnClickCrotrol(position, customerId));
        }else{
            
            viewHolder.imageDelete.setVisibility(View.GONE);
        }
        
        
        
        
        return convertView;
    }

    private final class ViewHolder {

        private TextView textContent;
        private TextView textName;
        
        private ImageView imageDelete;
    }
    
    
    //删除评论
    private void delete(final int position,final String id,final String customerId) {

        // The callback runs later and removes the row by the position captured at click time.
        XMenModel.getInstance().getPersonService().deleteRecomment(id,customerId, new CallbackListener() {

        
            @Override
            public void onError(String error) {
                isLoading = false;

                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object object) {
                isLoading = false;
                
                // The size check keeps remove from throwing if the list has shrunk below the
                // captured position since the click.
                if(list!=null&&list.size()>position){
                    
                    list.remove(position);
                    setData(list);
                    
                    notifyDataSetChanged();
                    
                }
                Toast.makeText(context, context.getResources().getString(R.string.delete_ok_comment), Toast.LENGTH_SHORT).show();
                
            }

        });

    }
    
    
    
    /**
     * Starts a delete for its captured position unless one is already running.
     */
    private final class OnClickCrotrol implements View.OnClickListener {

        private int position;
        private String customerId;

        public OnClickCrotrol(int position,String customerId) {
            this.position = position;
            this.customerId=customerId;
        }

        @Override
        public void onClick(View v) {
            if(v==null){
                
                return ;
            }
            int id = v.getId();
            switch (id) {
                case R.id.recomment_delete:
                    //删除
                    if(!isLoading){
                        
                        isLoading = true;
                        
                        // The comment id comes from the row's current content and is sent as a
                        // string.
                        String commentID=list.get(position).getCommentID()+"";//commentId
                        delete(position, commentID,customerId);
                    }
                    break;
                    

                default:
                    break;
            }
        }
    }

}
