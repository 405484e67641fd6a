/*
 * Displays the menu_fram layout and adds no behaviour of its own.
 */
package com.elsadex.xmen.view.activity;

import android.os.Bundle;

import com.elsadex.xmen.R;

public class MenuActivity extends MyActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_fram);
    }
}
