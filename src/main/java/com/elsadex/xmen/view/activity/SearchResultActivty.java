/*
 * Shows a result list: registers with ViewManager under id 303 on create, inflates the result
 * layout, attaches mAdapter to the list, and unregisters under the same id on destroy.
 */
package com.elsadex.xmen.view.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ResultData;
import com.elsadex.xmen.view.adapter.ResultAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.List;

/**
 * 搜索结果
 */
public class SearchResultActivty extends MyActivity {

    private ListView resultList;

    private ResultAdapter mAdapter;

    private List<ResultData> mlist;

    private ResultData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_result);

        // 增加Activity
        ViewManager.getInstance().addActivity(303, this);

        init();
    }

    private void init() {
        resultList = (ListView) findViewById(R.id.result_list);

        resultList.setAdapter(mAdapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must use the same id, 303, as the registration in onCreate.
        ViewManager.getInstance().destoryActivity(303, this);
    }
}
