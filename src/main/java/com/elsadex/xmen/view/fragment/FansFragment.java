/*
 * Shows the fans list of the user whose id the host AttentionActivity holds in sendId.
 * onCreateView compares that owner id with the logged-in user's id to set type, and onViewCreated
 * attaches an empty AttentionListAdapter. showDate fetches the fans for the owner only while isSet
 * is true and clears the flag in both callbacks. setUserVisibleHint sets the flag again each time
 * the page becomes visible with a known owner.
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

public class FansFragment extends BaseFragment {

    AttentionListAdapter adapter;
    private ListView lvAttention;
    /**
     * Stays null when nobody is logged in, and then "" + userId gives "null", which never matches
     * a real owner id.
     */
    private Integer userId;
    private String ownerId;
    private int type;
    /**
     * Gate for showDate. It is true after onCreateView or after becoming visible with an owner id,
     * and false once a fetch answers.
     */
    private boolean isSet = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (LoginInfoManage.getInstance().getUserInfo() != null) {
            userId = Integer.parseInt("" + LoginInfoManage.getInstance().getUserInfo().get("id"));
        }
        isSet = true;
        // The cast requires the host to be AttentionActivity; any other host throws
        // ClassCastException.
        ownerId = ((AttentionActivity) getActivity()).sendId.toString();
        // type is 0 when the shown list belongs to the logged-in user and 1 for anyone else.
        if (ownerId.equals("" + userId)) {
            type = 0;
        } else {
            type = 1;
        }
        View view = inflater.inflate(R.layout.fragment_attention, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //加载适配器
        adapter = new AttentionListAdapter(null, getActivity(), ownerId, 1);
        lvAttention = (ListView) view.findViewById(R.id.lvAttention);
        lvAttention.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (ownerId != null && !ownerId.equals(null)) {
                isSet = true;
            } else {
                isSet = false;
            }
        }
    }

    @Override
    public void showDate() {
        if (isSet) {
            //初始化数据列表
            XMenModel.getInstance().getAttentionService().getFansInfo(ownerId,
                    new CallbackListener() {
                        @Override
                        public void onError(String error) {
                            // The fragment may be detached when the answer arrives, so the toast
                            // is skipped when there is no activity.
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                            isSet = false;
                        }

                        @Override
                        public void onCallback(Object result) {
                            // Clearing the flag stops further showDate calls from fetching again
                            // until the page becomes visible once more.
                            isSet = false;
                            List<GoodsBean> infos = (List<GoodsBean>) result;
                            adapter.setData(infos);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }
}
