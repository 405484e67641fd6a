/*
 * Lists the goods a user follows, either the signed-in user's own list or another user's.
 * `onCreateView` reads the signed-in id and the host activity's `sendId`, then picks request type
 * 0 when they match and 1 when they don't. `onViewCreated` attaches an empty adapter. `showDate`
 * sends the request only while `isInit` is true, and both callbacks clear the flag, so each arming
 * by `onCreateView` or a visible `setUserVisibleHint` allows one load.
 */
package com.elsadex.xmen.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.AttentionActivity;
import com.elsadex.xmen.view.adapter.AttentionListAdapter;

import java.util.List;

/**
 * 关注列表页面
 */
public class AttentionFragment extends BaseFragment {
    /**
     * Null when no login info exists; it is then sent as the text "null".
     */
    private Integer userId;
    private String ownerId;//发送的用户id
    private boolean isInit;
    private ListView lvAttention;//关注列表
    private AttentionListAdapter adapter;
    /**
     * Request type for the service: 0 for the user's own list, 1 for someone else's.
     */
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isInit = true;
        if (LoginInfoManage.getInstance().getUserInfo() != null) {
            userId = Integer.parseInt(
                    LoginInfoManage.getInstance().getUserInfo().get("id") + ""
            );
        }
        // Assumes the host is an `AttentionActivity` whose `sendId` is already set.
        ownerId = ((AttentionActivity) getActivity()).sendId.toString();

        // Compares as strings, so a missing login (`userId` null) compares "null" with the owner
        // id and gives type 1.
        if (ownerId.equals(userId + "")) {
            type = 0;
        } else {
            type = 1;
        }
        View view = inflater.inflate(R.layout.fragment_attention, null);
        return view;
    }


    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts with no data; `showDate` fills the adapter once the request returns.
        adapter = new AttentionListAdapter(null, getActivity(), ownerId, 0);
        lvAttention = (ListView) view.findViewById(R.id.lvAttention);
        lvAttention.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible changes the flag. Hiding the page leaves it as it was, so a
        // pending load can still run.
        if (isVisibleToUser) {
            if (ownerId != null && !ownerId.equals(null)) {
                //加载数据
                isInit = true;
            } else {
                isInit = false;
            }
        }
    }

    @Override
    public void showDate() {
        if (isInit) {
            // The "attention" argument and the ids go to the service as strings; the result comes
            // back in `onCallback` as a `List<GoodsBean>`.
            XMenModel.getInstance().getAttentionService().getAttentionInfo(type, ownerId, userId + "", "attention", new CallbackListener() {
                @Override
                public void onError(String message) {
                    if (AttentionFragment.this.getActivity() != null) {
                        Toast.makeText(AttentionFragment.this.getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                    isInit = false;
                }

                @Override
                public void onCallback(Object object) {
                    // Clearing the flag here and in `onError` stops repeat calls to `showDate`
                    // from sending the request again until it is re-armed.
                    isInit = false;
                    List<GoodsBean> infos = (List<GoodsBean>) object;
                    adapter.setData(infos);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

}
