/*
 * Fills a two-column grid with posts; each cell shows the first image in the post's source-image
 * field and the post's text. The constructor derives one column width from the screen width and
 * builds one pair of LayoutParams that every cell reuses, so image cells are square and the text
 * is just as wide. getView binds from the list given to the constructor or to setData.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.ImageLoaderHelper;

import java.util.List;

/**
 * ClassName ImageGridViewAdapter
 * GridView里面的Adapter
 */
public class ImageGridViewAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private List<PostInfo> list;
    /**
     * Square width-by-width params for images and full-width params for text; both stay null when
     * no context was given.
     */
    private LinearLayout.LayoutParams paramsImage;
    private LinearLayout.LayoutParams paramsText;
    public ImageGridViewAdapter(List<PostInfo> list,Context context) {
        this.list = list;
        this.context = context;
        if(context!=null){
            this.inflater=LayoutInflater.from(context);
            float density = context.getResources().getDisplayMetrics().density;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int screeWidth = wm.getDefaultDisplay().getWidth();
            // Screen width minus 56dp of margins, halved for two columns; e.g. 1080px at density 3
            // gives 56*3+0.5 = 168.5, truncated to 168, so each cell is (1080-168)/2 = 456px.
            int itemWidth=(screeWidth-(int)(56*density+0.5))/2;
            paramsImage=new LinearLayout.LayoutParams(itemWidth,itemWidth);
            paramsText=new LinearLayout.LayoutParams(itemWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
        }


    }
    /**
     * Does not notify; callers call notifyDataSetChanged afterwards.
     */
    public void setData(List<PostInfo> list){
        this.list=list;
    }

    @Override
    public int getCount() {
        return list==null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list==null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=null;
        // Returns null when no list or no context was supplied.
        if(list!=null&&inflater!=null){
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_imagegrid,null);
                holder.imageView=(ImageView)convertView.findViewById(R.id.image);
                holder.textContent=(TextView)convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String imagePath = list.get(position).getSourceImage();
            String text = list.get(position).getPosterContent();
            holder.textContent.setText(text);
            // The text width is set on every bind so it matches the column width.
            holder.textContent.setLayoutParams(paramsText);

            // With a null path the image view is cleared, so a reused row shows no old image.
            if(imagePath!=null){
                // The field holds ids joined by ';' and only the first is loaded; e.g. "a;b;c"
                // loads "a".
                String[] ids = imagePath.split(";");
                String id = ids[0];
                if(id!=null){
                    ImageLoaderHelper.setImageWithBigDataId(id, holder.imageView, context);
                    holder.imageView.setLayoutParams(paramsImage);
                }
            } else {
                holder.imageView.setImageDrawable(null);
                holder.imageView.setTag(null);
            }
            view=convertView;
        }
        return view;
    }

    private static final class ViewHolder{
        private ImageView imageView;
        private TextView textContent;
    }
}
