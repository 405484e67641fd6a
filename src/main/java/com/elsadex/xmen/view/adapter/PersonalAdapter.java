/*
 * Feeds a list of PostInfo to a list view where only position 0 shows content: a header with back
 * and cart buttons, avatar, user name and an optional sell and attention bar. Every other position
 * gets an empty placeholder View. The constructor derives square sizes for one-, two- and
 * three-image layouts from screen width and density and keeps them as LayoutParams fields. Header
 * clicks go to OnClickCrotrol, which casts the context to PersonalHomepagerActivity and finishes
 * it when back is tapped.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.view.activity.PersonalHomepagerActivity;

import java.util.List;

public class PersonalAdapter extends BaseAdapter {
    private List<PostInfo> list;
    private Context context;
    private LayoutInflater inflater;

    // 一张图片，两张图片，三张图片的时候
    private LinearLayout.LayoutParams paramsFrameOne;
    private FrameLayout.LayoutParams paramsImageOne;

    private LinearLayout.LayoutParams paramsFrameTwo;
    private FrameLayout.LayoutParams paramsImageTwo;
    private LinearLayout.LayoutParams paramsLinearTwo;
    private LinearLayout.LayoutParams paramsImageSmallTwo;

    private LinearLayout.LayoutParams paramsFrameThree;
    private FrameLayout.LayoutParams paramsImageThree;
    private LinearLayout.LayoutParams paramsLInearThree;
    private LinearLayout.LayoutParams paramsImageSmallOne;
    private LinearLayout.LayoutParams paramsImageSmallThree;

    // 距离上方和左·位置的距离dp
    private static int MARGIN_TOP = 10;
    private static int MARGIN_LEFT = 18;

    /**
     * With a null context the inflater and every LayoutParams field stay null.
     */
    public PersonalAdapter(Context context, List<PostInfo> list) {
        super();
        this.list = list;
        this.context = context;
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            final float density = context
                    .getResources().getDisplayMetrics().density;
            WindowManager manager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            // Screen width in pixels is the base for every size below.
            int screeWidth = manager.getDefaultDisplay().getWidth();

            // At 1080 px and density 3: (2160 - 40 - 216) / 3 + 10 = 634 + 10 = 644 px, the large
            // square of the three-image layout.
            int widthLarge = (screeWidth * 2 - 2 * (MARGIN_TOP + MARGIN_TOP)
                    - (int) (4 * MARGIN_LEFT * density + 0.5f))
                    / 3
                    + MARGIN_TOP;

            // Same numbers: (1080 - 20 - 108) / 3 = 317 px, a third of the width left after both
            // side margins.
            int widthSmall = (screeWidth
                    - (MARGIN_TOP + MARGIN_TOP)
                    - (int) (2 * MARGIN_LEFT * density + 0.5f))
                    / 3;

            // At 1080 px and density 3: 1080 - (int)(2 * 54.5) = 971 px, the full width minus two
            // 18 dp side margins.
            int widthOne = screeWidth
                    - (int) (2 * (MARGIN_LEFT
                            * density + 0.5));

            // Same numbers: (1080 - 10 - 108) / 2 = 481 px, half the width minus the side margins
            // and a 10 px gap.
            int widthTwo = (screeWidth
                    - MARGIN_TOP
                    - (int) (2 * MARGIN_LEFT * density + 0.5f))
                    / 2;

            // At density 3 the margins below come to 30 px top and 54 px on each side.
            paramsFrameOne = new LinearLayout.LayoutParams(widthOne,
                    widthOne);
            paramsFrameOne.topMargin = (int) (MARGIN_TOP * density + 0.5);
            paramsFrameOne.leftMargin = (int) (MARGIN_LEFT * density + 0.5);
            paramsFrameOne.rightMargin = (int) (MARGIN_LEFT * density + 0.5);

            paramsImageOne = new FrameLayout.LayoutParams(widthOne, widthOne);

            paramsFrameTwo = new LinearLayout.LayoutParams(widthTwo, widthTwo);
            paramsFrameTwo.topMargin = (int) (MARGIN_TOP * density + 0.5);
            paramsFrameTwo.leftMargin = (int) (MARGIN_LEFT * density + 0.5);
            // The gap between the two squares is MARGIN_TOP in raw pixels, matching the 10 px
            // subtracted in widthTwo.
            paramsFrameTwo.rightMargin = MARGIN_TOP;

            paramsImageTwo = new FrameLayout.LayoutParams(widthTwo, widthTwo);

            paramsLinearTwo = new LinearLayout.LayoutParams(widthTwo, widthTwo);
            paramsLinearTwo.topMargin = (int) (MARGIN_TOP * density + 0.5);
            paramsLinearTwo.rightMargin = (int) (MARGIN_LEFT * density + 0.5);

            paramsImageSmallTwo = new LinearLayout.LayoutParams(widthTwo,
                    widthTwo);

            paramsFrameThree = new LinearLayout.LayoutParams(widthLarge,
                    widthLarge);
            paramsFrameThree.topMargin = (int) (MARGIN_TOP * density + 0.5);
            paramsFrameThree.leftMargin = (int) (MARGIN_LEFT * density + 0.5);
            // Raw pixels again for the gap beside the large square, matching the 2 * 10 px
            // subtracted in widthLarge.
            paramsFrameThree.rightMargin = MARGIN_TOP;

            paramsImageThree = new FrameLayout.LayoutParams(widthLarge,
                    widthLarge);

            // widthSmall wide and widthLarge tall, placed to the right of the large square.
            paramsLInearThree = new LinearLayout.LayoutParams(widthSmall,
                    widthLarge);
            paramsLInearThree.rightMargin = (int) (MARGIN_LEFT * density 
                    + 0.5);
            paramsLInearThree.topMargin = (int) (MARGIN_TOP * density + 0.5);

            paramsImageSmallOne = new LinearLayout.LayoutParams(widthSmall,
                widthSmall);

            paramsImageSmallThree = new LinearLayout.LayoutParams(widthSmall,
                    widthSmall);
            // Top margin in raw pixels, unlike the density-scaled margins above.
            paramsImageSmallThree.topMargin = MARGIN_TOP;
        }
    }

    /**
     * Replaces the list without notifying; notifyDataSetChanged has to follow for the rows to
     * redraw.
     */
    public void setDate(List<PostInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        if (list == null || list.size() == 0)
            return 0;
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null when the list or context is null; otherwise position 0 builds or reuses the
     * header and any other position returns a new placeholder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (list == null || context == null)
            return null;
        final int tagPosition = position;
        if (position == 0) {
            ViewHolder holder;
            // A recycled placeholder carries its own position as tag, never 0, so it is rejected
            // here and a fresh header is inflated instead.
            if (convertView == null || ((ViewHolder) convertView.getTag()).
                    tag != 0) {
                holder = new ViewHolder();
                holder.tag = position;
                convertView = inflater.inflate(R.layout.main_head, null);
                /* 返回按键 */
                holder.imageBack = (ImageView) convertView
                        .findViewById(R.id.adapter_main_back);
                /* 购物车按键 */
                holder.imageCart = (ImageView) convertView
                        .findViewById(R.id.adapter_main_cart);
                holder.imageIcon = (ImageView) convertView
                        .findViewById(R.id.adapter_main_headpath);
                holder.textUserName = (TextView) convertView
                        .findViewById(R.id.adapter_main_userName);
                holder.linearAttentionOr = (LinearLayout) convertView
                        .findViewById(R.id.adapter_main_sell_attention);
                holder.buttonSell = (Button) convertView
                        .findViewById(R.id.adapter_main_selling);
                holder.buttonAttention = (Button) convertView
                        .findViewById(R.id.adapter_main_attenion);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Header data always comes from the first entry of the list.
            String imageUserPath=list.get(tagPosition).getHeaderPath();
            String userName=list.get(tagPosition).getUserName();
            int flag=list.get(tagPosition).getFlag();
            // A null avatar path skips loading and leaves whatever image the view already shows.
            if(imageUserPath!=null){
                ImageLoaderHelper.setImageWithBigDataId(imageUserPath,
                        holder.imageIcon,context);
            }
            holder.textUserName.setText(userName);
            // Flag 0 hides the sell and attention bar; any other value shows it and attaches
            // listeners to both buttons.
            if(flag==0){
                holder.linearAttentionOr.setVisibility(View.GONE);
            }else{
                holder.linearAttentionOr.setVisibility(View.VISIBLE);
                holder.buttonAttention.setOnClickListener(new OnClickCrotrol());
                holder.buttonSell.setOnClickListener(new OnClickCrotrol());
            }
            // New listeners on every bind; only the back button's id has a case in OnClickCrotrol.
            holder.imageBack.setOnClickListener(new OnClickCrotrol());
            holder.imageCart.setOnClickListener(new OnClickCrotrol());
        } else {
            // Positions after 0 get a new empty View each time; its holder tag is the position,
            // which the reuse check above reads to reject it.
            View emptyView = new View(context);
            ViewHolder emptyHolder = new ViewHolder();
            emptyHolder.tag = position;
            emptyView.setTag(emptyHolder);
            return emptyView;
        }
        return convertView;
    }

    private static final class ViewHolder {
        /*返回*/
        private ImageView imageBack;
        /*购物车*/
        private ImageView imageCart;
        /*头像*/
        private ImageView imageIcon;
        private TextView textUserName;
        private LinearLayout linearAttentionOr;
        private Button buttonSell;
        private Button buttonAttention;
        private int tag;
    }
    
    /**
     * Handles header clicks by view id; back finishes the activity and every other id matches no
     * case, so nothing happens.
     */
    private final class OnClickCrotrol implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(v!=null){
                int key=v.getId();
                switch (key) {
                case R.id.adapter_main_back:
                    ((PersonalHomepagerActivity)context).finish();
                    break;
                }
            }
        }
        
    }

}
