/*
 * Shows a grid screen whose three filter labels (category, style, scene) are colored red, RGB
 * 222,32,32, and opens AlbumDetailActivity with a slide-in transition when a cell is tapped.
 * initView must set the layout before fillData looks up the labels.
 */
package cn.melvirio.dpw92.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.BaseGridAdapter;

/**
 * 
 * 全部专辑
 * 
 */
public class AllAlBumActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private GridView gridview;
	private BaseGridAdapter gridAdapter;
	private TextView tv_category_vk;
	private TextView tv_style_vk;
	private TextView tv_thing_vk;

	@Override
	public void initView() {
		setContentView(R.layout.activity_allalbum);
		gridview = (GridView) findViewById(R.id.gridview);
		fillData();
		// The adapter and item listener are attached only when gridAdapter is non-null; otherwise
		// the grid stays empty and taps are not handled.
		if (gridAdapter != null) {
			gridview.setAdapter(gridAdapter);
			gridview.setOnItemClickListener(this);
		}
	}

	/**
	 * 填充数据
	 */
	private void fillData() {
		// 分类
		tv_category_vk = (TextView) findViewById(R.id.tv_category_vk);
		// 风格
		tv_style_vk = (TextView) findViewById(R.id.tv_style_vk);
		// 场景
		tv_thing_vk = (TextView) findViewById(R.id.tv_thing_vk);
		
		tv_category_vk.setTextColor(Color.rgb(222, 32, 32));
		tv_style_vk.setTextColor(Color.rgb(222, 32, 32));
		tv_thing_vk.setTextColor(Color.rgb(222, 32, 32));
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is set after super.onBackPressed so it applies to the closing animation.
		overridePendingTransition(R.anim.station, R.anim.pre_out);
	}
	// 回退键
		public void back(View v) {
			onBackPressed();
		}
		// 搜索
		public void search(View v) {

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Every cell opens the same detail screen; position and id are not passed along.
			startNewActivity(AlbumDetailActivity.class);
			this.overridePendingTransition(R.anim.next_in, R.anim.station);
		}
}
