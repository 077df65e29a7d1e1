/*
 * Shows seven title tabs over a ViewPager of hottest-content pages. Swiping reddens the matching
 * title via onPageSelected. Clicking a title maps its id to the index which, reddens that title
 * and moves the pager there. Entry i of tvIds must correspond to pager page i.
 */
package cn.melvirio.dpw92.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.viewpageradapter.HotpagerAdapter;

public class HotestView extends BaseFragment implements OnClickListener {

	private ViewPager pager_hot_content;
	private TextView[] tvs;
	private int[] tvIds = new int[] { R.id.tv_hotest_vk, R.id.tv_hotest_mv,
			R.id.tv_hotest_zj, R.id.tv_hotest_ss, R.id.tv_hotest_ls,
			R.id.tv_hotest_th, R.id.tv_hotest_cp };
	private int which = 0;

	@Override
	public View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.view_hotest, null);

		initTitle(view);
		pager_hot_content = (ViewPager) view.findViewById(R.id.pager_hot_content);
		HotpagerAdapter hotpagerAdapter = new HotpagerAdapter((Activity) ctx);

		pager_hot_content.setAdapter(hotpagerAdapter);
		pager_hot_content.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setTextRed(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		return view;
	}
	
	/**
	 * Greys all titles, then reddens the one at position, which must be below tvs.length (7) or
	 * the array access throws.
	 */
	protected void setTextRed(int position) {
		for (int i = 0; i < tvs.length; i++) {
			tvs[i].setTextColor(Color.rgb(103, 103, 103));
		}
		tvs[position].setTextColor(Color.rgb(222, 32, 32));
	}
	
	private void initTitle(View v){
		tvs =new TextView[tvIds.length];
		for (int i = 0; i < tvIds.length; i++) {
			tvs[i] = (TextView) v.findViewById(tvIds[i]);
			tvs[i].setOnClickListener(this);
		}
		// The pager shows page 0 first, so its title starts red.
		tvs[0].setTextColor(Color.rgb(222, 32, 32));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_hotest_vk:
			which = 0;
			break;
		case R.id.tv_hotest_mv:
			which = 1;
			break;
		case R.id.tv_hotest_zj:
			which = 2;
			break;
		case R.id.tv_hotest_ss:
			which = 3;
			break;
		case R.id.tv_hotest_ls:
			which = 4;
			break;
		case R.id.tv_hotest_th:
			which = 5;
			break;
		case R.id.tv_hotest_cp:
			which = 6;
			break;
		// An unmatched id keeps the previous which, so the current tab is selected again.
		default:
			break;
		}

		System.out.println("which" + which);
		// Here the colors come only from setTextRed. If the page actually changes, setCurrentItem
		// also triggers onPageSelected, which repeats the same coloring.
		setTextRed(which);
		pager_hot_content.setCurrentItem(which);
	}

}
