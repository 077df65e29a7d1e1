/*
 * Shows downloads in two pages, finished at index 0 and in progress at index 1, with two header
 * tabs that switch the page and colour the active one red. The pager adapter creates a
 * DownLoadedView and a DownLoadingView once, on demand, and keeps them in fields, so later page
 * builds reuse the same objects. Selecting either page refreshes the finished list, and onDestroy
 * passes the call on to both views if they were created.
 */
package cn.melvirio.dpw92.activity;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.download.DownLoadedView;
import cn.melvirio.dpw92.activity.download.DownLoadingView;

public class DownloadListActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_download_done;
	private TextView tv_download_doing;
	private ViewPager vp_down;
	private DownLoadedView downView;
	private DownLoadingView downingView;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_download_done:
			vp_down.setCurrentItem(0);
			downView.refreshView();
			tv_download_done.setTextColor(Color.rgb(202, 55, 75));
			tv_download_doing.setTextColor(Color.rgb(106, 106, 106));
			break;
		case R.id.tv_download_doing:
			vp_down.setCurrentItem(1);
			tv_download_doing.setTextColor(Color.rgb(202, 55, 75));
			tv_download_done.setTextColor(Color.rgb(106, 106, 106));
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_download_list);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);
		vp_down = (ViewPager) findViewById(R.id.vp_down);
		DownLoadAdapter adapter = new DownLoadAdapter();
		vp_down.setAdapter(adapter);
		tv_download_done = (TextView) findViewById(R.id.tv_download_done);
		tv_download_doing = (TextView) findViewById(R.id.tv_download_doing);
		tv_download_done.setOnClickListener(this);
		tv_download_doing.setOnClickListener(this);
		vp_down.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// downView exists only after the pager has built page 0, hence the null check.
				if(downView!=null){
					downView.refreshView();
				}
				if(position == 0){
					tv_download_done.setTextColor(Color.rgb(202, 55, 75));
					tv_download_doing.setTextColor(Color.rgb(106, 106, 106));
				}else{
					tv_download_doing.setTextColor(Color.rgb(202, 55, 75));
					tv_download_done.setTextColor(Color.rgb(106, 106, 106));
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// Opens on the in-progress page.
		vp_down.setCurrentItem(1);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Either view may never have been built if its page was never instantiated.
		if (downView != null) {
			downView.onDestroy();
		}
		if (downingView != null) {
			downingView.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Two fixed pages backed by the cached views.
	 */
	class DownLoadAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the same view object every time; destroyItem removes it from the container
			// first, so it can be added again.
			View view = null;
			if (position == 0) {
				if (downView == null) {
					downView = new DownLoadedView(ctx);
				}
				view = downView.getView();
			} else {
				if (downingView == null) {
					downingView = new DownLoadingView(ctx);
				}
				view = downingView.getView();
			}
			container.addView(view);
			return view;
		}
		

	}

}
