/*
 * Start screen with three click handlers, each opening one demo screen: the note list, the product
 * grid or the scroll view.
 */
package com.rendavik.app.test;

import android.view.View;

import com.rendavik.app.BaseActivity;
import com.rendavik.app.R;
import com.rendavik.app.tools.Tools;

public class MainActivity extends BaseActivity {

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_main);
	}

	@Override
	public void initViews() {

	}

	@Override
	public void initData() {

	}

	/**
	 * The public void (View) signature is the one an XML onClick attribute requires.
	 */
	public void click1(View v) {
		Tools.startActivity(this, ListActivity.class);
	}

	public void click2(View v) {
		Tools.startActivity(this, GridActivity.class);

	}

	public void click3(View v){
		Tools.startActivity(this, ScrollViewActivity.class);
	}
}
