/*
 * Binds a list of GoodsBean users to rows that show an avatar, a name and a follow-status icon. It
 * also lets the user follow or unfollow someone from the list. getView builds or reuses a
 * ViewHolder and puts a position-bound OnClickCrotrol on two views of each row. A tap on the main
 * area opens that user's personal homepage. A tap on the status area calls attentionAndCancle,
 * whose service callback flips the item's isFriend flag in the shared list and redraws the rows.
 * The list is kept by reference, so setData and the callback both change what the next getView
 * reads. With type 1, the row whose id equals the constructor's userId has its icon hidden.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.DialogUtil;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.PersonalHomepagerActivity;

import java.util.List;
import java.util.Map;

/**
 * 黑名单、关注列表适配器
 */
public class AttentionListAdapter extends BaseAdapter {

    private List<GoodsBean> mList;

    private LayoutInflater mInflater;

    /*-- 子控件drawable的大小 --*/
    private int imageSize;
    /**
     * After each successful follow or unfollow this is told the customer id, with 0 for a follow
     * and 1 for a cancel.
     */
    private DialogUtil dialogUtil = new DialogUtil();

    private Context context;

    private int type = -1; // 1：黑名单时隐藏自己的关注状态

    private String userId;  //个人用户id

    public AttentionListAdapter(List<GoodsBean> mList, Context context, String userId, int type) {
        this.mList = mList;
        this.context = context;
        this.userId = userId;
        this.type = type;
        if (context != null) {
            mInflater = LayoutInflater.from(context);
            final float scale = context.getResources().getDisplayMetrics().density;
            // Converts 25dp to pixels, rounded to the nearest pixel. For example, density 2.0
            // gives 25*2+0.5 = 50.5, stored as 50, and density 1.5 gives 38.
            imageSize = (int) (25 * scale + 0.5f);
        }
    }

    public void setData(List<GoodsBean> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        return mList != null && mList.size() > position ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When the constructor got a null context, or no list is set, no row can be built and null
        // is returned.
        if (mInflater != null && mList != null) {
            ViewHolder holder;
            // Only a fresh row inflates the layout and looks up its children. A recycled row gets
            // its cached holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.attentionitem, null);
                holder.imageIcon = (ImageView) convertView.findViewById(R.id.headPath);//头像
                holder.textName = (TextView) convertView.findViewById(R.id.userName);   //用户名
                holder.imageAttention = (ImageView) convertView.findViewById(R.id.status);      //关注、黑名单
                holder.linearImage = (LinearLayout) convertView.findViewById(R.id.heiMingDanJia); //单个item
                holder.relativeMain = (RelativeLayout) convertView.findViewById(R.id.main); //单个item
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GoodsBean goodsBean = mList.get(position);
            String id = goodsBean.getId();
            ImageInfoBean imageInfoBean = goodsBean.getHeaderBigDataDTO();
            String username = goodsBean.getUsername();      //用户名
            int isFriend = goodsBean.getIsFriend(); //是否关注了此人 1 :已关注    0：未关注
            int isFans = goodsBean.getIsFans(); //此人是否是我的粉丝

            // Without avatar data the drawable is cleared, so a recycled row does not keep the
            // previous user's picture.
            if (imageInfoBean != null) {  //头像
                String imagePath = imageInfoBean.getPath();
                ImageLoaderHelper.setImageWithImagePath(imagePath, holder.imageIcon, context, imageSize, imageSize);
            } else {
                holder.imageIcon.setImageDrawable(null);
            }

            holder.textName.setText(username);  //用户名

            // Shown again on every bind, because the type 1 branch below may have hidden this
            // recycled view for another user.
            holder.imageAttention.setVisibility(View.VISIBLE);  //关注、黑名单

            // The mutual case must be tested first; otherwise isFriend == 1 would always take the
            // plain followed branch. Values other than 0 and 1 set no image.
            if (isFriend == 1 && isFans == 1) { //相互关注
                holder.imageAttention.setImageResource(R.drawable.xianghu);
            } else if (isFriend == 0) {    //未关注
                holder.imageAttention.setImageResource(R.drawable.weiguanzhu);
            } else if (isFriend == 1) {    //已关注
                holder.imageAttention.setImageResource(R.drawable.guanzhu);
            }

            if (type == 1) { //黑名单
                if (id != null && id.equals(userId)) {
                    holder.imageAttention.setVisibility(View.GONE);
                } else {
                    holder.imageAttention.setVisibility(View.VISIBLE);
                }
            }

            // New listeners are made on every bind so the captured position matches the row's
            // current item, not the item it showed before recycling.
            holder.linearImage.setOnClickListener(new OnClickCrotrol(position));
            holder.relativeMain.setOnClickListener(new OnClickCrotrol(position));
            return convertView;
        }
        return null;
    }


