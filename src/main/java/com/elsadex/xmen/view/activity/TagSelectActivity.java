/*
 * Lets the user pick a tag word. Each edit URL-encodes the text and asks the publish service for
 * hot words matching the user and the "type" intent extra, and the results fill the list. If none
 * come back, one row made of the text-tag or location-tag label plus the typed word is offered
 * instead. Choosing a row or pressing the confirm view returns the word with result code 2,
 * shortened to 16 characters plus "..." when longer. Back returns an empty word with code 3.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.HotWorldAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class TagSelectActivity extends MyActivity {
    private static String TAG = "TagSelectActivity";
    private ListView listView;
    private HotWorldAdapter adapter;
    private EditText editText;
    private String textTag, locationTag;
    private int userId;
    private int type;
    /**
     * Result codes the caller receives: 2 for a chosen word, 3 for a cancel.
     */
    private final static int RESULT_CONDE = 2;
    private final static int RESULT_CONDE_ERROR = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_select);
        // Registered under 203; onDestroy removes the same key.
        ViewManager.getInstance().addActivity(203, this);
        init();
    }

    private void init() {
        if (LoginInfoManage.getInstance().getUserInfo() != null) {
            // Stays 0 without user info. parseInt throws if the value is not an integer string,
            // such as "null" when "id" is missing.
            userId = Integer.parseInt(LoginInfoManage.getInstance().getUserInfo().get("id") + "");
        }
        Intent intent = getIntent();
        type = (intent.getExtras().getInt("type"));
        listView = (ListView) findViewById(R.id.tagSelectList);
        editText = (EditText) findViewById(R.id.imageSelectText);
        adapter = new HotWorldAdapter(null, this);
        listView.setAdapter(adapter);
        editText.addTextChangedListener(new TextChanged());
        // Loaded once; used as prefixes for the fallback row.
        textTag = getResources().getString(R.string.add_textTag);
        locationTag = getResources().getString(R.string.add_locationTag);
    }

    public void click(View view) {
        String hotWorld = editText.getText().toString();
        // No trimming here, so "  " passes and is returned as the word.
        if (hotWorld == null || hotWorld.length() <= 0) {
            String inputTag = getResources().getString(R.string.input_tag);
            Toast.makeText(this, inputTag, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        // A 20-character word becomes its first 16 characters plus "...", 19 characters in all.
        if (hotWorld != null && hotWorld.length() <= 16) {
            intent.putExtra("hotWorld", hotWorld);
        } else {
            intent.putExtra("hotWorld", hotWorld.substring(0, 16) + "...");
        }
        setResult(RESULT_CONDE, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("hotWorld", "");
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives code 3 with an empty "hotWorld".
        setResult(RESULT_CONDE_ERROR, intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        ViewManager.getInstance().destoryActivity(203, this);
        super.onDestroy();
    }

    //搜索热词
    private final class TextChanged implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Hidden before each change and shown again in onTextChanged.
            listView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            final String hotWorld = s.toString();
            listView.setVisibility(View.VISIBLE);
            try {
                // Encoded as UTF-8 before sending; a space becomes "+".
                String t = URLEncoder.encode(hotWorld, "utf-8");
                XMenModel.getInstance().getPublishService().searchHotWorld(userId + "", type + "", t, new CallbackListener() {
                    @Override
                    public void onError(String erro) {
                        Toast.makeText(TagSelectActivity.this, erro, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCallback(Object object) {
                        List<String> list = (List<String>) object;
                        // An empty result produces one row, label + "：" + word, handled by a
                        // mode-1 listener. Otherwise the service rows are used as-is with mode 0.
                        if (list.size() == 0) {
                            if (type == 0) {
                                if (hotWorld != null && hotWorld.length() <= 16) {
                                    list.add(textTag + "：" + hotWorld);
                                } else {
                                    list.add(textTag + "：" + hotWorld.substring(0, 16) + "...");
                                }
                            } else {
                                if (hotWorld != null && hotWorld.length() <= 16) {
                                    list.add(locationTag + "：" + hotWorld);
                                } else {
                                    list.add(locationTag + "：" + hotWorld.substring(0, 16) + "...");
                                }
                            }
                            // The listener is replaced on each response, so clicks index into the
                            // list currently shown.
                            listView.setOnItemClickListener(new ItemClicked(list, 1));
                        } else {
                            listView.setOnItemClickListener(new ItemClicked(list, 0));
                        }

                        adapter.setData(list);
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "UnsupportedEncodingException" + e);
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private final class ItemClicked implements AdapterView.OnItemClickListener {
        private List<String> list;
        /**
         * 1 means the rows carry a label prefix that must be stripped; 0 means the rows are plain
         * words.
         */
        private int type;

        public ItemClicked(List<String> list, int type) {
            this.list = list;
            this.type = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String hotWorld = list.get(position);
            if (type == 1) {
                // Splitting on the full-width colon leaves the word in str[1]. A row made from a
                // long word already holds 16 characters plus "..." (19 characters), so the check
                // below cuts it to the same 16 characters and adds "..." again.
                String[] str = hotWorld.split("：", -1);
                hotWorld = str[1];
            }
            Intent intent = new Intent();
            if (hotWorld != null && hotWorld.length() <= 16) {
                intent.putExtra("hotWorld", hotWorld);
            } else {
                intent.putExtra("hotWorld", hotWorld.substring(0, 16) + "...");
            }
            setResult(RESULT_CONDE, intent);
            finish();
        }
    }
}
