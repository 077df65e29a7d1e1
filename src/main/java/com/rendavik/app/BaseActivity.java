/*
 * Base for the pages: onCreate sets up the shared image loader once per process, then runs the
 * three hooks in a fixed order.
 */
package com.rendavik.app;

import android.app.Activity;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * onCreate sets the layout in onCreateThisActivity, then calls initViews and initData.
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The image loader is set up once, before any page shows a picture.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		// Each hook can rely on the one before it: views exist after the layout is set, and data
		// comes after the views.
		onCreateThisActivity();
		initViews();
		initData();
	}

	public abstract void onCreateThisActivity();

	public abstract void initViews();

	public abstract void initData();
}
