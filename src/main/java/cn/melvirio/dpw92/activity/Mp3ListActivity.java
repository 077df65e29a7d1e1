/*
 * Scans the device's audio media on a background thread and sorts the entries by the pinyin of
 * their titles. It lists them with a letter side bar for jumping. Picking an entry returns its
 * path to the caller under "selectpath" with result code 998. initView shows the loading dialog,
 * prepares the parser and comparator, then starts the scan. When the scan ends it posts to the
 * handler, which either reports an empty result or builds the list.
 */
package cn.melvirio.dpw92.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.adapter.listviewadapter.SortAdapter;
import cn.melvirio.dpw92.bean.Data;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;
import cn.melvirio.dpw92.widgt.CharacterParser;
import cn.melvirio.dpw92.widgt.PinyinComparator;
import cn.melvirio.dpw92.widgt.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Mp3ListActivity extends BaseActivity {

	private List<Data> audioFiles;
	private VideoListAdapter videoListAdapter;
	private ListView lv_content;
	/**
	 * Runs on the main thread after the scan thread has filled audioFiles. An empty result closes
	 * the dialog and shows a toast, and otherwise initListView closes it and shows the list.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(audioFiles.size()==0){
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
				MyUtils.showToast(ctx, "本地音乐扫描结果为空");
			}else{
				initListView();
			}
		};
	};
	private SortAdapter adapter;
	private SideBar sideBar;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_nativemp3);
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		setBack(iv_back);
		lv_content = (ListView)findViewById(R.id.lv_citys);
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		
		// audioFiles, characterParser and pinyinComparator are set before the thread starts,
		// because getMp3 uses all three.
		audioFiles = new ArrayList<Data>();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		ThreadUtils.runInThread(new Runnable() {
			
			@Override
			public void run() {
				getMp3();
				handler.sendEmptyMessage(0);
			}
		});

		sideBar = (SideBar)findViewById(R.id.sidrbar);
		RelativeLayout.LayoutParams pa=(RelativeLayout.LayoutParams) sideBar.getLayoutParams();
		// The side bar takes 80% of the window height; a 1920-pixel window gives it 1536.
		pa.height=(int) (MyUtils.getWindowHeight(ctx)*0.8);
		sideBar.setLayoutParams(pa);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				// The list is read only once the scan has ended and the adapter is built.
				if(adapter==null||audioFiles.size()==0){
					return;
				}
				// Gives the first row whose section matches the touched letter, or -1 when no row
				// starts with it.
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					lv_content.setSelection(position);
				}
				
			}
		});
		
	}

	private void initListView() {
		loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
		if(audioFiles != null){
			System.out.println("数组长度："+audioFiles.size());
		}
		// The adapter and click listener are created once; a later call only pushes the list into
		// the adapter.
		if(adapter == null){
			adapter = new SortAdapter(ctx, audioFiles);
			lv_content.setAdapter(adapter);
			lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					// The position indexes audioFiles, the same sorted list the adapter shows.
					intent.putExtra("selectpath",audioFiles.get(position).path);
					setResult(998, intent);
					finish();
				}
			});
		}else{
			adapter.setData(audioFiles);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initData() {

	}
	
	/**
	 * Queries external audio with all columns. A null cursor returns with the list empty, which
	 * leads the handler to show the empty toast. Each row takes its title and file path. The first
	 * letter of the title's pinyin is upper-cased: a pinyin starting "zhou" gives "Z", and any
	 * first character outside A to Z gives "#".
	 */
	private void getMp3(){
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		if(cursor == null){
			return;
		}
		while(cursor.moveToNext()){
			Data data = new Data();
			data.fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
			data.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(data.fileName);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				data.firstN = sortString.toUpperCase();
			}else{
				data.firstN = "#";
			}
			audioFiles.add(data);
		}
		cursor.close();
		// Sorting happens once, after every row is read and still on the background thread, before
		// the handler is told.
		Collections.sort(audioFiles, pinyinComparator);
	}

	/**
	 * Binds list_item_mp3list rows, setting tv_videoname to each entry's fileName.
	 */
	class VideoListAdapter extends ListBaseAdapter<Data>{
		
		
		public VideoListAdapter(Context ctx, List<Data> datas) {
			super(ctx, datas);
		}

		@Override
		public void initItemView(ViewHolder vh, View convertView) {
			vh.title = (TextView)convertView.findViewById(R.id.tv_videoname);
		}

		@Override
		public void initItemData(ViewHolder vh, int position) {
			final Data data = datas.get(position);
			vh.title.setText(data.fileName);
		}

		@Override
		public View getItemView() {
			return View.inflate(ctx, R.layout.list_item_mp3list, null);
		}

	}
}
