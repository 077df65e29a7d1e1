/*
 * Base for screens that move forward or back in sequence. onCreate sets ctx and calls initView
 * only. Each navigation helper starts its target, finishes this screen and then sets a forward
 * (next) or backward (pre) transition, so the screen being left is taken off the back stack.
 */
package cn.melvirio.dpw92.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.melvirio.dpw92.R;

public abstract class BaseRegistActivity extends Activity implements View.OnClickListener {
	public Context ctx;
	public ImageView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx=this;
		initView();
	}

	/**
	 * 跳转到下一个Activity
	 * @param activityClazz
	 */
	public void startNextActivity(Class activityClazz){
		startActivity(new Intent(ctx, activityClazz));
		this.finish();
		// The transition applies to the startActivity and finish just before it, so it has to come
		// after them.
		overridePendingTransition(R.anim.next_in, R.anim.next_out);
	}
	
	/**
	 * 跳转到下一个Activity
	 * @param intent
	 */
	public void startNextActivity2(Intent intent){
		startActivity(intent);
		this.finish();
		overridePendingTransition(R.anim.next_in, R.anim.next_out);
	}

	public void startPreActivity(Class activityClazz){
		startActivity(new Intent(ctx, activityClazz));
		this.finish();
		overridePendingTransition(R.anim.pre_in, R.anim.pre_out);
	}
	
	/**
	 * ctx is used only to build the Intent; the finish and the transition still act on this
	 * activity.
	 */
	public void startPreActivity(Context ctx,Class activityClazz){
		startActivity(new Intent(ctx, activityClazz));
		this.finish();
		overridePendingTransition(R.anim.pre_in, R.anim.pre_out);
	}
	
	public String getText(EditText et)
	{
		// Trims surrounding whitespace, so input made only of spaces becomes "".
		return et.getText().toString().trim();
	}
	

	public abstract void initView();

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.station, R.anim.pre_out);
	}

}
