/*
 * Shows one row per VideoList in a VkDataBean, each with an ad pager, a section title, a "more"
 * label and a grid of videos. getView takes row 0's ads from the top-level adList and every other
 * row's ads from that section. It keeps one grid adapter per holder and swaps its data when the
 * row is recycled. Grid tiles save their video id on their grid holder and share this adapter as
 * click listener. Its onClick reads the id back from the tapped view's tag and opens
 * VKDetailActivity.
 */
package cn.melvirio.dpw92.adapter.rootviewadapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.AllVKActivity;
import cn.melvirio.dpw92.activity.VKDetailActivity;
import cn.melvirio.dpw92.adapter.BaseGridAdapter;
import cn.melvirio.dpw92.bean.Video;
import cn.melvirio.dpw92.bean.VkDataBean;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
import cn.melvirio.dpw92.widgt.NoScrollGridView;
import cn.melvirio.dpw92.widgt.NoScrollListView;
import cn.melvirio.dpw92.widgt.RollViewPager;

public class SecondViewAdapter extends RootBaseAdapter implements View.OnClickListener{
	VkDataBean data;
	Context ctx;
	public SecondViewAdapter(Context ctx,VkDataBean data) {
		super();
		this.data = data;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		// The row count follows the number of sections; a null bean gives zero rows.
		return data == null?0:data.videos.size();
	}

	@Override
	public VkDataBean.VideoList getItem(int position) {
		return data.videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView==null){
			vh = new ViewHolder();
			View view = View.inflate(ctx, R.layout.commen_item_vkmv, null);
			vh.view = view;
			vh.vp = (RollViewPager) view.findViewById(R.id.pager0);
			vh.title = (TextView) view.findViewById(R.id.tv_title);
			vh.more = (TextView) view.findViewById(R.id.tv_more);
			vh.ll_point = (LinearLayout) vh.view.findViewById(R.id.ll_point);
			vh.adtitle = (TextView) view.findViewById(R.id.tv_adtitle);
			vh.gridView = (NoScrollGridView) view.findViewById(R.id.gridview);
			view.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// The section bound to this row; its title, more text, sid and videos fill the row.
		VkDataBean.VideoList videoList = data.videos.get(position);
		// Row 0 shows the top-level adList with dot indicators; other rows show their own list's
		// ads and hide the dots. A section's adList needs at least one entry; an empty top-level
		// one leaves row 0 without a first caption.
		if(position == 0){
			vh.ll_point.setVisibility(View.VISIBLE);
			vh.vp.initPointList(data.adList.size(), vh.ll_point);
			vh.adtitle.setText(data.adList.isEmpty() ? "" : data.adList.get(0).title);
			vh.vp.setImageUrls(data.adList);
		}else{
			vh.ll_point.setVisibility(View.GONE);
			vh.adtitle.setText(videoList.adList.get(0).title);
			vh.vp.setImageUrls(videoList.adList);
		}
		// Called after the image URLs are set, with the caption label that the pager updates.
		vh.vp.setAdapter(vh.adtitle);
		vh.title.setText(videoList.title);
		vh.more.setText(videoList.more);
		// The section's sid decides where "more" leads; see setOnclickListener.
		setOnclickListener(vh.more, videoList.sid);

		// The first bind of a holder creates its grid adapter. Later binds reuse it with the new
		// section's videos and notify it, so scrolling does not create a new adapter per row.
		if (vh.adapter==null){
			vh.adapter = new BaseGridAdapter<Video>(ctx, videoList.videoList, R.layout.grid_item_vk) {

				@Override
				public void setText(ViewHolder vh, Video t, int pos) {
					vh.title.setText(t.wuzhetag);
					vh.dancer.setText(t.title);
					MyBitmapUtils.display(vh.iv, t.pic);
					// onClick below casts the tapped view's tag to BaseGridAdapter.ViewHolder to
					// read this id.
					vh.id = t.id;
					vh.rootView.setOnClickListener(SecondViewAdapter.this);
				}
			};
		} else {
			vh.adapter.setData(videoList.videoList);
			vh.adapter.notifyDataSetChanged();
		}

		vh.gridView.setAdapter(vh.adapter);
		return vh.view;
	}
	
	/**
	 * An id of 0 opens AllVKActivity with no filter; any other id goes as a string "sid" extra,
	 * for example 12 becomes "12".
	 */
	private void setOnclickListener(TextView tv,final int id){
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (id == 0){
					ctx.startActivity(new Intent(ctx,AllVKActivity.class));
				} else {
					ctx.startActivity(new Intent(ctx,AllVKActivity.class).putExtra("sid", id+""));
				}
			}
		});
	}
	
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
		/**
		 * Grid adapter kept across rebinds of this holder; null until the first bind.
		 */
		public BaseGridAdapter<Video> adapter;
	}

	/**
	 * Shared handler for every video tile.
	 */
	@Override
	public void onClick(View v) {
		ctx.startActivity(new Intent(ctx,VKDetailActivity.class).putExtra("id", ((BaseGridAdapter.ViewHolder)v.getTag()).id));
	}
}
