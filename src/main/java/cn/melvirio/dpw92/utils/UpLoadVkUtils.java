/*
 * Uploads one video to NetConstant.UPLOAD_URL in chunks. Each run reads up to three 100 KiB blocks
 * past the upLoaded offset into a temp file named videoMark + ".dat" on external storage, then
 * posts that file with the encrypted metadata. A status 1 response advances upLoaded and calls run
 * again for the next chunk until totalLengh is reached. A failed request calls run again from the
 * same offset, up to ten times. The pause field, set by pauseVideo or removeThis, is checked
 * before reading, before sending and in both callbacks, and each state change is written through
 * UpLoadListDao.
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

/**
 * 上传VK视频的线程
 * 
 */
public class UpLoadVkUtils extends BaseThread {

	private UploadFile currentFile;

	private UpLoadListDao upLoadDao;

	public UpLoadVkUtils(UploadFile currentFile) {
		this.currentFile = currentFile;
		upLoadDao = UpLoadListDao.getInstance(MyUtils.getContext());
		// The xUtils client gets a 180000 ms (three minute) connection timeout.
		httpUtils = new com.lidroid.xutils.HttpUtils(180000);
	}

	/**
	 * 0, the initial value, means keep uploading, 2 saves the record as paused, and 3 drops the
	 * record and the temp file. Nothing sets it back to 0, so once it is set every later check
	 * stops the upload.
	 */
	private int pause;// 2：暂停 3：删除

	@Override
	public void pauseVideo() {
		pause = 2;
	}

	@Override
	public String getUpVideoMark() {
		return currentFile != null ? currentFile.videoMark : "";
	}

	/**
	 * Shared between run and onSuccess: size holds the byte count of the chunk just sent, and
	 * onSuccess adds it to upLoaded, so it must not change between sending and the response. A
	 * chunk is at most 3 × 102400 = 307200 bytes.
	 */
	byte inByt[] = new byte[1024 * 100];
	int size = 0;
	int len;

