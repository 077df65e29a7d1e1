/*
 * Login screen offering account login and QQ login, both ending in the same reply handling.
 * Account login DES-encrypts the field-name list, username and password, shows a loading dialog
 * and posts them from a background thread through HttpClientUtil. QQ login goes through the
 * Tencent SDK, whose result arrives in onActivityResult and is passed to qqUiListener, which takes
 * the openid and posts it with xUtils. In both paths a JSON reply's msg is shown, and status 1
 * saves the user data to the "belly_config" preferences and to BaseApplication and then opens
 * MainActivity.
 */
package cn.melvirio.dpw92.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.dialog.DialogLogin;
import cn.melvirio.dpw92.listener.BaseUiListener;
import cn.melvirio.dpw92.listener.QQLstener;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.HttpClientUtil;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.tauth.Tencent;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseRegistActivity {
	private TextView tv_regist;
	private EditText et_username;
	private EditText et_pwd;
	private Button btn_login;
	private TextView tv_forgetpwd;
	private Button btn_qqlogin;
	private DialogLogin loading;
	private SharedPreferences sp;
	/**
	 * Filled from the QQ authorization JSON; if parsing fails it keeps its previous value and that
	 * value is still sent.
	 */
	private String backopenid = "";
	private Tencent mTencent;

	@Override
	public void initView() {
		setContentView(R.layout.activity_login);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		et_username = (EditText) findViewById(R.id.et_username);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_forgetpwd = (TextView) findViewById(R.id.tv_forgetpwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_qqlogin = (Button) findViewById(R.id.btn_qqlogin);

		tv_regist.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_qqlogin.setOnClickListener(this);
		tv_forgetpwd.setOnClickListener(this);
		sp = ctx.getSharedPreferences("belly_config", MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Registering replaces this screen, while forgot-password keeps it on the back stack and
		// opens the same registration screen with type "resetPwd".
		case R.id.tv_regist:
			startActivity(new Intent(this, Regist1Activity.class));
			finish();
			overridePendingTransition(R.anim.next_in, R.anim.station);
			break;
		case R.id.tv_forgetpwd:
			startActivity(new Intent(this, Regist1Activity.class).putExtra(
					"type", "resetPwd"));
			overridePendingTransition(R.anim.next_in, R.anim.station);
			break;
		case R.id.btn_login:
			String username = getText(et_username);
			String pwd = getText(et_pwd);
			// Both fields must be non-empty; otherwise only a toast is shown and no request is
			// sent.
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
				// "keys" names the encrypted fields sent alongside it, in the same order as the
				// username and password values.
				final String keysDes = Des.encrypt("username,password");
				final String usernameDes = Des.encrypt(username);
				final String passwordDes = Des.encrypt(pwd);

				// The dialog is assigned before login starts so the worker thread can dismiss it
				// when the request returns.
				loading = new DialogLogin(ctx, "登录中。。。");
				loading.show();
				login(keysDes, usernameDes, passwordDes);
			} else {
				MyUtils.showToast(ctx, "帐号或密码不能为空");
			}
			break;
		case R.id.btn_qqlogin:
			// A new Tencent instance is created on each tap, with qqUiListener receiving the
			// result.
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					getApplicationContext());
			mTencent.login(this, "all", qqUiListener);
			break;
		}
	}


	/**
	 * Result 1 means authorization succeeded and des holds JSON with the openid; result 0 shows
	 * des as the message, and any other value shows a generic failure.
	 */
	BaseUiListener qqUiListener = new BaseUiListener(new QQLstener() {

		@Override
		public void callBack(int result, String des) {
			if (result == 1) {
				// Reuses the dialog from an earlier account login if one exists.
				if (loading == null) {
					loading = new DialogLogin(ctx, "登录中。。。");
				}
				loading.show();
				// The QQ-login flag is stored as soon as authorization succeeds, before the server
				// has accepted the openid.
				sp.edit().putBoolean("qqlogin", true).commit();
				MyUtils.showToast(ctx, "qq登录授权成功，正在登录中。。。");
				try {
					JSONObject jsonObject = new JSONObject(des);
					backopenid = jsonObject.optString("openid");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				RequestParams params = new RequestParams();
				params.addBodyParameter("keys", Des.encrypt("openid"));
				params.addBodyParameter("openid", Des.encrypt(backopenid));
				params.addBodyParameter("token", MyUtils.getToken());
				// Requests time out after 30000 ms, which leads to onFailure and dismisses the
				// dialog.
				HttpUtils httpUtils = new HttpUtils(30000);
				httpUtils.send(HttpRequest.HttpMethod.POST, NetConstant.QQLOGIN_URL,
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String message) {
								MyUtils.showToast(ctx, "网络超时，qq授权登录失败。");
								loading.dismiss();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								loading.dismiss();
								try {
									JSONObject jsonObject = new JSONObject(
											responseInfo.result);
									String msg = jsonObject.getString("msg");
									MyUtils.showToast(ctx, msg);
									int status = jsonObject.getInt("status");
									// Only status 1 logs in; any other status just leaves the
									// server's message shown.
									if (status == 1) {
										savaUserInfo(jsonObject
												.getJSONObject("data"));
										startNextActivity(MainActivity.class);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

			} else if (result == 0) {
				MyUtils.showToast(ctx, des);
			} else {
				MyUtils.showToast(ctx, "qq授权失败,请注册登录。");
			}
		}
	});

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// QQ登录请求码
		if (requestCode == 11101)
			Tencent.onActivityResultData(requestCode, resultCode, data,
					qqUiListener);
		// QQ results are handed to the SDK first, and every result still reaches the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void login(final String keysDes, final String usernameDes,
			final String passwordDes) {
		// The blocking POST runs off the main thread; an empty reply is treated as a network
		// failure.
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				NameValuePair key = new BasicNameValuePair("keys", keysDes);
				NameValuePair username = new BasicNameValuePair("username",
						usernameDes);
				NameValuePair password = new BasicNameValuePair("password",
						passwordDes);
				NameValuePair token = new BasicNameValuePair("token",
						MyUtils.getToken());
				String result = HttpClientUtil.sendPostRequest(ctx,
						NetConstant.LOGIN_URL, token, key, username, password);
				loading.dismiss();
				if (TextUtils.isEmpty(result)) {
					MyUtils.showToast(ctx, "联网失败，请检查网络。");
				} else {
					System.out.println(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						String msg = jsonObject.getString("msg");
						MyUtils.showToast(ctx, msg);
						int status = jsonObject.getInt("status");
						if (status == 1) {
							// A JSONException from a missing field in data is caught below, so no
							// navigation happens.
							savaUserInfo(jsonObject.getJSONObject("data"));
							startNextActivity(MainActivity.class);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void back(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.station, R.anim.pre_out);
	}

	private void savaUserInfo(JSONObject jsonObject) throws JSONException {
		// Every getString runs before commit, so a reply missing any field throws before anything
		// is written or the globals are set.
		sp.edit().putString("uid", jsonObject.getString("uid"))
				.putString("email", jsonObject.getString("email"))
				.putString("username", jsonObject.getString("username"))
				.putString("gender", jsonObject.getString("gender"))
				.putString("mobile", jsonObject.getString("mobile"))
				.putString("resideprovince",
						jsonObject.getString("resideprovince"))
				.putString("residecity", jsonObject.getString("residecity"))
				.putString("qq", jsonObject.getString("qq"))
				.putString("face", jsonObject.getString("face"))
				.putString("role", jsonObject.getString("role")).commit();

		// Sets the app-wide user id and name that other screens read for the current login.
		BaseApplication.userID = jsonObject.getString("uid");
		BaseApplication.username = jsonObject.getString("username");
	}
}
