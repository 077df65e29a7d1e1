/*
 * Uploads a local music file in chunks of up to 307200 bytes, recording progress in UpLoadListDao
 * through the UploadFile it holds. Each run() copies the next chunk, starting at songUpLoad, into
 * a temp file named after musicMark in external storage, then posts it with DES-encrypted fields.
 * A successful reply advances songUpLoad and calls run() again until the whole length is sent. The
 * pause field is checked at each stage: 2 saves a paused status and stops, and 3 drops the record
 * and the temp file. Later chunks and retries call run() directly from the HTTP callbacks, so they
 * run on the callback's thread rather than as a new thread start.
 */
package cn.melvirio.dpw92.utils;

import android.os.Environment;

import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.UploadFile;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.sql.UpLoadListDao;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadMusicUtils extends BaseThread
{
	/**
	 * Buffer of 102400 bytes; three reads fill at most 307200 bytes per chunk.
	 */
	byte[] inByt = new byte[1024*100];
	int len;
	/**
	 * Bytes copied into the current chunk; reset on each run() and read again by the success
	 * callback to advance songUpLoad.
	 */
	int size = 0 ;
	private UploadFile currentFile;
	private UpLoadListDao upLoadDao;
	private int pause;
	private com.lidroid.xutils.HttpUtils httpUtils;
	/**
	 * Retries left across the whole upload; it is never reset after a successful chunk, so ten
	 * failed posts are retried in total and the eleventh marks the upload failed.
	 */
	int recount = 10;
	public UpLoadMusicUtils(UploadFile file)
	{
		this.currentFile = file;
		upLoadDao = UpLoadListDao.getInstance(MyUtils.getContext());
		this.httpUtils = new com.lidroid.xutils.HttpUtils();

	}
	/**
	 * This only sets the flag; run() and the success callback read it at their next check, so a
	 * post already sent still gets its reply, which then saves the paused status.
	 */
	public void pauseVideo()
	{
		this.pause = 2;
	}


	public String getUpVideoMark()
	{
		return currentFile.musicMark;
	}


	@Override
	public void run()
	{
		if (pause == 2)
		{
			currentFile.songStatus = "暂停";
			upLoadDao.updateMusicInfo(currentFile);
		}
		else if (pause == 3)
		{
			if (new File(Environment.getExternalStorageDirectory(), currentFile.videoMark + ".dat").exists())
			{
				new File(Environment.getExternalStorageDirectory(), currentFile.videoMark + ".dat").delete();
			}
			upLoadDao.removeFileInfo(currentFile);
		}
		else
		{
			currentFile.songStatus = "上传";
			upLoadDao.updateMusicInfo(currentFile);
			FileInputStream is = null;
			FileOutputStream fileOutputStream = null;
			size = 0;
			int count;
			File tempfile = null;
			try
			{
				is = new FileInputStream(new File(currentFile.songPath));
				// Skipping the bytes already accepted makes each chunk start where the last
				// successful post ended.
				is.skip(currentFile.songUpLoad); 
				tempfile = new File(Environment.getExternalStorageDirectory(), currentFile.musicMark + ".dat");
				if (tempfile.exists())
				{
					tempfile.delete();
				}
				fileOutputStream = new FileOutputStream(tempfile);
				// Copy the next chunk (at most three buffers) into the temp file
				for(count =0;count<3;count++)
				{
					len = is.read(inByt);
					if (len == -1)
					{
						break;
					}
					fileOutputStream.write(inByt, 0, len);
					size+=len; 
				} 
				fileOutputStream.close();
				is.close();
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
				try
				{
					if (fileOutputStream != null)
					{
						fileOutputStream.close();
					}
					if (is != null)
					{
						is.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// tempfile stays null only if opening or skipping the source throws, so there is
			// nothing to send and the upload is marked failed.
			if (tempfile == null)
			{
				MyUtils.showToast(MyUtils.getContext(), "上传失败");
				currentFile.songStatus = "失败";
				upLoadDao.updateMusicInfo2(currentFile);
				return;
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", MyUtils.getToken());
			params.addBodyParameter("keys", Des.encrypt("uid,username,filemark,filename,length,lastcount"));
			params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
			params.addBodyParameter("username", Des.encrypt(BaseApplication.username));

			params.addBodyParameter("filemark", Des.encrypt(currentFile.musicMark));
			params.addBodyParameter("filename", Des.encrypt(currentFile.songTile));
			System.out.println(currentFile.songTile);
			params.addBodyParameter("length", Des.encrypt(currentFile.songTotalLengh+""));
			long upLen;
			// For a total of 500000 and songUpLoad 307200, the second chunk has size 192800 and
			// upLen is capped at 500000.
			if (currentFile.songUpLoad + size >= currentFile.songTotalLengh)
			{
				upLen = currentFile.songTotalLengh;
			}
			else
			{
				upLen = currentFile.songUpLoad + size;
			}
			params.addBodyParameter("lastcount", Des.encrypt(upLen+""));
			params.addBodyParameter("targetfile", tempfile);
			System.out.println("当前上传文件的总长度" + currentFile.songTotalLengh);
			System.out.println("当前长度" + upLen);
			System.out.println("已上传长度" + currentFile.songUpLoad);
			System.out.println("临时文件的长度" + tempfile.length());
			// The flag is checked again because it may have changed while the chunk was being
			// copied.
			if (pause == 2)
			{
				currentFile.songStatus = "暂停";
				upLoadDao.updateMusicInfo(currentFile);
			}
			else if (pause == 3)
			{
				upLoadDao.removeFileInfo(currentFile);
				if (tempfile.exists())
				{
					tempfile.delete();
				}
			}
			else
			{
				upload(params);
			}
		}

	}
	private void upload(RequestParams params){
		httpUtils.send(HttpRequest.HttpMethod.POST, NetConstant.UPLOAD_URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// recount counts down from 10; a retry calls run() again, which re-reads
						// the same chunk because songUpLoad has not moved.
						if(recount<=0){

						MyUtils.showToast(MyUtils.getContext(), "上传失败");

							currentFile.songStatus = "失败";
							upLoadDao.updateMusicInfo2(currentFile);
						}else{
							MyUtils.showToast(MyUtils.getContext(),currentFile.title+"音乐上传失败，3秒后重连("+recount+")");
							recount--;
							run();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> resInfo) {

						if (pause == 2)
						{
							currentFile.songStatus = "暂停";
							upLoadDao.updateMusicInfo(currentFile);
						}
						else if (pause == 3)
						{
							if (new File(Environment.getExternalStorageDirectory(),
									currentFile.musicMark + ".dat").exists())
							{
								new File(Environment.getExternalStorageDirectory(),
										currentFile.musicMark + ".dat").delete();
							}
						}
						else
						{
							System.out.println(resInfo.result);
							try
							{
								JSONObject jsonObject = new JSONObject(resInfo.result);

								// Status 1 means the chunk was accepted; the same
								// size-versus-total test used for upLen decides whether it was the
								// last one.
								if (1 == jsonObject.getInt("status"))
								{
									if (currentFile.songUpLoad + size >= currentFile.songTotalLengh)
									{
										currentFile.songStatus = "完成";
										currentFile.songUpLoad = currentFile.songTotalLengh;
										currentFile.songUrl = jsonObject.getJSONObject("data")
												.getString("url");
										upLoadDao.finishUpdateFileInfo2(currentFile);
										File file = new File(Environment.getExternalStorageDirectory(),
												currentFile.musicMark + ".dat");
										if (file.exists())
										{
											file.delete();
										}
									}
									else
									{
										// Progress is saved before the next run(), so a pause
										// between chunks resumes from here.
										currentFile.songUpLoad += size;
										upLoadDao.updateMusicInfo(currentFile);
										run();
									}

								}
								else
								{

									currentFile.songStatus = "失败";
									upLoadDao.updateMusicInfo2(currentFile);
									MyUtils.showToast(MyUtils.getContext(), "上传失败");
								}

							}
							catch (JSONException e)
							{
								// A reply that is not valid JSON only prints the trace and leaves
								// the stored status as it was.
								e.printStackTrace();
							}
						}

					}
				});
	}
	/**
	 * Unlike pauseVideo, this removes the record and the temp file at once; a running upload sees
	 * pause 3 at its next check and stops.
	 */
	@Override
	public void removeThis()
	{
		this.pause = 3;
		System.out.println("utils 里面的删除");
		upLoadDao.removeFileInfo(currentFile);
		if (new File(Environment.getExternalStorageDirectory(), currentFile.musicMark + ".dat").exists())
		{
			new File(Environment.getExternalStorageDirectory(), currentFile.musicMark + ".dat").delete();
		}
	}
}
