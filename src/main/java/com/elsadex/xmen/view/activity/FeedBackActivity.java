/*
 * Lets a logged-in user type multi-line feedback and send it through the information service
 * together with their customer id. initCrotorl sets up the title bar and edit box and reads the id
 * from the stored login info. click routes the send button to sendContent, which rejects blank
 * text with a toast, shows a progress dialog and ignores repeat taps while a request is in flight.
 * Both callbacks clear the in-flight flag and the dialog, and only success closes the screen.
 */
package com.elsadex.xmen.view.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;

public class FeedBackActivity extends MyActivity {
	private static int FEEDbACK_ACTIVITY =800;
	private TextView title;
	private EditText editText;
	private TextView back,done;
	private String content,customerId;
	/**
	 * Set just before the request and cleared in both callbacks; while true, further send taps do
	 * nothing.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(FEEDbACK_ACTIVITY, this);
		setContentView(R.layout.question_feedback);
		initCrotorl();
	}

	private void initCrotorl(){
		back = (TextView) this.findViewById(R.id.tvCancel); 
		title = (TextView) this.findViewById(R.id.tvTitle);
		done = (TextView) this.findViewById(R.id.tvRegister);
		editText = (EditText) this.findViewById(R.id.questionEdit);
		editText.setSingleLine(false);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		title.setText(R.string.qeestion_feedBack);
		back.setText(R.string.back);
		done.setText(R.string.send);
		// Prefixing with an empty string turns the stored id into text, so a null id becomes the
		// string "null".
		customerId = ""+LoginInfoManage.getInstance().getUserInfo().get("id");
	}

	public void click(View view) {
		if (null != view) {
			int key = view.getId();
			switch (key) {
			case R.id.login_back:
				finish();
				break;
			case R.id.tvRegister:
				sendContent();
				break;
			default:
				break;
			}
		}
	}

	private void sendContent(){
		content = editText.getText().toString();
		// Text that is empty or only whitespace, such as "   ", is refused here with a toast
		// before any dialog or request starts.
		if((content ==null) || (content.length() == 0) || (content.trim().length() == 0)){
			String text = getResources().getString(R.string.back_content);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			return ;
		}
		if(!isLoading){
			isLoading = true;
			// The dialog stays up until one of the two callbacks stops it.
			ProgressDialogManager.getInstance().startProgressDialog(this, "");
			XMenModel.getInstance().setInformationService().feedBack(content,customerId, new CallbackListener() {
				@Override
				public void onError(String error) {
					isLoading = false;
					Toast.makeText(FeedBackActivity.this, error, Toast.LENGTH_LONG).show();
					ProgressDialogManager.getInstance().stopProgressDialog();
				}
				@Override
				public void onCallback(Object o) {
					isLoading = false;
					ProgressDialogManager.getInstance().stopProgressDialog();
					// On success the screen closes before the confirmation toast is shown; on
					// error it stays open so the text can be sent again.
					finish();
					Toast.makeText(FeedBackActivity.this, 
							FeedBackActivity.this.getResources().getString(R.string.feek_back_success),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		ViewManager.getInstance().destoryActivity(FEEDbACK_ACTIVITY, this);
		super.onDestroy();
	}
}
