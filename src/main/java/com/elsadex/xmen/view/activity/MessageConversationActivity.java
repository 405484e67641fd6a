/*
 * Shows a conversation header with a back label and a fixed name text. Tapping back starts
 * MessageActivity.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elsadex.xmen.R;

/**
 * 消息内容
 */
public class MessageConversationActivity extends MyActivity {
//    定义控件
    private TextView back;
    private TextView name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.messageconversation);
        init();
    }
//初始化控件
    private void init() {
        back = (TextView) findViewById(R.id.head_menu);
        name = (TextView) findViewById(R.id.head_message);
        back.setText(R.string.back);
        back.setOnClickListener(new OnClick());
        name.setText(R.string.names);
    }
//    点击事件处理
    private final class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // No finish call follows, so this activity is not closed here.
            Intent intent = new Intent(MessageConversationActivity.this,MessageActivity.class);
            startActivity(intent);
        }
    }
}
