/*
 * Shows and edits the user's profile. initView copies stored values from sp into seven TextViews.
 * Each row click opens a popup, and its confirm button writes the choice back into the matching
 * TextView. The commit button runs each TextView's trimmed text through Des.encrypt and posts it
 * to CHANGEUSERINFO_URL. The avatar row starts a gallery pick or a camera capture into tempFile;
 * both go through the crop activity, whose bitmap is saved under the cache directory and uploaded
 * to CHANGEAVA_URL. The fields sex and idType carry popup choices to the confirm handler and to
 * commit.
 */
package cn.melvirio.dpw92.activity;

import android.content.Context;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.widgt.CircularImage;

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

public class MyInfoActivity extends BaseActivity implements OnClickListener {
	/**
	 * Row containers in click order; the first entry is the avatar row, so every later row at
	 * index i+1 matches the TextView at tvIds index i.
	 */
	private int[] rlIds = { R.id.rl_set_faceicon, R.id.set_sex, R.id.set_sheng,
			R.id.set_city, R.id.set_idtype, R.id.set_mobile, R.id.set_qq,
			R.id.set_email };
	/**
	 * Display fields indexed 0 sex, 1 province, 2 city, 3 id type, 4 mobile, 5 qq, 6 email;
	 * showPop's witch argument and the commit handler both rely on this order.
	 */
	private int[] tvIds = { R.id.tv_sex, R.id.tv_sheng, R.id.tv_city,
			R.id.tv_idtype, R.id.tv_mobile, R.id.tv_qq, R.id.tv_email };

	private Context ctx;
	private ImageView iv_back;
	private RelativeLayout[] settingOption;

	private ImageView iv_checkbox_fan;
	private ImageView iv_checkbox_coach;
	private ImageView iv_checkbox_profession;
	/**
	 * Id-type choice set by IdTypeOnClickListener and read when the id-type popup is confirmed: 0,
	 * 1 or 2. It is not reset when a popup opens, so confirming without a tap reuses the last
	 * value, initially 0.
	 */
	private int idType = 0;
	private TextView[] infos;
	/**
	 * true means male; set from the stored gender in setText, changed by the sex popup, and read
	 * at commit to choose the gender code.
	 */
	private boolean sex = true;

	private CircularImage cirimg;// 头像

	/**
	 * Request codes let onActivityResult tell the gallery result from the camera result; the crop
	 * step uses its own code, 0x000007, in startPhotoZoom.
	 */
	private final int IMAGE_REQUEST_CODE = 0x000010;
	private final int CAPTURE_REQUEST_CODE = 0x000020;
	/**
	 * Camera output target, created once per initView with a timestamp name; the capture result is
	 * cropped from this same file.
	 */
	private File tempFile;

	@Override
	public void initView() {
		ctx = this;
		setContentView(R.layout.activity_myinfo_setting);
		cirimg = (CircularImage) findViewById(R.id.cirimg);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		// The avatar is only loaded when a stored value exists; otherwise cirimg keeps its layout
		// image.
		String faceicon = sp.getString("face", "");
		if (!TextUtils.isEmpty(faceicon)) {
			MyBitmapUtils.display(cirimg, faceicon);
		}

		TextView tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(this);

		// Order matters: infos must be filled before setText indexes it, and settingOption before
		// setOnClick walks it.
		findRelativeId(rlIds);
		findTextViewId(tvIds);
		setOnClick(settingOption);
		tempFile = new File(Environment.getExternalStorageDirectory(),
				getPhotoFileName());

		setText();

	}

	/**
	 * 初始化人员信息
	 */
	private void setText() {
		// Stored "0" shows a blank sex, "1" shows male, and any other value shows female and
		// clears sex.
		String gender = sp.getString("gender", "0");
		if ("0".equals(gender)) {
			infos[0].setText("");
		} else if ("1".equals(gender)) {
			infos[0].setText("男");
		} else {
			infos[0].setText("女");
			sex = false;
		}
		infos[1].setText(sp.getString("resideprovince", ""));
		infos[2].setText(sp.getString("residecity", ""));
		infos[3].setText(sp.getString("field1", ""));
		infos[4].setText(sp.getString("mobile", ""));
		infos[5].setText(sp.getString("qq", ""));
		infos[6].setText(sp.getString("email", ""));
	}

