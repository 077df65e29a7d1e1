/*
 * Builds a pull-to-refresh scroll screen with three sections: a three-page banner ViewPager, a
 * brand grid and a list of notes. refresh sends three requests that share one listener, and
 * setDataToView sorts the results by tag: "banner" fills the pages, "brand" sets a new grid
 * adapter, and every other tag is taken as a note list. loadMoreData requests a further note page,
 * and addItems appends it to the list the adapter already holds, so setDataToView must have
 * handled a note list before any addItems call.
 */
package com.rendavik.app.test;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendavik.app.BaseScrollViewActivity;
import com.rendavik.app.R;
import com.rendavik.app.interf.GetDataSuccessListener;
import com.rendavik.app.test.adapter.BrandPicAdapter;
import com.rendavik.app.test.adapter.MyNoteAdapter;
import com.rendavik.app.test.domain.Banner;
import com.rendavik.app.test.domain.Brand;
import com.rendavik.app.test.domain.MyNote;
import com.rendavik.app.test.internet.GetBannerPic;
import com.rendavik.app.test.internet.GetBrandList;
import com.rendavik.app.test.internet.GetNoteList;
import com.rendavik.app.viewpager.MyPageChangeListener;
import com.rendavik.app.viewpager.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScrollViewActivity extends BaseScrollViewActivity {

	private ListView lv_topic_design;
	private ViewPager viewpager;
	private GridView gv_brand;
	/**
	 * 页卡视图集合
	 */
	private List<View> list_views;
	private MyNoteAdapter noteAdapter;
	private List<MyNote> list_note;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_scrollview);
		// setContentView must come first, since initViews looks up views in this layout.
		initViews();
	}

	@Override
	public void initViews() {
		// Base-class setup runs before this screen's own views are looked up.
		super.initViews();
		lv_topic_design = (ListView) findViewById(R.id.lv_topic_design);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		gv_brand = (GridView) findViewById(R.id.gv_brand);

		// Three fixed pages, each a separate inflation of view_pic. setDataToView puts one banner
		// image into each page that has one.
		list_views = new ArrayList<View>();
		View view1 = LayoutInflater.from(this).inflate(R.layout.view_pic, null);

		View view2 = LayoutInflater.from(this).inflate(R.layout.view_pic, null);

		View view3 = LayoutInflater.from(this).inflate(R.layout.view_pic, null);

		list_views.add(view1);
		list_views.add(view2);
		list_views.add(view3);
		viewpager.setAdapter(new ViewPagerAdapter(list_views));
		viewpager.setCurrentItem(0);// 设置当前显示标签页为第一页

		viewpager.setOnPageChangeListener(new MyPageChangeListener());
	}

	@Override
	public PullToRefreshScrollView initScrollView() {
		return (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
	}

	@Override
	public void refresh(GetDataSuccessListener getDataSuccessListener) {
		// All three request objects report to the same listener, and setDataToView tells their
		// results apart only by tag.
		String url_banner = "http://203.0.113.10:8087/WebService1.asmx/kongbai";
		Map<String, String> map_banner = new HashMap<String, String>();
		map_banner.put("key", "sjs");
		GetBannerPic getBannerPic = new GetBannerPic(this, url_banner,
				map_banner);
		getBannerPic.setOnGetDataSuccessListener(getDataSuccessListener);

		String url_brand = "http://203.0.113.10:8087/WebService1.asmx/sjsbarm";
		Map<String, String> map_brand = new HashMap<String, String>();
		map_brand.put("cont", 12 + "");
		GetBrandList getBrandList = new GetBrandList(this, url_brand, map_brand);
		getBrandList.setOnGetDataSuccessListener(getDataSuccessListener);

		String url = "http://203.0.113.10:8091/WebSerShuC.asmx/GetSelectNotes";
		Map<String, String> map = new HashMap<String, String>();
		map.put("PersonalId", "7");
		// The refresh always asks for note page 1, with the same person id and count that
		// loadMoreData uses.
		map.put("pageIndex", 1 + "");
		map.put("count", 4 + "");
		GetNoteList getNoteList = new GetNoteList(this, url, map);
		getNoteList.setOnGetDataSuccessListener(getDataSuccessListener);
	}

	@Override
	public void setDataToView(String tag, Object obj) {
		// A null result leaves that section unchanged, and this check runs before any cast.
		if (obj != null) {
			if ("banner".equals(tag)) {
				List<Banner> list_banner = (List<Banner>) obj;
				// One banner a page: a shorter list fills only its first pages, extra entries are
				// ignored.
				for (int i = 0; i < list_views.size() && i < list_banner.size(); i++) {
					// Each page is its own inflation of view_pic, so the ImageView is looked up
					// inside that page's view; with two banners, pages 0 and 1 get images and page
					// 2 stays blank.
					ImageView iv = (ImageView) list_views.get(i).findViewById(
							R.id.iv);
					String url = list_banner.get(i).getPicUrl();
					ImageLoader.getInstance().displayImage(url, iv);
				}
			} else if ("brand".equals(tag)) {
				List<Brand> list_brand = (List<Brand>) obj;
				// Each refresh installs a fresh adapter rather than updating the existing one.
				gv_brand.setAdapter(new BrandPicAdapter(this, list_brand));
			} else {
				// Replaces list_note and the adapter, so a refresh starts the note list again from
				// page 1.
				list_note = (List<MyNote>) obj;
				noteAdapter = new MyNoteAdapter(this, list_note);
				lv_topic_design.setAdapter(noteAdapter);
			}
		}
	}

	@Override
	public void loadMoreData(int pageindex,
			GetDataSuccessListener getDataSuccessListener) {
		String url = "http://203.0.113.10:8091/WebSerShuC.asmx/GetSelectNotes";
		Map<String, String> map = new HashMap<String, String>();
		map.put("PersonalId", "7");
		// Matches the note request in refresh, except that pageIndex comes from the caller.
		map.put("pageIndex", "" + pageindex);
		map.put("count", 4 + "");
		GetNoteList getNoteList = new GetNoteList(this, url, map);
		getNoteList.setOnGetDataSuccessListener(getDataSuccessListener);
	}

	/**
	 * Appends the next page of notes. list_note and noteAdapter must already have been set by
	 * setDataToView.
	 */
	@Override
	public void addItems(Object obj) {
		if (obj != null) {
			// Adds to the same list object that noteAdapter was built with, so notifying the
			// adapter is enough; if page 1 and page 2 each return four notes, the list then shows
			// eight rows.
			list_note.addAll((List<MyNote>) obj);
			noteAdapter.notifyDataSetChanged();
		}
	}

}
