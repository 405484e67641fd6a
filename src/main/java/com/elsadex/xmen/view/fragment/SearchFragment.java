/*
 * Runs a search screen with two modes: a spinner picks either post content or user names, and a
 * keyword from the edit box or a history row is sent to the person service, which replies with a
 * comma-separated list of ids. When there are ten or more ids, the first page loads at once and
 * the scroll listener appends later pages; shorter lists load in a single request. Each mode keeps
 * its own search history as one string of entries joined by the separator, most recent first and
 * capped at ten. That history is shown under a header row with a clear footer. The shared id
 * array, the per-mode page counters and the scroll flags link searchKey, postContent, userContent
 * and the scroll listener.
 */
package com.elsadex.xmen.view.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CurrentItemUtil;
import com.elsadex.xmen.common.util.GetUserLocation;
import com.elsadex.xmen.common.util.LoginAutoUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.HostoricalRecordAdapter;
import com.elsadex.xmen.view.adapter.MainAdapter;
import com.elsadex.xmen.view.adapter.SearchUserAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchFragment extends MyFragment {
    private Spinner spinner;
    private EditText editContent;
    private TextView textSearch,textExit,textClear;
    private ListView listView;
    private View footView;
    private SearchUserAdapter userAdapter;
    private HostoricalRecordAdapter recordAdapter;
    private MainAdapter adapter;
    /**
     * Holds the ids from the latest search in either mode. The scroll listener pages through this
     * one array, so each new search replaces what both modes page over.
     */
    private String[] arrayId;
    /**
     * posterLength and nameLength hold each mode's id count from the last search, and are -1
     * before any result arrives. currentItemPoster and currentItemName are the index of the next
     * page to request.
     */
    private int posterLength = -1,nameLength = -1,currentItemPoster = 0,currentItemName = 0;
    /**
     * The search mode, set by the spinner: "content" for posts and "username" for users. It is
     * null until the spinner reports a selection, and every type check here treats null like user
     * mode.
     */
    private String type;
    private List<GoodsBean> postInfoUser = new ArrayList<>();
    private List<PostInfo> listPost = new ArrayList<>();
    /**
     * Built from the logged-in user's info and put first in every fresh list of post results.
     */
    private PostInfo postInfo = new PostInfo();
    /**
     * Each of the two names serves both as a SharedPreferences file name and as the key of the
     * history string inside that file.
     */
    private String shareUserName = "SearchFragmentshareName",shareGoodsName = "SearchFragmentshareGoods",userId,position;
    private SharedPreferences shareName,shareGoods;
    private static final String spiltString = "<at:>";
    /**
     * Per-mode paging flags: 0 while more pages may remain, and 1 once all ids were sent in one
     * request or a short last page was requested.
     */
    private int scrollType = 0,scrollTypeName = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if (inflater != null) {
            // Inflated without a parent, so layout params from the container are not applied; a
            // null inflater makes this method return a null view.
            view = inflater.inflate(R.layout.fragment_search,null);
            initCrotrol(view);
        }
        return view;
    }

    private void initCrotrol(View view){
        // When no user info is present, userId stays null and postInfo keeps its default values.
        Map<String,Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (null != map) {
            // String concatenation turns each map value into text; the id text must be numeric for
            // the parseInt below.
            userId = "" + map.get("id");
            String userName = "" + map.get("username");
            String headerPath = "" + map.get("headerPath");

            postInfo.setCustomerId(Integer.parseInt(userId));
            postInfo.setFlag(3);
            postInfo.setUserName(userName);
            postInfo.setHeaderPath(headerPath);
        }
        // The location is read once here and sent along with every keyword search.
        position = new GetUserLocation(getActivity()).getPosition();
        spinner = (Spinner)view.findViewById(R.id.search_spinner);
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(getActivity(),R.array.search_person,android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_text);
        spinner.setAdapter(arrayAdapter);
        editContent = (EditText)view.findViewById(R.id.search_edit);
        textSearch = (TextView)view.findViewById(R.id.button_search);
        listView = (ListView)view.findViewById(R.id.search_list);
        textExit = (TextView)view.findViewById(R.id.search_no_text);
        userAdapter = new SearchUserAdapter(postInfoUser,getActivity());
        adapter = new MainAdapter(getActivity(),listPost);
        // Starts with no data; OnItemSelectSpinner gives it a history array before the list shows
        // it.
        recordAdapter = new HostoricalRecordAdapter(null,getActivity());
        shareName = getActivity().getSharedPreferences(shareUserName,Context.MODE_PRIVATE);
        shareGoods = getActivity().getSharedPreferences(shareGoodsName,Context.MODE_PRIVATE);
        // Setting the listener after the adapter lets the spinner's initial selection set type and
        // show the first history list.
        spinner.setOnItemSelectedListener(new OnItemSelectSpinner());
        textSearch.setOnClickListener(new OnClickCrotrol());
        // The clear footer is inflated once and reused, being added to and removed from the list
        // as the view changes.
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.clear_search_hirst,null);
        textClear = (TextView)footView.findViewById(R.id.clear_search_text);
        textClear.setOnClickListener(new OnClickCrotrol());
    }

    /**
     * Shows a progress dialog, writes the keyword back into the edit box and asks the service for
     * matching ids. Inside the callback, type is this method's parameter, not the field.
     */
    private void searchKey(String name,String type){
        if (null != getActivity()) {
            ProgressDialogManager.getInstance().startProgressDialog(getActivity(), "");
        }
        editContent.setText(name);
        XMenModel.getInstance().getPersonService().searchKey(name, userId, position, "", type, new CallbackListener() {
            @Override
            public void onError(String error) {
                ProgressDialogManager.getInstance().stopProgressDialog();
                // An error text of "0" is treated as an empty result, and a message replaces the
                // list; any other error is shown as a toast.
                if (error != null && error.equals("0")) {
                    textExit.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    textExit.setText(R.string.search_no_exit);
                } else if (null != getActivity()) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCallback(Object result) {
                // A successful reply swaps the message view back for the list before any rows are
                // loaded.
                textExit.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                String postId = (String) result;
                if (null != type && type.equals("content")) {
                    if (postId != null) {
                        arrayId = postId.split(",");
                        if (arrayId != null) {
                            int size = arrayId.length;
                            posterLength = arrayId.length;
                            listPost.clear();
                            // For ten or more ids, only page currentItemPoster (0 after a fresh
                            // search) is requested, and the counter then moves on so scrolling
                            // asks for page 1. For example, 23 ids load page 0 now and pages 1 and
                            // 2 on scrolling.
                            if (size >= 10) {
                                scrollType = 0;
                                postContent(CurrentItemUtil.page(currentItemPoster, arrayId), 0);
                                currentItemPoster++;
                            } else {
                                // Fewer than ten ids are all sent in one request, and scrollType 1
                                // stops the scroll listener from asking for more.
                                scrollType = 1;
                                postContent(postId, 0);
                            }
                        }
                    }
                } else {
                    if (null != postId) {
                        arrayId = postId.split(",");
                        if (null != arrayId) {
                            int size = arrayId.length;
                            nameLength = arrayId.length;
                            postInfoUser.clear();
                            // Same paging rule for user results, using the name counter and the
                            // name scroll flag.
                            if (size >= 10) {
                                scrollTypeName = 0;
                                userContent(CurrentItemUtil.page(currentItemName,arrayId),0);
                                currentItemName++;
                            }else{
                                scrollTypeName = 1;
                                userContent(postId,0);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches user records for comma-separated ids. Type 0 replaces the list and installs the user
     * adapter; type 1 appends to the list already shown.
     */
    private void userContent(String id,final int type){
        if (postInfoUser != null){
            // Because && binds before ||, a request goes out when no count is known yet, or when
            // fewer users are loaded than the number of ids the search returned.
            if (null != postInfoUser && postInfoUser.size() < nameLength || nameLength == -1) {
                XMenModel.getInstance().getPersonService().searchUser(id, new CallbackListener() {
                    @Override
                    public void onError(String error) {
                        if (null != getActivity()) {
                            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                            ProgressDialogManager.getInstance().stopProgressDialog();
                        }
                    }

                    @Override
                    public void onCallback(Object result) {
                        // The result is cast unchecked to a list of GoodsBean. Case 0 clears the
                        // list first, so reloading the first page does not duplicate rows.
                        List<GoodsBean> listUser = (List<GoodsBean>) result;
                        switch (type){
                            case 0:
                                postInfoUser.clear();
                                postInfoUser.addAll(listUser);
                                userAdapter.setDate(postInfoUser);
                                // The history footer is removed so the clear link does not appear
                                // under results.
                                if (listView.getFooterViewsCount() > 0) {
                                    listView.removeFooterView(footView);
                                }
                                listView.setAdapter(userAdapter);
                                // Result rows are not history entries, so the history click
                                // handler is detached.
                                listView.setOnItemClickListener(null);
                                break;
                            case 1:
                                postInfoUser.addAll(listUser);
                                userAdapter.setDate(postInfoUser);
                                if (listView.getFooterViewsCount() > 0) {
                                    listView.removeFooterView(footView);
                                }
                                userAdapter.notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                        // A new scroll listener is installed after every load.
                        listView.setOnScrollListener(new OnScrollListView());
                        ProgressDialogManager.getInstance().stopProgressDialog();
                    }
                });
            }
        }
    }

    /**
     * Follows the same flow as userContent but for posts. A fresh list begins with postInfo and a
     * blank PostInfo ahead of the results.
     */
    private void postContent(String id,final int type){
        if (null != listPost) {
            // The two leading rows are why the bound is posterLength + 2: with 23 ids, requests
            // stop once 25 rows are held. A posterLength of -1 means no search has set it yet.
            if (listPost == null || listPost.size() < posterLength + 2 || posterLength == -1) {
                XMenModel.getInstance().getPersonService().searchContent(userId, id, new CallbackListener() {
                    @Override
                    public void onError(String error) {
                        ProgressDialogManager.getInstance().stopProgressDialog();
                        if (null != getActivity()) {
                            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCallback(Object result) {
                        List<PostInfo> list = (List<PostInfo>) result;
                        switch (type) {
                            case 0:
                                listPost.clear();
                                // The list always starts with two fixed rows: the user's own info
                                // and an empty entry.
                                listPost.add(postInfo);
                                listPost.add(new PostInfo());
                                listPost.addAll(list);
                                adapter.setDate(listPost);
                                if (listView.getFooterViewsCount() > 0) {
                                    listView.removeFooterView(footView);
                                }
                                listView.setAdapter(adapter);
                                listView.setOnItemClickListener(null);
                                break;
                            case 1:
                                listPost.addAll(list);
                                adapter.setDate(listPost);
                                if (listView.getFooterViewsCount() > 0) {
                                    listView.removeFooterView(footView);
                                }
                                adapter.notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                        listView.setOnScrollListener(new OnScrollListView());
                        ProgressDialogManager.getInstance().stopProgressDialog();
                    }
                });
            }else{
                // There is nothing more to load, so only the dialog is closed.
                ProgressDialogManager.getInstance().stopProgressDialog();
            }
        }else{
            ProgressDialogManager.getInstance().stopProgressDialog();
        }
    }

    /**
     * Moves a keyword that already exists to the front of the current mode's history, or adds a
     * new one at the front. For example, "a<at:>b<at:>" splits to [a, b] because split drops
     * trailing empty strings. Searching b then stores "b<at:>a<at:>", and searching c stores
     * "c<at:>a<at:>b<at:>".
     */
    private void readShare(String content){
        if (null != type && type.equals("content")) {
            String goods = shareGoods.getString(shareGoodsName,"");
            if (null != goods && !goods.equals("")) {
                String[] arrayGoods = goods.split(spiltString);
                // With fewer than ten entries, every one is compared, and a loop that runs to the
                // end means the keyword is new.
                if (arrayGoods != null && arrayGoods.length < 10) {
                    int i = 0;
                    for (; i < arrayGoods.length; i++) {
                        String value = arrayGoods[i];
                        if (content.equals(value)) {
                            replaceString(i,content,arrayGoods);
                            break;
                        }
                    }
                    if (i == arrayGoods.length)
                        appendString(content,goods);
                }else{
                    // With ten or more entries, only the first ten are compared, and i == 10 marks
                    // the keyword as new.
                    int i = 0;
                    for (;i < 10;i++) {
                        String value = arrayGoods[i];
                        if (content.equals(value)) {
                            replaceString(i,content,arrayGoods);
                            break;
                        }
                    }
                    if (i == 10)
                        appendString(content,goods);
                }
            }else{
                // An empty history starts as the keyword followed by one separator.
                if (null != type && type.equals("content")) {
                    LoginAutoUtil.getInstance().saveJson(getActivity(), shareGoodsName, content + spiltString);
                }else{
                    LoginAutoUtil.getInstance().saveJson(getActivity(), shareUserName, content + spiltString);
                }
            }
        }else{
            // User mode keeps the same rules on the name history.
            String names = shareName.getString(shareUserName,"");
            if (null != names && !names.equals("")) {
                String[] arrayGoods = names.split(spiltString);
                if (arrayGoods != null && arrayGoods.length < 10) {
                    int i = 0;
                    for (; i < arrayGoods.length; i++) {
                        String value = arrayGoods[i];
                        if (content.equals(value)) {
                            replaceString(i,content,arrayGoods);
                            break;
                        }
                    }
                    if (i == arrayGoods.length)
                        appendString(content,names);
                }else{
                    int i = 0;
                    for (;i < 10;i++) {
                        String value = arrayGoods[i];
                        if (content.equals(value)) {
                            replaceString(i,content,arrayGoods);
                            break;
                        }
                    }
                    if (i == 10)
                        appendString(content,names);
                }
            }else{
                if (null != type && type.equals("content")) {
                    LoginAutoUtil.getInstance().saveJson(getActivity(), shareGoodsName, content + spiltString);
                }else{
                    LoginAutoUtil.getInstance().saveJson(getActivity(), shareUserName, content + spiltString);
                }
            }
        }
    }

    /**
     * Puts content in front of the stored history son. At ten or more entries only the first nine
     * old ones are kept, so the result holds ten: e0..e9 plus x gives x, e0..e8. A null son leaves
     * newString null, and that null is what gets saved.
     */
    private void appendString(String content,String son){
        String newString = null;
        if (null != son){
            String[] array = son.split(spiltString);
            if (array.length >= 10){
                StringBuffer buffer = new StringBuffer();
                for (int i = 0;i < 9;i++){
                    buffer.append(array[i] + spiltString);
                }
                newString = content + spiltString + buffer.toString();
            }else{
                newString = content + spiltString + son;
            }
        }
        if (null != type && type.equals("content")){
            LoginAutoUtil.getInstance().saveJson(getActivity(),shareGoodsName,newString);
        }else{
            LoginAutoUtil.getInstance().saveJson(getActivity(),shareUserName,newString);
        }
    }

    /**
     * Rewrites the history with the entry at index i first and the rest in their old order. For
     * [a, b, c] and i = 2 it saves "c<at:>a<at:>b<at:>". The index must be within the array.
     */
    private void replaceString(int i,String content,String[] arrayString){
        if (null != arrayString) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(arrayString[i] + spiltString);
            for (int j = 0; j < arrayString.length; j++) {
                if (j != i)
                    buffer.append(arrayString[j] + spiltString);
            }
            if (null != type && type.equals("content")) {
                LoginAutoUtil.getInstance().saveJson(getActivity(), shareGoodsName, buffer.toString());
            } else {
                LoginAutoUtil.getInstance().saveJson(getActivity(), shareUserName, buffer.toString());
            }
        }
    }

    /**
     * Returns the history for spinner position 0 (posts) or 1 (users), with the hrist_record
     * string added as element 0 so the list shows it as a header row. It returns null when nothing
     * is stored or for any other position.
     */
    private String[] getHistoriString(int i){
        String goodHistori,nameHistori;
        String[] arrayName = null;
        switch (i){
            case 0:
                goodHistori = shareGoods.getString(shareGoodsName,"");
                if (null != goodHistori && !goodHistori.equals("") && goodHistori.length() != 0) {
                    String record = getResources().getString(R.string.hrist_record);
                    arrayName = (record + spiltString + goodHistori).split(spiltString);
                }
                break;
            case 1:
                nameHistori = shareName.getString(shareUserName,"");
                if (null != nameHistori && !nameHistori.equals("") && nameHistori.length() != 0) {
                    String record = getResources().getString(R.string.hrist_record);
                    arrayName = (record + spiltString + nameHistori).split(spiltString);
                }
                break;
        }
        return arrayName;
    }

    /**
     * Sends the buffer's text to the post service and copies each returned tag onto a post. The
     * reply is matched against the last entries of listPost: with 12 rows and 10 replies, reply 0
     * updates row 2.
     */
    private void tagMessage(StringBuffer buffer){
        XMenModel.getInstance().getPostService().tagMessage(buffer.toString(), new CallbackListener() {
            @Override
            public void onError(String error) {
                if (null != getActivity()){
                    Toast.makeText(getActivity(),error,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCallback(Object result) {
                List<PostInfo> postInfo = (List<PostInfo>) result;
                int size = listPost.size();
                if (null != postInfo){
                    int length = postInfo.size();
                    for (int i = 0;i < length;i++){
                        int tag = postInfo.get(i).getTag();
                        // Tag 0 clears the mark and tag 1 also copies its text; any other value
                        // leaves the row unchanged.
                        if (tag == 0){
                            listPost.get(size - length + i).setTag(0);
                        }else if (tag == 1){
                            listPost.get(size - length + i).setTag(1);
                            listPost.get(size - length + i).setTagContent(postInfo.get(i).getTagContent());
                        }
                    }
                    adapter.setDate(listPost);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Handles the search button and the footer's clear link.
     */
    private final class OnClickCrotrol implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if (null != v){
                int key = v.getId();
                switch (key){
                    case R.id.button_search:
                        String content = editContent.getText().toString();
                        if (null != content && content.length() != 0) {
                            // The history is updated before the search, using the mode current at
                            // click time, and both page counters restart at page 0.
                            readShare(content);
                            currentItemPoster = 0;
                            currentItemName = 0;
                            searchKey(content,type);
                        }else{
                            String searchContent = getActivity().getResources().getString(R.string.search_content);
                            Toast.makeText(getActivity(),searchContent, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Clears only the current mode's history, then replaces the list with the
                    // no-record message.
                    case R.id.clear_search_text:
                        if (null != type && type.equals("content")){
                            LoginAutoUtil.getInstance().clearRecord(getActivity(),shareGoodsName);
                        }else{
                            LoginAutoUtil.getInstance().clearRecord(getActivity(),shareUserName);
                        }
                        textExit.setText(R.string.no_search_record);
                        textExit.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Switches the mode when the spinner changes and shows that mode's history, or a no-record
     * message when there is none.
     */
    private final class OnItemSelectSpinner implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (position){
                case 0:
                    type = "content";
                    currentItemPoster = 0;
                    String[] arrayContent = getHistoriString(position);
                    if (null != arrayContent && !arrayContent.equals(null)) {
                        textExit.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        recordAdapter.setDate(arrayContent);
                        // Removing the footer first stops it from being added twice when a mode is
                        // chosen again.
                        if (listView.getFooterViewsCount() > 0)
                            listView.removeFooterView(footView);
                        listView.addFooterView(footView);
                        listView.setAdapter(recordAdapter);
                        // History rows are clickable only while the history is on screen.
                        listView.setOnItemClickListener(new OnItemClickListView());
                    }else{
                        textExit.setText(R.string.no_search_record);
                        textExit.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    type = "username";
                    currentItemName = 0;
                    String[] arrayName = getHistoriString(position);
                    if (null != arrayName && !arrayName.equals(null)) {
                        textExit.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        recordAdapter.setDate(arrayName);
                        if (listView.getFooterViewsCount() > 0)
                            listView.removeFooterView(footView);
                        listView.addFooterView(footView);
                        listView.setAdapter(recordAdapter);
                        listView.setOnItemClickListener(new OnItemClickListView());
                    }else{
                        textExit.setText(R.string.no_search_record);
                        textExit.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Runs the search again for a tapped history row.
     */
    private final class OnItemClickListView implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row 0 is the header added by getHistoriString, so the history index is position - 1:
            // tapping row 3 moves stored entry 2 to the front.
            if (position != 0){
                String value = listView.getItemAtPosition(position) + "";
                if (null != type && type.equals("content")){
                    // The history is read again here, so the index matches the row only while the
                    // stored string is the one that was displayed.
                    String[] arrayGoods = shareGoods.getString(shareGoodsName,"").split(spiltString);
                    replaceString(position - 1,value,arrayGoods);
                    currentItemPoster = 0;
                    searchKey(value,type);
                }else{
                    String[] arrayName = shareName.getString(shareUserName,"").split(spiltString);
                    replaceString(position - 1,value,arrayName);
                    currentItemName = 0;
                    searchKey(value,type);
                }
            }
        }
    }

    /**
     * Loads the next page of the current mode when scrolling stops near the end of the list.
     */
    private final class OnScrollListView implements AbsListView.OnScrollListener{
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState){
                case SCROLL_STATE_IDLE:
                    // 10 / 2 is 5, so loading starts once the last visible row is within five of
                    // the count. With 12 rows, a last visible position of 7 or more triggers it.
                    if (view.getLastVisiblePosition() >= view.getCount() - Integer.valueOf("10") / 2){
                        if (null != type && type.equals("content")) {
                            if (scrollType == 0) {
                                String id = CurrentItemUtil.page(currentItemPoster, arrayId);
                                if (null != id){
                                    String[] arr = id.split(",");
                                    // The code treats exactly ten comma-separated ids as a full
                                    // page that keeps paging on; a shorter page marks the last
                                    // one. A null page leaves the counter as it is.
                                    if (arr.length == 10)
                                        scrollType = 0;
                                    else
                                        scrollType = 1;
                                    // Loads in append mode so existing rows stay, and the counter
                                    // then points to the page after this one.
                                    postContent(id, 1);
                                    currentItemPoster++;
                                }
                            }
                        }else{
                            if (scrollTypeName == 0) {
                                String id = CurrentItemUtil.page(currentItemName, arrayId);
                                if (null != id){
                                    String[] arr = id.split(",");
                                    if (arr.length == 10)
                                        scrollTypeName = 0;
                                    else
                                        scrollTypeName = 1;
                                    userContent(id, 1);
                                    currentItemName++;
                                }
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }
}