	/**
	 * 设置头像的弹窗
	 */
	private void showFaceIconPopupWindow(View v) {
		View popContentView = View.inflate(ctx, R.layout.popup_checkfaceicon,
				null);

		Button tv_select_native = (Button) popContentView
				.findViewById(R.id.select_native);
		Button tv_select_takephoto = (Button) popContentView
				.findViewById(R.id.select_takephoto);
		Button btn_cancel = (Button) popContentView
				.findViewById(R.id.btn_cancel);

		// The same PopupWindow is captured by all three button listeners so each can dismiss it
		// after acting.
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
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the full image into tempFile, which
				// onActivityResult then crops by its Uri.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempFile));
				startActivityForResult(intent, CAPTURE_REQUEST_CODE);
				faceiconPop.dismiss();

			}
		});
		faceiconPop.setWidth(MyUtils.getWindowWidth(ctx));// 宽度铺满屏幕
		faceiconPop.setHeight(MyUtils.getWindowHeight(ctx));// 高度铺满屏幕
		faceiconPop.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * 弹窗
	 * 
	 * @param v
	 *            当前点击的按钮
	 * @param layoutID
	 *            要显示的视图的id
	 * @param witch
	 *            点击的是哪个按钮
	 */
	private void showPop(View v, int layoutID, final int witch) {
		// Every layout passed here must contain btn_no and btn_yes for PopHolder; et_input is only
		// read for the text rows (witch 1, 2, 4, 5, 6).
		final PopHolder ph = new PopHolder(View.inflate(ctx, layoutID, null));
		final EditText et_input = (EditText) ph.v.findViewById(R.id.et_input);
		if (witch == 0) {
			initSex(ph.v);
		}
		if (witch == 3) {
			initIdType(ph.v);
		}

		final PopupWindow commenPop = MyUtils.getPopWindow(ph.v);
		// 没有值的时候还是原来的样子
		ph.btn_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				commenPop.dismiss();
			}
		});
		// 如果有了新的设定就改变view对象的值！
		ph.btn_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// For text rows an empty trimmed input shows a toast and returns without
				// dismissing, so the popup stays open and infos keeps its old text.
				if (witch == 1 || witch == 2 || witch == 4 || witch == 5
						|| witch == 6) {
					String input = et_input.getText().toString().trim();
					if (TextUtils.isEmpty(input)) {
						MyUtils.showToast(ctx, "输入框不能为空");
						return;
					}
					infos[witch].setText(input);
				} else if (witch == 0) {
					if (sex) {
						infos[witch].setText("男");
					} else {
						infos[witch].setText("女");
					}
				} else if (witch == 3) {
					// Maps idType to its label; any value outside 0..2 leaves the label unchanged.
					switch (idType) {
					case 0:
						infos[witch].setText("爱好者");
						break;
					case 1:
						infos[witch].setText("教练");
						break;
					case 2:
						infos[witch].setText("从业者");
						break;

					default:
						break;
					}
				}

				commenPop.dismiss();
			}
		});
		commenPop.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * Rebinds the three checkbox fields to this popup's views, so IdTypeOnClickListener always
	 * updates the most recently opened popup. All boxes start unchecked whatever idType holds.
	 */
	private void initIdType(View v) {
		IdTypeOnClickListener listener = new IdTypeOnClickListener();
		RelativeLayout rl_option_fan = (RelativeLayout) v
				.findViewById(R.id.rl_option_fan);
		RelativeLayout rl_option_coach = (RelativeLayout) v
				.findViewById(R.id.rl_option_coach);
		RelativeLayout ll_option_profession = (RelativeLayout) v
				.findViewById(R.id.ll_option_profession);
		iv_checkbox_fan = (ImageView) v.findViewById(R.id.iv_checkbox_fan);
		iv_checkbox_coach = (ImageView) v.findViewById(R.id.iv_checkbox_coach);
		iv_checkbox_profession = (ImageView) v
				.findViewById(R.id.iv_checkbox_profession);

		iv_checkbox_fan.setImageResource(R.drawable.icon_nocheck);
		iv_checkbox_coach.setImageResource(R.drawable.icon_nocheck);
		iv_checkbox_profession.setImageResource(R.drawable.icon_nocheck);

		rl_option_fan.setOnClickListener(listener);
		rl_option_coach.setOnClickListener(listener);
		ll_option_profession.setOnClickListener(listener);
	}

	private void initSex(View v) {
		RelativeLayout rl_option_male = (RelativeLayout) v
				.findViewById(R.id.rl_option_male);
		RelativeLayout rl_option_female = (RelativeLayout) v
				.findViewById(R.id.rl_option_female);

		final ImageView iv_checkbox_male = (ImageView) v
				.findViewById(R.id.iv_checkbox_male);
		final ImageView iv_checkbox_female = (ImageView) v
				.findViewById(R.id.iv_checkbox_female);

		iv_checkbox_male.setImageResource(R.drawable.icon_nocheck);
		iv_checkbox_female.setImageResource(R.drawable.icon_nocheck);

		// Pre-checks the box that matches the current sex so reopening the popup shows the earlier
		// choice.
		if (sex) {
			iv_checkbox_male.setImageResource(R.drawable.icon_checked);
		} else {
			iv_checkbox_female.setImageResource(R.drawable.icon_checked);
		}

		rl_option_male.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sex = true;
				if (sex) {
					iv_checkbox_male.setImageResource(R.drawable.icon_checked);
					iv_checkbox_female
							.setImageResource(R.drawable.icon_nocheck);
				}

			}
		});
		rl_option_female.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sex = false;
				if (!sex) {
					iv_checkbox_male.setImageResource(R.drawable.icon_nocheck);
					iv_checkbox_female
							.setImageResource(R.drawable.icon_checked);
				}

			}
		});

	}

	/**
	 * Replaces settingOption with one RelativeLayout per id, in the same order; a null or empty
	 * array leaves the field untouched.
	 */
	private void findRelativeId(int[] ids) {
		if (ids == null || ids.length == 0) {
			return;
		}
		settingOption = new RelativeLayout[ids.length];
		for (int i = 0; i < ids.length; i++) {
			settingOption[i] = (RelativeLayout) findViewById(ids[i]);
		}

	}

	/**
	 * Builds infos in tvIds order; the fixed indexes used elsewhere depend on that order.
	 */
	private void findTextViewId(int[] ids) {
		if (ids == null || ids.length == 0) {
			return;
		}
		infos = new TextView[ids.length];
		for (int i = 0; i < ids.length; i++) {
			infos[i] = (TextView) findViewById(ids[i]);
		}

	}

	private void setOnClick(View... rls) {
		if (rls == null || rls.length == 0) {
			return;
		}
		for (View rl : rls) {
			rl.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.station, R.anim.pre_out);
			break;
		case R.id.tv_commit:// 提交修改的
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", MyUtils.getToken());
			params.addBodyParameter("keys", Des.encrypt("uid,username,email,mobile,gender,resideprovince,residecity,qq,role"));
			params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
			params.addBodyParameter("username", Des.encrypt(sp.getString("username", "")));
			// Each field sends its trimmed text, or "" when the trimmed text is empty, so a blank
			// row is posted as an empty encrypted string.
			String mobile = TextUtils.isEmpty(infos[4].getText().toString().trim())?"":infos[4].getText().toString().trim();
			params.addBodyParameter("mobile", Des.encrypt(mobile));
			// A blank sex label with sex true sends "0"; a male label sends "1"; sex false
			// overrides both and sends "2".
			String gender = TextUtils.isEmpty(infos[0].getText()) ? "0" : "1";// 没选过性别就还是未设
			if (!sex) {
				gender = "2";
			}
			params.addBodyParameter("gender", Des.encrypt(gender));
			String resideprovince = TextUtils.isEmpty(infos[1].getText().toString().trim())?"":infos[1].getText().toString().trim();
			params.addBodyParameter("resideprovince", Des.encrypt(resideprovince));
			String residecity = TextUtils.isEmpty(infos[2].getText().toString().trim())?"":infos[2].getText().toString().trim();
			params.addBodyParameter("residecity", Des.encrypt(residecity));
			String qq = TextUtils.isEmpty(infos[5].getText().toString().trim())?"":infos[5].getText().toString().trim();
			params.addBodyParameter("qq", Des.encrypt(qq));
			String role = TextUtils.isEmpty(infos[3].getText().toString().trim())?"":infos[3].getText().toString().trim();
			params.addBodyParameter("role", Des.encrypt(role));
			String email = TextUtils.isEmpty(infos[6].getText().toString().trim())?"":infos[6].getText().toString().trim();
			params.addBodyParameter("email", Des.encrypt(email));

			new HttpUtils().send(HttpMethod.POST,
					NetConstant.CHANGEUSERINFO_URL, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String content) {
							MyUtils.showToast(ctx, "因网络原因提交失败，请尝试重新提交。");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							try {
								JSONObject jsonObject = new JSONObject(response.result);
								MyUtils.showToast(ctx, jsonObject.getString("msg"));
								// Only status "1" leaves the screen; any other status just shows
								// the server's msg. A missing key throws JSONException, which is
								// printed, and the screen stays open.
								if (jsonObject.getString("status").equals("1")) {
									MyInfoActivity.this.onBackPressed();//保存成功返回上一个页面
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

			break;
		case R.id.rl_set_faceicon:// 设置头像
			MyUtils.showToast(ctx, "请设置头像");
			showFaceIconPopupWindow(v);
			break;
		case R.id.set_sex:// 性别
			MyUtils.showToast(ctx, "性别");
			showPop(v, R.layout.popup_sex, 0);
			break;
		case R.id.set_sheng:// 省份
			MyUtils.showToast(ctx, "省份");
			showPop(v, R.layout.popup_address, 1);
			break;
		case R.id.set_city:// 城市
			MyUtils.showToast(ctx, "城市");
			showPop(v, R.layout.popup_address1, 2);
			break;
		case R.id.set_idtype:// 身份
			MyUtils.showToast(ctx, "身份");
			showPop(v, R.layout.popup_idtype, 3);
			break;
		case R.id.set_mobile:// 电话
			MyUtils.showToast(ctx, "电话");
			showPop(v, R.layout.popup_mobile, 4);
			break;
		case R.id.set_qq:// qq
			MyUtils.showToast(ctx, "qq");
			showPop(v, R.layout.popup_qq, 5);
			break;
		case R.id.set_email:// 邮箱
			MyUtils.showToast(ctx, "邮箱");
			showPop(v, R.layout.popup_email, 6);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.err.println();

		if (requestCode == IMAGE_REQUEST_CODE) {
			// 从相册选择图片
			if (data != null) {
				Uri uri = data.getData();
				// A gallery result without data skips cropping; with data, the picked image's Uri
				// goes to the crop activity.
				startPhotoZoom(uri);
			}
		} else if (requestCode == CAPTURE_REQUEST_CODE) {
			// 从相机拍摄图片
			startPhotoZoom(Uri.fromFile(tempFile));
		} else if (requestCode == 0x000007) {// 从截图的Activity返回进行数据回传
			if (data != null) {
				sentPicToNext(data);// 获得图片进行显示
			}
		}

	}

	/**
	 * 显示截图
	 */
	private void sentPicToNext(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// The crop was asked for return-data, so the bitmap normally arrives under "data";
			// "filePath" is the fallback source when no bitmap is returned.
			Bitmap photo = bundle.getParcelable("data");
			String filePath = bundle.getString("filePath");
			if (photo == null) {// 如果没有数据就是返回的截图路径，则从路径中获取图片
				photo = BitmapFactory.decodeFile(filePath);// 把SD卡中的文件变为bitmap
				if (photo != null) {
					cirimg.setImageBitmap(photo);
				}
			} else {
				cirimg.setImageBitmap(photo);
			}
			// With neither a returned bitmap nor a decodable file there is nothing to save, so a
			// failure toast is shown and no upload starts.
			if (photo == null) {// 路径也读不出图片，没有可上传的
				MyUtils.showToast(ctx, "上传失败");
				return;
			}
			// 删除头像缓存/本地图片
			if (TextUtils.isEmpty(filePath)) {
				filePath = getPhotoFileName();
			}
			// The cache file name comes from the returned path, or a fresh timestamp name when
			// none was given; a name that resolves outside the cache directory is replaced by a
			// timestamp name.
			File file = new File(getCacheDir(), filePath);
			if (!isInCacheDir(file)) {
				file = new File(getCacheDir(), getPhotoFileName());
			}
			if (file.exists()) {
				file.delete();
			}
			// The stored "filePath" always points at the cache file about to be written, not at
			// the path the crop activity returned.
			sp.edit().putString("filePath", file.toString()).commit();
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				// 把当前BitMap转为文件
				photo.compress(Bitmap.CompressFormat.PNG, 90, out);

				out.flush();
				out.close();
				// 上传文件
				upload(file.toString());

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				try {
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Compares canonical paths so ".." parts and links are resolved first. The trailing separator
	 * keeps a sibling such as a directory named cache2 from matching a directory named cache.
	 * Example: cache /a/cache with name "../x" resolves to /a/x, so the result is false. An
	 * IOException also yields false.
	 */
	private boolean isInCacheDir(File file) {
		try {
			String base = getCacheDir().getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void upload(String filePath) {
		// The loading dialog opened here is closed in both callbacks; on success it closes even
		// when the response is not valid JSON.
		loadingHandler.sendEmptyMessage(SHOW_DIALOG2);
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		params.addBodyParameter("keys", Des.encrypt("uid,facepic"));
		params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
		// The avatar is sent as a multipart file part with type image/png, next to the encrypted
		// uid and the key list.
		params.addBodyParameter("facepic", new File(filePath), "image/png");

		new HttpUtils().send(HttpMethod.POST, NetConstant.CHANGEAVA_URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String content) {
						MyUtils.showToast(ctx, "上传失败");
						loadingHandler.sendEmptyMessage(CLOSE_DIALOG2);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject jsonObject = new JSONObject(
									response.result);
							MyUtils.showToast(ctx, jsonObject.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						loadingHandler.sendEmptyMessage(CLOSE_DIALOG2);
					}
				});
	}

	/**
	 * 截图
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 300x300 and returned inline ("return-data"), which
		// sentPicToNext reads back as the "data" parcelable.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);// 输出图片大小
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 0x000007);
	}

	@Override
	public void initData() {

	}

	/**
	 * 使用日期时间来设置图片名字
	 */
	private String getPhotoFileName() {
		Date date = new java.util.Date(System.currentTimeMillis());
		// Names follow IMG_yyyyMMdd_HHmmss.jpg, so two calls in the same second produce the same
		// name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return new StringBuilder(dateFormat.format(date)).append(".jpg").toString();
	}

	/**
	 * Holds a popup's root view and its two buttons, looked up once in the constructor.
	 */
	class PopHolder {
		View v;
		Button btn_no;
		Button btn_yes;

		public PopHolder(View v) {
			this.v = v;
			init();
		}

		private void init() {
			btn_no = (Button) v.findViewById(R.id.btn_no);
			btn_yes = (Button) v.findViewById(R.id.btn_yes);
		}
	}

	/**
	 * Shared by the three id-type rows: it clears all boxes, then checks the tapped one and stores
	 * its index in idType; unknown ids leave every box cleared and idType unchanged.
	 */
	private class IdTypeOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			iv_checkbox_fan.setImageResource(R.drawable.icon_nocheck);
			iv_checkbox_coach.setImageResource(R.drawable.icon_nocheck);
			iv_checkbox_profession.setImageResource(R.drawable.icon_nocheck);

			switch (v.getId()) {
			case R.id.rl_option_fan:
				idType = 0;
				iv_checkbox_fan.setImageResource(R.drawable.icon_checked);
				break;
			case R.id.rl_option_coach:
				idType = 1;
				iv_checkbox_coach.setImageResource(R.drawable.icon_checked);
				break;
			case R.id.ll_option_profession:
				idType = 2;
				iv_checkbox_profession
						.setImageResource(R.drawable.icon_checked);
				break;

			default:
				break;
			}
		}
	}

}
