/*
 * Downloads one DownloadInfo's URL into its local path on a worker thread, resuming at the stored
 * startPos with an HTTP Range request and saving progress through DownLoadListDao after each
 * chunk. Its status field holds the state: 0 from the constructor, 1 when the stream ends, 2 on
 * pause, and 9 on stop or on any exception. Other threads steer the loop with setPause(2) or
 * stopThisFile(), and the loop checks these only after each written chunk.
 */
package cn.melvirio.dpw92.utils;

import android.util.Log;

import cn.melvirio.dpw92.bean.DownloadInfo;
import cn.melvirio.dpw92.sql.DownLoadListDao;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadUtilsThread extends Thread
{
	private DownloadInfo downloadfile;
	private int pause;
	/**
	 * The start toast appears when the object is built, before run() begins.
	 */
	public DownLoadUtilsThread(DownloadInfo file)
	{
		MyUtils.showToast(MyUtils.getContext(), file.title+"开始下载");
		this.downloadfile = file;
		file.status = 0;
	}
	public void setPause(int pause)
	{
		this.pause = pause;
	}

	public String getFileId()
	{
		return downloadfile.fid;
	}
	public int getFileStatus()
	{
		return downloadfile.status;
	}

	public void stopThisFile()
	{
		downloadfile.status = 9;
		DownLoadListDao.getInstance(MyUtils.getContext()).updateFileWithstate2(downloadfile);
	};

	@Override
	public void run()
	{
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		RandomAccessFile accessFile = null;
		try
		{
			URL url = new URL(downloadfile.downUrl);
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(0);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept-Encoding","identity");

			// Unknown size: store it first, then restart the download with a range request
			if (downloadfile.fileSize == 0)
			{
				downloadfile.fileSize =  conn.getContentLength();
				DownLoadListDao.getInstance(MyUtils.getContext()).addSong(downloadfile);
				// The nested run() opens a fresh connection that takes the Range branch, because
				// fileSize is now set; this first connection only supplied the length.
				run();
				conn.disconnect();
				return;
			}
			else
			{
				// With startPos 4096 and fileSize 10000 the header reads "bytes=4096-10000".
				conn.setRequestProperty("Range", "bytes=" + downloadfile.startPos + "-"+ downloadfile.fileSize);
			}
			// Seeking to startPos keeps the bytes saved by an earlier pass, and mode "rwd" writes
			// content to storage synchronously.
			accessFile = new RandomAccessFile(downloadfile.path, "rwd");
			accessFile.seek(downloadfile.startPos);
			Log.i("RG", "connection--->>>"+conn);
			inputStream = conn.getInputStream();
			byte[] buffer = new byte[1024<<2];
			while (true)
			{
				int length = inputStream.read(buffer);
				if (length == -1)
				{
					downloadfile.status = 1;
					DownLoadListDao.getInstance(MyUtils.getContext()).finishFile(downloadfile);
					MyUtils.showToast(MyUtils.getContext(), downloadfile.title+"完成");
					break;
				}
				accessFile.write(buffer, 0, length);
				downloadfile.startPos += length;
				DownLoadListDao.getInstance(MyUtils.getContext()).updateFile(downloadfile);
				// A pause requested through setPause(2) is folded into status 2, so the saved
				// record shows the file as paused.
				if (downloadfile.status == 2||pause==2)
				{
					downloadfile.status = 2;
					DownLoadListDao.getInstance(MyUtils.getContext()).updateFileWithstate(downloadfile);
					break;
				}
				// stopThisFile has already saved status 9 from another thread, so the loop only
				// needs to exit here.
				if (downloadfile.status == 9)
				{
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			downloadfile.status = 9;
			DownLoadListDao.getInstance(MyUtils.getContext()).updateFileWithstate(downloadfile);
			MyUtils.showToast(MyUtils.getContext(), downloadfile.title+"下载失败");
		}
		finally
		{
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
				if (accessFile != null)
				{
					accessFile.close();
				}
				if (conn != null)
				{
					conn.disconnect();
				}
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
		}
	}
}
