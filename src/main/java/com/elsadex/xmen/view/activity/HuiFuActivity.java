/*
 * Lets the user write a reply to a comment on a post and send it. init reads the post id, the
 * photographer's id and the comment id from the intent extras, and the current user id from
 * LoginInfoManage. The publish button checks the text, URL-encodes it and calls sendCommentHuiFu.
 * isLoading blocks repeat sends until a response arrives. A "resultReply" of 0 returns RESULT_OK
 * to the caller and closes the screen. Any other value or an error leaves the text in place so the
 * user can retry.
 */
package com.elsadex.xmen.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HuiFuActivity extends MyActivity {
    private TextView back;// 返回
    private TextView comments;//标题栏
    private TextView publish;//发布按钮
    private EditText commentInfos;//评论信息
    public static final String TAG = "HuiFuActivity";

    private int postId;//帖子id
    private int userid;//用户的id
    private LinearLayout linearBack;
    private String orderCustomerId;//拍摄者
    private String commentId;//评论的id

    /**
     * Set before a send starts and cleared in both callbacks, so taps on publish are ignored while
     * a send is pending.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments);
        // Registered with ViewManager under key 127, and onDestroy removes it under the same key.
        ViewManager.getInstance().addActivity(127, this);
        init();

    }

    /**
     * 初始化控件
     */

    private void init() {

        back = (TextView) findViewById(R.id.tvCancel);
        linearBack = (LinearLayout) findViewById(R.id.login_back);
        publish = (TextView) findViewById(R.id.tvRegister);
        comments = (TextView) findViewById(R.id.tvTitle);
        commentInfos = (EditText) findViewById(R.id.commentsInfos);
        commentInfos.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);//设置多行
        commentInfos.setSingleLine(false);


        publish.setVisibility(View.VISIBLE);


        publish.setText(R.string.publish);
        publish.setOnClickListener(new OnClick());
        linearBack.setOnClickListener(new OnClick());
        comments.setText(R.string.comment);

        Intent intent = getIntent();
        // The launching intent is expected to carry extras. A missing "postId" reads as 0.
        Bundle bundle = intent.getExtras();
        postId = bundle.getInt("postId");
        if(LoginInfoManage.getInstance()!=null&&LoginInfoManage.getInstance().getUserInfo()!=null) {
            // userid stays 0 when no user info is stored, and it is sent as "0".
            userid = Integer.parseInt(LoginInfoManage.getInstance().getUserInfo().get("id") + "");
        }
        orderCustomerId = bundle.getString("orderCustomerId");//拍摄者的id
        commentId = bundle.getString("commentId");
    }

    @Override
    protected void onDestroy() {
        ViewManager.getInstance().destoryActivity(127, this);
        super.onDestroy();
    }

    private final class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.login_back://取消返回
                    finish();
                    break;

                case R.id.tvRegister://发布
                    String commentInfo = commentInfos.getText().toString();

                    // Rejects empty or whitespace-only text. For example, "   " trims to length 0
                    // and shows the not-empty message.
                    if (commentInfo == null || commentInfo.length() == 0 || commentInfo.trim().length() == 0) {
                        String contents = getResources().getString(R.string.text_not_empty);
                        Toast toast = Toast.makeText(getApplicationContext(), contents, Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    } else if (commentInfo.length() > 255) {
                        String contents = getResources().getString(R.string.text_length);
                        Toast toast = Toast.makeText(getApplicationContext(), contents, Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }

                    //隐藏输入法
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the progress dialog appears.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    try {
                        // A second tap while a send is pending falls through without sending or
                        // showing anything.
                        if(!isLoading) {
                            isLoading = true;

                            ProgressDialogManager.getInstance().startProgressDialog(HuiFuActivity.this, "");
                            // The reply is URL-encoded as UTF-8 before sending, and the fixed
                            // "E116,W211" value is passed along unchanged.
                            XMenModel.getInstance().getCommentService().sendCommentHuiFu(commentId,"" + userid, "" + postId,
                                    URLEncoder.encode(commentInfo, "UTF-8"), "E116,W211", orderCustomerId, new CallbackListener() {
                                        @Override
                                        public void onError(String error) {
                                            ProgressDialogManager.getInstance().stopProgressDialog();
                                            isLoading = false;
                                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onCallback(Object modal) {
                                            ProgressDialogManager.getInstance().stopProgressDialog();
                                            isLoading = false;
                                            try {
                                                // Only resultReply 0 counts as success. The caller
                                                // gets RESULT_OK with an empty intent, and this
                                                // screen closes.
                                                if (((JSONObject) modal).getInt("resultReply") == 0) {
                                                    Intent intent = new Intent();
                                                    HuiFuActivity.this.setResult(RESULT_OK, intent);
                                                    HuiFuActivity.this.finish();
                                                } else {
                                                    // Any other resultReply keeps the screen open with a
                                                    // network error toast, and the flag is already
                                                    // cleared for a retry.
                                                    Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_LONG).show();
                                                }

                                            } catch (JSONException e) {
                                                // A response without an integer "resultReply" is
                                                // only logged, and the user sees no message.
                                                Log.e(TAG,"JSONException: " + e);
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        }
                    } catch (UnsupportedEncodingException e) {
                        // Java platforms must support UTF-8, so URLEncoder is not expected to
                        // throw this.
                        Log.e(TAG,"UnsupportedEncodingException: " + e);
                    }
                    break;
            }
        }

    }

}
