/*
 * Lets the user pick rooms from a two-level area list and returns the picks. Group and child
 * AddressInfoBean lists come first from the copy cached by LoginInfoManage, then from the publish
 * service, whose reply is saved back to the cache. After each load, setInterface marks the rooms
 * passed in "listIdMine" as selected with tag 1, and setIsClick sets status 1 on those in
 * "listOther". Expanding or collapsing a group sets that group's flag for the adapter. The finish
 * button returns the tagged groups and children in a "list" extra with RESULT_OK, or shows a
 * prompt if none is tagged.
 */
package com.elsadex.xmen.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.AddressInfoBean;
import com.elsadex.xmen.common.entity.AreasInfoBean;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.SelectRoomAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择房间
 */
public class SelectRoomActivity extends MyActivity {

    private static final int ACTIVITY_SELECT_ROOM = 0x265F;

    private TextView textTitle, textFinish;

    private ExpandableListView listView;

    private SelectRoomAdapter adapter;

    /**
     * listGroup holds the areas and listChild their rooms, index for index: listChild.get(i)
     * belongs to listGroup.get(i), and both marking passes rely on that.
     */
    private List<AddressInfoBean> listGroup, listMine, listOther;

    private List<List<AddressInfoBean>> listChild;

    /**
     * Version of the cached area data, 0 when nothing is cached; sent to the server with each area
     * request.
     */
    private int versionCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewManager.getInstance().addActivity(ACTIVITY_SELECT_ROOM, this);

