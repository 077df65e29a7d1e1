// Stand-in for xUtils 2's ViewUtils (not served): inject does nothing, the holders find their views by hand and carry no annotations.
package com.lidroid.xutils;

import android.view.View;

public class ViewUtils {

	public static void inject(Object handler, View view) {
	}
}
