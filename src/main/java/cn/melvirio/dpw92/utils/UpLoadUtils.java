/*
 * Queues UploadFile jobs and sends each one to NetConstant.UPLOAD_URL in chunks of up to 102400
 * bytes. It sends the video first, then the song file when hasSong is 1, and finally posts the
 * job's form metadata to a second endpoint. One eager instance holds the queue, currentFile and a
 * static read buffer. uploadFile and uploadVideoMusic each copy one chunk into a fixed temp.dat on
 * external storage on a worker thread, and upload's response callback advances the byte offset and
 * calls them again, so HTTP responses drive the loop. Status strings act as the state machine,
 * each change is written through UpLoadListDao, and next drops the current job and starts the
 * queue head.
 */
package cn.melvirio.dpw92.utils;

import android.os.Environment;
import android.text.TextUtils;

import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.UploadFile;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.sql.UpLoadListDao;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadUtils {
	/**
	 * Created in the constructor with a timeout argument of 180000; used for the chunk posts and
	 * both metadata posts.
	 */
	public HttpUtils httpUtils;
	/**
	 * Queue of jobs in start order; next always takes index 0, and removal uses identity or equals
	 * depending on the method.
	 */
	public List<UploadFile> upLoadFiles;
	/**
	 * The job being transferred, or null when idle; every thread and callback reads this field
	 * rather than a captured copy, so clearing it stops later steps.
	 */
	public UploadFile currentFile;
	/**
	 * Also holds the byte count of the latest read: each chunk read overwrites it (up to 102400,
	 * or -1 at end of file), and it is reset to 102400 just before every post, so the success
	 * callback always advances offsets by 102400.
	 */
	public static int len = 1024 * 100;
	/**
	 * Single read buffer shared by every chunk read, sized from len when the class loads.
	 */
	public static byte[] inByt = new byte[len];
	public static InputStream is;
	/**
	 * Gate checked by uploadFile and uploadVideoMusic; within this class only saveAllUpLoadList
	 * changes it, setting it to false.
	 */
	public static boolean isLoading = true;
	/**
	 * Built during class initialisation, so MyUtils.getContext must already return a context when
	 * the class is first touched.
	 */
	public static UpLoadUtils instance = new UpLoadUtils();
	public static UpLoadListDao upLoadDao;

	private UpLoadUtils() {
		httpUtils = new HttpUtils(180000);
		upLoadFiles = new ArrayList<UploadFile>();
		upLoadDao = UpLoadListDao.getInstance(MyUtils.getContext());
	}

	/**
	 * Returns true only when no job was active and this one started at once; otherwise the file is
	 * queued (or, if contains finds it already queued, only reset) with both statuses "等待" and
	 * written to the DAO again.
	 */
	public synchronized boolean setCurrentUploadFile(UploadFile file) {
		boolean isEmpty = false;
		if (currentFile == null) {
			file.status = "上传";
			file.songStatus = "等待";
			currentFile = file;
			upLoadDao.addUpInfo(file);
			upLoadFiles.add(currentFile);
			isEmpty = true;
			// With status "上传", getCurrentFile reaches its final else and returns true, so the
			// first chunk is read straight away.
			uploadFile();
		} else {
			if (!upLoadFiles.contains(file)) {
				file.status = "等待";
				file.songStatus = "等待";
				upLoadFiles.add(file);
				upLoadDao.addUpInfo(file);
			} else {
				file.status = "等待";
				file.songStatus = "等待";
				upLoadDao.addUpInfo(file);
			}

		}
		return isEmpty;
	}
	/**
	 * Compares by identity: deleting the active job makes the entry after it current, wrapping to
	 * index 0, then restarts; e.g. list [A,B,C] with C active gives i=2, 3 is not < 3, so A
	 * becomes current.
	 */
	public synchronized void deleteUploadFile(UploadFile file){
		if(currentFile==file){
			if (upLoadFiles.size()==1) {
				upLoadFiles.remove(file);
				currentFile=null;
			}else{
				for (int i = 0; i < upLoadFiles.size(); i++) {
					if(upLoadFiles.get(i)==file){
						if(i+1<upLoadFiles.size()){
							currentFile=upLoadFiles.get(i+1);
						}else{
							currentFile=upLoadFiles.get(0);
						}
					}
				}
				upLoadFiles.remove(file);
				uploadFile();
			}
			upLoadDao.removeFileInfo(file);
		}else {
			upLoadFiles.remove(file);
			upLoadDao.removeFileInfo(file);
		}
	}

	/**
	 * Reads and sends one video chunk of currentFile without checking isLoading or the job's
	 * statuses; unlike uploadFile, lastcount here is the chunk length unless the chunk reaches the
	 * end.
	 */
	public void addUpLoadVideo() {
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				FileInputStream is;
				File tempfile = null;
				try {
					is = new FileInputStream(new File(currentFile.path));
					// upLoaded is the count of bytes already accepted by the server, so skipping
					// it resumes at the next chunk.
					is.skip(currentFile.upLoaded);
					len = is.read(inByt);
					tempfile = new File(
							Environment.getExternalStorageDirectory(),
							"temp.dat");
					// Every chunk reuses the same temp.dat, so the previous chunk is removed
					// before writing.
					if (tempfile.exists()) {
						tempfile.delete();
					}
					FileOutputStream os = new FileOutputStream(tempfile);
					// -1 means no bytes remain past the offset, so the job is dropped via next
					// without a post.
					if (len == -1) {
						next();
						return;
					}
					os.write(inByt, 0, len);
					os.close();
					is.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				RequestParams params = new RequestParams();
				params.addBodyParameter("token", MyUtils.getToken());
				params.addBodyParameter("keys", Des
						.encrypt("uid,username,filemark,filename,length,lastcount"));
				params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
				params.addBodyParameter("username",
						Des.encrypt(BaseApplication.username));
				// The mark is made once per job from userID plus an MD5 of path and current
				// millis, and kept on the object so every chunk sends the same filemark.
				if (TextUtils.isEmpty(currentFile.videoMark)) {
					currentFile.videoMark = BaseApplication.userID
							+ MD5Utils.encode(currentFile.path
									+ System.currentTimeMillis());
				}
				params.addBodyParameter("filemark",
						Des.encrypt(currentFile.videoMark));
				params.addBodyParameter("filename",
						Des.encrypt(currentFile.title));
				System.out.println(currentFile.title);
				params.addBodyParameter("length",
						Des.encrypt("" + currentFile.totalLengh));
				long currentUpLength=0;
				if(currentFile.upLoaded + len>=currentFile.totalLengh){
					currentUpLength=currentFile.totalLengh;;
				}else{
					currentUpLength=len;
				}
				params.addBodyParameter("lastcount",
						Des.encrypt(currentUpLength + ""));
				currentFile.status = "上传";
				params.addBodyParameter("targetfile", tempfile);
				// Reset before posting because the success callback adds len to the offset.
				len=1024*100;
				upload(params);
			}
		});
	}

	/**
	 * 上传文件 :1.是否是空.2.是否是等待.3.是否是失败.4.完成的话,查看是否有相对应的音乐文件.
	 */
	public void uploadFile() {
		// When isLoading is false the call does nothing; otherwise the state check and chunk read
		// run on a worker thread.
		if (isLoading)
			ThreadUtils.runInThread(new Runnable() {

				@Override
				public void run() {
					upLoadDao.updateVideoInfo(currentFile);
					// Only a true result reads a video chunk; getCurrentFile may instead start the
					// music part, call next, or reschedule uploadFile.
					if (getCurrentFile()) {
						FileInputStream is;
						File tempfile = null;
						try {
							is = new FileInputStream(new File(currentFile.path));
							is.skip(currentFile.upLoaded);
							len = is.read(inByt);
							tempfile = new File(
									Environment.getExternalStorageDirectory(),
									"temp.dat");
							if (tempfile.exists()) {
								tempfile.delete();
							}
							FileOutputStream os = new FileOutputStream(tempfile);
							if (len == -1) {
								next();
								return;
							}
							os.write(inByt, 0, len);
							os.close();
							is.close();
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// tempfile stays null only when opening the source threw before it was
						// assigned; the job is marked "失败" and cleared without calling next, so no
						// further chunk is scheduled.
						if (tempfile == null) {
							currentFile.status = "失败";
							upLoadDao.updateVideoInfo(currentFile);
							MyUtils.showToast(MyUtils.getContext(), "上传失败");
							currentFile=null;
							return;
						}

						RequestParams params = new RequestParams();
						params.addBodyParameter("token", MyUtils.getToken());
						params.addBodyParameter("keys", Des
								.encrypt("uid,username,filemark,filename,length,lastcount"));
						params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
						params.addBodyParameter("username",
								Des.encrypt(BaseApplication.username));
						if (TextUtils.isEmpty(currentFile.videoMark)) {
							currentFile.videoMark = BaseApplication.userID
									+ MD5Utils.encode(currentFile.path
											+ System.currentTimeMillis());
						}
						params.addBodyParameter("filemark",
								Des.encrypt(currentFile.videoMark));
						params.addBodyParameter("filename",
								Des.encrypt(currentFile.title));
						System.out.println(currentFile.title);
						params.addBodyParameter("length",
								Des.encrypt("" + currentFile.totalLengh));
						long currentUpLength=0;
						// lastcount is the end offset of this chunk, capped at the total: with
						// total 250000 and upLoaded 204800, a 45200-byte read gives 250000; with
						// upLoaded 102400 and a full read it gives 204800.
						if(currentFile.upLoaded + len>=currentFile.totalLengh){
							currentUpLength=currentFile.totalLengh;
						}else{
							currentUpLength=currentFile.upLoaded + len;
						}
						params.addBodyParameter("lastcount",
								Des.encrypt(currentUpLength + ""));
						params.addBodyParameter("targetfile", tempfile);
						System.out.println("当前上传文件的总长度"
								+ currentFile.totalLengh);
						System.out.println("当前长度" + currentUpLength);
						System.out.println("已上传长度" + currentFile.upLoaded);
						System.out.println("临时文件的长度" + tempfile.length());
						// Restored so the success callback advances the offset by a full chunk.
						len=1024*100;
						upload(params);
					}
				}
			});
	}

	/**
	 * Returns true only when a video chunk should be read now: status "上传" or any unlisted value,
	 * a done video whose song status is unlisted, or a paused video whose song is "完成". "等待" or
	 * "失败" become "上传" and uploadFile is scheduled again, so this call returns false.
	 */
	private boolean getCurrentFile() {
		// Local flag shadows the static gate; assigning it never changes UpLoadUtils.isLoading.
		boolean isLoading = false;
		if (currentFile != null) {
			if ("等待".equals(currentFile.status)
					|| "失败".equals(currentFile.status)) {
				currentFile.status = "上传";
				uploadFile();
			} else if ("完成".equals(currentFile.status)) {
				if (currentFile.hasSong == 1
						&& ("失败".equals(currentFile.songStatus)
						|| "等待".equals(currentFile.songStatus))) {
					currentFile.songStatus = "上传";
					uploadVideoMusic();
					isLoading = false;
				} else if ("完成".equals(currentFile.songStatus)) {
					upLoadFiles.remove(currentFile);
					currentFile = null;
					next();
					isLoading = false;
				}else if("暂停".equals(currentFile.songStatus)){
					next();
					isLoading = false;
				} else {
					isLoading = true;
				}
			}else if("暂停".equals(currentFile.status)){
				if(currentFile.hasSong ==1){
					if("暂停".equals(currentFile.songStatus)){
						next();
						isLoading = false;
					}else if("完成".equals(currentFile.songStatus)){
						isLoading=true;
					}else{
						// Marks the music part as active so upload's callbacks apply the response
						// to the song fields.
						currentFile.currentUpLoadFile=1;
						uploadVideoMusic();
						isLoading=false;
					}
				}else{
					next();
					isLoading=false;
				}
			}else{
				isLoading=true;
			}

		} else {
			next();
		}
		return isLoading;
	}

	/**
	 * True while a song chunk should be sent; a paused or finished song moves the queue on through
	 * next, and a null currentFile returns false with no action.
	 */
	private boolean getCurrentFileMusic() {
		boolean isLoading = false;
		if (currentFile != null) {
			if ("暂停".equals(currentFile.songStatus)
					|| "完成".equals(currentFile.songStatus)) {
				next();
			} else {
				isLoading = true;
			}
		}
		return isLoading;
	}

	/**
	 * Same chunk loop as uploadFile, but over songPath with songUpLoad as the offset,
	 * songTotalLengh as the total and its own musicMark.
	 */
	public void uploadVideoMusic() {
		if (isLoading)
			ThreadUtils.runInThread(new Runnable() {
				@Override
				public void run() {
					upLoadDao.updateVideoInfo(currentFile);
					if (getCurrentFileMusic()) {
						FileInputStream is;
						File tempfile = null;
						try {
							is = new FileInputStream(new File(
									currentFile.songPath));
							is.skip(currentFile.songUpLoad);
							len = is.read(inByt);
							System.out.println("写入的长度：" + len);
							tempfile = new File(
									Environment.getExternalStorageDirectory(),
									"temp.dat");
							if (tempfile.exists()) {
								tempfile.delete();
							}
							// Here the end-of-file check comes before the output stream is opened.
							if (len == -1) {
								next();
								return;
							}
							FileOutputStream os = new FileOutputStream(tempfile);
							os.write(inByt, 0, len);
							os.close();
							is.close();
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// A failed open marks only the song as "失败" and saves it through
						// updateMusicInfo.
						if (tempfile == null) {
							currentFile.songStatus = "失败";
							upLoadDao.updateMusicInfo(currentFile);
							MyUtils.showToast(MyUtils.getContext(), "上传失败");
							currentFile=null;
							return;
						}

						RequestParams params = new RequestParams();
						params.addBodyParameter("token", MyUtils.getToken());
						params.addBodyParameter("keys", Des
								.encrypt("uid,username,filemark,filename,length,lastcount"));
						params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
						params.addBodyParameter("username",
								Des.encrypt(BaseApplication.username));
						if (TextUtils.isEmpty(currentFile.musicMark)) {
							currentFile.musicMark = BaseApplication.userID
									+ MD5Utils.encode(currentFile.songPath
											+ System.currentTimeMillis());
						}
						params.addBodyParameter("filemark",
								Des.encrypt(currentFile.musicMark));
						params.addBodyParameter("filename",
								Des.encrypt(currentFile.songTile));
						params.addBodyParameter("length",
								Des.encrypt("" + currentFile.songTotalLengh));
						long currentUpLength=0;
						if(currentFile.songUpLoad + len>=currentFile.songTotalLengh){
							currentUpLength=currentFile.songTotalLengh;
						}else{
							currentUpLength=currentFile.songUpLoad + len;
						}
						params.addBodyParameter("lastcount",
								Des.encrypt(currentUpLength + ""));
						params.addBodyParameter("targetfile", tempfile);
						// The static gate is read again after the chunk is prepared, so
						// saveAllUpLoadList called during the read prevents this post.
						if (isLoading) {
							len=1024*100;
							System.out.println("当前音乐文件的总长度"
									+ currentFile.songTotalLengh);
							System.out.println("当前长度" + currentUpLength);
							System.out
									.println("已上传长度" + currentFile.songUpLoad);
							System.out.println("临时文件的长度" + tempfile.length());
							upload(params);
						}

					}
				}
			});
	}

	/**
	 * Posts one chunk; the callback decides the next step, and currentUpLoadFile selects the video
	 * part (0) or the song part (1).
	 */
	private void upload(RequestParams params) {
		httpUtils.send(HttpRequest.HttpMethod.POST,
				NetConstant.UPLOAD_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						MyUtils.showToast(MyUtils.getContext(), "上传失败");
						// Marks the active part "失败", saves it and clears currentFile; neither a
						// retry nor next is scheduled.
						if (currentFile.currentUpLoadFile == 0) {
							currentFile.status = "失败";
						} else {
							currentFile.songStatus = "失败";
						}
						upLoadDao.updateVideoInfo(currentFile);
						MyUtils.showToast(MyUtils.getContext(), "上传失败");
						currentFile=null;
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						System.out.println(result.result);
						try {
							JSONObject object = new JSONObject(result.result);
							// Only a numeric status of 1 counts as acceptance; any other value
							// takes the failure path below.
							if (1 == object.getInt("status")) {

								// Tested on the offset before it advances: with total 250000,
								// offsets 0 and 102400 fail the test (102400, 204800), offset
								// 204800 passes (307200), so three chunks complete the file.
								if (currentFile.upLoaded + 1024 * 100L >= currentFile.totalLengh
										&& currentFile.currentUpLoadFile == 0) {

									// type 0 is handled as a video that may carry a song; any
									// other type commits the uploaded file's url as the music
									// field via commitMusicData.
									if (currentFile.type == 0) {
										if (currentFile.hasSong == 0) {
											// 视频并且没有音乐
											currentFile.status = "完成";
											currentFile.upLoaded = currentFile.totalLengh;
											upLoadDao.updateVideoInfo(currentFile); // 更新数据库
											currentFile.videoUrl = object.getJSONObject("data").getString("url");
											commitAllData();
										} else {
											// 视频并且有音乐
											currentFile.currentUpLoadFile=1;
											currentFile.status = "完成";
											currentFile.songStatus = "上传";
											currentFile.upLoaded = currentFile.totalLengh;
											currentFile.videoUrl = object.getJSONObject("data").getString("url");
											upLoadDao.updateVideoInfo(currentFile);
											uploadVideoMusic();
										}
									} else {
										// 只上传音乐
										currentFile.status = "完成";
										currentFile.upLoaded = currentFile.totalLengh;
										currentFile.videoUrl = object
												.getJSONObject("data").getString(
														"url");
										upLoadDao.updateVideoInfo(currentFile);
										commitMusicData();
									}

								} else if (currentFile.currentUpLoadFile == 1
										&& currentFile.songUpLoad + 1024 * 100L >= currentFile.songTotalLengh) {
									// 完成音乐的上传
									currentFile.songUpLoad = currentFile.songTotalLengh; // 音乐的上传进度
									currentFile.songStatus = "完成"; // 音乐的状态
									currentFile.songUrl = object
											.getJSONObject("data").getString(
													"url");
									upLoadDao.updateVideoInfo(currentFile);
									commitAllData();
								} else {
									// Not finished: the offset grows by len, which is 102400 here,
									// and the next chunk of the same part is requested.
									if (currentFile.type == 0) {
										if (currentFile.hasSong == 0) {
											// 上传视频
											currentFile.upLoaded = currentFile.upLoaded
													+ len;
											uploadFile();
										} else {
											if (currentFile.currentUpLoadFile == 0) {
												// 上传视频
												currentFile.upLoaded = currentFile.upLoaded
														+ len;
												uploadFile();
											} else {
												// 上传音乐
												currentFile.songUpLoad = currentFile.songUpLoad
														+ len; // 音乐的上传进度
												uploadVideoMusic();
											}
										}
									} else {
										currentFile.upLoaded = currentFile.upLoaded
												+ len;
										uploadFile();
									}
								}
							} else {
								// Server rejected the chunk; the active part is marked failed and
								// saved, and currentFile is cleared.
								if (currentFile.currentUpLoadFile == 0) {
									currentFile.status = "失败";
								} else {
									currentFile.songStatus = "失败";
								}
								upLoadDao.updateVideoInfo(currentFile);
								MyUtils.showToast(MyUtils.getContext(), "上传失败");
								currentFile=null;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 提交音乐数据
	 */
	protected void commitMusicData() {
		// Posts the job's form fields to ALLDATA_URL formatted with "mku", "music", "add"; on
		// status "1" the DAO record is removed and next starts the following job.
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		params.addBodyParameter("keys",
				Des.encrypt("uid,username,title,aid,vid,mid,artistname,tag,message,music"));
		params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
		params.addBodyParameter("username",
				Des.encrypt(BaseApplication.username));
		params.addBodyParameter("title", Des.encrypt(currentFile.videoName));
		params.addBodyParameter("aid", Des.encrypt(currentFile.dongzuo));
		params.addBodyParameter("vid",Des.encrypt(currentFile.daoju));
		params.addBodyParameter("mid",Des.encrypt(currentFile.zuhe));
		params.addBodyParameter("artistname", Des.encrypt(currentFile.wuzhe));
		params.addBodyParameter("tag", Des.encrypt(currentFile.fengge));
		params.addBodyParameter("message", Des.encrypt(currentFile.vinfo));
		params.addBodyParameter("music",  Des.encrypt(currentFile.videoUrl));

		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				String.format(NetConstant.ALLDATA_URL, "mku", "music", "add"),
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						MyUtils.showToast(MyUtils.getContext(), "提交失败，请检查网络。");
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						System.out.println(result.result);
						JSONObject object;
						try {
							object = new JSONObject(result.result);
							if ("1".equals(object.getString("status"))) {
								MyUtils.showToast(MyUtils.getContext(), "" + currentFile.title + "上传成功，请等待审核！");
								upLoadDao.removeFileInfo(currentFile);
								next();
							} else {
								// On rejection currentFile stays set and the queue does not
								// advance.
								MyUtils.showToast(MyUtils.getContext(),
										"信息提交失败，请检查网络。");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 提交视频和音乐信息
	 */
	protected void commitAllData() {
		// Posts video and song urls, both filemarks and the form fields to the "vku", "video",
		// "add" endpoint; success removes the DAO record and calls next.
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		params.addBodyParameter("keys",
				Des.encrypt("uid,username,sortid,title,videourl,musicurl,wuzhe,fengge,daoju,dongzuo,zuhe,tag,vinfo,yuanchuang,vfilemark,mfilemark"));
		params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
		params.addBodyParameter("username",Des.encrypt(BaseApplication.username));
		params.addBodyParameter("sortid", Des.encrypt(currentFile.sortid));
		params.addBodyParameter("title", Des.encrypt(currentFile.title));
		params.addBodyParameter("videourl",Des.encrypt(currentFile.videoUrl));
		params.addBodyParameter("musicurl", Des.encrypt(currentFile.songUrl));
		params.addBodyParameter("wuzhe", Des.encrypt(currentFile.wuzhe));
		params.addBodyParameter("fengge", Des.encrypt(currentFile.fengge));
		params.addBodyParameter("daoju", Des.encrypt(currentFile.daoju));
		params.addBodyParameter("dongzuo", Des.encrypt(currentFile.dongzuo));
		params.addBodyParameter("zuhe", Des.encrypt(currentFile.zuhe));
		params.addBodyParameter("tag", Des.encrypt(currentFile.tag));
		params.addBodyParameter("vinfo", Des.encrypt(currentFile.vinfo));
		params.addBodyParameter("vfilemark",Des.encrypt(currentFile.videoMark));
		params.addBodyParameter("mfilemark",Des.encrypt(currentFile.musicMark));
		params.addBodyParameter("yuanchuang",
				Des.encrypt(currentFile.yuanchuang + ""));
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				String.format(NetConstant.ALLDATA_URL, "vku", "video", "add"),
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						MyUtils.showToast(MyUtils.getContext(), "提交失败，请检查网络。");
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						System.out.println(result.result);
						JSONObject object;
						try {
							object = new JSONObject(result.result);
							if ("1".equals(object.getString("status"))) {
								MyUtils.showToast(MyUtils.getContext(), "" + currentFile.title + "上传成功，请等待审核！");
								upLoadDao.removeFileInfo(currentFile);
								next();
							} else {
								MyUtils.showToast(MyUtils.getContext(),
										"视频信息提交失败，请检查网络。");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Removing the current job first keeps index 0 from being the same job: with [A,B] and A
	 * current, A is removed and B starts.
	 */
	protected void next() {
		if (currentFile != null) {
			upLoadFiles.remove(currentFile);
		}
		currentFile = null;
		if (upLoadFiles.size() > 0) {
			currentFile = upLoadFiles.get(0);
			uploadFile();
		}
	}

	/**
	 * 停止上传并把全部任务保存为暂停
	 */

	public void saveAllUpLoadList() {
		// Running loops stop at their next gate check; every queued job is saved as "暂停" in both
		// statuses, which getCurrentFile later answers with next.
		isLoading = false;
		for (int i = 0; i < upLoadFiles.size(); i++) {
			upLoadFiles.get(i).status = "暂停";
			upLoadFiles.get(i).songStatus = "暂停";
			upLoadDao.updateVideoInfo(upLoadFiles.get(i));
		}
	}

	/**
	 * Acts only when file is the active job: a video with a song keeps its song part going through
	 * uploadVideoMusic; otherwise the first queued job with status or songStatus "等待" is started.
	 * The paused job stays in the queue.
	 */
	public void pause(UploadFile file) {
		if (currentFile == file) {
			currentFile.status = "暂停";
			if (currentFile.type == 0) {
				if (currentFile.hasSong == 1) {
					uploadVideoMusic();
					return;
				} else {
					currentFile=null;
				}
			} else {
				currentFile = null;
			}

			int count = 0;
			for (int i = 0; i < upLoadFiles.size(); i++) {
				if ("等待".equals(upLoadFiles.get(i).status)) {
					currentFile = upLoadFiles.get(i);
					currentFile.status = "上传";
					upLoadDao.addUpInfo(currentFile);
					uploadFile();
					return;
				}
				if ("等待".equals(upLoadFiles.get(i).songStatus)) {
					currentFile = upLoadFiles.get(i);
					currentFile.songStatus = "上传";
					upLoadDao.addUpInfo(currentFile);
					uploadVideoMusic();
					return;
				}
				count++;
			}
			if (count == upLoadFiles.size()) {

			}
		}
	}

	/**
	 * next removes the job from the in-memory queue only; its DAO record is left in place.
	 */
	public void pauseMusic(UploadFile mUploadFile) {
		if (mUploadFile == currentFile) {
			next();
		}
	}

	/**
	 * Clears currentFile unconditionally, then starts the first job whose video or song status is
	 * "等待", the video check winning for the same entry.
	 */
	public void pauseSong() {
		currentFile = null;
		int count = 0;
		for (int i = 0; i < upLoadFiles.size(); i++) {
			if ("等待".equals(upLoadFiles.get(i).status)) {
				currentFile = upLoadFiles.get(i);
				currentFile.status = "上传";
				upLoadDao.addUpInfo(currentFile);
				uploadFile();
				return;
			} else if ("等待".equals(upLoadFiles.get(i).songStatus)) {
				currentFile = upLoadFiles.get(i);
				currentFile.songStatus = "上传";
				upLoadDao.addUpInfo(currentFile);
				uploadVideoMusic();
				return;
			}
			count++;
		}
		if (count == upLoadFiles.size()) {

		}
	}

}
