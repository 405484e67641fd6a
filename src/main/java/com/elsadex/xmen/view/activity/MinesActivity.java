/*
 * Shows the account home header with the name and avatar from the PostInfo extra, plus an extra
 * row and divider for customerType 1. Each resume refreshes an unread-attention badge from
 * MessageCache. click() routes row taps to other activities and opens SettingActivity for a
 * result. onActivityResult applies the returned username and path to the header. The activity
 * registers with ViewManager under its own key in onCreate and deregisters in onDestroy.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MessageCache;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.Map;

/**
 * 功能: 设置模块首页界面
 */
public class MinesActivity extends MyActivity {

    /**
     * Key used both to register with ViewManager and to deregister in onDestroy.
     */
    private static final int MINES_ACTIVITY = 456;
    private static final String TAG ="MinesActivity" ;
    /**
     * Request code that onActivityResult checks to pick out replies from SettingActivity.
     */
    private static final int MINES_REQUESTCODE =144 ;
    private TextView textBack;
    private TextView textTitle;
    private TextView textHide;
    private LinearLayout linearBack;
    private ImageView imageIcon;
    private TextView textUserName;
    private RelativeLayout relativeAdaim;
    private TextView textNotReadAttention;
    private View viewLine;
    private PostInfo postInfo;
    /**
     * customerType from the login info map; 1 reveals the mines_adaim row and its divider, and 0
     * is used when parsing fails.
     */
    private int type;

    private MessageCache messageCache;
    /**
     * Customer id from the PostInfo extra, passed as sendId to AttentionActivity; it stays 0
     * without extras.
     */
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mines);
        ViewManager.getInstance().addActivity(MINES_ACTIVITY,this);
        // initCrotrol must precede setData, which writes into the looked-up views.
        initCrotrol();
        setData();
    }
    private void initCrotrol() {
        textBack=(TextView)findViewById(R.id.tvCancel);
        textTitle=(TextView)findViewById(R.id.tvTitle);
        textHide=(TextView)findViewById(R.id.tvRegister);
        linearBack=(LinearLayout)findViewById(R.id.login_back);
        imageIcon=(ImageView)findViewById(R.id.mine_image_icon);
        textUserName=(TextView)findViewById(R.id.mine_user_name);
        relativeAdaim=(RelativeLayout)findViewById(R.id.mines_adaim);
        viewLine=findViewById(R.id.mines_adaim_line);

        textNotReadAttention=(TextView)findViewById(R.id.not_read_attention);
        messageCache=new MessageCache(MinesActivity.this);
    }

    private void setData() {
        // The plain back text is hidden and the login_back layout shown instead; click() finishes
        // the activity for that id.
        textBack.setVisibility(View.GONE);
        linearBack.setVisibility(View.VISIBLE);
        textTitle.setText(R.string.mine);
        textHide.setVisibility(View.GONE);

        Intent intent=getIntent();
        if(intent!=null){
            Bundle bundle=intent.getExtras();
            if (bundle!=null){
                // Precondition: when extras exist they must hold a PostInfo under "list". It is
                // kept for forwarding to PersonalHomepagerActivity.
                postInfo = (PostInfo) bundle.getSerializable("list");

                userId = postInfo.getCustomerId();
                String userHeader=postInfo.getHeaderPath();
                String userName=postInfo.getUserName();

                // The avatar is loaded by big-data id from postInfo's header path; a null path
                // leaves the layout's default image.
                if (userHeader!=null) {
                    ImageLoaderHelper.setImageWithBigDataId(userHeader, imageIcon, MinesActivity.this);
                }
                textUserName.setText(userName);
            }
        }

        // A null map, an absent key or a non-numeric customerType throws inside the try and falls
        // back to 0.
        Map<String,Object> map = LoginInfoManage.getInstance().getUserInfo();
        try {
            type = Integer.parseInt("" + map.get("customerType"));
        } catch (Exception e) {
            Log.e(TAG, "Exception setData:" + e);
            e.printStackTrace();
            type = 0;
        }
        // Only type 1 shows the row together with its divider line, so the two stay in step.
        if (type == 1) {
            relativeAdaim.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
        }

    }
    /**
     * 功能描述: 监听事件
     */
    public void click(View view) {
        if (view!=null){
            int id=view.getId();
            Intent intent;
            Bundle bundle;
            switch(id){
                case R.id.login_back:
                    finish();
                    break;
                case R.id.mine_user:
                    intent=new Intent(MinesActivity.this,PersonalHomepagerActivity.class);
                    bundle=new Bundle();
                    bundle.putSerializable("list",postInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // Same target and PostInfo as mine_user, plus currentItem 1.
                case R.id.mines_right:
                    intent=new Intent(MinesActivity.this,PersonalHomepagerActivity.class);
                    bundle=new Bundle();
                    bundle.putSerializable("list",postInfo);
                    bundle.putInt("currentItem",1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.mines_attention:
                    intent=new Intent(MinesActivity.this,AttentionActivity.class);
                    bundle=new Bundle();
                    // The attention and fan rows differ only in type, 0 or 1.
                    bundle.putInt("type",0);
                    bundle.putInt("sendId",userId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.mines_fan:
                    intent=new Intent(MinesActivity.this,AttentionActivity.class);
                    bundle=new Bundle();
                    bundle.putInt("type",1);
                    bundle.putInt("sendId",userId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.mines_adaim:
                    intent=new Intent(MinesActivity.this,AdaimActivity.class);
                    startActivity(intent);
                    break;
                case R.id.mines_setting:
                    intent=new Intent(MinesActivity.this,SettingActivity.class);
                    // Started for a result so an edited name or avatar can update the header
                    // without rebuilding the screen.
                    startActivityForResult(intent,MINES_REQUESTCODE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reply is applied only when it carries this request code, RESULT_OK and a non-null
        // Intent. The name is always set, and the avatar is reloaded only when "path" is present.
        if (requestCode==MINES_REQUESTCODE){
            if (resultCode==RESULT_OK){
                if (data!=null){
                    Bundle bundle=data.getExtras();
                    String userName=bundle.getString("username");
                    String path=bundle.getString("path");

                    textUserName.setText(userName);
                    if (path!=null) {
                        ImageLoaderHelper.setImageWithBigDataId(path, imageIcon, MinesActivity.this);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume; a count of zero or less hides the badge with INVISIBLE, keeping
        // its space.
        int noReadAttention = messageCache.getAttentionNumber();
        if (noReadAttention>0) {
            textNotReadAttention.setVisibility(View.VISIBLE);
            textNotReadAttention.setText("" + noReadAttention);
        }else{
            textNotReadAttention.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewManager.getInstance().destoryActivity(MINES_ACTIVITY,this);
    }

}
