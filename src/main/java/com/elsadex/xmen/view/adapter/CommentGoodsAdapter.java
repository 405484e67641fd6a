/*
 * Lists the goods of an activity with the first image, name, price and an editable note for each
 * PostInfo. getView binds the fields and sets the note text. An OnEditTextFocusChange made at that
 * bind writes the edited text back into the item when the field loses focus. The list is shared by
 * reference, so saved notes stay in the caller's PostInfo objects.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.ImageLoaderHelper;

import java.util.List;

/**
 * 发表区域，活动详情，商品列表
 */
public class CommentGoodsAdapter extends BaseAdapter {

    /*-- 控件文件 --*/
    private LayoutInflater inflater;

    /*-- 集合 --*/
    private List<PostInfo> list;

    private Context context;

    /*-- 子控件drawable的大小 --*/
    private int imageSize;

    public CommentGoodsAdapter(Context context,List<PostInfo> list) {

        this.context = context;
        this.list = list;

        if (context != null) {
            inflater = LayoutInflater.from(context);
            final float scale = context.getResources().getDisplayMetrics().density;
            // Converts 50dp to pixels for the image request. For example, density 2.0 gives 100.5,
            // stored as 100.
            imageSize = (int) (50 * scale + 0.5f);
        }

    }

    public void setData(List<PostInfo> list){
        this.list = list;
    }

    @Override
    public int getCount() {
        return list!=null?list.size():0;
    }

    @Override
    public Object getItem(int position) {
        // No range check is done, so a position past the end throws from List.get.
        return list!=null?list.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Without a list or an inflater (null context) the method returns null.
        if (list != null && inflater != null) {

            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_comment_goods, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.adapter_frim_image);
                holder.textContent = (TextView) convertView.findViewById(R.id.adapter_frim_content);
                holder.textPrice = (TextView) convertView.findViewById(R.id.adapter_frim_price);
                holder.editContent = (EditText) convertView.findViewById(R.id.comment_goods_edit);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            List<ImageInfoBean> listImageInfoBean = list.get(position).getListImageInfoBean();
            String content = list.get(position).getPosterContent();
            String price = list.get(position).getPrice();


            holder.textContent.setText(content);
            holder.textPrice.setText(price);

            // The image is cleared before loading, so an item without images does not show a
            // recycled row's picture.
            holder.imageView.setImageDrawable(null);
            if(listImageInfoBean!=null)
            {
                int size = listImageInfoBean.size();
                if(size>0)
                {
                    // Only the first image of the item is loaded, at imageSize square.
                    ImageLoaderHelper.setImageWithImagePath(listImageInfoBean.get(0).getPath(),holder.imageView,context,imageSize,imageSize);
                }
            }

            // The field shows this item's note, and a new listener on every bind makes a recycled
            // EditText save into the item at its current position.
            holder.editContent.setText(list.get(position).getNote());
            holder.editContent.setOnFocusChangeListener(new OnEditTextFocusChange(position,holder));

            view = convertView;

        }
        return view;
    }

    private static final class ViewHolder {

        private ImageView imageView;
        private TextView textContent;
        private TextView textPrice;
        private EditText editContent;

    }

    /**
     * 监听输入框失去焦点，保存输入的内容
     */
    private final class OnEditTextFocusChange implements View.OnFocusChangeListener {

        /**
         * The position of the bind that created this listener; the note is saved into the item at
         * this index.
         */
        private int position;
        private ViewHolder viewHolder;

        public OnEditTextFocusChange(int position, ViewHolder viewHolder) {
            this.position = position;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The note is saved only when focus leaves the field. Text typed while the field keeps
            // focus is not yet stored in the item.
            if (!hasFocus) {
                // Concatenating with "" turns the Editable into a plain String before it is
                // stored.
                String edit = viewHolder.editContent.getText() + "";
                list.get(position).setNote(edit);
            }
        }
    }
}
