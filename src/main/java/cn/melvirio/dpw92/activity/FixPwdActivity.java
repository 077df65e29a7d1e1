/*
 * Lets the user change their password: collects the old password, a new one and its confirmation,
 * checks them on the device, then posts them to the user-info endpoint. initView wires the views
 * and loads the preferences, onClick validates the input and shows a loading dialog, and editPwd
 * sends the request on a worker thread. The screen closes only when the server answers with status
 * 1.
 */
package cn.melvirio.dpw92.activity;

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

public class FixPwdActivity extends BaseRegistActivity {

	private EditText et_fix_oldpwd;
	private EditText et_fix_newpwd;
	private EditText et_sure_newpwd;
	private Button btn_fix_finish;
	/**
	 * Preferences named "belly_config"; only the stored "username" is read from them, to send with
	 * the request.
	 */
	private SharedPreferences sp;
	/**
	 * Created on the first valid submit and reused after that; editPwd dismisses it once the
	 * request returns.
	 */
	private DialogLogin loading;
	@Override
	public void initView() {
		setContentView(R.layout.activity_fixpwd);
		et_fix_oldpwd = (EditText) findViewById(R.id.et_fix_oldpwd);
		et_fix_newpwd = (EditText) findViewById(R.id.et_fix_newpwd);
		et_sure_newpwd = (EditText) findViewById(R.id.et_sure_newpwd);
		btn_fix_finish = (Button) findViewById(R.id.btn_fix_finish);
		
		btn_fix_finish.setOnClickListener(this);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		sp = getSharedPreferences("belly_config", MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_fix_finish:
			String oldPwd = getText(et_fix_oldpwd);
			String newPwd = getText(et_fix_newpwd);
			String resurePwd = getText(et_sure_newpwd);
			// If any of the three fields is empty, a toast is shown and nothing is sent.
			if(TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(resurePwd)){
				MyUtils.showToast(ctx, "密码不能为空");
			}else {
				// On a mismatch only the two new-password fields are cleared; the old password
				// stays so the user can retype just the new one.
				if(!TextUtils.equals(newPwd, resurePwd)){
					MyUtils.showToast(ctx, "两次密码输入的不一致，请重新输入");
					et_fix_newpwd.setText("");
					et_sure_newpwd.setText("");
				}else{
					if(loading == null){
						loading = new DialogLogin(ctx, "提交中。。。");
					}
					loading.show();
					editPwd(oldPwd, newPwd);
				}
			}
			break;
		}
	}
	
	private void editPwd(final String oldPwd, final String newPwd){
		ThreadUtils.runInThread(new Runnable() {
			
			@Override
			public void run() {
				//获取网络数据
				NameValuePair keys = new BasicNameValuePair("keys",
						Des.encrypt("uid,username,password,newpassword"));
				// Every value, including the "keys" list naming the four fields, goes through
				// Des.encrypt before it is posted; uid comes from BaseApplication.userID.
				NameValuePair uid = new BasicNameValuePair("uid",
						Des.encrypt(BaseApplication.userID));
				// Falls back to an empty string when no username is stored.
				NameValuePair username = new BasicNameValuePair("username", Des.encrypt(sp.getString("username", "")));
				NameValuePair password = new BasicNameValuePair("password", Des.encrypt(oldPwd));
				NameValuePair newpassword = new BasicNameValuePair("newpassword", Des.encrypt(newPwd));
				// The token pair from MyUtils.getTokenPair is sent along with the five encrypted
				// pairs.
				String result = HttpClientUtil.sendPostRequest(ctx, NetConstant.CHANGEUSERINFO_URL, MyUtils.getTokenPair(), keys, uid, username, password, newpassword);
				//关闭loading
				loading.dismiss();
				// An empty response is treated as a network failure; the dialog was already
				// dismissed above.
				if (TextUtils.isEmpty(result)) {
					MyUtils.showToast(ctx, "联网失败，请检查网络。");
					return;
				}
				//解析返回数据
				try {
					// The server's msg is shown whatever the status is; a JSON error is only
					// printed, which leaves the screen open.
					JSONObject json = new JSONObject(result);
					String msg = json.getString("msg");
					MyUtils.showToast(ctx, msg);
					int status = json.getInt("status");
					if(status == 1){
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
		});
	}
	
}
