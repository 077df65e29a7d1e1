/*
 * Starts an activity from the given one, then applies the next_in and station animations as its
 * transition.
 */
package cn.melvirio.dpw92.factory.itemview.thriditem;

import android.app.Activity;
import android.content.Intent;

import cn.melvirio.dpw92.R;

public class BaseItemItemView {

	public void startNextActivity(Activity activity,Intent intent)
	{
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.next_in,
				R.anim.station);

	}

}
