/*
 * Shows a profile header, a wallet balance and per-status order counts, and routes taps on its
 * rows to other activities. onCreate registers with ViewManager, binds the views in initCrotrol
 * and then runs setData. setData reads the PostInfo passed under the "list" extra, takes userId
 * from it, and fills the name and star rating; the avatar comes from the login info map instead.
 * Each onResume refreshes the unread-attention badge from MessageCache and asks the comment
 * service for the balance and the order counts, and point() asks the person service once for the
 * rating. Replies arrive through CallbackListener and update the views, and errors show as short
 * toasts.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.BalanceInfoBean;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ImageInfoToJsonObjectUtil;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MessageCache;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.Map;

/**
 * 功能: 交易记录首页界面
 */
public class MineActivity extends MyActivity {

    /**
     * Key used to register with ViewManager in onCreate and to deregister in onDestroy, so both
     * calls must use this same value.
     */
    private static final int ACTIVITY_MINE = 675;
    private static final String TAG = "MineActivity";
    private TextView textBack;
    private TextView textTitle;
    private TextView textHide;
    private ImageView imageIcon;

    private TextView textUserName;
    private RatingBar ratingBar;
    private TextView textAdmin;
    private TextView textNoRead;

    /**
     * Nine fields for the balance and the eight order-count badges, filled by getMoney and
     * setValue after each resume.
     */
    private TextView textMoney;
    private TextView textPayNumber;
    private TextView textNotPayNumber;
    private TextView textSendNumber;
    private TextView textNotSendNumber;
    private TextView textGetNumber;
    private TextView textNotGetNumber;
    private TextView textAssessNumber;
    private TextView textNotAssessNumber;

