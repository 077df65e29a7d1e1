/*
 * Final registration step: checks the username and password lengths, shows a loading dialog and
 * posts the DES-encrypted username, password and phone number on a worker thread. When the server
 * answers with status 1, the returned profile is stored in the "belly_config" preferences and in
 * BaseApplication's static fields, and MainActivity opens.
 */
package cn.melvirio.dpw92.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.dialog.DialogLogin;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.HttpClientUtil;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册,设置用户名和密码
 * 
 * 
 */
public class Regist3Activity extends BaseRegistActivity implements
		View.OnClickListener {

	private EditText et_regist_nickname;
	private EditText et_regist_setpwd;
	private DialogLogin loading;
	private String tel;
	/**
	 * Opened in initView; savaUserInfo writes the profile through it, so initView must run before
	 * a registration completes.
	 */
	SharedPreferences sp;

	@Override
	public void initView() {
		setContentView(R.layout.activity_regist_3);
		// 返回
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		// 完成注册
		Button btn_regist_finish = (Button) findViewById(R.id.btn_regist_finish);
		btn_regist_finish.setOnClickListener(this);

		et_regist_nickname = (EditText) findViewById(R.id.et_regist_nickname);
		et_regist_setpwd = (EditText) findViewById(R.id.et_regist_setpwd);

		tel = getIntent().getStringExtra("tel");

		// 拿到手机储存对象
		sp = getSharedPreferences("belly_config", MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 回退
		case R.id.iv_back:
			// Only "tel" is passed back, so the new Regist2Activity sees a null type (registration
			// mode) and starts with a fresh msgcode and countdown.
			startActivity(new Intent(ctx, Regist2Activity.class).putExtra("tel", tel));
			finish();
			overridePendingTransition(R.anim.pre_in, R.anim.pre_out);
			break;
		case R.id.btn_regist_finish:
			// 注册用户并登陆
			String username = et_regist_nickname.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				MyUtils.showToast(ctx, "用户名不能为空。");
				return;
			} else {
				// Lengths are counted after trimming: 2 characters is rejected, 3 is accepted and
				// 16 is rejected.
				if (username.length() > 15 || username.length() < 3) {
					MyUtils.showToast(ctx, "请输入3-15的用户名。");
					return;
				}
			}

			String password = et_regist_setpwd.getText().toString().trim();
			if (TextUtils.isEmpty(password)) {
				MyUtils.showToast(ctx, "密码不能为空");
				return;
			} else {
				// Passwords are also trimmed first; 5 characters is rejected, 6 to 25 is accepted.
				if (password.length() > 25 || password.length() < 6) {
					MyUtils.showToast(ctx, "请输入6-25位密码。");
					return;
				}
			}
			// 自定义loading dialog
			loading = new DialogLogin(ctx, "注册中。。。");
			loading.show();

			// 联网注册
			regist(username, password);
			break;
		default:
			break;
		}

	}

	private void regist(final String username, final String password) {
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				// "keys" carries the encrypted, comma-separated names of the encrypted fields sent
				// alongside it.
				String keysDes = Des.encrypt("username,password,mobile");
				String usernameDes = Des.encrypt(username);
				String passwordDes = Des.encrypt(password);
				String telDes = Des.encrypt(tel);

				NameValuePair keysP = new BasicNameValuePair("keys", keysDes);
				NameValuePair usernameP = new BasicNameValuePair("username",
						usernameDes);
				NameValuePair passwordP = new BasicNameValuePair("password",
						passwordDes);
				NameValuePair mobileP = new BasicNameValuePair("mobile", telDes);

				// Blocks the worker until the server answers; an empty result is treated as a
				// network failure.
				String result = HttpClientUtil.sendPostRequest(ctx,
						NetConstant.REGIST_URL, MyUtils.getTokenPair(), keysP,
						usernameP, passwordP, mobileP);

				// Dismissed before the result is examined, so the dialog closes on both the
				// failure path and the parse path.
				loading.dismiss();
				if (TextUtils.isEmpty(result)) {
					MyUtils.showToast(ctx, "联网失败，请检查网络。");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String msg = jsonObject.getString("msg");
						// The server's msg is shown whatever the status; only status 1 goes on to
						// save the profile and navigate.
						MyUtils.showToast(ctx, msg);

						if (jsonObject.getInt("status") == 1) {
							savaUserInfo(jsonObject.getJSONObject("data"));

							startNextActivity(MainActivity.class);
							finish();
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}

			}

		});

	}

	/**
	 * 保存用户信息
	 * 
	 * @param data
	 * @throws JSONException
	 */
	private void savaUserInfo(JSONObject data) throws JSONException {
		// Every getString runs before commit, so a missing key throws before anything is stored.
		// The JSONException then reaches regist's catch, which skips the navigation to
		// MainActivity.
		sp.edit().putString("uid", data.getString("uid"))
				.putString("email", data.getString("email"))
				.putString("username", data.getString("username"))
				.putString("gender", data.getString("gender"))
				.putString("mobile", data.getString("mobile"))
				.putString("resideprovince", data.getString("resideprovince"))
				.putString("residecity", data.getString("residecity"))
				.putString("qq", data.getString("qq"))
				.putString("face", data.getString("face"))
				.putString("role", data.getString("role")).commit();
		// These static fields are set after the commit; ResetPwdActivity reads
		// BaseApplication.userID as the uid it sends.
		BaseApplication.userID = data.getString("uid");
		BaseApplication.username = data.getString("username");
	}
}
