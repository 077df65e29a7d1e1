/*
 * Settings screen that fetches system info from the server and turns it into entries for sharing,
 * three web pages, a version-update dialog and logout. initView looks up the seven rows but wires
 * only the three that work without server data. initData sends a GET carrying the URL-encoded
 * token; on status "1" the response goes to getSysInfo, which fills sysinfo and then wires every
 * row. onClick reads sysinfo for the share, about, helper and statement rows, so those must stay
 * unwired until it exists.
 */
package cn.melvirio.dpw92.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.dialog.SharedPop;
import cn.melvirio.dpw92.dialog.VersupdateDialog;
import cn.melvirio.dpw92.utils.MyUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.tauth.Tencent;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统设置
 * 
 */
public class SoftwareSettingActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Positions here are relied on by index: initLLView wires indices 1, 5 and 6 directly, so
	 * reordering this array changes which rows respond before the data arrives.
	 */
	private int[] ll_ids = { R.id.ll_myshared, R.id.ll_feedback,
			R.id.ll_about92, R.id.ll_92helper, R.id.ll_examption,
			R.id.ll_version, R.id.ll_logout };
	private LinearLayout[] lls;

	/**
	 * Stays null until getSysInfo runs; onClick dereferences it for every row except feedback and
	 * logout.
	 */
	private SysInfo sysinfo;

	/**
	 * Each page entry is a title/url pair from the response; update holds the response's "lastvar"
	 * value and updateUrl its download link.
	 */
	class SysInfo {
		public String share;
		public String shareUrl;
		public String about;
		public String aboutUrl;
		public String helper;
		public String helperUrl;
		public String statement;
		public String statementUrl;
		public String update;
		public String updateUrl;
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_softwaresetting);
		initLLView();

	}

	private void initLLView() {
		// Sized from ll_ids so both arrays share the same indices.
		lls = new LinearLayout[ll_ids.length];
		for (int i = 0; i < ll_ids.length; i++) {
			lls[i] = (LinearLayout) findViewById(ll_ids[i]);
		}
		// Feedback, version and logout need no system info, so they respond even when it fails.
		lls[1].setOnClickListener(this);
		lls[5].setOnClickListener(this);
		lls[6].setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Paired with the CLOSE_DIALOG sent on both the failure and the success paths.
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		HttpUtils utils = new HttpUtils();
		// The token is appended with "&", so SYS_URL already carries a query string; the
		// single-argument URLEncoder.encode uses the platform default charset.
		utils.send(HttpRequest.HttpMethod.GET, NetConstant.SYS_URL + "&token="
				+ URLEncoder.encode(MyUtils.getToken()),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("系统信息结果：" + responseInfo.result);
						System.out.println(NetConstant.SYS_URL);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// Any status other than "1" only shows a toast, leaving sysinfo null
							// and the data rows unwired; a missing "status" key throws and lands
							// in the catch below.
							if ("1".equals(jsonObject.getString("status"))) {
								getSysInfo(jsonObject.getJSONObject("data"));

							} else {
								MyUtils.showToast(ctx, "获取系统信息失败。");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Placed after the try/catch so the loading dialog closes whether parsing
						// succeeds, fails or throws.
						loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
					}
				});
	}

	/**
	 * Each getJSONObject and getString throws JSONException when its key is absent; all five
	 * sub-objects are read before sysinfo is created, but a missing title or url after that leaves
	 * sysinfo set with some fields unfilled and skips the wiring loop.
	 */
	protected void getSysInfo(JSONObject jsonObject) throws JSONException {

		JSONObject shareObj = jsonObject.getJSONObject("share");
		JSONObject aboutObj = jsonObject.getJSONObject("about");
		JSONObject helperObj = jsonObject.getJSONObject("helper");
		JSONObject statementObj = jsonObject.getJSONObject("statement");
		JSONObject updateObj = jsonObject.getJSONObject("update");
		sysinfo = new SysInfo();
		sysinfo.share = shareObj.getString("title");
		sysinfo.shareUrl = shareObj.getString("url");
		sysinfo.about = aboutObj.getString("title");
		sysinfo.aboutUrl = aboutObj.getString("url");
		sysinfo.helper = helperObj.getString("title");
		sysinfo.helperUrl = helperObj.getString("url");
		sysinfo.statement = statementObj.getString("title");
		sysinfo.statementUrl = statementObj.getString("url");
		sysinfo.update = updateObj.getString("lastvar");
		sysinfo.updateUrl = updateObj.getString("url");

		// The rows that read sysinfo become clickable only after it is filled. If the request
		// fails, status is not "1" or parsing throws, only feedback, version and logout respond.
		for (int i = 0; i < ll_ids.length; i++) {
			// Indices 1, 5 and 6 are set again; setOnClickListener replaces the listener, so
			// nothing fires twice.
			lls[i].setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked row's id; the three page rows all open HelpActivity and differ
		// only in the title and url extras.
		switch (v.getId()) {
		case R.id.ll_myshared:
			showSharedPopup(v);
			break;
		case R.id.ll_feedback:
			startActivity(new Intent(ctx, FeedbackActivity.class));
			overridePendingTransition(R.anim.next_in, R.anim.station);
			break;
		case R.id.ll_about92:
			startActivity(new Intent(ctx, HelpActivity.class).putExtra("title",
					sysinfo.about).putExtra("url", sysinfo.aboutUrl));
			overridePendingTransition(R.anim.next_in, R.anim.station);
			break;
		case R.id.ll_92helper:
			startActivity(new Intent(ctx, HelpActivity.class).putExtra("title",
					sysinfo.helper).putExtra("url", sysinfo.helperUrl));
			overridePendingTransition(R.anim.next_in, R.anim.station);
			break;
		case R.id.ll_examption:
			startActivity(new Intent(ctx, HelpActivity.class).putExtra("title",
					sysinfo.statement).putExtra("url", sysinfo.statementUrl));
			overridePendingTransition(R.anim.next_in, R.anim.station);
			break;

		case R.id.ll_version:
			// Without sysinfo (the request failed) this tells the user so.
			if (sysinfo == null) {
				MyUtils.showToast(ctx, "获取新版本信息失败，请检查网络");
			} else {
				VersupdateDialog updateDialog = new VersupdateDialog(this,
						sysinfo.update, sysinfo.updateUrl);
				updateDialog.show();
			}
			break;

		case R.id.ll_logout:
			logout();
			break;
		default:
			break;
		}
	}

	/**
	 * QQ logout runs only when the "qqlogin" preference is true. The profile keys are overwritten
	 * with empty strings rather than removed, commit writes synchronously before LoginActivity
	 * starts, and finish drops this screen from the back stack.
	 */
	private void logout() {
		boolean qqlogin = sp.getBoolean("qqlogin", false);
		if (qqlogin) {
			Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					getApplicationContext());
			mTencent.logout(ctx);
		}
		BaseApplication.userID = "";
		BaseApplication.username = "";
		sp.edit().putString("uid", "").putString("email", "")
				.putString("username", "").putString("gender", "")
				.putString("mobile", "").putString("resideprovince", "")
				.putString("residecity", "").putString("qq", "")
				.putString("face", "").putString("role", "").commit();

		startNewActivity(LoginActivity.class);
		finish();
	}

	/**
	 * Created on first use and reused afterwards, so it keeps the share title and url that sysinfo
	 * held at that first click.
	 */
	private SharedPop share;

	private void showSharedPopup(View parent) {
		if (share == null) {
			share = new SharedPop(ctx, "", btm, sysinfo.share, "",
					sysinfo.shareUrl);
		}
		share.show(parent);
	}

	public void back(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed so the closing uses the reverse of the next_in/station
		// pair used when opening pages.
		overridePendingTransition(R.anim.station, R.anim.pre_out);
	}
}
