/*
 * Builds the song channel as three fixed rows from an AlbumDataBean: row 0 holds an ad pager and
 * MV grid, row 1 an album grid, and row 2 a song list. Each row reports its position as its view
 * type. getView inflates and binds a row only when no view is recycled or the recycled holder's
 * type differs; otherwise it returns the cached view as it is, so data is bound once per created
 * view. Each "more" label opens AllMVActivity with type "mv", "album" or "music". MV tiles open
 * MVDetailActivity and album tiles reach AlbumDetailActivity through this adapter's onClick. Song
 * rows open SingleSongActivity, and when vid or mid values are present they also open
 * VKDetailActivity or MVDetailActivity.
 */
package cn.melvirio.dpw92.adapter.rootviewadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.AlbumDetailActivity;
import cn.melvirio.dpw92.activity.AllMVActivity;
import cn.melvirio.dpw92.activity.MVDetailActivity;
import cn.melvirio.dpw92.activity.SingleSongActivity;
import cn.melvirio.dpw92.activity.VKDetailActivity;
import cn.melvirio.dpw92.adapter.BaseGridAdapter;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.bean.Album;
import cn.melvirio.dpw92.bean.AlbumDataBean;
import cn.melvirio.dpw92.bean.Music;
import cn.melvirio.dpw92.bean.Mv;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
import cn.melvirio.dpw92.widgt.NoScrollGridView;
import cn.melvirio.dpw92.widgt.NoScrollListView;
import cn.melvirio.dpw92.widgt.RollViewPager;

/**
 * 歌曲频道
 */
