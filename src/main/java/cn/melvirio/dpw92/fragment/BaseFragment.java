/*
 * Base for the app's fragments: onCreateView sets ctx to the host activity and sp to the private
 * "belly_config" preferences before calling the subclass's createView, so both are ready there.
 */
package cn.melvirio.dpw92.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.BaseActivity;

public abstract class BaseFragment extends Fragment{
	public Context ctx;
	public SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		ctx = getActivity();
		sp = ctx.getSharedPreferences("belly_config", Context.MODE_PRIVATE);

		return createView(inflater);
	}

	public abstract View createView(LayoutInflater inflater);

	/**
	 * The ctx passed in must be a BaseActivity, because it is cast to one to apply the
	 * next_in/station animations after the launch.
	 */
	public void startNewActivity(Context ctx, Class cls) {
		ctx.startActivity(new Intent(ctx, cls));
		((BaseActivity) ctx).overridePendingTransition(R.anim.next_in,
				R.anim.station);
	}
}
