/*
 * Uploads a video, and for type 0 with hasSong 1 its song as well, each as one whole-file POST to
 * NetConstant.UPLOAD_URL through one static xUtils client. upload starts the song request first
 * and the video request right after, so both run at the same time and can finish in either order.
 * Each request first records the UploadFile through UpLoadListDao. Its callbacks then write
 * progress, status and the returned url back to that same object: video fields for one request,
 * song fields for the other. Whichever success callback finds both videoUrl and songUrl non-empty
 * calls commit.
 */
package cn.melvirio.dpw92.utils;

import android.text.TextUtils;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传工具类，会上传视频和歌曲
 */
public class UploadXUtils {

	/**
	 * Static, so every instance sends through the same client.
	 */
	static com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();

	public void upload(UploadFile uploadFile) {
		// The song request starts first, but both sends are asynchronous, so this order does not
		// decide which one finishes first.
		if (uploadFile.type == 0 && uploadFile.hasSong == 1) {
			uploadMusic(uploadFile);
		}

		uploadFile(uploadFile);
	}

	/**
	 * 上传视频文件
	 * 
	 * @param uploadFile
	 */
	private void uploadFile(UploadFile uploadFile) {

		File file = new File(uploadFile.path);
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		params.addBodyParameter("keys", Des.encrypt("uid,username,filemark,filename,length,lastcount"));
		params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
		params.addBodyParameter("username", Des.encrypt(BaseApplication.username));
		// The mark is the user id plus the MD5 of the video path, with a "test" prefix that the
		// song mark lacks, so the two requests of one pair get different marks.
		params.addBodyParameter("filemark", Des.encrypt("test" + BaseApplication.userID + MD5Utils.encode(uploadFile.path)));
		params.addBodyParameter("filename", Des.encrypt(uploadFile.title));
		params.addBodyParameter("length", Des.encrypt(file.length() + ""));
		// length and lastcount both hold the full file size, so the server receives the whole file
		// as a single final chunk.
		params.addBodyParameter("lastcount", Des.encrypt(file.length() + ""));
		params.addBodyParameter("targetfile", file);

		// This overwrites the song length that uploadMusic stored in totalLengh earlier, so the
		// object ends up with the video length.
		uploadFile.totalLengh = file.length();
		uploadFile.status = "上传";

		System.out.println("上传文件的大小：" + file.length());

		UpLoadListDao.getInstance(MyUtils.getContext()).addUpInfo(uploadFile);

		uploadVideo(params, uploadFile);
	}

