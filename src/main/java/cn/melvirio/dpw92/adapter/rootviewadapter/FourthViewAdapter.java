/*
 * Builds a three-row teaching list from one LearningDataBean: row 0 shows an ad pager above a grid
 * of kechengList, row 1 a grid of daoshiList, and row 2 a grid of jigouList. getView rebinds one
 * shared layout per row through a cached ViewHolder and switches the pager, ad caption and ad area
 * on or off by row. It gives each row a fresh LearningGridAdapter whose stored position picks the
 * tile style. The row's "more" label opens AllTeachingActivity with a type extra matching the row,
 * and a tile opens TeachingDetailActivity with that teacher's id and type.
 */
package cn.melvirio.dpw92.adapter.rootviewadapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.AllTeachingActivity;
import cn.melvirio.dpw92.activity.TeachingDetailActivity;
import cn.melvirio.dpw92.adapter.BaseGridAdapter;
import cn.melvirio.dpw92.bean.LearningDataBean;
import cn.melvirio.dpw92.bean.Teacher;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
import cn.melvirio.dpw92.widgt.NoScrollGridView;
import cn.melvirio.dpw92.widgt.NoScrollListView;
import cn.melvirio.dpw92.widgt.RollViewPager;

import java.util.List;

/**
 * 榜样教学
 */
public class FourthViewAdapter extends RootBaseAdapter {
	LearningDataBean data;
	Context ctx;
	public FourthViewAdapter(Context ctx,LearningDataBean data) {
		super();
		this.data = data;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		// A null bean yields no rows; any non-null bean yields exactly three, one per section,
		// whatever the list sizes.
		return data == null?0:3;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Every row inflates the same layout, so any recycled view fits any position; that is why
		// each visibility is set again on every bind below.
		if (convertView==null){
			vh = new ViewHolder();
			View view = View.inflate(ctx, R.layout.commen_item_train, null);
			vh.view = view;
			vh.vp = (RollViewPager) view.findViewById(R.id.pager1);
			vh.title = (TextView) view.findViewById(R.id.tv_train);
			vh.adtitle = (TextView) view.findViewById(R.id.tv_adtitle);
			vh.gridView = (NoScrollGridView) view.findViewById(R.id.gridview);
			vh.ll_point = (LinearLayout) vh.view.findViewById(R.id.ll_point);
			vh.more = (TextView) view.findViewById(R.id.tv_more);
			vh.ad_parent = (RelativeLayout) vh.view.findViewById(R.id.ad_parent);
			view.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced on each bind, so a recycled "more" label always carries the
		// current row's position.
		setOnclickListener(vh.more, position);
		LearningGridAdapter gridAdapter;
		if(position == 0){
			// With no ads the ad area hides and there is no first caption.
			vh.ad_parent.setVisibility(data.adList.isEmpty() ? View.GONE : View.VISIBLE);
			vh.adtitle.setVisibility(View.VISIBLE);
			vh.title.setText(data.titlekecheng);
			vh.adtitle.setText(data.adList.isEmpty() ? "" : data.adList.get(0).title);
			vh.vp.initPointList(data.adList.size(), vh.ll_point);
			vh.vp.setImageUrls(data.adList);
			vh.vp.setAdapter(vh.adtitle);
			vh.vp.setVisibility(View.VISIBLE);
			gridAdapter = new LearningGridAdapter(ctx, data.kechengList, R.layout.grid_item_train, position);
		}else{
			// Rows 1 and 2 must hide the pager, caption and ad area explicitly, because a view
			// recycled from row 0 would still show them.
			vh.vp.setVisibility(View.GONE);
			vh.adtitle.setVisibility(View.GONE);
			vh.ad_parent.setVisibility(View.GONE);
			if(position == 1){
				vh.title.setText(data.titledaoshi);
				gridAdapter = new LearningGridAdapter(ctx, data.daoshiList, R.layout.grid_item_train, position);
			}else{
				gridAdapter = new LearningGridAdapter(ctx, data.jigouList, R.layout.grid_item_train, position);
				vh.title.setText(data.titlejigou);
			}
		}
		// A new grid adapter is built on every bind, so tiles always reflect the list for this
		// row.
		vh.gridView.setAdapter(gridAdapter);
		return vh.view;
	}
	
	/**
	 * Maps pos 0, 1 and 2 to type "kecheng", "daoshi" and "jigou"; any other pos starts the
	 * activity without a type extra.
	 */
	private void setOnclickListener(TextView tv,final int pos){
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx,AllTeachingActivity.class);
				switch (pos) {
				case 0:
					intent.putExtra("type", "kecheng");
					break;
				case 1:
					intent.putExtra("type", "daoshi");
					break;
				case 2:
					intent.putExtra("type", "jigou");
					break;
				default:
					break;
				}
				ctx.startActivity(intent);
				
			}
		});
	}
	
	/**
	 * The stored row position sets the tile style: 1 gives one-line titles with the city shown,
	 * while 0 and 2 give two-line titles and hide the city.
	 */
	class LearningGridAdapter extends BaseGridAdapter<Teacher>{
		public int position;

		public LearningGridAdapter(Context ctx, List<Teacher> datas, int itemID,int position) {
			super(ctx, datas, itemID);
			this.position = position;
		}

		@Override
		public void setText(ViewHolder vh, final Teacher t, int pos) {
			
			vh.title.setText(t.title);
			MyBitmapUtils.display(vh.iv, t.pic);
			vh.dancer.setText(t.city);
			switch (position) {
			case 0:
				vh.title.setLines(2);
				vh.title.setMaxLines(2);
				vh.dancer.setVisibility(View.GONE);
				break;
			case 1:
				vh.title.setLines(1);
				vh.title.setMaxLines(1);
				vh.dancer.setVisibility(View.VISIBLE);
				break;
			case 2:
				vh.title.setLines(2);
				vh.title.setMaxLines(2);
				vh.dancer.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			// t is final, so each tile's handler keeps that tile's own id and type.
			vh.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ctx.startActivity(new Intent(ctx,TeachingDetailActivity.class).putExtra("id", t.id).putExtra("type", t.type));
				}
			});
		}
		
	}
	/**
	 * Stored on the row view with setTag, so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		public View view;
		public int type;
		public RollViewPager vp;
		public TextView title;
		public NoScrollListView listView;
		public NoScrollGridView gridView;
		public LinearLayout ll_point;
		public TextView more;
		public TextView adtitle;
		public RelativeLayout ad_parent;
	}
}