    private MessageCache messageCache;
    private PostInfo postInfo;
    /**
     * customerType read from the login info map; only 1 reveals the mine_adaim row, and 0 is used
     * when the value is missing or not a number.
     */
    private int type;
    /**
     * Customer id taken from the PostInfo extra. It stays 0 if no extras arrived, and every
     * service call and the attention and money extras send it.
     */
    private int userId;
    /**
     * Last balance amount received in getMoney, kept as the same text that textMoney shows.
     */
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewManager.getInstance().addActivity(ACTIVITY_MINE,this);
        setContentView(R.layout.activity_mine);
        // initCrotrol must run before setData, because setData writes into the views it looks up.
        initCrotrol();
        setData();
    }
    private void initCrotrol() {
        textBack=(TextView)findViewById(R.id.tvCancel);
        textTitle=(TextView)findViewById(R.id.tvTitle);
        textHide=(TextView)findViewById(R.id.tvRegister);
        imageIcon=(ImageView)findViewById(R.id.mine_image_icon);
        textUserName=(TextView)findViewById(R.id.mine_user_name);
        ratingBar=(RatingBar)findViewById(R.id.mine_rating);
        textAdmin=(TextView)findViewById(R.id.mine_adaim);
        textNoRead=(TextView)findViewById(R.id.message_not_read);

        textMoney=(TextView)findViewById(R.id.mine_money);
        textPayNumber=(TextView)findViewById(R.id.mine_pay_number);
        textNotPayNumber=(TextView)findViewById(R.id.mine_not_number);
        textSendNumber=(TextView)findViewById(R.id.mine_send_number);
        textNotSendNumber=(TextView)findViewById(R.id.mine_not_send_number);
        textGetNumber=(TextView)findViewById(R.id.mine_get_number);
        textNotGetNumber=(TextView)findViewById(R.id.mine_not_get_number);
        textAssessNumber=(TextView)findViewById(R.id.mine_assess_number);
        textNotAssessNumber=(TextView)findViewById(R.id.mine_not_assess_number);

        // Source of the unread attention count that onResume shows in textNoRead.
        messageCache=new MessageCache(MineActivity.this);
    }

    private void setData() {
        textBack.setText(R.string.back);
        textTitle.setText(R.string.mine);
        // The shared title bar's right-hand text is hidden because this screen gives it no action.
        textHide.setVisibility(View.GONE);

        Intent intent=getIntent();
        if(intent!=null){
            Bundle bundle=intent.getExtras();
            if (bundle!=null){
                 // Precondition: when extras exist they must hold a PostInfo under "list", since
                 // its fields are read straight away. It is also kept so click() can forward it to
                 // PersonalHomepagerActivity.
                 postInfo = (PostInfo) bundle.getSerializable("list");

                userId = postInfo.getCustomerId();
                String userName=postInfo.getUserName();
                String ratNumber=postInfo.getStarNumber();
                // The avatar comes from the logged-in user's map under "headerBigDataDTO", not
                // from postInfo. The "" + concatenation turns a missing entry into the text "null"
                // before parsing.
                Map<String,Object> map = LoginInfoManage.getInstance().getUserInfo();
                if (map!=null){
                    String data=""+map.get("headerBigDataDTO");
                    ImageInfoBean imageInfoBean= ImageInfoToJsonObjectUtil.getImageInfoBean(data);
                    if (imageInfoBean!=null){
                        String path=imageInfoBean.getPath();
                        // Both a real null and the text "null" fall back to the bundled
                        // person_info_image drawable.
                        if (path!=null&&!path.equals("null")) {
                            float scale = MineActivity.this.getResources().getDisplayMetrics().density;
                            // Converts 40 dp to pixels with rounding, used for both width and
                            // height. At density 2.0 this gives 40*2+0.5 = 80.5, truncated to 80;
                            // at density 1.5 it gives 60.5, truncated to 60.
                            int px = (int) (40 * scale + 0.5);
                            ImageLoaderHelper.setImageWithImagePath(path, imageIcon, MineActivity.this, px, px);
                        }else{
                            imageIcon.setImageResource(R.drawable.person_info_image);
                        }
                    }
                }

                textUserName.setText(userName);
                // A missing or "null" star count becomes "0" so parseFloat gets a number; point()
                // may overwrite the rating later.
                if (ratNumber==null||ratNumber.equals("null")){
                    ratNumber="0";
                }
                ratingBar.setRating(Float.parseFloat(ratNumber));
            }
        }

        // Read outside the extras branch, so admin visibility is decided even without extras. A
        // null map, an absent key or a non-numeric value throws inside the try, and the catch sets
        // type to 0.
        Map<String,Object> map = LoginInfoManage.getInstance().getUserInfo();
        try {
            type = Integer.parseInt("" + map.get("customerType"));
        } catch (Exception e) {
            Log.e(TAG, "Exception setData:" + e);
            e.printStackTrace();
            type = 0;
        }
        // Any type other than 1 leaves the row at its layout visibility.
        if (type == 1) {
            textAdmin.setVisibility(View.VISIBLE);
        }
        // The rating is requested once per creation, while the balance and order counts are
        // requested again on every resume.
        point();
    }
    /**
     * 功能描述: 监听事件
     */
    public void click(View view) {
        // Dispatches on the clicked view's id; a null view or an unlisted id does nothing.
        if (view!=null){
            int id=view.getId();
            Intent intent;
            Bundle bundle;
            switch(id){
                case R.id.login_back:
                    finish();
                    break;
                case R.id.mine_user:
                    intent=new Intent(MineActivity.this,PersonalHomepagerActivity.class);
                    bundle=new Bundle();
                    bundle.putSerializable("list",postInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.mine_right:
                    intent=new Intent(MineActivity.this,PersonalHomepagerActivity.class);
                    bundle=new Bundle();
                    bundle.putSerializable("list",postInfo);
                    // Same target and PostInfo as mine_user, plus currentItem 1.
                    bundle.putInt("currentItem", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.mine_attention:
                    intent=new Intent(MineActivity.this,AttentionActivity.class);
                    bundle=new Bundle();
                    // mine_attention and mine_fan open the same AttentionActivity and differ only
                    // in type, 0 here and 1 below. Both pass userId as sendId.
                    bundle.putInt("type", 0);
                    bundle.putInt("sendId", userId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.mine_fan:
                    intent=new Intent(MineActivity.this,AttentionActivity.class);
                    bundle=new Bundle();
                    bundle.putInt("type", 1);
                    bundle.putInt("sendId",userId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.mine_adaim:
                    intent=new Intent(MineActivity.this,AdaimActivity.class);
                    startActivity(intent);
                    break;
                // The ten order rows all open GoodsRecordActivity. The five buy-side ids send flag
                // 0 and the five "not" ids send flag 1. Within each group, status is 0 for the
                // whole-list row, then 1 to 4 for pay, send, get and assess.
                case R.id.mine_buy_relative: {
                    intent = new Intent(MineActivity.this,GoodsRecordActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("flag", 0);
                    bundle.putInt("status", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                    break;
                case R.id.mine_pay: {
                    intent = new Intent(MineActivity.this,GoodsRecordActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("flag", 0);
                    bundle.putInt("status", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                    break;
                case R.id.mine_send_goods: {
                    intent = new Intent(MineActivity.this,GoodsRecordActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("flag", 0);
                    bundle.putInt("status", 2);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                    break;
                case R.id.mine_get_goods: {
                    intent = new Intent(MineActivity.this,GoodsRecordActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("flag", 0);
                    bundle.putInt("status", 3);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                    break;
                case R.id.mine_assess: {
                    intent = new Intent(MineActivity.this,GoodsRecordActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("flag", 0);
                    bundle.putInt("status", 4);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                    break;
                case R.id.mine_sell_relative: {
                    intent = new Intent(MineActivity.this,GoodsRecordActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("flag", 1);
                    bundle.putInt("status", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                    break;
                case R.id.mine_not_pay: {
                    intent = new Intent(MineActivity.this,GoodsRecordActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("flag", 1);
                    bundle.putInt("status", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                    break;
                case R.id.mine_not_send_goods: {
                    intent = new Intent(MineActivity.this,GoodsRecordActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("flag", 1);
                    bundle.putInt("status", 2);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                    break;
                case R.id.mine_not_get_goods: {
                    intent = new Intent(MineActivity.this,GoodsRecordActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("flag", 1);
                    bundle.putInt("status", 3);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                    break;
                case R.id.mine_not_assess: {
                    intent = new Intent(MineActivity.this,GoodsRecordActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("flag", 1);
                    bundle.putInt("status", 4);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                    break;
                case R.id.mine_money_relative:
                    intent = new Intent(MineActivity.this,MoneyPagketActivity.class);
                    bundle = new Bundle();
                    // Here userId is passed as a String, unlike the int sendId in the attention
                    // extras.
                    bundle.putString("userId", "" + userId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume so the badge follows counts changed elsewhere. Zero or less uses
        // INVISIBLE rather than GONE, so the badge keeps its space.
        int noReadAttention = messageCache.getAttentionNumber();
        if (noReadAttention>0) {
            textNoRead.setVisibility(View.VISIBLE);
            textNoRead.setText("" + noReadAttention);
        }else{
            textNoRead.setVisibility(View.INVISIBLE);
        }

        // Balance and order counts are re-requested each time the screen returns to the
        // foreground.
        getMoney();
        orderNumber();
    }

    private void orderNumber() {
        // The reply is cast to String and handed to setValue; an error message is shown as a short
        // toast.
        XMenModel.getInstance().getCommentService().orderNumber(""+userId, new CallbackListener() {
            @Override
            public void onCallback(Object o) {
                String value=(String)o;
                setValue(value);
            }

            @Override
            public void onError(String s) {
                Toast.makeText(MineActivity.this,s,Toast.LENGTH_SHORT).show();

            }
        });
    }
    /**
     * Expects at least eight ';'-separated fields; with fewer, no badge changes. For example,
     * "3;0;120;1;0;2;0;5" shows 3 on pay, hides send, shows "..." on get, and so on. String.split
     * drops trailing empty fields, so "1;2;3;4;5;6;7;" yields seven and changes nothing.
     */
    private void setValue(String value){
        if (value!=null) {
            String[] array = value.split(";");
            if (array!=null&&array.length!=0){
                if (array.length >= 8) {
                    // Fields 0 to 3 feed the pay, send, get and assess badges, and fields 4 to 7
                    // feed their "not" counterparts in the same order.
                    String payNumber = array[0];
                    String sendNumber = array[1];
                    String getNumber = array[2];
                    String assessNumber = array[3];
                    String notPayNumber = array[4];
                    String notSendNumber = array[5];
                    String notGetNumber = array[6];
                    String notAssessNumber = array[7];

                    payNumber=getValue(payNumber);
                    sendNumber=getValue(sendNumber);
                    getNumber=getValue(getNumber);
                    assessNumber=getValue(assessNumber);
                    notPayNumber=getValue(notPayNumber);
                    notSendNumber=getValue(notSendNumber);
                    notGetNumber=getValue(notGetNumber);
                    notAssessNumber=getValue(notAssessNumber);

                    // Only the exact text "0" hides a badge with GONE; any other text, including
                    // an empty field, is shown as it is.
                    if (payNumber!=null&&!payNumber.equals("0")){
                        textPayNumber.setVisibility(View.VISIBLE);
                        textPayNumber.setText(payNumber);
                    }else{
                        textPayNumber.setVisibility(View.GONE);
                    }
                    if (sendNumber!=null&&!sendNumber.equals("0")){
                        textSendNumber.setVisibility(View.VISIBLE);
                        textSendNumber.setText(sendNumber);
                    }else{
                        textSendNumber.setVisibility(View.GONE);
                    }
                    if (getNumber!=null&&!getNumber.equals("0")){
                        textGetNumber.setVisibility(View.VISIBLE);
                        textGetNumber.setText(getNumber);
                    }else{
                        textGetNumber.setVisibility(View.GONE);
                    }
                    if (assessNumber!=null&&!assessNumber.equals("0")){
                        textAssessNumber.setVisibility(View.VISIBLE);
                        textAssessNumber.setText(assessNumber);
                    }else{
                        textAssessNumber.setVisibility(View.GONE);
                    }
                    if (notPayNumber!=null&&!notPayNumber.equals("0")){
                        textNotPayNumber.setVisibility(View.VISIBLE);
                        textNotPayNumber.setText(notPayNumber);
                    }else{
                        textNotPayNumber.setVisibility(View.GONE);
                    }
                    if (notSendNumber!=null&&!notSendNumber.equals("0")){
                        textNotSendNumber.setVisibility(View.VISIBLE);
                        textNotSendNumber.setText(notSendNumber);
                    }else{
                        textNotSendNumber.setVisibility(View.GONE);
                    }
                    if (notGetNumber!=null&&!notGetNumber.equals("0")){
                        textNotGetNumber.setVisibility(View.VISIBLE);
                        textNotGetNumber.setText(notGetNumber);
                    }else{
                        textNotGetNumber.setVisibility(View.GONE);
                    }
                    if (notAssessNumber!=null&&!notAssessNumber.equals("0")){
                        textNotAssessNumber.setVisibility(View.VISIBLE);
                        textNotAssessNumber.setText(notAssessNumber);
                    }else{
                        textNotAssessNumber.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * A null field becomes "0", which hides its badge. Text of three or more characters becomes
     * "..." so the badge stays small: "99" is kept, "100" becomes "...".
     */
    private String getValue(String value){
        if (value==null){
            value="0";
        }else{
            if (value.length()>=3){
                value="...";
            }
        }
        return value;
    }
    private void getMoney() {
        // The reply is cast to BalanceInfoBean; a null reply leaves the previous amount on screen.
        XMenModel.getInstance().getCommentService().getMoney(""+userId, new CallbackListener() {
            @Override
            public void onCallback(Object o) {
                BalanceInfoBean balanceInfoBean=(BalanceInfoBean)o;
                if (balanceInfoBean!=null) {
                    money=balanceInfoBean.getAmount();
                    textMoney.setText(money);
                }
            }

            @Override
            public void onError(String s) {
                Toast.makeText(MineActivity.this,s,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void point(){
        // The returned score replaces the rating set from PostInfo. A null reply or the text
        // "null" keeps the current rating, and other text goes through Float.parseFloat.
        XMenModel.getInstance().getPersonService().point("" + userId, new CallbackListener() {
            @Override
            public void onCallback(Object o) {
                String number = (String) o;
                if (number != null&&!number.equals(null)) {
                    if (!number.equals("null")) {
                        ratingBar.setRating(Float.parseFloat(number));
                    }
                }
            }

            @Override
            public void onError(String s) {
                Toast.makeText(MineActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deregisters with the same key used in onCreate.
        ViewManager.getInstance().destoryActivity(ACTIVITY_MINE,this);
    }

}
