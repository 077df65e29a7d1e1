/*
 * Splash screen that resets the stored "isLogin" flag to false, then after 500 ms opens AdActivity
 * and finishes.
 */
package cn.melvirio.dpw92.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.melvirio.dpw92.R;

/**
 * 闪屏页
 * 
 */
public class SpalishActivity extends Activity {

	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spalish);

		sp = getSharedPreferences("belly_config", Context.MODE_PRIVATE);
		// Any message opens the ad page, so only the 500 ms delay matters.
		handler.sendEmptyMessageDelayed(99, 500);
		// commit writes synchronously, so the reset is stored before the delayed message can open
		// the next screen.
		sp.edit().putBoolean("isLogin", false).commit();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startActivity(new Intent(SpalishActivity.this, AdActivity.class));
			// Finishing removes the splash, so back from AdActivity does not return here.
			finish();
		}

	};

}
