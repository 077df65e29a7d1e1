/*
 * Shows a seven-tab comment screen where a row of labels and a ViewPager stay in step. Tapping a
 * label maps its id to an index and moves the pager there; swiping the pager recolors the labels
 * through setTextRed. The selected label is red and the rest are grey. Both back paths use the
 * same exit animation.
 */
package cn.melvirio.dpw92.activity;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.viewpageradapter.CriticalPageAdapter;

/**
 * @TODO 个人评论
 */
public class MyCriticalActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * A label's position in this array is the pager index used in both directions.
	 */
	private int[] tvIds = new int[] { R.id.tv_critical_vk, R.id.tv_critical_mv,
			R.id.tv_critical_zj, R.id.tv_critical_sg, R.id.tv_critical_ls,
			R.id.tv_critical_th, R.id.tv_critical_cp };

	private TextView[] tvs;

	private ViewPager pager_critical_content;

	/**
	 * Index of the last tapped label; an unrecognized id leaves it unchanged.
	 */
	private int which = 0;

	@Override
	public void initView() {
		setContentView(R.layout.activity_mycritical);
		// 初始化标题栏
		initTitle();
		// 初始化视图栏
		pager_critical_content = (ViewPager) findViewById(R.id.pager_critical_content);
		pager_critical_content.setAdapter(new CriticalPageAdapter(this));
		pager_critical_content
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
	 * @TODO 初始化标题栏文字颜色 
	 */
	private void initTitle() {
		// Filled in the same order as tvIds, so tvs[i] belongs to page i.
		tvs = new TextView[tvIds.length];
		for (int i = 0; i < tvIds.length; i++) {
			tvs[i] = (TextView) findViewById(tvIds[i]);
			tvs[i].setOnClickListener(this);
		}
		// 默认选中第一项
		tvs[0].setTextColor(Color.rgb(222, 32, 32));
	}

	@Override
	public void initData() {
	}

	/**
	 * @TODO 返回
	 */
	public void back(View v) {
		finish();
		// Called after finish so the closing transition uses these animations instead of the
		// default.
		overridePendingTransition(R.anim.station, R.anim.pre_out);
	}
	
	/**
	 * @TODO 返回
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.station, R.anim.pre_out);
	}

	@Override
	public void onClick(View v) {
		// Recolors here and again in setTextRed; setCurrentItem also fires onPageSelected whenever
		// the page actually changes.
		for (int i = 0; i < tvs.length; i++) {
			tvs[i].setTextColor(Color.rgb(103, 103, 103));
		}
		((TextView) v).setTextColor(Color.rgb(222, 32, 32));
		switch (v.getId()) {
		case R.id.tv_critical_vk:
			which = 0;
			break;
		case R.id.tv_critical_mv:
			which = 1;
			break;
		case R.id.tv_critical_zj:
			which = 2;
			break;
		case R.id.tv_critical_sg:
			which = 3;
			break;
		case R.id.tv_critical_ls:
			which = 4;
			break;
		case R.id.tv_critical_th:
			which = 5;
			break;
		case R.id.tv_critical_cp:
			which = 6;
			break;
		}
		setTextRed(which);
		pager_critical_content.setCurrentItem(which);

	}

	/**
	 * @TODO  设置选中项的颜色
	 */
	protected void setTextRed(int position) {
		for (int i = 0; i < tvs.length; i++) {
			tvs[i].setTextColor(Color.rgb(103, 103, 103));
		}
		// position must be between 0 and tvs.length - 1, which holds for the pager's seven pages.
		tvs[position].setTextColor(Color.rgb(222, 32, 32));
	}
}
