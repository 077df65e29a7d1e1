/*
 * Maps a tab index to its fragment: 0 function, 1 hottest, 2 collection, 3 settings. The
 * viewFactory map is checked first, and any index outside 0 to 3 returns null.
 */
package cn.melvirio.dpw92.factory;

import android.content.Context;
import android.support.v4.app.Fragment;

import cn.melvirio.dpw92.fragment.CollectionView;
import cn.melvirio.dpw92.fragment.FunctionView;
import cn.melvirio.dpw92.fragment.HotestView;
import cn.melvirio.dpw92.fragment.MySettingView;

import java.util.HashMap;
import java.util.Map;

public class FunctionViewFactory {
	private Map<Integer, Fragment> viewFactory;
	private Context ctx;

	public FunctionViewFactory(Context ctx) {
		this.ctx = ctx;
		viewFactory = new HashMap<Integer, Fragment>();
	}

	public Fragment createView(int index) {
		Fragment view = viewFactory.get(index);
		// A fragment is only constructed when the map has no entry for the index.
		if(view == null){
			switch (index) {
			case 0: view = new FunctionView();break;
			case 1: view = new HotestView();break;
			case 2: view = new CollectionView();break;
			case 3: view = new MySettingView();break;
			default:break;
			}
		}
		return view;
	}

}