	/**
	 * 上传视频
	 * 
	 */
	private void uploadVideo(RequestParams params, final UploadFile uploadFile) {
		httpUtils.send(HttpRequest.HttpMethod.POST, NetConstant.UPLOAD_URL, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// Only upload progress is stored: current is the byte count sent so far.
				if (isUploading) {
					uploadFile.upLoaded = current;
					UpLoadListDao.getInstance(MyUtils.getContext()).updateVideoInfo(uploadFile);
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				MyUtils.showToast(MyUtils.getContext(), "视频上传失败");
				uploadFile.status = "失败";
				UpLoadListDao.getInstance(MyUtils.getContext()).updateVideoInfo(uploadFile);
			}

			@Override
			public void onSuccess(ResponseInfo<String> resInfo) {

				System.out.println(resInfo.result);
				try {

					JSONObject jsonObject = new JSONObject(resInfo.result);
					int status = jsonObject.getInt("status");
					// A non-JSON response or one without status only logs the exception, so the
					// status stays as set before sending.
					if (1 == status) {
						uploadFile.upLoaded = uploadFile.totalLengh;
						uploadFile.status = "完成";
						uploadFile.videoUrl = jsonObject.getJSONObject("data").getString("url");
						UpLoadListDao.getInstance(MyUtils.getContext()).updateVideoInfo(uploadFile);

						MyUtils.showLongToast(MyUtils.getContext(), "上传成功");
						System.out.println("视频的url" + uploadFile.videoUrl);
						System.out.println("视频的url" + uploadFile.songUrl);
						if (!TextUtils.isEmpty(uploadFile.videoUrl) && !TextUtils.isEmpty(uploadFile.songUrl)) {
							commit(uploadFile);
						}
					} else {
						uploadFile.status = "失败";
						UpLoadListDao.getInstance(MyUtils.getContext()).updateVideoInfo(uploadFile);

						MyUtils.showLongToast(MyUtils.getContext(), "上传失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * 上传音乐
	 * 
	 * @param uploadFile
	 */
	private void uploadMusic(UploadFile uploadFile) {

		File file = new File(uploadFile.songPath);
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		params.addBodyParameter("keys", Des.encrypt("uid,username,filemark,filename,length,lastcount"));
		params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
		params.addBodyParameter("username", Des.encrypt(BaseApplication.username));
		// Built from uploadFile.path, the video path, not songPath, so the song mark depends on
		// the video file.
		params.addBodyParameter("filemark", Des.encrypt(BaseApplication.userID + MD5Utils.encode(uploadFile.path)));
		params.addBodyParameter("filename", Des.encrypt(uploadFile.title));
		params.addBodyParameter("length", Des.encrypt(file.length() + ""));
		params.addBodyParameter("lastcount", Des.encrypt(file.length() + ""));
		params.addBodyParameter("targetfile", file);

		// totalLengh and status are set from the song here, and uploadFile then overwrites both
		// for the video.
		uploadFile.totalLengh = file.length();

		System.out.println("上传文件的大小：：" + file.length());
		uploadFile.status = "上传";

		UpLoadListDao.getInstance(MyUtils.getContext()).addUpInfo(uploadFile);

		uploadMusic(params, uploadFile);
	}

	/**
	 * 上传音乐
	 * 
	 * @param uploadFile
	 */
	private void uploadMusic(RequestParams params, final UploadFile uploadFile) {
		httpUtils.send(HttpRequest.HttpMethod.POST, NetConstant.UPLOAD_URL, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				if (isUploading) {
					// Song progress goes to songUpLoad and is saved with updateMusicInfo, kept
					// apart from the video fields.
					uploadFile.songUpLoad = current;
					UpLoadListDao.getInstance(MyUtils.getContext()).updateMusicInfo(uploadFile);
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				MyUtils.showToast(MyUtils.getContext(), "歌曲上传失败");
				uploadFile.songStatus = "失败";
				UpLoadListDao.getInstance(MyUtils.getContext()).updateMusicInfo(uploadFile);
			}

			@Override
			public void onSuccess(ResponseInfo<String> resInfo) {

				System.out.println(resInfo.result);
				try {

					JSONObject jsonObject = new JSONObject(resInfo.result);
					int status = jsonObject.getInt("status");
					if (1 == status) {
						uploadFile.songUpLoad = uploadFile.songTotalLengh;
						uploadFile.songStatus = "完成";
						uploadFile.songUrl = jsonObject.getJSONObject("data").getString("url");
						UpLoadListDao.getInstance(MyUtils.getContext()).updateMusicInfo(uploadFile);

						MyUtils.showLongToast(MyUtils.getContext(), "上传完成");
						System.out.println("音乐的url" + uploadFile.videoUrl);
						System.out.println("音乐的url" + uploadFile.songUrl);
						// The same check as in the video callback, so commit is called from
						// whichever of the two uploads succeeds last.
						if (!TextUtils.isEmpty(uploadFile.videoUrl) && !TextUtils.isEmpty(uploadFile.songUrl)) {
							commit(uploadFile);
						}
					} else {
						uploadFile.songStatus = "失败";
						UpLoadListDao.getInstance(MyUtils.getContext()).updateMusicInfo(uploadFile);

						MyUtils.showLongToast(MyUtils.getContext(), "上传失败2");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

	public void saveAllUpLoadList() {

	}

	/**
	 * Called only once both videoUrl and songUrl are non-empty.
	 */
	private void commit(UploadFile uploadFile) {

	}

}
