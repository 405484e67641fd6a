/*
 * Lists the user's bank cards in rows that slide open to reveal a delete control. Each row's
 * content is wrapped in a SlideView, and one shared field remembers the row currently slid open,
 * so opening another row collapses it. Tapping the delete area sends removeBankCard with the
 * stored user id and the card's id. On success the card is removed from the list and the list is
 * redrawn.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.BandCardInfoBean;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.myview.SlideView;

import java.util.List;
import java.util.Map;

/**
 * 管理银行卡的adapter
 */
public class ManagerBankCardAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private List<BandCardInfoBean> list;
    private Context context;
    /**
     * Built by string concatenation from the stored user info; stays null when none is stored.
     */
    private String userId;

    public ManagerBankCardAdapter(List<BandCardInfoBean> list,Context context){
        this.list=list;
        this.context=context;
        if(context!=null){
            inflater=LayoutInflater.from(context);
        }
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if(map!=null){
            userId=""+map.get("id");
        }
    }

    public void setData(List<BandCardInfoBean> list){
        this.list=list;
    }
    @Override
    public int getCount() {
        return list!=null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list!=null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=null;
        if(list!=null&&inflater!=null){
            // Every view this adapter returns is a SlideView created below, so the cast holds for
            // the recycled views it gets back.
            SlideView slideView = (SlideView) convertView;
            ViewHolder holder = null;
            if (slideView == null) {
                holder = new ViewHolder();
                View itemView = inflater.inflate(R.layout.adapter_manager_bank_card, null);
                // The inflated row becomes the SlideView's content, and the holder's views are
                // then found through the SlideView.
                slideView = new SlideView(context);
                slideView.setContentView(itemView);
                holder.textBankCardType=(TextView)slideView.findViewById(R.id.adapter_manager_bank_card_type);
                holder.textBankCardNumber=(TextView)slideView.findViewById(R.id.adapter_manager_bank_card_number);
                holder.textBankCardNumbers=(TextView)slideView.findViewById(R.id.adapter_manager_bank_card_types);
                holder.delelteGroup=(RelativeLayout)slideView.findViewById(R.id.holder);
                slideView.setTag(holder);
                // Attached once per SlideView; every row's listener reads and writes the adapter's
                // shared mLastSlideViewWithStatusOn.
                slideView.setOnSlideListener(new SlideView.OnSlideListener() {
                    @Override
                    public void onSlide(View view, int status) {
                        // Collapses the previously opened row when a different row reports a
                        // slide, so opening a second row closes the first.
                        if (mLastSlideViewWithStatusOn != null
                                && mLastSlideViewWithStatusOn != view) {
                            mLastSlideViewWithStatusOn.shrink();
                        }

                        // 2: 滑开状态
                        if (status == 2) {
                            mLastSlideViewWithStatusOn = (SlideView) view;
                        }
                    }
                });
            } else {
                holder = (ViewHolder) slideView.getTag();
            }
            // Set on every bind so that the click acts on this row's current position.
            holder.delelteGroup.setOnClickListener(new OnClickCrotrol(position));

            String cardType="";
            String cardNumber="";

            cardType=list.get(position).getCardType();
            cardNumber=list.get(position).getCardNumber();

            // Collapses a recycled row so that a view reused for another card does not appear slid
            // open.
            slideView.shrink();

            holder.textBankCardType.setText(cardType);
            holder.textBankCardNumber.setText(cardNumber);
            // The card number is shown in two views.
            holder.textBankCardNumbers.setText(cardNumber);

            view=slideView;
        }

        return view;
    }

    private static final class ViewHolder{
        private TextView textBankCardType;
        private TextView textBankCardNumber;
        private TextView textBankCardNumbers;
        private RelativeLayout delelteGroup;
    }

    /**
     * The SlideView that last reported status 2.
     */
    private SlideView mLastSlideViewWithStatusOn;
    private final class OnClickCrotrol implements View.OnClickListener{

        private int position;

        public OnClickCrotrol(int position){

            this.position=position;
        }

        @Override
        public void onClick(View v) {
            if(v!=null){
                int id = v.getId();
                switch (id){
                    case R.id.holder:
                        // The card id is turned into a string before the request.
                        String bankId=""+list.get(position).getId();
                        removeBankCard(bankId,position);
                        break;
                }
            }

        }
    }

    /**
     * Reads the card at the position now, before the request, and keeps that object for the
     * callback. No progress dialog is shown, and an error only shows its message.
     */
    private void removeBankCard(String bankId, final int position){
        final BandCardInfoBean bean = list.get(position);
        XMenModel.getInstance().getCommentService().removeBankCard(userId, bankId, new CallbackListener() {
            @Override
            public void onError(String msg) {
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object obj) {
                if(context!=null){
                    Toast.makeText(context,context.getResources().getString(R.string.delete_ok_comment),Toast.LENGTH_SHORT).show();
                }
                // Removes the card that was clicked, looked up by object rather than by index.
                list.remove(bean);
                // setData with the same list changes nothing; notifyDataSetChanged redraws the
                // list with one fewer row.
                setData(list);
                notifyDataSetChanged();
            }
        });
    }
}