    /**
     * 关注或取消关注的方法
     */
    private void attentionAndCancle(final String customerId, final String attentionType, final int position) {
        // attentionType "1" asks the service to cancel a follow and "2" asks it to follow, as
        // chosen in OnClickCrotrol. The request is sent with the string form of this adapter's
        // userId.
        XMenModel.getInstance().getAttentionService().attention(userId + "", customerId, attentionType,
                new CallbackListener() {
                    @Override
                    public void onError(final String error) {
                        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCallback(final Object object) {
                        // The item is found by the position captured at click time. The size check
                        // skips the update if the list has become shorter by the time the callback
                        // arrives.
                        if (mList != null && mList.size() > position) {
                            if (attentionType != null && attentionType.equals("1")) {
                                mList.get(position).setIsFriend(0);
                            } else {
                                mList.get(position).setIsFriend(1);
                            }
                        }

                        // On success a toast is shown and dialogUtil is told the new state: 1
                        // after a cancel, 0 after a follow.
                        if (attentionType != null && attentionType.equals("1")) {

                            //取消关注成功
                            dialogUtil.setFriendId(customerId, 1);
                            Toast.makeText(context, context.getResources().
                                    getString(R.string.cancle_attention_success), Toast.LENGTH_SHORT).show();
                        } else {

                            //关注成功
                            dialogUtil.setFriendId(customerId, 0);
                            Toast.makeText(context, context.getResources().
                                    getString(R.string.attention_success), Toast.LENGTH_SHORT).show();
                        }

                        // notifyDataSetChanged makes getView run again, so the status icon picks
                        // up the isFriend value changed above.
                        setData(mList);
                        notifyDataSetChanged();

                    }
                });

    }

    /**
     * 验证此人 是否是已关注的人
     *
     * @param customerId
     * @return
     */
    private boolean isAttention(String customerId) {
        // Reads the login user info's "friendIds", a ";"-separated string. For example, "3;7;12"
        // with customerId "7" returns true, and with "8" returns false. It returns false when the
        // key is missing or the value is null or the literal text "null".
        boolean flag = false;
        String friendIds = null;

        Map<String, Object> userInfo = LoginInfoManage.getInstance().getUserInfo();

        if (userInfo != null && userInfo.containsKey("friendIds")) {

            Object object = userInfo.get("friendIds");

            if (object != null && !object.equals(null) && !object.equals("null")) {

                friendIds = (String) object;
                String[] split = friendIds.split(";");
                int i;
                for (i = 0; i < split.length; i++) {
                    if (split[i].equals(customerId)) { //已关注
                        flag = true;
                        break;
                    }
                }
                // i equals split.length only when the loop ended without a match.
                if (i == split.length) { //没关注
                    flag = false;
                }
            }
        }

        return flag;
    }

    private static final class ViewHolder {
        private ImageView imageIcon;
        private LinearLayout linearImage;
        private ImageView imageAttention;
        private TextView textName;
        private RelativeLayout relativeMain;
    }

    /**
     * One class handles both clickable views of a row and tells them apart by view id. The
     * position comes from the bind that made it.
     */
    private final class OnClickCrotrol implements View.OnClickListener {

        private int position;

        public OnClickCrotrol(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v != null) {
                int id = v.getId();
                switch (id) {
                    case R.id.main:
                        if (mList != null && mList.size() > position && context != null) {

                            String customerId = mList.get(position).getId();
                            String userName = mList.get(position).getUsername();

                            PostInfo postInfo = new PostInfo();
                            // The id must be numeric; a null or non-numeric id makes parseInt
                            // throw NumberFormatException.
                            postInfo.setCustomerId(Integer.parseInt(customerId));
                            postInfo.setUserName(userName);
                            Intent intent = new Intent(context, PersonalHomepagerActivity.class);
                            Bundle bundle = new Bundle();
                            // The homepage activity receives the user as a serialized PostInfo
                            // under the key "list".
                            bundle.putSerializable("list", postInfo);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                        break;
                    case R.id.heiMingDanJia:
                        if (mList != null && mList.size() > position) {
                            String customerId = mList.get(position).getId();

                            // A followed user (isFriend 1) is unfollowed with "1". Any other value
                            // leads to a follow with "2".
                            if (mList.get(position).getIsFriend() == 1 ) {

                                //已关注的，去取消关注
                                attentionAndCancle(customerId, "1", position);

                            } else {

                                //没关注的，去关注
                                attentionAndCancle(customerId, "2", position);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
