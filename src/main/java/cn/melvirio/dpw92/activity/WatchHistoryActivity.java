/*
 * Shows watch history as pages in a ViewPager with seven title tabs above it. The selected tab's
 * text is red and the others grey. Swiping calls setTextRed with the new page, and tapping a tab
 * maps its id to an index, recolors and moves the pager there, so tabs and pages stay in step both
 * ways. Leaving by back or the back key plays the same exit animation.
 */
package cn.melvirio.dpw92.activity;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.viewpageradapter.HistorypagerAdapter;

public class WatchHistoryActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager pager_hitstory_content;
	private TextView[] tvs;
	/**
	 * Order matters: index i here is the tab for pager page i, since setTextRed indexes tvs by
	 * page position.
	 */
	private int[] tvIds = new int[] { R.id.tv_history_vk,
			R.id.tv_history_mv, R.id.tv_history_zj, R.id.tv_history_ss,
			R.id.tv_history_ls, R.id.tv_history_th, R.id.tv_history_cp };
	/**
	 * Index of the tab last tapped; an id not in the switch leaves it unchanged.
	 */
	private int which = 0;
	private HistorypagerAdapter historyPagerAdapter;

	@Override
	public void initView() {
		setContentView(R.layout.activity_watch_history);
		pager_hitstory_content = (ViewPager) findViewById(R.id.pager_hitstory_content);

		// Must run before the page listener is set, because onPageSelected reads tvs through
		// setTextRed.
		initTitle();
		historyPagerAdapter = new HistorypagerAdapter((Activity) ctx);
		pager_hitstory_content.setAdapter(historyPagerAdapter);
		pager_hitstory_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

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
		
	}

	/**
	 * Greys all seven tabs then reds one; position must be 0 to 6, as a higher page would index
	 * past tvs.
	 */
	protected void setTextRed(int position) {
		for (int i = 0; i < tvs.length; i++) {
			tvs[i].setTextColor(Color.rgb(103, 103, 103));
		}
		tvs[position].setTextColor(Color.rgb(222, 32, 32));
	}

	private void initTitle() {
		tvs = new TextView[tvIds.length];
		for (int i = 0; i < tvIds.length; i++) {
			tvs[i] = (TextView) findViewById(tvIds[i]);
			tvs[i].setOnClickListener(this);
		}
		// Page 0 is showing when the pager starts, so its tab starts red.
		tvs[0].setTextColor(Color.rgb(222, 32, 32));
	}

	@Override
	public void initData() {
	}

	/**
	 * Closes with the same exit animation as the back key below.
	 */
	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.station, R.anim.pre_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.station, R.anim.pre_out);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tvs.length; i++) {
			tvs[i].setTextColor(Color.rgb(103, 103, 103));
		}
		((TextView) v).setTextColor(Color.rgb(222, 32, 32));
		// Maps each tab id to its page index, following the order of tvIds.
		switch (v.getId()) {
		case R.id.tv_history_vk:
			which = 0;
			break;
		case R.id.tv_history_mv:
			which = 1;
			break;
		case R.id.tv_history_zj:
			which = 2;
			break;
		case R.id.tv_history_ss:
			which = 3;
			break;
		case R.id.tv_history_ls:
			which = 4;
			break;
		case R.id.tv_history_th:
			which = 5;
			break;
		case R.id.tv_history_cp:
			which = 6;
			break;
		default:
			break;
		}
		setTextRed(which);
		pager_hitstory_content.setCurrentItem(which);
	}

}
