/*
 * Hosts three fragments in R.id.adaim_frame and switches between them from three tab labels, with
 * a back link that closes the activity. One listener class greys out every tab, replaces the frame
 * content, stores the tab index in currentItem and highlights the chosen label. The activity
 * registers with ViewManager under ADAIM_ACTIVITY in onCreate and unregisters in onDestroy, so the
 * two calls must use the same key.
 */
package com.elsadex.xmen.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.view.fragment.NotPassFragment;
import com.elsadex.xmen.view.fragment.ReportFragment;
import com.elsadex.xmen.view.fragment.UnanditFragment;
import com.elsadex.xmen.view.viewmanager.ViewManager;

public class AdaimActivity extends MyActivity {

	private TextView textReport, textUnandit, textNotPass, textBack, textTitle,
			textHide;
	private LinearLayout linearBack;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private ReportFragment reportFragment;
	private UnanditFragment unanditFragment;
	private NotPassFragment notPassFragment;
	/**
	 * Index of the shown tab: 0 for ReportFragment, 1 for UnanditFragment, 2 for NotPassFragment.
	 * It starts at 0 to match the fragment shown first.
	 */
	public int currentItem = 0;
	private final static int ADAIM_ACTIVITY = 0x1cb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adaim);
		ViewManager.getInstance().addActivity(ADAIM_ACTIVITY,this);
		initCrotrol();
	}

	private void initCrotrol() {
		textReport = (TextView) findViewById(R.id.byReport);
		textUnandit = (TextView) findViewById(R.id.unandit);
		textNotPass = (TextView) findViewById(R.id.notPass);
		textBack = (TextView) findViewById(R.id.tvCancel);
		textTitle = (TextView) findViewById(R.id.tvTitle);
		textHide = (TextView) findViewById(R.id.tvRegister);
		linearBack = (LinearLayout) findViewById(R.id.login_back);
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// Each fragment is created once, so switching tabs puts the same instance back into the
		// frame instead of building a new one.
		reportFragment = new ReportFragment();
		unanditFragment = new UnanditFragment();
		notPassFragment = new NotPassFragment();
		// reportFragment is shown before any tab is clicked.
		fragmentTransaction.replace(R.id.adaim_frame, reportFragment);
		fragmentTransaction.commit();

		textBack.setText(R.string.back);
		textTitle.setText(R.string.adaim);
		textHide.setVisibility(View.GONE);

		// These are four separate listener instances, but the class holds no state, so they behave
		// identically.
		textReport.setOnClickListener(new OnclickCrotrol());
		textUnandit.setOnClickListener(new OnclickCrotrol());
		textNotPass.setOnClickListener(new OnclickCrotrol());
		linearBack.setOnClickListener(new OnclickCrotrol());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewManager.getInstance().destoryActivity(ADAIM_ACTIVITY,this);
	}

	private final class OnclickCrotrol implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (view != null) {
				// Every tab is reset to the normal color first, so only the one set below stays
				// highlighted. A click on the back link also runs this reset.
				textReport.setTextColor(getResources().getColor(
						R.color.time_text_color));
				textUnandit.setTextColor(getResources().getColor(
						R.color.time_text_color));
				textNotPass.setTextColor(getResources().getColor(
						R.color.time_text_color));
				int key = view.getId();
				switch (key) {
				case R.id.byReport:
					currentItem = 0;
					// A committed FragmentTransaction cannot be reused, so each switch begins a
					// new one.
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.adaim_frame,
							reportFragment);
					fragmentTransaction.commit();
					textReport.setTextColor(getResources().getColor(
							R.color.prices_colors));
					break;
				case R.id.unandit:
					currentItem = 1;
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.adaim_frame,
							unanditFragment);
					fragmentTransaction.commit();
					textUnandit.setTextColor(getResources().getColor(
							R.color.prices_colors));
					break;
				case R.id.notPass:
					currentItem = 2;
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.adaim_frame,
							notPassFragment);
					fragmentTransaction.commit();
					textNotPass.setTextColor(getResources().getColor(
							R.color.prices_colors));
					break;

				case R.id.login_back:
					// onDestroy then unregisters this activity from ViewManager.
					AdaimActivity.this.finish();
					break;

				default:
					break;
				
				}
			}

		}

	}

}
