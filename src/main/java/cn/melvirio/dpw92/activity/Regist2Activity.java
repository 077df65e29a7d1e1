/*
 * Verifies an SMS code, then routes to Regist3Activity (type null, registration) or
 * ResetPwdActivity (type "resetPwd"). Pressing the get-code button calls getCode(60), which sends
 * the code request once. It then counts down one second per tick: a worker sleeps, then posts
 * getCode(seconds - 1) back to the UI thread until the count drops below 1, when the button is
 * restored. Verification is local: the typed code is compared with msgcode, which requestGetCode
 * overwrites with the server's code.
 */
package cn.melvirio.dpw92.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入验证码
 * 
 * 
 */
public class Regist2Activity extends BaseRegistActivity {

	private EditText et_code;
	private Button btn_get_code;
	private Button btn_regist2_next;
	/**
	 * Checked before each countdown tick. onDestroy clears it, so the chain stops scheduling
	 * further ticks once the screen is gone.
	 */
	private boolean isNotFinish = true;
	private String tel;
	// 重置密码
	private String type;
	private String username;

	@Override
	public void initView() {
		setContentView(R.layout.activity_regist_2);
		// 拿意图
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		tel = intent.getStringExtra("tel");
		// 重置密码
		username = intent.getStringExtra("username");
		btn_get_code = (Button) findViewById(R.id.btn_get_code);
		btn_regist2_next = (Button) findViewById(R.id.btn_regist2_next);
		et_code = (EditText) findViewById(R.id.et_code);

		btn_get_code.setOnClickListener(this);
		btn_regist2_next.setOnClickListener(this);
		// 取消注册,返回;
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// 注册
			if (type == null) {
				handler.removeMessages(CODE);
				startPreActivity(Regist1Activity.class);
				// 重置密码
			} else if (type.equals("resetPwd")) {
				// The previous screen is rebuilt with type "resetPwd" so that it reopens showing
				// the username field.
				startActivity(new Intent(ctx, Regist1Activity.class).putExtra(
						"type", "resetPwd"));
				finish();
				overridePendingTransition(R.anim.pre_in, R.anim.pre_out);
			}
			break;
		case R.id.btn_get_code:
			// Passing 60 is what triggers the network request; the recursive ticks pass smaller
			// values and only update the countdown.
			getCode(60);
			// 获取验证码按钮设置不可点击
			btn_get_code.setEnabled(false);
			break;
		case R.id.btn_regist2_next:
			String code = getText(et_code);
			if (TextUtils.isEmpty(code)) {
				MyUtils.showToast(ctx, "验证码不能为空");
				return;
			} else {
				// 本地验证
				if (!code.equals(msgcode)) {
					MyUtils.showToast(ctx, "验证码错误");
					return;
				}
			}
			// 注册
			if (type == null) {
				handler.removeMessages(CODE);
				Intent intent = new Intent(ctx, Regist3Activity.class);
				intent.putExtra("tel", tel);
				startNextActivity2(intent);
				// 重置密码
			} else if (type.equals("resetPwd")) {
				Intent intent = new Intent(ctx, ResetPwdActivity.class);
				intent.putExtra("tel", tel);
				intent.putExtra("username", username);
				startNextActivity2(intent);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Message id used by handler; leaving the screen removes any pending CODE messages.
	 */
	private final int CODE = 101;

	private void getCode(final int seconds) {
		// Trace: 60 sends the request and shows "60秒后再次获取". At getCode(1) the worker sleeps and
		// calls getCode(0), which shows "0" and then restores the button text, colour and enabled
		// state, about 61 seconds in all.
		if (seconds == 60) {
			// 去网络获取验证码
			requestGetCode();
		}
		btn_get_code.setText(seconds + "秒后再次获取");
		if (isNotFinish) {

			ThreadUtils.runInThread(new Runnable() {
				@Override
				public void run() {
					if (seconds < 1) {
						ThreadUtils.runUIThread(new Runnable() {
							@Override
							public void run() {
								btn_get_code.setText("获取验证码");
								btn_get_code.setBackgroundColor(Color
										.parseColor("#fa5e5f"));
								btn_get_code.setEnabled(true);
							}
						});

					} else {
						// The sleep runs on the worker thread, so the UI thread is never blocked
						// during the countdown.
						SystemClock.sleep(1000);
						ThreadUtils.runUIThread(new Runnable() {
							@Override
							public void run() {
								getCode(seconds - 1);
							}
						});
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		isNotFinish = false;
		super.onDestroy();
	}

	/**
	 * On a CODE message, restores the button's red background and makes it clickable again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CODE:
				btn_get_code
						.setBackgroundResource(R.drawable.login_littlered);
				btn_get_code.setClickable(true);
				break;

			default:
				break;
			}
		};
	};

	// 服务器返回的验证码
	private String msgcode = "asdjl21l2k12kl2jk12jk1j212/*123/-1231*213/123*1/20990)(";

	/**
	 * Posts the token plus the DES-encrypted field list and phone number. When the response has
	 * status 1, data.code is stored in msgcode. A failure, a non-1 status or bad JSON leaves
	 * msgcode unchanged, so every entered code keeps being rejected.
	 */
	private void requestGetCode() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		params.addBodyParameter("keys", Des.encrypt("mobile"));
		params.addBodyParameter("mobile", Des.encrypt(tel));
		// The argument is in milliseconds: 60 * 1000 = 60000, a 60-second timeout.
		HttpUtils httpUtils = new HttpUtils(60 * 1000);
		httpUtils.send(HttpRequest.HttpMethod.POST, NetConstant.GETMSGCODE_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							System.out.println(responseInfo.result);

							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (jsonObject.getInt("status") == 1) {
								msgcode = jsonObject.getJSONObject("data")
										.getString("code");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