	@Override
	public void run() {
		if (pause == 2) {
			currentFile.status = "暂停";
			upLoadDao.updateVideoInfo(currentFile);
		} else if (pause == 3) {
			upLoadDao.removeFileInfo(currentFile);
			if (new File(Environment.getExternalStorageDirectory(), currentFile.videoMark + ".dat").exists()) {
				new File(Environment.getExternalStorageDirectory(), currentFile.videoMark + ".dat").delete();
			}
		} else {

			currentFile.status = "上传";
			upLoadDao.updateVideoInfo(currentFile);

			FileInputStream is = null;

			size = 0;

			File tempfile = null;
			FileOutputStream fileOutputStream = null;
			try {
				is = new FileInputStream(new File(currentFile.path));
				// Resumes at the first byte the server has not yet accepted, because upLoaded is
				// advanced only after a status 1 response.
				is.skip(currentFile.upLoaded);
				tempfile = new File(Environment.getExternalStorageDirectory(), currentFile.videoMark + ".dat");
				if (tempfile.exists()) {
					tempfile.delete();
				}

				fileOutputStream = new FileOutputStream(tempfile);

				// 每次最多读取三块数据写入临时文件
				for (int j = 0; j < 3; j++) {

					// -1 ends the loop early, so the last chunk can be shorter than three blocks.
					len = is.read(inByt);

					if (len == -1) {
						break;
					}
					fileOutputStream.write(inByt, 0, len);

					size += len;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
			// tempfile is still null only when opening or skipping the source threw before it was
			// created. An exception thrown later leaves a partial chunk, and that chunk is still
			// sent.
			if (tempfile == null) {
				MyUtils.showToast(MyUtils.getContext(), "上传失败");
				currentFile.status = "失败";
				upLoadDao.updateVideoInfo2(currentFile);
				return;
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", MyUtils.getToken());
			params.addBodyParameter("keys", Des.encrypt("uid,username,filemark,filename,length,lastcount"));
			params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
			params.addBodyParameter("username", Des.encrypt(BaseApplication.username));
			params.addBodyParameter("filemark", Des.encrypt(currentFile.videoMark));
			params.addBodyParameter("filename", Des.encrypt(currentFile.title));
			System.out.println(currentFile.title);
			params.addBodyParameter("length", Des.encrypt(currentFile.totalLengh + ""));

			// lastcount is the end offset of this chunk, capped at totalLengh. With totalLengh
			// 500000, upLoaded 0 and size 307200 gives 307200. The next pass, upLoaded 307200 and
			// size 192800, gives 500000, which is the final chunk.
			long upLen = currentFile.upLoaded + size >= currentFile.totalLengh ? currentFile.totalLengh : currentFile.upLoaded
					+ size;

			params.addBodyParameter("lastcount", Des.encrypt(upLen + ""));
			params.addBodyParameter("targetfile", tempfile);
			System.out.println("当前上传文件的总长度" + currentFile.totalLengh);
			System.out.println("当前长度" + upLen);
			System.out.println("已上传长度" + currentFile.upLoaded);
			System.out.println("临时文件的长度" + tempfile.length());

			// Checked again because pauseVideo or removeThis may have been called while the chunk
			// was being read.
			if (pause == 2) {
				currentFile.status = "暂停";
				upLoadDao.updateVideoInfo(currentFile);
			} else if (pause == 3) {
				upLoadDao.removeFileInfo(currentFile);
				if (tempfile.exists()) {
					tempfile.delete();
				}
			} else {
				upload(params);
			}
		}
	}

	private com.lidroid.xutils.HttpUtils httpUtils;
	/**
	 * Retries left for failed requests. It is never reset on success, so the ten retries cover the
	 * whole upload, not each chunk.
	 */
	int recount = 10;

	private void upload(RequestParams params) {

		httpUtils.send(HttpRequest.HttpMethod.POST, NetConstant.UPLOAD_URL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {

				System.out.println("失败原因：：：" + msg);

				if (pause == 2) {
					currentFile.status = "暂停";
					upLoadDao.updateVideoInfo(currentFile);
				} else if (pause == 3) {
					upLoadDao.removeFileInfo(currentFile);
					if (new File(Environment.getExternalStorageDirectory(), currentFile.videoMark + ".dat").exists()) {
						new File(Environment.getExternalStorageDirectory(), currentFile.videoMark + ".dat").delete();
					}
				} else {
					// Retrying calls run, which re-reads the chunk from the unchanged upLoaded
					// offset and sends it again.
					if (recount > 0) {
						MyUtils.showToast(MyUtils.getContext(), currentFile.title + "上传失败，3秒后重连(" + recount + ")");

						recount--;
						run();
					} else {
						MyUtils.showToast(MyUtils.getContext(), "上传失败");
						currentFile.status = "失败";
						upLoadDao.updateVideoInfo2(currentFile);
					}
				}

			}

			@Override
			public void onSuccess(ResponseInfo<String> resInfo) {

				if (pause == 2) {
					currentFile.status = "暂停";
					upLoadDao.updateVideoInfo(currentFile);
				} else if (pause == 3) {
					upLoadDao.removeFileInfo(currentFile);
					if (new File(Environment.getExternalStorageDirectory(), currentFile.videoMark + ".dat").exists()) {
						new File(Environment.getExternalStorageDirectory(), currentFile.videoMark + ".dat").delete();
					}
				} else {
					System.out.println(resInfo.result);
					try {

						JSONObject jsonObject = new JSONObject(resInfo.result);
						int status = jsonObject.getInt("status");
						if (1 == status) {
							// Uses the same sum as lastcount, so the upload finishes when the
							// accepted chunk reached totalLengh. The url is read only from that
							// last response.
							if (currentFile.upLoaded + size >= currentFile.totalLengh) {
								currentFile.status = "完成";
								currentFile.upLoaded = currentFile.totalLengh;
								currentFile.videoUrl = jsonObject.getJSONObject("data").getString("url");
								upLoadDao.updateVideoInfo(currentFile);

								upLoadDao.finishUpdateFileInfo(currentFile);

								File file = new File(Environment.getExternalStorageDirectory(), currentFile.videoMark + ".dat");
								if (file.exists()) {
									file.delete();
								}

							} else {
								// The offset moves only after the server accepted the chunk, then
								// run reads and sends the next one.
								currentFile.upLoaded = currentFile.upLoaded + size;
								upLoadDao.updateVideoInfo(currentFile);
								run();
							}

						} else {
							// A status other than 1 ends the upload without using the retry count.
							currentFile.status = "失败";
							upLoadDao.updateVideoInfo2(currentFile);

							MyUtils.showToast(MyUtils.getContext(), "上传失败");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * Unlike pauseVideo, this removes the record and the temp file at once. The checks for 3 in
	 * run and the callbacks repeat the removal when they are next reached.
	 */
	@Override
	public void removeThis() {

		pause = 3;
		upLoadDao.removeFileInfo(currentFile);
		if (new File(Environment.getExternalStorageDirectory(), currentFile.videoMark + ".dat").exists()) {
			new File(Environment.getExternalStorageDirectory(), currentFile.videoMark + ".dat").delete();
		}
	}

}
