/*
 * Runs video and music upload threads for stored upload records and, once a record has all its
 * remote addresses, posts its details to the server. The constructor starts threads for every
 * unfinished record in the database and registers two content observers. When either observer
 * fires, finished threads are dropped from the pool and each finished record passes through
 * checkUpLoadUrl to commitInfo. The committing list is shared between commitInfo and its HTTP
 * callbacks, so a record is posted at most once while a request is outstanding. Public methods
 * add, pause or remove threads in the same shared pool.
 */
package cn.melvirio.dpw92.service;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.UploadFile;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.sql.UpLoadListDao;
import cn.melvirio.dpw92.utils.BaseThread;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.UpLoadMusicUtils;
import cn.melvirio.dpw92.utils.UpLoadVkUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadManager {

	private Context ctx;
	private UpLoadListDao mDB;
	/**
	 * Mixes video and music threads; both are found by comparing a mark against getUpVideoMark.
	 */
	private List<BaseThread> upLoadThreadPool;
	private List<UploadFile> unUpLoadedFile;
	/** 已提交、服务器还没回答的视频（videoMark），不再重复提交 */
	private List<String> committing = new ArrayList<String>();
	
	public UpLoadManager(Context ctx){
		this.ctx = ctx;
		// The DAO is built from MyUtils.getContext, not the ctx argument, which is used only for
		// observer registration.
		mDB = UpLoadListDao.getInstance(MyUtils.getContext());
		upLoadThreadPool = new ArrayList<BaseThread>();
		// Must be filled before initUpLoadPool, which iterates it.
		unUpLoadedFile = mDB.getAllVideoInfo();
		initUpLoadPool();
		ctx.getContentResolver().registerContentObserver(UpLoadListDao.uri2, true, observer);
		ctx.getContentResolver().registerContentObserver(UpLoadListDao.uri3, true, observer2);
	}
	
	
	private ContentObserver observer = new ContentObserver(new Handler()){

		@Override
		public synchronized void onChange(boolean selfChange) {
			// Every finished record is rechecked on each change, not just the one that triggered
			// it; the committing guard in commitInfo stops repeat posts.
			List<UploadFile> allFinish = mDB.getAllFinish();
			for (int i = 0; i < allFinish.size(); i++) {
				int w = -1;
				UploadFile uploadFile = allFinish.get(i);
				for (int j = 0; j < upLoadThreadPool.size(); j++) {
					// Video threads are matched by videoMark here; observer2 below repeats this
					// using musicMark.
					if(uploadFile.videoMark.equals(upLoadThreadPool.get(j).getUpVideoMark())){
						w = j;
						break;
					}
				}
				if(w!=-1){
					upLoadThreadPool.remove(w);
				}	
				// Runs whether or not a thread was found, so a record already out of the pool can
				// still be committed.
				checkUpLoadUrl(uploadFile);
			}
		}		
	};
	
	private ContentObserver observer2 = new ContentObserver(new Handler()){

		@Override
		public synchronized void onChange(boolean selfChange) {
			List<UploadFile> allFinish = mDB.getAllFinish();
			for (int i = 0; i < allFinish.size(); i++) {
				int w = -1;
				UploadFile uploadFile = allFinish.get(i);
				for (int j = 0; j < upLoadThreadPool.size(); j++) {
					if(uploadFile.musicMark.equals(upLoadThreadPool.get(j).getUpVideoMark())){
						w = j;
						break;
					}
				}
				if(w!=-1){
					upLoadThreadPool.remove(w);
				}	
				checkUpLoadUrl(uploadFile);
			}
		}
		
	};
	
	/**
	 * 初始化上传池
	 */
	private void initUpLoadPool(){
		for (int i = 0; i < unUpLoadedFile.size(); i++) {			
			UploadFile uploadFile = unUpLoadedFile.get(i);	
			// Records of type 1 get no threads here, and checkUpLoadUrl never commits them either.
			if(uploadFile.type!=1){
				// A record counts as done only when its status is exactly "完成"; anything else is
				// set to "上传" and restarted.
				if(!uploadFile.status.equals("完成")){
					uploadFile.status = "上传";
					UpLoadVkUtils th1 = new UpLoadVkUtils(uploadFile);
					th1.start();
					upLoadThreadPool.add(th1);
				}	
				// The music part is handled independently, so a record with a finished video can
				// still restart its song upload.
				if(uploadFile.hasSong==1&&!uploadFile.songStatus.equals("完成")){
					uploadFile.songStatus = "上传";
					UpLoadMusicUtils th2 = new UpLoadMusicUtils(uploadFile);
					th2.start();	
					upLoadThreadPool.add(th2);
				}	
			}
		}
	}
	
	/**
	 * 视频（及音乐）地址都已获得时提交视频信息
	 * @param uploadFile
	 */
	protected void checkUpLoadUrl(UploadFile uploadFile) {
		// For example, hasSong 1 with videoUrl set but songUrl empty posts nothing yet; the next
		// observer change retries the check. hasSong 0 needs only videoUrl.
		if(uploadFile.type!=1 && !TextUtils.isEmpty(uploadFile.videoUrl)){
			if(uploadFile.hasSong==1){
				if(!TextUtils.isEmpty((uploadFile.songUrl))){
					commitInfo(uploadFile);
				}
			}else{
				commitInfo(uploadFile);
			}
		}
	}

	
	private void commitInfo(final UploadFile uploadFile){
		// Blocks a second post for the same videoMark while the first is pending or after it
		// succeeded.
		if(committing.contains(uploadFile.videoMark)){
			return;
		}
		committing.add(uploadFile.videoMark);
		RequestParams params= new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		// The field-name list is itself encrypted and must match the parameters added below.
		params.addBodyParameter("keys", Des.encrypt("uid,username,sortid,title,videourl,musicurl,wuzhe,fengge,daoju,dongzuo,zuhe,tag,vinfo,yuanchuang,vfilemark,mfilemark"));
		params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
		params.addBodyParameter("username", Des.encrypt(BaseApplication.username));
		params.addBodyParameter("sortid", Des.encrypt(uploadFile.sortid));
		params.addBodyParameter("title", Des.encrypt(uploadFile.title));
		params.addBodyParameter("videourl", Des.encrypt(uploadFile.videoUrl));
		params.addBodyParameter("musicurl", Des.encrypt(uploadFile.songUrl));
		params.addBodyParameter("wuzhe", Des.encrypt(uploadFile.wuzhe));
		params.addBodyParameter("fengge", Des.encrypt(uploadFile.fengge));
		params.addBodyParameter("daoju", Des.encrypt(uploadFile.daoju));
		params.addBodyParameter("dongzuo", Des.encrypt(uploadFile.dongzuo));
		params.addBodyParameter("zuhe", Des.encrypt(uploadFile.zuhe));
		params.addBodyParameter("tag", Des.encrypt(uploadFile.tag));
		params.addBodyParameter("vinfo", Des.encrypt(uploadFile.vinfo));
		params.addBodyParameter("vfilemark", Des.encrypt(uploadFile.videoMark));
		params.addBodyParameter("mfilemark", Des.encrypt(uploadFile.musicMark));
		// yuanchuang is concatenated with an empty string to turn it into text before encryption.
		params.addBodyParameter("yuanchuang", Des.encrypt(uploadFile.yuanchuang + ""));
		HttpUtils httpUtils = new HttpUtils();
		// The three path parts are filled into the ALLDATA_URL format string in order.
		httpUtils.send(HttpRequest.HttpMethod.POST, String.format(NetConstant.ALLDATA_URL,
				"vku", "video", "add"), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				// Clearing the mark on failure lets a later observer change try the post again.
				committing.remove(uploadFile.videoMark);
				MyUtils.showToast(MyUtils.getContext(), "提交失败，请检查网络。");
			}

			@Override
			public void onSuccess(ResponseInfo<String> resInfo) {
				System.out.println(resInfo.result);
				try {
					JSONObject obj = new JSONObject(resInfo.result);
					// Only a status of "1" counts as accepted; any other value is treated as
					// failure.
					if("1".equals(obj.getString("status"))){
						MyUtils.showToast(MyUtils.getContext(), uploadFile.title+"上传成功，请等待审核！");
						// The mark stays in committing after success, so this record is never
						// posted again in this manager's lifetime.
						mDB.removeFileInfo(uploadFile);
					}else{
						committing.remove(uploadFile.videoMark);
						MyUtils.showToast(MyUtils.getContext(), "视频信息提交失败，请检查网络。");
					}					
				} catch (JSONException e) {
					// Unparseable responses are also cleared for retry, but no message is shown.
					committing.remove(uploadFile.videoMark);
					e.printStackTrace();
				}
			}			
		});
	}
	
	
	/**
	 * 添加视频上传，有音乐时同时添加音乐上传
	 * @param uploadFile
	 */
	public void addUpLoadVideoFirst(UploadFile uploadFile){
		// Unlike addUpLoadVideo, this sets the status without checking for "完成" and also queues
		// the song when hasSong is 1.
		uploadFile.status = "上传";
		UpLoadVkUtils upLoadVkUtils = new UpLoadVkUtils(uploadFile);
		upLoadVkUtils.start();
		upLoadThreadPool.add(upLoadVkUtils);
		if(uploadFile.hasSong==1){
			addUpLoadMusic(uploadFile);
		}	
	}
	
	/**
	 * 添加视频上传
	 * @param uploadFile
	 */
	public void addUpLoadVideo(UploadFile uploadFile){
		uploadFile.status = "上传";
		UpLoadVkUtils upLoadVkUtils = new UpLoadVkUtils(uploadFile);
		upLoadVkUtils.start();
		upLoadThreadPool.add(upLoadVkUtils);
	}
	
	/**
	 * 添加音频上传
	 * @param uploadFile
	 */
	public void addUpLoadMusic(UploadFile uploadFile){
		// Skips songs already marked "完成", so calling this twice after completion starts nothing.
		if(!uploadFile.songStatus.equals("完成")){
			uploadFile.songStatus = "上传";
			UpLoadMusicUtils upLoadmusicUtils = new UpLoadMusicUtils(uploadFile);
			upLoadmusicUtils.start();
			upLoadThreadPool.add(upLoadmusicUtils);
		}
	}
	
	public void pauseVideo(String vmark){
		int w = -1;
		for (int i = 0; i < upLoadThreadPool.size(); i++) {
			// Stops at the first match, so only one thread per mark is paused and removed.
			if(vmark.equals(upLoadThreadPool.get(i).getUpVideoMark())){
				upLoadThreadPool.get(i).pauseVideo();
				w = i;
				break;
			}
		}
		if(w!=-1){
			upLoadThreadPool.remove(w);
		}
	}
	public void saveAllUpLoadList(){
		for (int i = 0; i < upLoadThreadPool.size(); i++) {
			// Threads are paused but stay in the pool.
			upLoadThreadPool.get(i).pauseVideo();
		}
		
	}
	
	
	public synchronized void removeUpload(UploadFile uploadFile){
		int w = -1;
		for (int i = 0; i < upLoadThreadPool.size(); i++) {
			// The video thread is removed first, then the music thread, each found by its own
			// mark.
			if(uploadFile.videoMark.equals(upLoadThreadPool.get(i).getUpVideoMark())){
				w = i;
				break;
			}
		}
		if(w!=-1){
			BaseThread thisThread = upLoadThreadPool.remove(w);
			thisThread.removeThis();
		}
		
		if(uploadFile.hasSong==1){//有音乐时判断音乐池在不在本视频的音乐上传
			int x = -1;
			for (int i = 0; i < upLoadThreadPool.size(); i++) {
				if(uploadFile.musicMark.equals(upLoadThreadPool.get(i).getUpVideoMark())){
					x = i;
					break;
				}
			}
			if(x!=-1){
				BaseThread thisThread = upLoadThreadPool.remove(x);
				thisThread.removeThis();
			}
		}
		// The database row is deleted even if no thread was running for it.
		mDB.removeFileInfo(uploadFile);
		// Leftover .dat files named after each mark sit in the external storage root and are
		// deleted only if present.
		if (new File(Environment.getExternalStorageDirectory(),uploadFile.videoMark+".dat").exists()) {
			new File(Environment.getExternalStorageDirectory(),
					uploadFile.videoMark+".dat").delete();
		}
		if (new File(Environment.getExternalStorageDirectory(),uploadFile.musicMark+".dat").exists()) {
			new File(Environment.getExternalStorageDirectory(),
					uploadFile.musicMark+".dat").delete();
		}
	}


}
