/*
 * Shows the posts handed in through the launching Intent in an editable list and, on publish,
 * sends every post's note and order id to the comment service in one request. onCreate registers
 * the screen with ViewManager, builds the views and loads the list; click then guards publishing
 * with isLoading, and commentPublish joins the notes and order ids into two parallel
 * ';'-terminated strings. The asynchronous callback clears the guard and hides the progress dialog
 * on either outcome, and on success returns RESULT_OK and closes; onDestroy removes the
 * registration made in onCreate.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.CommentGoodsAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 发表评论
 * 
 * 
 */
public class CommentGoodsActivity extends MyActivity {

	private static final String TAG = "CommentGoodsActivity";

	private CommentGoodsAdapter adapter;

	private TextView textTitle;
	private TextView textHide;

	private ListView listView;
	// 接受从上一个列表传过来的数据
	private List<PostInfo> list;

	// 是否在加载数据
	private boolean isLoading = false;

	/**
	 * Key under which this instance is registered with ViewManager; onDestroy must pass the same
	 * value to remove it.
	 */
	private static final int ACTIVITY_COMMENT_GOODS = 971;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ACTIVITY_COMMENT_GOODS, this);
		setContentView(R.layout.activity_comment_goods);

		initCrotrol();
	}

	private void initCrotrol() {
		textTitle = (TextView) findViewById(R.id.tvTitle);
		textHide = (TextView) findViewById(R.id.tvRegister);
		listView = (ListView) findViewById(R.id.comment_listView);

		// Starts with no data; setData supplies the list from the Intent once the views exist.
		adapter = new CommentGoodsAdapter(this, null);
		listView.setAdapter(adapter);

		setData();
	}

	private void setData() {
		textTitle.setText(R.string.comment_goods);
		textHide.setVisibility(View.GONE);

		Intent intent = this.getIntent();
		if (intent != null) {
			// Expects a Serializable List<PostInfo> under the extra key "list"; the cast is
			// unchecked.
			list = (List<PostInfo>) intent.getExtras().getSerializable("list");
			adapter.setData(list);
			adapter.notifyDataSetChanged();
		}

	}

	// 点击事件
	public void click(View view) {
		if (view != null) {
			int key = view.getId();
			switch (key) {
			case R.id.login_back: // 返回键点击事件
				CommentGoodsActivity.this.finish();
				break;

			case R.id.comment_publish: // 发布评论事件

				// listView获得焦点
				listView.requestFocus();
				if (!isLoading) {
					isLoading = true;

					// 发表评论
					commentPublish();
				}
				break;

			default:
				break;
			}

		}
	}

	/**
	 * 发表评论
	 */
	private void commentPublish() {
		if (list != null && list.size() != 0) {
			// Entry i of the comment string and entry i of the order string belong to the same
			// post, so both are appended in one pass; e.g. notes "good" and null with order ids A1
			// and B2 give "good;;" and "A1;B2;".
			StringBuffer bufferComment = new StringBuffer();
			StringBuffer bufferOrder = new StringBuffer();

			int size = list.size();

			for (int index = 0; index < size; index++) {
				String orderId = list.get(index).getOrderId();
				String note = list.get(index).getNote();

				// Missing notes, including the literal text "null", become empty entries so both
				// strings keep the same count of separators.
				if (note == null || note.equals(null) || note.equals("null") || note.length() == 0) {
					note = "";
				}
				// A ';' inside a note would split it into two entries, so it is sent as '；'.
				note = note.replace(";", "；");

				bufferComment.append(note + ";");
				bufferOrder.append(orderId + ";");
			}

			try {
				ProgressDialogManager.getInstance().startProgressDialog(this, "");
				// Only the comment string is URL-encoded as UTF-8, so its ';' separators and any
				// full-width '；' travel percent-encoded while the order ids are sent as they are.
				XMenModel.getInstance().getCommentService()
						.publishComment(URLEncoder.encode(bufferComment.toString(), "UTF-8"), bufferOrder.toString(), new CallbackListener() {

							@Override
							public void onError(String msg) {
								isLoading = false;
								ProgressDialogManager.getInstance().stopProgressDialog();
								Toast.makeText(CommentGoodsActivity.this, msg, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onCallback(Object obj) {
								isLoading = false;
								ProgressDialogManager.getInstance().stopProgressDialog();
								String comment_success = getResources().getString(R.string.comment_success);
								Toast.makeText(CommentGoodsActivity.this, comment_success, Toast.LENGTH_SHORT).show();
								// RESULT_OK tells the launching screen the comments were accepted
								// before this screen closes.
								CommentGoodsActivity.this.setResult(RESULT_OK);
								CommentGoodsActivity.this.finish();
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.e(TAG, "UnsupportedEncodingException" + e);
			}

		}
	}

	protected void onDestroy() {
		super.onDestroy();

		ViewManager.getInstance().destoryActivity(ACTIVITY_COMMENT_GOODS, this);
	}
}
