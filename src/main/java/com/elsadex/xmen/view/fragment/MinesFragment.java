/*
 * Shows the signed-in user's "mine" page: name, avatar, an unread-attention badge, and rows that
 * open the personal page, attention/fan lists, settings and, for some accounts, ad settings.
 * onCreateView looks up the views and then fills them from the login user map, which also sets the
 * customer type, user id and a PostInfo. The click handlers send that PostInfo and user id to the
 * activities they open. Settings is started for a result, and onActivityResult copies a changed
 * name and avatar back into both the views and the PostInfo.
 */
package com.elsadex.xmen.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.elsadex.xmen.view.activity.AdaimActivity;
import com.elsadex.xmen.view.activity.AttentionActivity;
import com.elsadex.xmen.view.activity.PersonalHomepagerActivity;
import com.elsadex.xmen.view.activity.SettingActivity;

import java.util.Map;

/**
 * 我的页面
 */
public class MinesFragment extends MyFragment
{
    private static final String TAG = "MinesActivity";

    /**
     * Request code for SettingActivity; onActivityResult acts only on results carrying this code.
     */
    private static final int MINES_REQUESTCODE = 0x90;

    private LinearLayout linearBack;

    private ImageView imageIcon;

    private TextView textBack;

    private TextView textTitle;

    private TextView textUserName;

    private TextView textHide;

    /**
     * Badge with the unread attention count, refreshed from messageCache on every onResume.
     */
    private TextView textNotReadAttention; // 是否有未读关注消息

    private RelativeLayout relativeMine;

    private RelativeLayout relativeRight;

    private RelativeLayout relativeAttention;

    private RelativeLayout relativeFan;

    private RelativeLayout relativeSet;

    private RelativeLayout relativeAdaim;// 广告设置

    private View viewLine;

    /**
     * Built in setData from the login map and handed to PersonalHomepagerActivity under "list";
     * onActivityResult keeps its name and avatar current.
     */
    private PostInfo postInfo;

    /**
     * Customer type from the login map; only the value 1 shows and wires the ad-settings row. It
     * stays at its default 0 if the map is null or parsing fails.
     */
    private int type;

    private MessageCache messageCache;

    /**
     * Parsed from the login map's "id" and sent as "sendId" when the attention and fan lists are
     * opened.
     */
    private int userId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = null;
        if (inflater != null)
        {
            view = inflater.inflate(R.layout.activity_mines, null);

            // Must run before setData, which writes into the views looked up here.
            initCrotrol(view);

            setData();
        }

