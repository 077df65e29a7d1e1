/*
 * Collects the details for one video upload, then hands the result to the upload queue. On start,
 * two category requests run one after another: the first fills the category grid, and only its
 * success triggers the second, which fills the option lists behind the four tag picker buttons.
 * The user picks a category, fills in the text fields, chooses a video (from a list screen or by
 * recording) and, optionally, a music file. Both files come back through onActivityResult.
 * Pressing upload checks the input, builds an UploadFile, stores it in UpLoadListDao, and queues
 * it in MyUploadService. The handler then moves to UploadListActivity and closes this screen.
 */
package cn.melvirio.dpw92.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.gridviewadapter.UpLoadCateAdapter;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.Cate;
import cn.melvirio.dpw92.bean.Category;
import cn.melvirio.dpw92.bean.UploadFile;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.dialog.SelectOption;
import cn.melvirio.dpw92.protocol.AllProProtocol;
import cn.melvirio.dpw92.service.MyUploadService;
import cn.melvirio.dpw92.sql.UpLoadListDao;
import cn.melvirio.dpw92.utils.MD5Utils;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.widgt.NoScrollGridView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoActivity extends BaseActivity implements OnClickListener {

	private TextView tv_filepath;
	private TextView tv_mp3path;
	private NoScrollGridView tv_category;
	private EditText et_videoname;
	private EditText tv_dancername;
	// 视频标签内容
	public EditText et_tag_style;
	public EditText et_tag_property;
	public EditText et_tag_team;
	public EditText et_tag_motion;
	private EditText et_tag_key;
	private EditText et_tag_description;
	private CheckBox cb_iscreate;
	/**
	 * Set by the check box listener; on upload, checked becomes yuanchuang 0 and unchecked becomes
	 * 1.
	 */
	private boolean isCteate;// 是否原创 0：原创，1：转载
	private File file;
	private File mp3File;
	/**
	 * Holds the sid of the chosen grid category; it stays empty until a cell is tapped, and the
	 * empty value blocks the upload.
	 */
	private String cateid="";
	List<Cate> categoryList;
	private static final int REQUEST_CODE_TAKE_VIDEO = 4;
	SelectOption selectPop;
	
	/**
	 * Filled by the second request; while it is null or empty, every tag picker button shows a
	 * toast instead of opening.
	 */
	public List<Category> categoryList2;
	
	/**
	 * Any message closes the loading dialog, opens the upload list and finishes this screen;
	 * onClick sends one only after the file has been stored and queued.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
			startActivity(new Intent(ctx, UploadListActivity.class));
			finish();
		};
	};
	AllProProtocol protocol;
	@Override
	public void initView() {
		setContentView(R.layout.activity_uploadvideo);
		RelativeLayout rl_selectvideo = (RelativeLayout) findViewById(R.id.rl_selectvideo);
		tv_filepath = (TextView) findViewById(R.id.tv_filepath);
		rl_selectvideo.setOnClickListener(this);
		RelativeLayout rl_selectmp3 = (RelativeLayout) findViewById(R.id.rl_selectmp3);
		tv_mp3path = (TextView) findViewById(R.id.tv_mp3path);
		rl_selectmp3.setOnClickListener(this);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);

		TextView tv_upload = (TextView) findViewById(R.id.tv_upload);
		tv_upload.setOnClickListener(this);
		tv_category = (NoScrollGridView) findViewById(R.id.tv_category);
		et_videoname = (EditText) findViewById(R.id.et_videoname);
		cb_iscreate = (CheckBox) findViewById(R.id.cb_iscreate);
		tv_dancername = (EditText) findViewById(R.id.tv_dancername);
		et_tag_style = (EditText) findViewById(R.id.et_tag_style);
		et_tag_property = (EditText) findViewById(R.id.et_tag_property);
		et_tag_team = (EditText) findViewById(R.id.et_tag_team);
		et_tag_motion = (EditText) findViewById(R.id.et_tag_motion);
		et_tag_key = (EditText) findViewById(R.id.et_tag_key);
		et_tag_description = (EditText) findViewById(R.id.et_tag_description);

		cb_iscreate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isCteate = isChecked;
			}
		});

		ImageView iv_selectfengge = (ImageView) findViewById(R.id.iv_selectfengge);
		ImageView iv_selectdaoju = (ImageView) findViewById(R.id.iv_selectdaoju);
		ImageView iv_selectzuhe = (ImageView) findViewById(R.id.iv_selectzuhe);
		ImageView iv_selectdongzuo = (ImageView) findViewById(R.id.iv_selectdongzuo);

		iv_selectfengge.setOnClickListener(this);
		iv_selectdaoju.setOnClickListener(this);
		iv_selectzuhe.setOnClickListener(this);
		iv_selectdongzuo.setOnClickListener(this);
	}

	@Override
	public void initData() {
		getCategoryList();
	}

	/**
	 * 获取视频分类数据
	 */
	private void getCategoryList() {
		// The dialog shown here is closed by the failure callback, by an empty result, or by
		// initCategory; on success, getCategoryList2 then shows it again for the second request.
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, NetConstant.CATEGORY_URL2, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				try {
					// A parse error is only printed and leaves categoryList as it was (null on the
					// first load), so the check below then closes the dialog without building the
					// grid.
					categoryList = getCateList(responseInfo.result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (categoryList == null || categoryList.size() == 0) {
					loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
				} else {
					initCategory();
			// The second request starts only after the grid exists, so the two requests never
			// overlap.
			getCategoryList2();
				}
			};
		});
	}
	/**
	 * 获取分类列表
	 */
	private void getCategoryList2() {
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		HttpUtils http = new HttpUtils();
		// The URL is built by filling the format slots of NetConstant.ALLDATA_URL with three path
		// values.
		http.send(HttpMethod.POST, 
				String.format(NetConstant.ALLDATA_URL, "vku","video", "getsort"),
				params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				MyUtils.showToast(ctx, "加载相关分类选项失败，请手动填写。");
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
			}
			
			private void initCategory2() {
				
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
				try {
					// The parser is created on first use and reused on later calls.
					if(protocol==null){
						protocol=new AllProProtocol();
					}
					categoryList2 = protocol.getCateList(responseInfo.result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (categoryList2 == null || categoryList2.size() == 0) {
					MyUtils.showToast(ctx, "加载相关分类选项失败，请手动填写。");
				} else {
					initCategory2();
				}
			};
		});
	}

	/**
	 * Expects a JSON object whose "data" array holds items with sid and title; a missing field
	 * becomes an empty string, and a missing "data" array throws JSONException to the caller.
	 */
	protected List<Cate> getCateList(String result) throws JSONException {
		List<Cate> cats = new ArrayList<Cate>();
		JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject itemObj = jsonArray.getJSONObject(i);
			Cate cate = new Cate();
			cate.sid = itemObj.optString("sid","");
			cate.title = itemObj.optString("title","");
			cats.add(cate);
		}
		return cats;
	}

	private void initCategory() {
		// Copied into a final local so the click listener keeps the same list the adapter shows.
		final List<Cate> cateList = categoryList;
		final UpLoadCateAdapter upLoadCateAdapter = new UpLoadCateAdapter(ctx, cateList);
		tv_category.setAdapter(upLoadCateAdapter);
		tv_category.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Single selection: every item is reset to "0" before the tapped one is set to
				// "1", so only one cell is highlighted when the adapter redraws.
				for (int i = 0; i < cateList.size(); i++) {
					cateList.get(i).isClick = "0";
				}
				cateList.get(position).isClick = "1";
				cateid = cateList.get(position).sid;
				upLoadCateAdapter.notifyDataSetChanged();
			}
		});
		loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_upload:
			UploadFile upFile = new UploadFile();
			// Checks run in this order: category, video name, dancer name, video file, then music
			// when required. The first one that fails shows its toast and ends the click with no
			// upload.
			if (TextUtils.isEmpty(cateid)) {
				MyUtils.showToast(ctx, "请选择分类");
				break;
			} 
			upFile.sortid = cateid;

			String videoName = et_videoname.getText().toString().trim();
			if (TextUtils.isEmpty(videoName)) {
				MyUtils.showToast(ctx, "请填写视频名称");
				break;
			}
			upFile.videoName = videoName;
			
			String dancerName = tv_dancername.getText().toString().trim();
			if (TextUtils.isEmpty(dancerName)) {
				MyUtils.showToast(ctx, "请填写舞者名称");
				break;
			}
			upFile.wuzhe = dancerName;
			upFile.fengge = et_tag_style.getText().toString().trim();
			upFile.daoju = et_tag_property.getText().toString().trim();
			upFile.zuhe = et_tag_team.getText().toString().trim();
			upFile.dongzuo = et_tag_motion.getText().toString().trim();
			upFile.tag = et_tag_key.getText().toString().trim();
			upFile.vinfo = et_tag_description.getText().toString().trim();
			upFile.yuanchuang = isCteate ? 0 : 1;
			// The title is always the trimmed name plus ".mp4", whatever the selected file's own
			// extension is.
			upFile.title = videoName + ".mp4";
			if (file != null) {
				upFile.path = file.getAbsolutePath();
				upFile.totalLengh = file.length();
				// A new entry starts with 0 bytes uploaded out of the file's length at this
				// moment.
				upFile.upLoaded = 0;
			} else {
				MyUtils.showToast(ctx, "请选择视频。");
				return;
			}
			
			if (mp3File != null) {
				upFile.hasSong = 1;
				upFile.songTile = mp3File.getName();
				upFile.songPath = mp3File.getAbsolutePath();
				upFile.songTotalLengh = mp3File.length();
				upFile.songUpLoad = 0;
				upFile.songStatus = "上传";
				// Prefixing the user id and hashing the path together with the current time gives
				// each queued song a distinct mark, even when the same file is queued twice.
				upFile.musicMark = BaseApplication.userID+MD5Utils.encode(upFile.songPath + System.currentTimeMillis());
			} else {
				// Only the categories with sid "2" or "366" require background music; any other
				// category uploads without it and gets hasSong 0.
				if("2".equals(upFile.sortid)||"366".equals(upFile.sortid)){
					MyUtils.showToast(ctx, "请选择背景音乐。");
					return;
				}
				upFile.hasSong = 0;
				upFile.songUrl = "";
			}
			
			loadingHandler.sendEmptyMessage(SHOW_DIALOG);
			upFile.status = "上传";
			// Built the same way as musicMark, from the video path plus the time, so repeated
			// uploads of one file are told apart.
			upFile.videoMark = BaseApplication.userID+MD5Utils.encode(upFile.path + System.currentTimeMillis());
			// The entry is stored before it is queued, and the handler message comes last, so the
			// screen closes only after both steps are done.
			UpLoadListDao.getInstance(MyUtils.getContext()).addUpInfo(upFile);
			MyUploadService.getUpLoadManager(MyUtils.getContext()).addUpLoadVideoFirst(upFile);
			handler.sendEmptyMessage(0);
			MyUtils.showLongToast(ctx, "开始上传");
			break;
		case R.id.rl_selectmp3://自己的音乐库
			selectMp3();
			break;
		case R.id.rl_selectvideo://视频录制和原视频选择
			showFaceIconPopupWindow(v);
			break;
		case R.id.iv_selectfengge:
			if(categoryList2 == null || categoryList2.size() == 0){
				MyUtils.showToast(ctx, "加载相关分类选项失败，请手动填写。");
			}else{
				// One SelectOption is created on first use and shared by all four tag buttons;
				// each button passes its own number to show.
				if(selectPop == null){
					selectPop = new SelectOption(this);
				}
				selectPop.show(v,3);
			}
			break;
		case R.id.iv_selectdaoju:
			if(categoryList2 == null || categoryList2.size() == 0){
				MyUtils.showToast(ctx, "加载相关分类选项失败，请手动填写。");
			}else{

				if(selectPop == null){
					selectPop = new SelectOption(this);
				}
				selectPop.show(v,4);
			}
			break;
		case R.id.iv_selectzuhe:
			if(categoryList2 == null || categoryList2.size() == 0){
				MyUtils.showToast(ctx, "加载相关分类选项失败，请手动填写。");
			}else{

				if(selectPop == null){
					selectPop = new SelectOption(this);
				}
				selectPop.show(v,5);
			}
			
			break;
		case R.id.iv_selectdongzuo:
			if(categoryList2 == null || categoryList2.size() == 0){
				MyUtils.showToast(ctx, "加载相关分类选项失败，请手动填写。");
			}else{
				if(selectPop == null){
					selectPop = new SelectOption(this);
				}
				selectPop.show(v,6);
			}
			break;
		}
	}

	private void selectVideo() {
		Intent intent = new Intent(ctx, VideoListActivity.class);
		// Uses request code 0, the same as selectMp3, so onActivityResult tells the two results
		// apart by result code, not by request code.
		startActivityForResult(intent, 0);
	}

	private void selectMp3() {
		Intent intent = new Intent(ctx, Mp3ListActivity.class);
		startActivityForResult(intent, 0);
	}
	/**
	 * 视频录制
	 */
	private void videoMethod() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// An EXTRA_VIDEO_QUALITY of 0 asks the camera app for low quality recording.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		// The camera result comes back with RESULT_OK and is handled in the first branch of
		// onActivityResult.
		startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
	}
	/**
	 * 自己的视频和视频录制弹出框
	 * @param v
	 */
	private void showFaceIconPopupWindow(View v) {
		View popContentView = View.inflate(ctx, R.layout.popup_checkfaceicon2, null);
		Button tv_select_native = (Button) popContentView.findViewById(R.id.select_native);
		Button tv_select_takephoto = (Button) popContentView.findViewById(R.id.select_takephoto);
		Button btn_cancel = (Button) popContentView.findViewById(R.id.btn_cancel);
		// Each option below first acts and then dismisses the popup; cancel only dismisses it.
		final PopupWindow faceiconPop = MyUtils.getPopWindow(popContentView);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceiconPop.dismiss();
			}
		});
		tv_select_native.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectVideo();
				faceiconPop.dismiss();
			}
		});
		tv_select_takephoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				videoMethod();
				faceiconPop.dismiss();
			}
		});
		// The popup covers the whole window and is placed against the bottom of the anchor's
		// window.
		faceiconPop.setWidth(MyUtils.getWindowWidth(ctx));
		faceiconPop.setHeight(MyUtils.getWindowHeight(ctx));
		faceiconPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on the result code: RESULT_OK is a recorded video, 998 is a music path
		// from the music list, and 999 is a video path from the video list.
		switch (resultCode) {
		case Activity.RESULT_OK:
            // 从返回的Uri中查询视频文件路径
            Uri uriVideo = data.getData();
            // The recorded video's Uri is resolved to a file path through the MediaStore DATA
            // column; only the first row is used.
            Cursor cursor = getContentResolver().query(uriVideo, null, null, null, null);
            if (cursor.moveToNext()) {
                String filepath = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.Media.DATA));
                // Replaces any video chosen earlier, so only the last selection is uploaded.
                file = new File(filepath);
                String fileName = file.getName();
                long size = file.length();
                MyUtils.showLongToast(ctx, "文件路径" + filepath);
                MyUtils.showLongToast(ctx, "文件名称" + fileName);
                MyUtils.showLongToast(ctx, "文件大小" + size);
                tv_filepath.setText(fileName);
            }
			break;
		case 998:
			if (data != null) {
				String filepath = data.getStringExtra("selectpath");
				// A later pick replaces the earlier music file; the size read next is not used.
				mp3File = new File(filepath);
				String fileName = mp3File.getName();
				long size = mp3File.length();
				tv_mp3path.setText(fileName);
			}
			break;
		case 999:
			if (data != null) {
				String filepath = data.getStringExtra("selectpath");
				// Sets the same video field as the recording branch, so the latest choice wins
				// whichever way it was made.
				file = new File(filepath);
				String fileName = file.getName();
				long size = file.length();
				tv_filepath.setText(fileName);
			}
			break;
		}
	}
}