        setContentView(R.layout.activity_select_room);
        initCrotrol();
    }

    private void initCrotrol() {
        textTitle = (TextView) findViewById(R.id.tvTitle);
        textFinish = (TextView) findViewById(R.id.tvRegister);

        listView = (ExpandableListView) findViewById(R.id.expan_list_view);
        adapter = new SelectRoomAdapter(this, null, null);
        listView.setAdapter(adapter);

        setData();
        // Listeners are attached after setData, so the expansions done there on cached data do not
        // call them.
        listView.setOnGroupExpandListener(new ExpandListView());
        listView.setOnGroupCollapseListener(new CollapseListView());
    }

    @SuppressWarnings("unchecked")
    private void setData() {
        textTitle.setText(R.string.select_room);
        textFinish.setText(R.string.finish);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                listMine = (List<AddressInfoBean>) bundle.getSerializable("listIdMine");
                listOther = (List<AddressInfoBean>) bundle.getSerializable("listOther");
            }
        }

        // Shows the cached areas at once, then areaRoom requests fresh data and repeats the same
        // steps.
        AreasInfoBean info = LoginInfoManage.getInstance().getVersionCode(this);
        if (info != null) {
            versionCode = info.getVersionCode();
            listGroup = info.getListGroup();
            listChild = info.getListChild();

            // Marks are applied before the adapter gets the lists, so the first draw already shows
            // them.
            setInterface();
            setIsClick();

            adapter.setData(listGroup, listChild);
            adapter.notifyDataSetChanged();

            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        }

        areaRoom();
    }

    private void setInterface() {
        // Needs all three lists; with listIdMine absent nothing is changed.
        if (listGroup != null && listChild != null && listMine != null) {
            int lengthMine = listMine.size();

            // An empty selection clears tag on every group and room.
            if (lengthMine == 0) {
                int lengthGroup = listGroup.size();

                for (int i = 0; i < lengthGroup; i++) {
                    listGroup.get(i).setTag(0);

                    List<AddressInfoBean> temp = listChild.get(i);
                    if (temp != null) {
                        int sizeLength = temp.size();
                        for (int j = 0; j < sizeLength; j++) {
                            temp.get(j).setTag(0);
                        }
                    }
                }
            } else {
                // For each selected id, a matching group is tagged together with all its rooms and
                // the group scan stops. A matching room inside another group is tagged alone, and
                // the scan moves on to the next group. Example: selected id 5, group ids [3, 5]:
                // group 3's rooms are checked for id 5, then group 5 and all its rooms get tag 1.
                for (int j = 0; j < lengthMine; j++) {
                    int pid = listMine.get(j).getId();
                    int lengthGroup = listGroup.size();

                    for (int m = 0; m < lengthGroup; m++) {
                        int id = listGroup.get(m).getId();
                        if (id == pid) {
                            listGroup.get(m).setTag(1);

                            List<AddressInfoBean> temp = listChild.get(m);
                            if (temp != null) {
                                int sizeLength = temp.size();
                                for (int j2 = 0; j2 < sizeLength; j2++) {
                                    temp.get(j2).setTag(1);
                                }
                            }

                            break;
                        } else {
                            List<AddressInfoBean> temp = listChild.get(m);
                            if (temp != null) {
                                int sizeLength = temp.size();
                                for (int j2 = 0; j2 < sizeLength; j2++) {
                                    int id2 = temp.get(j2).getId();
                                    if (pid == id2) {
                                        temp.get(j2).setTag(1);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same matching as setInterface, but driven by "listOther" and writing status instead of tag;
     * a null listOther changes nothing.
     */
    private void setIsClick() {
        if (listGroup != null && listChild != null && listOther != null) {
            int lengthMine = listOther.size();

            if (lengthMine == 0) {
                int lengthGroup = listGroup.size();

                for (int i = 0; i < lengthGroup; i++) {
                    listGroup.get(i).setStatus(0);

                    List<AddressInfoBean> temp = listChild.get(i);
                    if (temp != null) {
                        int sizeLength = temp.size();
                        for (int j = 0; j < sizeLength; j++) {
                            temp.get(j).setStatus(0);
                        }
                    }
                }
            } else {
                for (int j = 0; j < lengthMine; j++) {
                    int pid = listOther.get(j).getId();
                    int lengthGroup = listGroup.size();

                    for (int m = 0; m < lengthGroup; m++) {
                        int id = listGroup.get(m).getId();
                        if (id == pid) {
                            listGroup.get(m).setStatus(1);

                            List<AddressInfoBean> temp = listChild.get(m);
                            if (temp != null) {
                                int sizeLength = temp.size();
                                for (int j2 = 0; j2 < sizeLength; j2++) {
                                    temp.get(j2).setStatus(1);
                                }
                            }

                            break;
                        } else {
                            List<AddressInfoBean> temp = listChild.get(m);
                            if (temp != null) {
                                int sizeLength = temp.size();
                                for (int j2 = 0; j2 < sizeLength; j2++) {
                                    int id2 = temp.get(j2).getId();
                                    if (pid == id2) {
                                        temp.get(j2).setStatus(1);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void click(View view) {
        if (view != null) {
            int id = view.getId();

            switch (id) {
                case R.id.login_back:
                    finish();
                    break;

                case R.id.tvRegister:
                    // checkIsNotSelectRoom is true when no group or room has tag 1, and then the
                    // user is prompted instead of the screen closing.
                    if (checkIsNotSelectRoom()) {
                        Toast.makeText(this, getResources().getString(R.string.please_select_room),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        List<AddressInfoBean> list = getSelectRoom();

                        Intent intent = new Intent();

                        Bundle bundle = new Bundle();
                        // getSelectRoom returns an ArrayList, which is Serializable, so the cast
                        // holds.
                        bundle.putSerializable("list", (Serializable) list);
                        intent.putExtras(bundle);

                        setResult(Activity.RESULT_OK, intent);

                        finish();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Collapsing a group sets its flag to 1 and expanding sets it to 0; positions outside
     * listGroup are ignored.
     */
    private final class CollapseListView implements ExpandableListView.OnGroupCollapseListener {

        @Override
        public void onGroupCollapse(int groupPosition) {
            if (listGroup != null && listGroup.size() > groupPosition) {
                listGroup.get(groupPosition).setFlag(1);
                adapter.notifyDataSetChanged();
            }
        }

    }

    private final class ExpandListView implements ExpandableListView.OnGroupExpandListener {

        @Override
        public void onGroupExpand(int groupPosition) {
            if (listGroup != null && listGroup.size() > groupPosition) {
                listGroup.get(groupPosition).setFlag(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns false at the first group or room found with tag 1; with listGroup null it returns
     * true.
     */
    private boolean checkIsNotSelectRoom() {

        if (listGroup != null) {
            int lengthGroup = listGroup.size();

            for (int i = 0; i < lengthGroup; i++) {
                int tag = listGroup.get(i).getTag();

                if (tag == 1) {
                    return false;
                } else {
                    if (listChild != null && listChild.size() > i) {
                        List<AddressInfoBean> list = listChild.get(i);
                        if (list != null) {
                            int length = list.size();

                            for (int j = 0; j < length; j++) {
                                int flags = list.get(j).getTag();
                                if (flags == 1) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * A tagged group is returned whole, without its rooms; for an untagged group, only its tagged
     * rooms are returned.
     */
    private List<AddressInfoBean> getSelectRoom() {
        List<AddressInfoBean> listInfo = new ArrayList<AddressInfoBean>();

        if (listGroup != null) {
            int lengthGroup = listGroup.size();

            for (int i = 0; i < lengthGroup; i++) {
                int tag = listGroup.get(i).getTag();

                if (tag == 1) {
                    listInfo.add(listGroup.get(i));
                } else {
                    if (listChild != null && listChild.size() > i) {
                        List<AddressInfoBean> list = listChild.get(i);

                        int length = list != null ? list.size() : 0;

                        for (int j = 0; j < length; j++) {
                            int flags = list.get(j).getTag();
                            if (flags == 1) {
                                listInfo.add(list.get(j));
                            }
                        }
                    }
                }
            }
        }

        return listInfo;
    }

    /**
     * The reply replaces the cached lists, so the marks are applied again to the new objects
     * before the adapter refreshes. On error only a toast is shown, and any cached data stays on
     * screen.
     */
    private void areaRoom() {
        XMenModel.getInstance().getPublishService()
            .getAllDistrict(versionCode, 0, new CallbackListener() {

                @Override
                public void onError(String result) {
                    Toast.makeText(SelectRoomActivity.this, result, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCallback(Object result) {
                    AreasInfoBean bean = (AreasInfoBean) result;
                    if (bean != null) {
                        // The fresh data and its version are saved so the next visit can show them
                        // before the request returns.
                        LoginInfoManage.getInstance().saveVersionCode(bean, SelectRoomActivity.this);

                        listGroup = bean.getListGroup();
                        listChild = bean.getListChild();

                        setInterface();
                        setIsClick();

                        adapter.setData(listGroup, listChild);
                        adapter.notifyDataSetChanged();

                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }
                    }
                }
            });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onCreate under the same key.
        ViewManager.getInstance().destoryActivity(ACTIVITY_SELECT_ROOM, this);
    }
}
