/*
 * Collects metadata for a music upload and lets the user pick an MP3 through Mp3ListActivity. It
 * then posts both as an encrypted multipart request, tracking the record in UpLoadListDao. Three
 * AutoCompleteTextView fields search the server for related records. While one has focus, a
 * background loop posts a message each second; the main-thread handler compares the trimmed text
 * with the last search, and a change calls getVk. The shared which, datas and titles fields tie
 * each reply to its field and let item clicks turn a chosen title back into an id.
 */
package cn.melvirio.dpw92.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.UploadFile;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.sql.UpLoadListDao;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.MD5Utils;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadMusicActivity extends BaseActivity implements View.OnClickListener{

	private EditText et_musicname;
	private EditText tv_singername;
	private EditText et_tag_style;
	private AutoCompleteTextView  actx_aboutvk,actx_aboutmv,actx_enter_album;
	
	private EditText et_tag_description;
	
	private TextView tv_mp3path;
	
	private HttpUtils httpUtils;
	private ListView popview;
	private PopupWindow popWindow;
	/**
	 * One callback object is reused for every autocomplete search; its results go to whichever
	 * field which names when the reply arrives.
	 */
	private VkuResultRequestCallBack callback;
	
	/**
	 * Set only in onActivityResult; the upload button sends nothing while it is null.
	 */
	private File mp3File;

	@Override
	public void initView() {
		setContentView(R.layout.activity_uploadmusic);
		httpUtils = new HttpUtils();
		RelativeLayout rl_selectmp3 = (RelativeLayout) findViewById(R.id.rl_selectmp3);
		tv_mp3path = (TextView) findViewById(R.id.tv_mp3path);
		rl_selectmp3.setOnClickListener(this);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);
		TextView tv_upload = (TextView) findViewById(R.id.tv_upload);
		tv_upload.setOnClickListener(this);
		et_musicname = (EditText) findViewById(R.id.et_musicname);
		tv_singername = (EditText) findViewById(R.id.tv_singername);
		et_tag_style = (EditText) findViewById(R.id.et_tag_style);
		actx_aboutvk = (AutoCompleteTextView ) findViewById(R.id.actx_aboutvk);
		actx_aboutmv = (AutoCompleteTextView ) findViewById(R.id.actx_aboutmv);
		actx_enter_album = (AutoCompleteTextView ) findViewById(R.id.actx_enter_album);
		et_tag_description = (EditText) findViewById(R.id.et_tag_description);
		initEditText();
	}
	
	private void initEditText(){
				
		//舞蹈
		actx_aboutvk.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
			@Override
			public void onFocusChange(View v, final boolean hasFocus) {
				// Focus starts a loop that runs until the field loses focus. The loop only queues
				// messages, so reading the text and the network call happen in handler on the main
				// thread.
				if (hasFocus) {
					ThreadUtils.runInThread(new Runnable() {
						
						@Override
						public void run() {
							while(actx_aboutvk.hasFocus()) {
								// Each pass queues a check one second ahead and then sleeps one
								// second, so the text is checked about once a second.
								handler.sendEmptyMessageDelayed(1, 1000);
								SystemClock.sleep(1000);
							}
						}
					});
				} else {
					// Drops any check still queued for this field.
					handler.removeMessages(1);
				}
			}
		});

		actx_aboutvk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The adapter may show a filtered subset, so the clicked title is looked up in the
				// full titles array to get its index into datas. With duplicate titles the first
				// match wins, and a miss gives -1, which the range check rejects.
				position = Arrays.asList(titles).indexOf(adapterView.getItemAtPosition(position));
				if(position>=0 && position<=datas.size()-1){
					vid = datas.get(position).id;
					// Storing the chosen title as the last search stops the next tick from
					// searching again for the text the selection just put in the field.
					lastVkTest = datas.get(position).title;
				}
			}

		});
		
		//MV
		actx_aboutmv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, final boolean hasFocus) {
				if (hasFocus) {
					ThreadUtils.runInThread(new Runnable() {
						
						@Override
						public void run() {
							while(actx_aboutmv.hasFocus()) {
								handler.sendEmptyMessageDelayed(2, 1000);
								SystemClock.sleep(1000);
							}
						}
					});
				} else {
					handler.removeMessages(2);
				}
			}
		});
		
		actx_aboutmv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				position = Arrays.asList(titles).indexOf(adapterView.getItemAtPosition(position));
				if(position>=0 && position<=datas.size()-1){
					mid = datas.get(position).id;
					lastMvTest = datas.get(position).title;
					
				}
			}
		});
		
		//专辑
		actx_enter_album.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, final boolean hasFocus) {
				if (hasFocus) {
					ThreadUtils.runInThread(new Runnable() {
						
						@Override
						public void run() {
							while(actx_enter_album.hasFocus()) {
								handler.sendEmptyMessageDelayed(3, 1000);
								SystemClock.sleep(1000);
							}
						}
					});
				} else {
					handler.removeMessages(3);
				}
			}
		});
		
		actx_enter_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				position = Arrays.asList(titles).indexOf(adapterView.getItemAtPosition(position));
				if(position>=0 && position<=datas.size()-1){
					aid = datas.get(position).id;
					lastAlbumTest = datas.get(position).title;
				}
			}
		});
	}
	
	/**
	 * Last searched text per field; a tick searches only when the trimmed text is non-empty and
	 * differs from this value.
	 */
	String lastVkTest = "";
	String lastMvTest = "";
	String lastAlbumTest = "";
	
	/**
	 * Created on the activity's thread, so messages from the polling threads are handled there and
	 * may touch views. Codes 1, 2 and 3 belong to actx_aboutvk, actx_aboutmv and actx_enter_album
	 * and set which to 0, 1 and 2. Code 999 leaves the upload screen.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			String search;
			switch (msg.what) {
			case 1:
				search = actx_aboutvk.getText().toString().trim();
				if(!TextUtils.isEmpty(search) && !lastVkTest.equals(search)) {
					lastVkTest = search;
					// Clearing the adapter hides old suggestions while the new search runs.
					actx_aboutvk.setAdapter(null);
					which = 0;
					showTextSelect(search);
				}
				break;
			case 2:
				search = actx_aboutmv.getText().toString().trim();
				if(!TextUtils.isEmpty(search) && !lastMvTest.equals(search)) {
					lastMvTest = search;
					actx_aboutmv.setAdapter(null);
					which = 1;
					showTextSelect(search);
				}
				break;
			case 3:
				search = actx_enter_album.getText().toString().trim();
				if(!TextUtils.isEmpty(search) && !lastAlbumTest.equals(search)) {
					lastAlbumTest = search;
					actx_enter_album.setAdapter(null);
					which = 2;
					showTextSelect(search);
				}
				break;
			case 999:
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
				// The "index" extra makes UploadListActivity open on its second page.
				startNewActivity(new Intent(ctx, UploadListActivity.class).putExtra("index", "1"));
				finish();
				break;
			default:
				break;
			}			
		};
	};
	
	/**
	 * Field the current search belongs to (0 aboutvk, 1 aboutmv, 2 album). It is set before each
	 * request and read again in createAdapter when the reply arrives.
	 */
	int which;
	protected void showTextSelect(String search) {
		getVk(search);
	}

	private synchronized void getVk(String text) {
		String url = null;
		switch (which) {
		case 0:
			// Each field fills the same URL template with different values; a which outside 0 to 2
			// leaves url null.
			url = String.format(NetConstant.ALLDATA_URL, "vku", "video", "autocomplete");
			break;
		case 1:
			url = String.format(NetConstant.ALLDATA_URL, "mku", "mv", "autocomplete");
			break;
		case 2:
			url = String.format(NetConstant.ALLDATA_URL, "mku", "album", "autocomplete");
			break;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		// keys names the encrypted parameters that follow, and pagesize is sent as 10.
		params.addBodyParameter("keys", Des.encrypt("srchtxt,pagesize"));
		params.addBodyParameter("srchtxt", Des.encrypt(text));
		params.addBodyParameter("pagesize", Des.encrypt(10 + ""));
		if(callback==null) {
			callback = new VkuResultRequestCallBack();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, callback);
	}
	
	class VkuResultRequestCallBack extends RequestCallBack<String> {

		/**
		 * A failed search closes all three suggestion lists and forgets every last searched text,
		 * so the next tick repeats the search even if the text is unchanged.
		 */
		@Override
		public synchronized void onFailure(HttpException error, String msg) {
			//下拉框消失
			actx_aboutvk.setAdapter(null);
			actx_aboutmv.setAdapter(null);
			actx_enter_album.setAdapter(null);
			System.out.println("搜索失败了。");
			lastVkTest = "";
			lastMvTest = "";
			lastAlbumTest = "";
		}

		@Override
		public synchronized void onSuccess(ResponseInfo<String> info) {
			System.out.println(info.result);
			try {
				getVkList(info.result);
				// A JSONException while parsing skips createAdapter, so no new suggestion list is
				// shown.
				createAdapter();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		private synchronized void getVkList(String result) throws JSONException {
			// datas is reused and cleared, while titles is reallocated to the reply's length. Both
			// therefore describe only the latest reply, and an empty data array yields empty
			// lists.
			if(datas==null) {
				datas = new ArrayList<Data>();
			} else {
				datas.clear();
			}
			JSONObject jsonObject = new JSONObject(result);

			JSONArray jsonArray = jsonObject.getJSONArray("data");

			titles = new String[jsonArray.length()];

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject itemObj = jsonArray.getJSONObject(i);

				Data item = new Data();

				item.id = itemObj.getString("id");
				item.title = itemObj.getString("title");
				// titles[i] and datas.get(i) come from the same item, which lets an item click map
				// a title index to an id.
				titles[i] = itemObj.getString("title");
				datas.add(item);
			}
		}
	}
			
	String[] titles ;
	List<Data> datas;
	
	class Data{
		
		public String id;
		
		public String title;
		
	}

	/**
	 * Ids picked from the suggestions; they stay empty strings unless an item is clicked and are
	 * sent as they are.
	 */
	private String aid ="",vid="",mid="";
	@Override
	public void initData() {
		
	}

	/**
	 * Wraps titles in a new adapter and opens the drop-down on the field named by which.
	 */
	public void createAdapter(){
		ArrayAdapter<String> titleAdapter = new ArrayAdapter<String>(
				ctx,R.layout.search_text, titles);
				
		switch (which) {
		case 0:
			actx_aboutvk.setAdapter(titleAdapter);
			actx_aboutvk.showDropDown();
			break;
		case 1:
			actx_aboutmv.setAdapter(titleAdapter);
			actx_aboutmv.showDropDown();
			break;
		case 2:
			actx_enter_album.setAdapter(titleAdapter);
			actx_enter_album.showDropDown();
			break;

		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_upload:
			UploadFile upFile = new UploadFile();
			String musicname = et_musicname.getText().toString().trim();
			
			// Music name and singer are required; style, description and the three picked ids may
			// be empty.
			if(TextUtils.isEmpty(musicname)){
				MyUtils.showToast(ctx, "请填写音乐名称");
				return;
			}
			// The music name goes in videoName; below, wuzhe takes the singer, fengge the style,
			// daoju vid, zuhe mid and dongzuo aid.
			upFile.videoName=musicname;
			
			String singername = tv_singername.getText().toString().trim();
			if(TextUtils.isEmpty(singername)){
				MyUtils.showToast(ctx, "请填写歌手名称");
				return;
			}
			upFile.wuzhe = singername;
			
			String tag_style = et_tag_style.getText().toString().trim();
			upFile.fengge=tag_style;
			
			upFile.daoju=vid;
			upFile.zuhe=mid;
			upFile.dongzuo=aid;
			
			String tag_description = et_tag_description.getText().toString().trim();
			upFile.vinfo=tag_description;
			
			
			// Placeholder title, overwritten with the file name once an MP3 has been picked.
			upFile.title=musicname+".mp3";
			upFile.type=1;
			
				if(mp3File!=null){
					upFile.title=mp3File.getName();
					upFile.path = mp3File.getAbsolutePath();
					upFile.totalLengh = mp3File.length();
					upFile.upLoaded = 0;
					
					MyUtils.showLongToast(ctx, "开始上传");
					
					loadingHandler.sendEmptyMessage(SHOW_DIALOG);
					// videoMark joins the user id with an MD5 of the path plus the current time,
					// so sending the same file twice gives different marks.
					upFile.videoMark=(BaseApplication.userID+MD5Utils.encode(upFile.path+System.currentTimeMillis())+"");
					uploadmusic(upFile);
					// 999 is sent as soon as the request is queued, not when it finishes; progress
					// and result reach UpLoadListDao through the callbacks.
					handler.sendEmptyMessage(999);
				}else{
					MyUtils.showToast(ctx, "音乐文件不能为空。");
				}
					
						
			break;
		case R.id.rl_selectmp3:
			selectMp3();
			break;
		}
	}
	
	//上传音乐
	private void uploadmusic(final UploadFile upFile) {
		// Adds the record before sending; the callbacks below update or remove this same record.
		UpLoadListDao.getInstance(ctx).addUpInfo(upFile);

		RequestParams params = new RequestParams();
		// Names of the encrypted parameters added below. The music part is the raw file and is not
		// encrypted.
		String encryptInfo = "uid,username,title,aid,vid,mid,artistname,tag,message,music";
		params.addBodyParameter("token", MyUtils.getToken());
		params.addBodyParameter("keys", Des.encrypt(encryptInfo));
		
		params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));//用户ID
		params.addBodyParameter("username", Des.encrypt(BaseApplication.username));//用户名
		params.addBodyParameter("title", Des.encrypt(upFile.videoName));
		params.addBodyParameter("aid", Des.encrypt(upFile.dongzuo));
		params.addBodyParameter("vid", Des.encrypt(upFile.daoju));
		
		params.addBodyParameter("mid", Des.encrypt(upFile.zuhe));
		params.addBodyParameter("artistname", Des.encrypt(upFile.wuzhe));
		params.addBodyParameter("tag", Des.encrypt(upFile.fengge));//适用标签
		params.addBodyParameter("message", Des.encrypt(upFile.vinfo));//备注
		params.addBodyParameter("music", mp3File);
		
		// Separate client for the file transfer, created with 3*60*1000 = 180000 ms (three
		// minutes) as its timeout.
		HttpUtils http = new HttpUtils(3*60*1000);
		http.send(HttpRequest.HttpMethod.POST, String.format(NetConstant.ALLDATA_URL, "mku", "music", "add"), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
				upFile.status = "失败";
				UpLoadListDao.getInstance(ctx).updateVideoInfo(upFile);
				MyUtils.showToast(ctx, upFile.title+"上传失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					// Only status "1" counts as success and removes the record; any other status
					// keeps the record with a failure status.
					if("1".equals(jo.getString("status"))){
						MyUtils.showToast(ctx, upFile.title+"上传成功");
						upFile.upLoaded = upFile.totalLengh;
						upFile.status = "完成";
						//上传成功删除本地数据库记录
						UpLoadListDao.getInstance(ctx).removeFileInfo(upFile);
					}else{
						
						upFile.status = "失败";
						UpLoadListDao.getInstance(ctx).updateVideoInfo(upFile);
						MyUtils.showToast(ctx, upFile.title+"上传失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// The record is written on every upload progress tick, so its upLoaded count
				// follows current.
				if(isUploading){
					upFile.upLoaded=current;

					 UpLoadListDao.getInstance(ctx).updateVideoInfo(upFile);
				}
			}
		});
	}
	
	private void selectMp3(){
		Intent intent = new Intent(ctx,Mp3ListActivity.class);
		
		startActivityForResult(intent, 0);
	}

	/**
	 * Switches on the result code, not the request code. Only 998 with a non-null Intent sets
	 * mp3File from the "selectpath" extra and shows the file name.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 998:
			if(data!=null){
				String selectpath = data.getStringExtra("selectpath");
				mp3File = new File(selectpath);
				
				String name = mp3File.getName();

				mp3File.length();

				tv_mp3path.setText(name);
			}
			
			break;

		default:
			break;
		}
	}
	
}
