/*
 * Binds songs to list rows showing the title and two labels that open the song's video detail and
 * MV detail screens. A label is greyed and does nothing when the song has no such id, and the
 * title turns red for the song marked as playing. Before either screen opens, every
 * SingleSongActivity in the application's activity list is finished.
 */
package cn.melvirio.dpw92.adapter.listviewadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.MVDetailActivity;
import cn.melvirio.dpw92.activity.SingleSongActivity;
import cn.melvirio.dpw92.activity.VKDetailActivity;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.Music;

import java.util.List;

public class MusicAdapter extends ListBaseAdapter<Music>{
	/**
	 * References to the constructor arguments; they share names with the fields the other adapters
	 * inherit and hide them, so the code below reads these.
	 */
	Context ctx;
	List<Music> datas;
	public MusicAdapter(Context ctx, List<Music> datas) {
		super(ctx, datas);
		this.ctx=ctx;
		this.datas=datas;
	}

	@Override
	public void initItemView(final ViewHolder vh,final  View convertView) {
		vh.content=(TextView) convertView.findViewById(R.id.tv_song);
		vh.status=(TextView) convertView.findViewById(R.id.tv_mv);
		vh.status2 = (TextView) convertView.findViewById(R.id.tv_wm);
	}

	@Override
	public void initItemData(final ViewHolder vh, int position) {
		final Music music = datas.get(position);
		vh.content.setText(music.title);
		// An empty vid or "0" means there is no linked video. The label is greyed and loses the
		// listener that a reused row may still hold.
		if (TextUtils.isEmpty(music.vid)|| "0".equals(music.vid)) {				
			vh.status2.setTextColor(Color.rgb(204, 204, 204));
			vh.status2.setOnClickListener(null);
		}else{
			vh.status2.setTextColor(Color.rgb(81, 81, 81));
			vh.status2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishMusicAc();
					ctx.startActivity(new Intent(ctx, VKDetailActivity.class).putExtra("id", music.vid));
				}
			});
		}
		// Same rule as for vid, using mid for the MV label; here the dark color is set after the
		// listener, which makes no difference.
		if (TextUtils.isEmpty(music.mid) || "0".equals(music.mid)) {
			vh.status.setTextColor(Color.rgb(204, 204, 204));
			vh.status.setOnClickListener(null);
		}else{
			vh.status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishMusicAc();
					ctx.startActivity(new Intent(ctx, MVDetailActivity.class).putExtra("id", music.mid));
				}
			});
			vh.status.setTextColor(Color.rgb(81, 81, 81));
		}
		// Both colors are set so a reused row does not keep the red of the song it showed before.
		if (music.isPlay) {
			vh.content.setTextColor(Color.RED);
		} else {
			vh.content.setTextColor(Color.argb(187, 0, 0, 0));
		}
	}

	/**
	 * Walks the application's activity list by index and finishes each SingleSongActivity, so the
	 * single song screen does not stay open beneath the detail screen.
	 */
	protected void finishMusicAc() {
		for (int i = 0; i < BaseApplication.activityList.size(); i++) {
			Activity activity = BaseApplication.activityList.get(i);
			if (activity instanceof SingleSongActivity) {
				activity.finish();
			}
		}
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.item_list,null);
	}

}
