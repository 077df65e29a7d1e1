/*
 * Shows the playlist stored in SongListDao and flags any song whose title matches the song held by
 * an open SingleSongActivity. A ContentObserver on a fixed URI reloads the list and rebuilds the
 * adapter whenever that URI is notified. A long press asks before deleting a song by id. A tap
 * sends the chosen id to each open SingleSongActivity and moves the playing flag to that row.
 */
package cn.melvirio.dpw92.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.listviewadapter.MusicAdapter;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.Music;
import cn.melvirio.dpw92.sql.SongListDao;

import java.util.List;

/**
 * 播 放 列 表
 *
 */
public class SongListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener{

	private ListView lv_msgnotify;
	private MusicAdapter listAdapter;
	private TextView tv_none;

	private List<Music> musicList;
	private SongListDao songDao;
	/**
	 * Registered in initView with notifyForDescendants true and unregistered in onDestroy, so
	 * notifications only refresh the list while this screen exists.
	 */
	private Uri uri=Uri.parse("content://cm.oppoa.belly.songlist.content.changed");
	/**
	 * The Handler is created with the activity, on the main thread, so onChange runs there and may
	 * touch the views.
	 */
	private ContentObserver observer = new ContentObserver(new Handler()) {  
	    public void onChange(boolean selfChange) {  
	    	musicList = null;
	    	musicList=songDao.getAllSong();
	    	for(int i=0;i<BaseApplication.activityList.size();i++){
	    		Activity activity=BaseApplication.activityList.get(i);
	    		if (activity instanceof SingleSongActivity) {
	    			SingleSongActivity songActivity = (SingleSongActivity) activity;
					Music music=songActivity.music;
					for(int j=0;j<musicList.size();j++){
						// Matching is by title, so every entry sharing the playing song's title is
						// flagged.
						if(music.title.equals(musicList.get(j).title)){
							musicList.get(j).isPlay=true;
						}
					}
				}
	    	}	
	    	// Clearing the adapter makes initList build and attach a new one instead of calling
	    	// setData.
	    	listAdapter = null;
	    	initList();
	    };  
	};
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_songlist);
		ImageView iv_back=(ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);
		//注册ContentObserver
		 ctx.getContentResolver().registerContentObserver(uri,  
					    true, observer); 
		
		lv_msgnotify = (ListView) findViewById(R.id.lv_msgnotify);
		tv_none = (TextView) findViewById(R.id.tv_none);

		songDao = SongListDao.getInstance(ctx);
		getSongList();
		lv_msgnotify
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Returning true consumes the long press so no item click follows;
						// musicList is not reloaded here and changes only when the observer fires.
						delete(musicList.get(position).id);
						return true;
					}
				});
		
		// Same title marking as the observer, done once before the first render.
		for(int i=0;i<BaseApplication.activityList.size();i++){
    		Activity activity=BaseApplication.activityList.get(i);
    		if (activity instanceof SingleSongActivity) {
    			SingleSongActivity songActivity = (SingleSongActivity) activity;
				Music music=songActivity.music;
				for(int j=0;j<musicList.size();j++){
					if(music.title.equals(musicList.get(j).title)){
						musicList.get(j).isPlay=true;
					}
				}
			}
    	}
		if (musicList != null) {
			initList();
		}
	}

	public void delete(final String id) {
		AlertDialog.Builder normalDia = new AlertDialog.Builder(ctx);
		normalDia.setTitle("提示");
		normalDia.setMessage("是否将该歌曲从播放列表中删除？");
		normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				songDao.delete(id);
			}
		});
		normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		normalDia.create().show();

	}

	public void getSongList() {
		musicList=songDao.getAllSong();
	}

	public void initList() {
		// An empty list hides the ListView and shows tv_none instead.
		if(musicList.size() == 0){
			lv_msgnotify.setVisibility(View.GONE);
			tv_none.setVisibility(View.VISIBLE);
		}else{
			lv_msgnotify.setVisibility(View.VISIBLE);
			tv_none.setVisibility(View.GONE);
		}
		// The first call creates the adapter and item listener; later calls reuse it and push the
		// current list.
		if (listAdapter == null) {
			listAdapter = new MusicAdapter(ctx, musicList);
			lv_msgnotify.setAdapter(listAdapter);
			lv_msgnotify.setOnItemClickListener(this);
		} else {
			listAdapter.setData(musicList);
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initData() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ctx.getContentResolver().unregisterContentObserver(observer);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For every open SingleSongActivity, its id is set before getData reloads it. Every flag
		// is cleared and only the tapped row set, so tapping position 2 of 5 leaves row 2 alone
		// marked.
		for(int i=0;i<BaseApplication.activityList.size();i++){
			Activity activity=BaseApplication.activityList.get(i);
			if(activity instanceof SingleSongActivity){
				SingleSongActivity songPlayactivity=(SingleSongActivity) activity;
				songPlayactivity.id=musicList.get(position).id;
				songPlayactivity.getData();
				for(int j=0;j<musicList.size();j++){
					musicList.get(j).isPlay=false;
				}
				musicList.get(position).isPlay=true;
				initList();
				
			}
		}
	}

}
