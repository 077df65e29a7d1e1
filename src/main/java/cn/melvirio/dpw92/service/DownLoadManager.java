/*
 * Keeps a list of running download threads in step with a download database. The constructor
 * starts one thread for every entry the database reports as loading, then listens on three content
 * URIs. A change on the second URI drops a thread whose file status is 1. A change on the third
 * stops and drops a thread whose id matches a status-2 record, then starts threads for that list's
 * entries whose status is 0. Callers also start, pause or stop threads directly through the public
 * methods.
 */
package cn.melvirio.dpw92.service;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import cn.melvirio.dpw92.bean.DownloadInfo;
import cn.melvirio.dpw92.sql.DownLoadListDao;
import cn.melvirio.dpw92.utils.DownLoadUtilsThread;

import java.util.ArrayList;
import java.util.List;

public class DownLoadManager {

	private DownLoadListDao mDB;
	private Context ctx;
	/**
	 * Holds every thread this manager starts. Entries leave only through the observers or pause;
	 * stopAllDownload leaves them in place.
	 */
	private List<DownLoadUtilsThread> downLoadThreadPool;	
	
	
	public DownLoadManager(Context ctx){
		this.ctx = ctx;
		mDB = DownLoadListDao.getInstance(ctx);
		downLoadThreadPool = new ArrayList<DownLoadUtilsThread>();		
		// Must be loaded before initDownLoadPool, which drains this list. The observers registered
		// below are field initializers, so they already exist when this body runs.
		untloadedFile = mDB.getLoadingFile();
		initDownLoadPool();
		ctx.getContentResolver().registerContentObserver(DownLoadListDao.uri, true, observer1);
		ctx.getContentResolver().registerContentObserver(DownLoadListDao.uri2, true, observer2);
		ctx.getContentResolver().registerContentObserver(DownLoadListDao.uri3, true, observer3);
	}

	private List<DownloadInfo> untloadedFile;

	private ContentObserver observer1 = new ContentObserver(new Handler()){

		@Override
		public synchronized void onChange(boolean selfChange) {	
			
		}
		
	};
	
	private ContentObserver observer2 = new ContentObserver(new Handler()){

		@Override
		public synchronized void onChange(boolean selfChange) {
			// w ends on the last index whose status is 1, so if two threads match, only the later
			// one is removed on this change.
			int w = -1;
			for (int i = 0; i < downLoadThreadPool.size(); i++) {
				if(downLoadThreadPool.get(i).getFileStatus()==1){
					w = i;
				}
			}
			if(w!=-1){
				downLoadThreadPool.remove(w);
			}
		}
		
	};
	
	private ContentObserver observer3 = new ContentObserver(new Handler()){

		@Override
		public synchronized void onChange(boolean selfChange) {
			int w = -1;
			// The same list serves two purposes: matching running threads, and choosing which
			// records to start below.
			List<DownloadInfo> fileWithstatus = mDB.getFileWithstatus(2);
			for (int i = 0; i < downLoadThreadPool.size(); i++) {
				for (int j = 0; j < fileWithstatus.size(); j++) {
					if(downLoadThreadPool.get(i).getFileId().equals(fileWithstatus.get(j).fid)){
						// Only the last matching index survives the loops, so at most one thread
						// is paused and removed per change.
						w = i;
					}						
				}
			}
			
			if(w!=-1){
				downLoadThreadPool.get(w).setPause(2);
				downLoadThreadPool.remove(w);
			}
			
			for (int i = 0; i < fileWithstatus.size(); i++) {
				DownloadInfo d = fileWithstatus.get(i);
				// Only records whose own status field is 0 get a new thread.
				if(d.status==0){
					DownLoadUtilsThread thread = new DownLoadUtilsThread(d);
					thread.start();
					downLoadThreadPool.add(thread);
				}
			}
		}
		
	};
	
	//添加到下载队列
	public void addFileDownLoad(DownloadInfo d){
		DownLoadUtilsThread thread = new DownLoadUtilsThread(d);
		thread.start();
		downLoadThreadPool.add(thread);
	}
	
	//暂停
	public void pause(String fid){
		int w = -1;
		for (int i = 0; i < downLoadThreadPool.size(); i++) {
			// Every matching thread gets setPause(2), but only the last match is removed from the
			// list.
			if(downLoadThreadPool.get(i).getFileId().equals(fid)){
				w = i;
				downLoadThreadPool.get(i).setPause(2);
			}
		}
		if(w!=-1){
			downLoadThreadPool.remove(w);
		}
	}
	
	
	//初始加载下载池
	private synchronized void initDownLoadPool(){
		// Recursion removes the head each call, so three loading entries give three started
		// threads and leave the list empty.
		if(untloadedFile.size()>0){
			DownloadInfo dInfo = untloadedFile.remove(0);
			// The status is reset to 0 before the thread starts, whatever value the database
			// returned.
			dInfo.status=0;
			DownLoadUtilsThread thread = new DownLoadUtilsThread(dInfo);
			thread.start();
			downLoadThreadPool.add(thread);
			initDownLoadPool();
		}
	}

	//一键暂停
	public void stopAllDownload(){
		for (int i = 0; i < downLoadThreadPool.size(); i++) {
			downLoadThreadPool.get(i).stopThisFile();
		}
	}

}