        return view;
    }

    /**
     * Looks up every view and attaches one shared click handler class to the five rows that are
     * always shown; the ad-settings row is wired later in setData, only for type 1.
     */
    private void initCrotrol(View view)
    {
        textBack = (TextView) view.findViewById(R.id.tvCancel);

        textTitle = (TextView) view.findViewById(R.id.tvTitle);

        textHide = (TextView) view.findViewById(R.id.tvRegister);

        linearBack = (LinearLayout) view.findViewById(R.id.login_back);

        imageIcon = (ImageView) view.findViewById(R.id.mine_image_icon);

        textUserName = (TextView) view.findViewById(R.id.mine_user_name);

        relativeAdaim = (RelativeLayout) view.findViewById(R.id.mines_adaim);

        viewLine = view.findViewById(R.id.mines_adaim_line);

        textNotReadAttention = (TextView) view.findViewById(R.id.not_read_attention);

        messageCache = new MessageCache(getActivity());

        relativeMine = (RelativeLayout) view.findViewById(R.id.mine_user);

        relativeRight = (RelativeLayout) view.findViewById(R.id.mines_right);

        relativeAttention = (RelativeLayout) view.findViewById(R.id.mines_attention);

        relativeFan = (RelativeLayout) view.findViewById(R.id.mines_fan);

        relativeSet = (RelativeLayout) view.findViewById(R.id.mines_setting);

        relativeMine.setOnClickListener(new OnClickCrotrol());

        relativeRight.setOnClickListener(new OnClickCrotrol());

        relativeAttention.setOnClickListener(new OnClickCrotrol());

        relativeFan.setOnClickListener(new OnClickCrotrol());

        relativeSet.setOnClickListener(new OnClickCrotrol());
    }

    /**
     * Hides the back and register controls, sets the title, then fills user data from the login
     * map. Values are turned to strings by concatenating with "", so a missing "id" or
     * "customerType" becomes "null", parseInt throws, and the catch resets type to 0. Example:
     * customerType 1 parses to 1 and makes the ad-settings row visible.
     */
    private void setData()
    {
        textBack.setVisibility(View.GONE);
        linearBack.setVisibility(View.GONE);
        textTitle.setText(R.string.mine);
        textHide.setVisibility(View.GONE);

        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (map != null)
        {
            try
            {
                postInfo = new PostInfo();
                this.type = Integer.parseInt(map.get("customerType") + "");
                this.userId = Integer.parseInt(map.get("id") + "");
                // The null check keeps a missing avatar as null rather than the string "null", so
                // the image load below is skipped.
                String headerPath = map.get("headerPath") == null ? null : map.get("headerPath") + ""; // 存入头像Id
                String userName = map.get("username") == null ? null : map.get("username") + "";
                if (headerPath != null)
                {
                    ImageLoaderHelper.setImageWithBigDataId(headerPath, imageIcon, getActivity());
                }
                textUserName.setText(userName);
                postInfo.setCustomerId(userId);
                postInfo.setUserName(userName);
                postInfo.setHeaderPath(headerPath);
            }
            catch (Exception e)
            {
                Log.e(TAG, "Exception setData:" + e);
                e.printStackTrace();
                this.type = 0;
            }
        }

        // Runs even when the map is null or parsing failed; both cases leave type other than 1, so
        // the row stays hidden with no listener.
        if (type == 1)
        {
            relativeAdaim.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);

            relativeAdaim.setOnClickListener(new OnClickCrotrol());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only SettingActivity, started with MINES_REQUESTCODE, is expected to return here. The
        // "username" and "path" extras replace the shown name and avatar and are copied into
        // postInfo, so the next personal-page launch carries the new values.
        if (requestCode == MINES_REQUESTCODE && resultCode == Activity.RESULT_OK)
        {
            if (data != null)
            {
                Bundle bundle = data.getExtras();
                String userName = bundle.getString("username");
                String headerPath = bundle.getString("path");
                textUserName.setText(userName);
                if (headerPath != null)
                {
                    ImageLoaderHelper.setImageWithBigDataId(headerPath, imageIcon, getActivity());
                }
                postInfo.setUserName(userName);
                postInfo.setHeaderPath(headerPath);
            }
        }
    }

    /**
     * Re-reads the unread count on each resume, so the badge changes after the attention screen is
     * visited. A count of 0 or less uses INVISIBLE, which hides the badge but keeps its layout
     * space.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        int noReadAttention = messageCache.getAttentionNumber();
        if (noReadAttention > 0)
        {
            textNotReadAttention.setVisibility(View.VISIBLE);
            textNotReadAttention.setText("" + noReadAttention);
        }
        else
            textNotReadAttention.setVisibility(View.INVISIBLE);
    }

    /**
     * Routes every row click by view id; the class holds no state, so one instance per row behaves
     * the same as one shared instance.
     */
    private final class OnClickCrotrol implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            if (view != null)
            {
                int key = view.getId();
                switch (key)
                {
                    case R.id.mine_user: // 用户
                        Intent intentPersonal = new Intent(getActivity(), PersonalHomepagerActivity.class);
                        Bundle bundlePersonal = new Bundle();
                        bundlePersonal.putSerializable("list", postInfo);
                        intentPersonal.putExtras(bundlePersonal);
                        startActivity(intentPersonal);
                        break;
                    // Opens the same personal page as the user row, but with "currentItem" 1 so it
                    // starts on another page.
                    case R.id.mines_right: // 权益
                        Intent intentRight = new Intent(getActivity(), PersonalHomepagerActivity.class);
                        Bundle bundleRight = new Bundle();
                        bundleRight.putSerializable("list", postInfo);
                        bundleRight.putInt("currentItem", 1);
                        intentRight.putExtras(bundleRight);
                        startActivity(intentRight);
                        break;
                    // The attention and fan rows open one activity and differ only in "type": 0
                    // here, 1 for fans.
                    case R.id.mines_attention: // 关注
                        Intent intentAttention = new Intent(getActivity(), AttentionActivity.class);
                        Bundle bundleAttention = new Bundle();
                        bundleAttention.putInt("type", 0); // 关注
                        bundleAttention.putInt("sendId", userId);
                        intentAttention.putExtras(bundleAttention);
                        startActivity(intentAttention);
                        break;
                    case R.id.mines_fan: // 粉丝
                        Intent intentFan = new Intent(getActivity(), AttentionActivity.class);
                        Bundle bundleFan = new Bundle();
                        bundleFan.putInt("type", 1); // 粉丝
                        bundleFan.putInt("sendId", userId);
                        intentFan.putExtras(bundleFan);
                        startActivity(intentFan);
                        break;
                    case R.id.mines_setting: // 设置
                        Intent intentSet = new Intent(getActivity(), SettingActivity.class);
                        // Started for a result so that name or avatar changes made in settings
                        // come back through onActivityResult.
                        startActivityForResult(intentSet, MINES_REQUESTCODE);
                        break;
                    case R.id.mines_adaim: // 广告设置
                        Intent intentAdaim = new Intent(getActivity(), AdaimActivity.class);
                        startActivity(intentAdaim);
                        break;
                }
            }
        }
    }
}