public class ThirdViewAdapter extends RootBaseAdapter implements View.OnClickListener{
	AlbumDataBean data;
	Context ctx;
	public ThirdViewAdapter(Context ctx,AlbumDataBean data) {
		super();
		this.data = data;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		// Always three rows, one per section; data is read with no null check, so the bean must be
		// set before the list asks for views.
		return 3;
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
	public int getItemViewType(int position) {
		// Each row has its own type, for example row 2 gives type 2, which getView compares
		// against the holder's type.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		switch (position) {
		case 0:
			// A recycled view is used only if its holder has the same type; a view built for
			// another row gets a fresh inflate. A matching view is returned with no rebinding.
			if (convertView==null||((ViewHolder)convertView.getTag()).type!=position){
				vh = new ViewHolder();
				View itemView = View.inflate(ctx, R.layout.commen_item_vkmv, null);
				vh.view = itemView;
				vh.vp = (RollViewPager) vh.view.findViewById(R.id.pager0);
				vh.gridView = (NoScrollGridView) vh.view.findViewById(R.id.gridview);
				vh.ll_point = (LinearLayout) vh.view.findViewById(R.id.ll_point);
				vh.more = (TextView) vh.view.findViewById(R.id.tv_more);
				vh.adtitle = (TextView) itemView.findViewById(R.id.tv_adtitle);
				
				// Entry 0 gives the first caption; with no ads there is none.
				vh.vp.initPointList(data.adList.size(), vh.ll_point);
				vh.vp.setImageUrls(data.adList);
				vh.adtitle.setText(data.adList.isEmpty() ? "" : data.adList.get(0).title);
				vh.vp.setAdapter(vh.adtitle);
				vh.title = (TextView) vh.view.findViewById(R.id.tv_title);
				vh.title.setText(data.titlemv);
				// The MV tile puts the artist in its title label and the MV title in the dancer
				// label.
				BaseGridAdapter<Mv> mvAdapter = new BaseGridAdapter<Mv>(ctx, data.mvList, R.layout.grid_item_vk) {
					@Override
					public void setText(ViewHolder vh, final Mv t, int pos) {
						vh.title.setText(t.artistname);
						vh.dancer.setText(t.title);
						MyBitmapUtils.display(vh.iv, t.pic);
						vh.rootView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ctx.startActivity(new Intent(ctx,MVDetailActivity.class).putExtra("id", t.id));
							}
						});
					}
				};
				vh.more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ctx.startActivity(new Intent(ctx,AllMVActivity.class).putExtra("type", "mv"));
					}
				});
				vh.gridView.setAdapter(mvAdapter);
				// Records the row so a later call can tell that this view suits position 0.
				vh.type = position;
				itemView.setTag(vh);
			}else {
				vh  = (ViewHolder) convertView.getTag();
			}
			break;
			
		case 1:
			if (convertView==null||((ViewHolder)convertView.getTag()).type!=position){
				vh = new ViewHolder();
				View itemView = View.inflate(ctx, R.layout.list_item_album, null);
				vh.view = itemView;
				vh.gridView = (NoScrollGridView) vh.view.findViewById(R.id.gridview);
				vh.more = (TextView) vh.view.findViewById(R.id.tv_more);
				vh.title = (TextView) vh.view.findViewById(R.id.tv_title_name);
				vh.title.setText(data.titlealbum);
				BaseGridAdapter<Album> albumAdapter = new BaseGridAdapter<Album>(ctx, data.albumList, R.layout.grid_item_train2) {
					@Override
					public void setText(ViewHolder vh, Album t, int pos) {
						MyBitmapUtils.display(vh.iv, t.pic);
						vh.dancer.setText(t.artistname);
						vh.title.setText(t.title);
						vh.id = t.id;
						// Album tiles share this adapter's onClick, which reads the id stored just
						// above through the view's tag.
						vh.rootView.setOnClickListener(ThirdViewAdapter.this);
					}
				};
				vh.gridView.setAdapter(albumAdapter);
				vh.more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ctx.startActivity(new Intent(ctx,AllMVActivity.class).putExtra("type", "album"));
					}
				});
				vh.type = position;
				itemView.setTag(vh);
			}else {
				vh  = (ViewHolder) convertView.getTag();
			}
			break;
		case 2:
			if (convertView==null||((ViewHolder)convertView.getTag()).type!=position){
				vh = new ViewHolder();
				View itemView = View.inflate(ctx, R.layout.list_item_singlesong, null);
				vh.view = itemView;
				vh.listView = (NoScrollListView) vh.view.findViewById(R.id.listView);
				vh.more = (TextView) vh.view.findViewById(R.id.tv_more);
				vh.title = (TextView) vh.view.findViewById(R.id.tv_title_name);
				vh.title.setText(data.titlemusic);
				ListAdapter musicAdapter = new ListBaseAdapter<Music>(ctx, data.musicList) {
					
					@Override
					public void initItemData(ViewHolder vh, final int position) {
						// Here position is the song's index in musicList; it shadows the row
						// position of the outer getView.
						final Music music = datas.get(position);
						vh.content.setText(datas.get(position).title);
						vh.rootView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ctx.startActivity(new Intent(ctx,SingleSongActivity.class).putExtra("id", datas.get(position).id));
							}
						});
						// A vid that is empty or "0" counts as absent: the label turns light grey
						// (204, 204, 204) and gets no listener here. Otherwise it turns dark grey
						// (81, 81, 81) and opens VKDetailActivity.
						if (!TextUtils.isEmpty(music.vid) && !"0".equals(music.vid)) {
							vh.status2.setTextColor(Color.rgb(81, 81, 81));
							vh.status2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ctx.startActivity(new Intent(ctx, VKDetailActivity.class).putExtra("id", music.vid));
								}
							});
						} else {
							vh.status2.setTextColor(Color.rgb(204, 204, 204));
						}
						// Same rule for mid: a usable value makes the label dark grey and opens
						// MVDetailActivity with it.
						if (!TextUtils.isEmpty(music.mid) && !"0".equals(music.mid)) {
							vh.status.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ctx.startActivity(new Intent(ctx, MVDetailActivity.class).putExtra("id", music.mid));
								}
							});
							vh.status.setTextColor(Color.rgb(81, 81, 81));
						} else {
							vh.status.setTextColor(Color.rgb(204, 204, 204));
						}
					}
					
					// Looks up the song, MV and video labels in the item_list layout that
					// getItemView inflates.
					@Override
					public void initItemView(ViewHolder vh, View convertView) {
						vh.content = (TextView) convertView.findViewById(R.id.tv_song);
						vh.status = (TextView) convertView.findViewById(R.id.tv_mv);
						vh.status2 = (TextView) convertView.findViewById(R.id.tv_wm);
					}
					@Override
					public View getItemView() {
						return View.inflate(ctx, R.layout.item_list, null);
					}
				};
				vh.listView.setAdapter(musicAdapter);
				vh.more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ctx.startActivity(new Intent(ctx,AllMVActivity.class).putExtra("type", "music"));
					}
				});
				vh.type = position;
				itemView.setTag(vh);
			}else {
				vh  = (ViewHolder) convertView.getTag();
			}
			break;

		default:
			break;
		}
		// getCount keeps position in 0 to 2, so one of the cases has set vh.
		return vh.view;
	}
	/**
	 * Holder stored as the row view's tag; type marks which of the three rows it was built for.
	 */
	public class ViewHolder {
		public View view;
		public int type;
		public RollViewPager vp;
		public TextView title;
		public NoScrollListView listView;
		public NoScrollGridView gridView;
		public LinearLayout ll_point;
		public TextView more;
		public TextView adtitle;
	}
	/**
	 * Handles album tiles: reads the album id saved on the tapped tile's
	 * BaseGridAdapter.ViewHolder and opens AlbumDetailActivity.
	 */
	@Override
	public void onClick(View v) {
		String id = ((BaseGridAdapter.ViewHolder)v.getTag()).id;
		ctx.startActivity(new Intent(ctx,AlbumDetailActivity.class).putExtra("id", id));
	}
}
