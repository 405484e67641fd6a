/*
 * Bare activity whose only code runs the base class's onCreate.
 */
package com.elsadex.xmen.view.activity;

import android.os.Bundle;

public class MainActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
