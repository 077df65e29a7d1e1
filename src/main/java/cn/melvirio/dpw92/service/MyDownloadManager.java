/*
 * Keeps a list of download records backed by DownLoadListDao. getDownLoadInfos reloads that list
 * from the database, and getDownloadInfo and removeDownload then work on the loaded list.
 */
package cn.melvirio.dpw92.service;

import cn.melvirio.dpw92.bean.DownloadInfo;
import cn.melvirio.dpw92.sql.DownLoadListDao;
import cn.melvirio.dpw92.utils.MyUtils;

import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 下载列表，数据在DownLoadListDao的数据库里
 */
public class MyDownloadManager {
	private DownLoadListDao mDB = DownLoadListDao.getInstance(MyUtils.getContext());
	private List<DownloadInfo> downloadInfoList;

	// 每次都重新从数据库读
	public List<DownloadInfo> getDownLoadInfos() {
		downloadInfoList = mDB.getAllFile();
		return downloadInfoList;
	}

	/**
	 * getDownLoadInfos must have been called first, because the list is only filled there.
	 */
	public DownloadInfo getDownloadInfo(int index) {
		return downloadInfoList.get(index);
	}

	// 从列表和数据库里删掉
	public void removeDownload(DownloadInfo downloadInfo) throws DbException {
		downloadInfoList.remove(downloadInfo);
		mDB.removeSong(downloadInfo);
	}
}
