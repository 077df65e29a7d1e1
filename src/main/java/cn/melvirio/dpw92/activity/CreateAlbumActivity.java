/*
 * Lets the user pick an album cover from the gallery or the camera, crop it square, then post the
 * album and its cover to the server. Clicking the placeholder text or the cover image opens a
 * popup that is built on first use. Its buttons start a picker or camera activity. The result goes
 * through onActivityResult into the crop activity, and the crop result fills the shared photo and
 * filePath fields. The submit button writes photo as a PNG into the app cache. Then updata checks
 * the form, encrypts each text field with Des, posts them with the image file, and closes the
 * screen once the server answers.
 */
package cn.melvirio.dpw92.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.MyUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建专辑
 */
public class CreateAlbumActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request codes tell the activity results apart in onActivityResult; the crop request uses the
	 * literal 7, which must stay distinct from both.
	 */
	private final int IMAGE_REQUEST_CODE = 16;
	private final int CAPTURE_REQUEST_CODE = 32;
	private PopupWindow faceiconPop;
	private TextView tv_chooseimg;
	private ImageView iv_albumside;
	private EditText et_album_name, et_albumcontent, et_albumsinger, et_else;
	/**
	 * Output path for camera shots, chosen once in initView, so every capture on this screen
	 * overwrites the same external-storage file before it is cropped.
	 */
	private File tempFile;
	/**
	 * Cropped cover bitmap; it stays null until a crop result arrives, and cacheImg refuses to
	 * upload while it is null.
	 */
	private Bitmap photo;

	@Override
	public void initView() {
		setContentView(R.layout.activity_createblbum);

		tempFile = new File(Environment.getExternalStorageDirectory(),
				getPhotoFileName());

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);

		tv_chooseimg = (TextView) findViewById(R.id.tv_chooseimg);
		tv_chooseimg.setOnClickListener(this);

		TextView tv_updata = (TextView) findViewById(R.id.tv_updata);
		tv_updata.setOnClickListener(this);

		iv_albumside = (ImageView) findViewById(R.id.iv_albumside);
		iv_albumside.setScaleType(ScaleType.FIT_XY);
		iv_albumside.setOnClickListener(this);

		et_album_name = (EditText) findViewById(R.id.et_album_name);

		et_albumcontent = (EditText) findViewById(R.id.et_albumcontent);

		et_albumsinger = (EditText) findViewById(R.id.et_albumsinger);

		et_else = (EditText) findViewById(R.id.et_else);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The placeholder text and the cover already shown open the same chooser, so a chosen
		// cover can be replaced.
		case R.id.tv_chooseimg:
		case R.id.iv_albumside:
			showSelImgPop(v);
			break;
		case R.id.tv_updata:
			// Submitting goes through cacheImg first, because the upload sends a file rather than
			// the in-memory bitmap.
			cacheImg();
			break;
		}
	}

	/**
	 * 选择图片的弹出框
	 */
	private void showSelImgPop(View v) {
		// The popup and its listeners are built once and reused on later clicks; only
		// showAtLocation runs every time.
		if (faceiconPop == null) {
			View popContentView = View.inflate(ctx,
					R.layout.popup_checkfaceicon, null);
			Button tv_select_native = (Button) popContentView
					.findViewById(R.id.select_native);
			Button tv_select_takephoto = (Button) popContentView
					.findViewById(R.id.select_takephoto);
			Button btn_cancel = (Button) popContentView
					.findViewById(R.id.btn_cancel);

			faceiconPop = MyUtils.getPopWindow(popContentView);

			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					faceiconPop.dismiss();
				}
			});

			tv_select_native.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, IMAGE_REQUEST_CODE);
					faceiconPop.dismiss();
				}
			});

			tv_select_takephoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					// EXTRA_OUTPUT makes the camera write the image to tempFile, which is why the
					// capture branch of onActivityResult crops tempFile instead of reading the
					// returned intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));
					startActivityForResult(intent, CAPTURE_REQUEST_CODE);
					faceiconPop.dismiss();
				}
			});

			// Sized to the whole window, so the popup covers the screen.
			faceiconPop.setWidth(MyUtils.getWindowWidth(ctx));
			faceiconPop.setHeight(MyUtils.getWindowHeight(ctx));
		}
		faceiconPop.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/** 上传专辑数据到服务器 */
	private void updata(final String imagePath) {

		String name = et_album_name.getText().toString().trim();
		// Album name and singer are required, while tag and description may be sent empty. Either
		// check returns before the loading dialog is shown, although cacheImg has already written
		// the cover file by then.
		if(TextUtils.isEmpty(name)){
			MyUtils.showToast(ctx, "专辑不能为空");
			return;
		}
		String artistname = et_albumsinger.getText().toString().trim();
		if(TextUtils.isEmpty(artistname)){
			MyUtils.showToast(ctx, "歌手不能为空");
			return;
		}
		
		// The URL pattern is filled with module, mod and action, the same pattern CriticalActivity
		// uses for its comment list.
		String requestUrl = String.format(NetConstant.ALLDATA_URL, "mku",
				"album", "add");

		// 开始发送
		loadingHandler.sendEmptyMessage(SHOW_DIALOG2);
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		// keys names, in order, the fields that follow; pic is listed too, although it is sent as
		// a plain multipart file and not through Des.
		params.addBodyParameter("keys",
				Des.encrypt("uid,username,title,artistname,tag,message,pic"));
		params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
		params.addBodyParameter("username",
				Des.encrypt(sp.getString("username", "")));
		params.addBodyParameter("title", Des.encrypt(name));
		params.addBodyParameter("artistname", Des.encrypt(artistname));
		params.addBodyParameter("tag",
				Des.encrypt(et_else.getText().toString().trim()));
		params.addBodyParameter("message",
				Des.encrypt(et_albumcontent.getText().toString().trim()));

		// The image/png type matches the PNG that cacheImg wrote to this path.
		params.addBodyParameter("pic", new File(imagePath), "image/png");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, requestUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// On failure the dialog closes but the activity stays open, so the user
						// can press submit again.
						MyUtils.showToast(ctx, "上传失败");
						loadingHandler.sendEmptyMessage(CLOSE_DIALOG2);
					}

					@Override
					public void onSuccess(ResponseInfo<String> resInfo) {
						try {
							// The reply is read as JSON with a msg field shown to the user. If
							// parsing fails, the message is skipped, yet the dialog still closes
							// and the activity still finishes.
							JSONObject jsonObject = new JSONObject(
									resInfo.result);
							MyUtils.showLongToast(ctx,
									jsonObject.getString("msg"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
						loadingHandler.sendEmptyMessage(CLOSE_DIALOG2);
						finish();
					}
				});
	}

	/**
	 * Cache file name for the cover. It comes from the crop result's filePath extra when present;
	 * otherwise a timestamped name is made the first time cacheImg runs and kept for later
	 * submits.
	 */
	String filePath;

	/** 把图片写到本地 */
	private void cacheImg() {
		if (photo == null) {
			MyUtils.showToast(ctx, "请选择专辑封面");
			return;
		}

		if (TextUtils.isEmpty(filePath)) {
			filePath = getPhotoFileName();
		}

		File cacheFile = new File(getCacheDir(), filePath);

		// An older file with the same name is removed before the new PNG is written.
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
		// The cache path is saved in preferences under filePath before the write starts, so it is
		// recorded even if compressing fails.
		sp.edit().putString("filePath", cacheFile.toString()).commit();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(cacheFile);

			// PNG is lossless, so the quality argument 90 has no effect. The stream is flushed and
			// closed before updata runs, so the uploaded file is complete.
			photo.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();

			updata(cacheFile.toString());

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			try {
				out.flush();
				out.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		System.err.println();
		// The gallery result carries a content Uri in data; when data is null, as on cancel, no
		// crop is started.
		if (requestCode == IMAGE_REQUEST_CODE) {
			if (data != null) {
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
		} else if (requestCode == CAPTURE_REQUEST_CODE) {// 拍照
			// The camera result itself carries no image, so the crop is started on tempFile.
			startPhotoZoom(Uri.fromFile(tempFile));
		} else if (requestCode == 7) {
			if (data != null) {
				sentPicToNext(data);
			}
		}
	}

	private void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 1:1 crop scaled to 300 by 300 pixels and, through
		// return-data, for the bitmap in the result extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 7);
	}

	/** 使用当前系统时间加上我们的前缀作为图片名 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is a literal, so the name is IMG_, date digits, an underscore, time
		// digits and .jpg; two calls within the same second give the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void sentPicToNext(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// The cropped bitmap comes under data. When it is absent, the file named by the
			// filePath extra is decoded instead, and only a bitmap that is not null swaps the
			// placeholder text for the image.
			photo = bundle.getParcelable("data");
			filePath = bundle.getString("filePath");
			if (photo == null) {
				photo = BitmapFactory.decodeFile(filePath);
				if (photo != null) {
					tv_chooseimg.setVisibility(View.GONE);
					iv_albumside.setVisibility(View.VISIBLE);
					iv_albumside.setImageBitmap(photo);
				}
			} else {
				tv_chooseimg.setVisibility(View.GONE);
				iv_albumside.setVisibility(View.VISIBLE);
				iv_albumside.setImageBitmap(photo);
			}
		}
	}
}
