/*
 * Home fragment with four title tabs (nice, vk, music, train) over a LazyViewPager backed by
 * HomePageAdapter. Title clicks go through MyOnClickListener to switchView. switchView moves the
 * pager to a page from 0 to 3, greys all titles via reset, reddens the chosen one and records it
 * in currentView. The menu button opens the full list matching currentView, and the search field
 * opens SearchActivity. createView also stores this fragment in BaseApplication.firstFragment.
 */
package cn.melvirio.dpw92.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.AllMVActivity;
import cn.melvirio.dpw92.activity.AllTeachingActivity;
import cn.melvirio.dpw92.activity.AllVKActivity;
import cn.melvirio.dpw92.activity.SearchActivity;
import cn.melvirio.dpw92.adapter.HomePageAdapter;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.widgt.LazyViewPager;

public class FunctionView extends BaseFragment implements OnClickListener {

	private LazyViewPager lvp_contentview;
	private TextView tv_title_nice, tv_title_vk, tv_title_music,
			tv_title_train, et_search;
	private ImageButton ib_menu;
	private int currentView = 0;
	/**
	 * Values 1, 2, 4 and 8 serve only as distinct case labels; as final fields with constant
	 * initializers they are constant variables, which is what lets them appear in switch cases.
	 */
	public final int FANCY = 0x01;
	public final int VK = 0x02;
	public final int MUSIC = 0x04;
	public final int TRAIN = 0x08;

	@Override
	public View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.view_function, null);

		initTitle(view);

		lvp_contentview = (LazyViewPager) view.findViewById(R.id.lvp_contentview);

		HomePageAdapter homePageAdapter = new HomePageAdapter(ctx);

		lvp_contentview.setAdapter(homePageAdapter);
		// Start on the first tab; this must come after initTitle and setAdapter, since switchView
		// touches both the title views and the pager.
		switchView(FANCY);
		BaseApplication.firstFragment = FunctionView.this;
		return view;
	}

	private void initTitle(View v) {
		ib_menu = (ImageButton) v.findViewById(R.id.ib_menu);
		tv_title_nice = (TextView) v.findViewById(R.id.tv_title_nice);
		tv_title_vk = (TextView) v.findViewById(R.id.tv_title_vk);
		tv_title_music = (TextView) v.findViewById(R.id.tv_title_music);
		tv_title_train = (TextView) v.findViewById(R.id.tv_title_train);
		et_search = (TextView) v.findViewById(R.id.et_search);

		tv_title_nice.setTextColor(Color.rgb(222, 32, 32));
		MyOnClickListener onClickListener = new MyOnClickListener();

		tv_title_nice.setOnClickListener(onClickListener);
		tv_title_vk.setOnClickListener(onClickListener);
		tv_title_music.setOnClickListener(onClickListener);
		tv_title_train.setOnClickListener(onClickListener);
		ib_menu.setOnClickListener(onClickListener);
		et_search.setOnClickListener(onClickListener);

	}

	public void switchView(int page) {
		switch (page) {
		// Here reset runs first and makes ib_menu visible, so hiding it with GONE must stay after
		// that call; the menu handler has no case for this tab.
		case FANCY:
			lvp_contentview.setCurrentItem(0);
			reset();
			ib_menu.setVisibility(View.GONE);
			tv_title_nice.setTextColor(Color.rgb(222, 32, 32));
			currentView = FANCY;
			break;
		case VK:
			lvp_contentview.setCurrentItem(1);
			reset();
			tv_title_vk.setTextColor(Color.rgb(222, 32, 32));
			currentView = VK;
			break;
		case MUSIC:
			reset();
			lvp_contentview.setCurrentItem(2);
			tv_title_music.setTextColor(Color.rgb(222, 32, 32));
			currentView = MUSIC;
			break;
		case TRAIN:
			reset();
			lvp_contentview.setCurrentItem(3);
			tv_title_train.setTextColor(Color.rgb(222, 32, 32));
			currentView = TRAIN;
			break;
		default:
			break;
		}
	}

	private void reset() {
		ib_menu.setVisibility(View.VISIBLE);
		tv_title_nice.setTextColor(Color.rgb(67, 67, 67));
		tv_title_vk.setTextColor(Color.rgb(67, 67, 67));
		tv_title_music.setTextColor(Color.rgb(67, 67, 67));
		tv_title_train.setTextColor(Color.rgb(67, 67, 67));
	}

	private class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.et_search:// 进入搜索界面

				// This launch passes the int extra type=1 to SearchActivity and, unlike
				// startNewActivity, applies no custom transition.
				startActivity(new Intent(ctx, SearchActivity.class).putExtra(
						"type", 1));
				break;
			case R.id.tv_title_nice:
				switchView(FANCY);
				break;
			case R.id.tv_title_vk:
				switchView(VK);

				break;
			case R.id.tv_title_music:
				switchView(MUSIC);
				break;
			case R.id.tv_title_train:
				switchView(TRAIN);
				break;
			case R.id.ib_menu:
				// currentView picks which full-list activity to open; FANCY has no case, since the
				// button is hidden on that tab.
				switch (currentView) {
				case VK:
					startActivity(new Intent(ctx, AllVKActivity.class));
					break;
				case MUSIC:
					startActivity(new Intent(ctx, AllMVActivity.class).putExtra(
							"type", "mv"));
					break;
				case TRAIN:
					startActivity(new Intent(ctx, AllTeachingActivity.class)
							.putExtra("type", "jigou"));

				}

				break;

			default:
				break;
			}
		}

	}

	/**
	 * The fragment's own listener: for VK, MUSIC and TRAIN it opens SearchActivity through
	 * startNewActivity with its transition, and on FANCY it does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (currentView) {
		case VK:
			startNewActivity(ctx, SearchActivity.class);
			break;
		case MUSIC:
			startNewActivity(ctx, SearchActivity.class);
			break;
		case TRAIN:
			startNewActivity(ctx, SearchActivity.class);
			break;
		default:
			break;
		}

	}

}
