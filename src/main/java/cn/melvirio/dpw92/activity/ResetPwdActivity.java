/*
 * Final step of a password reset: takes a new password and posts the username, phone number, the
 * ignoreoldpw flag, the new password and the uid, each DES-encrypted, together with the token. The
 * work runs on a worker thread while a loading dialog shows. The server's message is then
 * displayed, and the screen stays open whatever the outcome.
 */
package cn.melvirio.dpw92.activity;

import android.content.Intent;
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
 * 重置密码
 * 
 * 
 */
public class ResetPwdActivity extends BaseRegistActivity {

	private EditText et_reset_newpwd;
	private Button btn_reset_finish;
	private DialogLogin loading;
	private String tel;
	// 重置密码
	private String username;

	@Override
	public void initView() {
		setContentView(R.layout.activity_resetpwd);
		// 获得控件
		et_reset_newpwd = (EditText) findViewById(R.id.et_reset_newpwd);
		btn_reset_finish = (Button) findViewById(R.id.btn_reset_finish);
		// 设置监听
		btn_reset_finish.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);


		Intent intent = getIntent();
		tel = intent.getStringExtra("tel");
		username = intent.getStringExtra("username");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Regist2Activity is rebuilt in reset mode with the phone number and username, so that
			// after another verification it routes back here.
			startActivity(new Intent(ctx, Regist2Activity.class).putExtra(
					"type", "resetPwd").putExtra("tel", tel)
.putExtra(
					"username", username));
			finish();
			overridePendingTransition(R.anim.pre_in, R.anim.pre_out);
			break;
		case R.id.btn_reset_finish:
			String newpwd = getText(et_reset_newpwd);
			// Only emptiness is checked here; no length rule is applied, unlike in
			// Regist3Activity.
			if (TextUtils.isEmpty(newpwd)) {
				MyUtils.showToast(ctx, "密码不能为空");
				return;
			}
			// 加载动画
			loading = new DialogLogin(ctx, "密码重置中。。。");
			loading.show();
			// 重置密码
			resetPwd(newpwd);
			break;
		default:
			break;
		}
	}

	private void resetPwd(final String newpwd) {
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				NameValuePair keys = new BasicNameValuePair("keys",
						Des.encrypt("username,mobile,ignoreoldpw,newpassword,uid"));
				NameValuePair usernameDes = new BasicNameValuePair("username",
						Des.encrypt(username));
				NameValuePair mobile = new BasicNameValuePair("mobile", Des.encrypt(tel));
				NameValuePair ignoreoldpw = new BasicNameValuePair(
						"ignoreoldpw", Des.encrypt("1"));
				NameValuePair newpassword = new BasicNameValuePair(
						"newpassword", Des.encrypt(newpwd));
				NameValuePair uidDes = new BasicNameValuePair("uid",
						Des.encrypt(BaseApplication.userID));

				String result = HttpClientUtil.sendPostRequest(ctx,
						NetConstant.CHANGEUSERINFO_URL,
						MyUtils.getTokenPair(), keys, usernameDes, mobile,
						ignoreoldpw, newpassword, uidDes);
				System.out.println(result);
				// An empty response closes the dialog, shows the network error and returns before
				// any parsing.
				if (TextUtils.isEmpty(result)) {
					loading.dismiss();
					MyUtils.showToast(ctx, "联网失败，请检查网络。");
					return;
				}
				try {
					// Dismissed before parsing so that the dialog closes even if the JSON is
					// invalid; the msg is shown regardless of status.
					loading.dismiss();
					JSONObject jsonObject = new JSONObject(result);
					String msg = jsonObject.getString("msg");
					MyUtils.showToast(ctx, msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

}
