/*
 * Shows seven title tabs over a ViewPager of collection pages and keeps the two in step. A swipe
 * fires onPageSelected, which reddens the matching title. A title click greys all titles, reddens
 * its own and moves the pager. Title index i in tvIds must match pager page i, and which holds the
 * last clicked index.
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
import cn.melvirio.dpw92.adapter.viewpageradapter.CollectionpagerAdapter;

public class CollectionView extends BaseFragment implements OnClickListener {

	private ViewPager pager_hot_content;
	private CollectionpagerAdapter pagerAdapter;
	private TextView[] tvs;
	private int[] tvIds = new int[] { R.id.tv_collection_vk,
			R.id.tv_collection_mv, R.id.tv_collection_zj, R.id.tv_collection_ss,
			R.id.tv_collection_ls, R.id.tv_collection_th, R.id.tv_collection_cp };
	private int which = 0;

	@Override
	public View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.view_collection, null);
		
		initTitle(view);
		pager_hot_content = (ViewPager) view.findViewById(R.id.pager_hot_content);
		pagerAdapter = new CollectionpagerAdapter((Activity) ctx);

		pager_hot_content.setAdapter(pagerAdapter);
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
	 * Greys every title, then reddens one; position must be below tvs.length (7) or the array
	 * lookup throws, so the adapter's page count has to stay within the title count.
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
		// The pager opens on page 0, so that page's title starts red.
		tvs[0].setTextColor(Color.rgb(222, 32, 32));
	}
	

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tvs.length; i++) {
			tvs[i].setTextColor(Color.rgb(103, 103, 103));
		}
		((TextView) v).setTextColor(Color.rgb(222, 32, 32));

		switch (v.getId()) {
		case R.id.tv_collection_vk:
			which = 0;
			break;
		case R.id.tv_collection_mv:
			which = 1;
			break;
		case R.id.tv_collection_zj:
			which = 2;
			break;
		case R.id.tv_collection_ss:
			which = 3;
			break;
		case R.id.tv_collection_ls:
			which = 4;
			break;
		case R.id.tv_collection_th:
			which = 5;
			break;
		case R.id.tv_collection_cp:
			which = 6;
			break;
		default:
			break;
		}
		// A click on an unlisted view leaves which at its previous value. If the page actually
		// changes, setCurrentItem also fires onPageSelected, which applies the same colors again.
		setTextRed(which);
		pager_hot_content.setCurrentItem(which);
	}

}
