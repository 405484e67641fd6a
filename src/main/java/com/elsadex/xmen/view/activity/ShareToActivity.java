/*
 * Shows a header whose back, share and details labels come from string resources, and closes the
 * whole screen when the view with id shareExit is tapped.
 */
package com.elsadex.xmen.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elsadex.xmen.R;

public class ShareToActivity extends MyActivity {
	
	private TextView back;
	private TextView detials;
	private TextView share;
	
	//分享  退出按钮
	private TextView exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		// init() runs after setContentView, because it looks up header views that exist only once
		// the share layout is inflated.
		this.init();
	}

	private void init() {
		// The head_* ids are header slots inside the share layout, and init() fills them with this
		// screen's labels.
		this.back = (TextView) this.findViewById(R.id.head_menu);
		this.share = (TextView) this.findViewById(R.id.head_get);
		this.detials = (TextView) this.findViewById(R.id.head_message);
		
		this.back.setText(R.string.back);
		
		this.share.setVisibility(View.VISIBLE);
		this.share.setText(R.string.shareTos);
		
		this.detials.setText(R.string.detials);
		
		this.exit = (TextView) this.findViewById(R.id.shareExit);
		
		//---将按钮设置监听器
		this.exit.setOnClickListener(new OnClick());
		
	}
	
	/**-----------------------方法监听类--------------------------*/
	
	private final class OnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (v != null) {
				int id = v.getId();
				switch (id) {
				//---分享  点击退出按钮时，退出整个分享Activity
				case R.id.shareExit:
					// Finishing this activity ends the share screen and returns to whatever
					// activity is below it.
					ShareToActivity.this.finish();
					break;

				default:
					break;
				}
			}
		}
		
	}
	
}
