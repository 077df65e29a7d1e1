/*
 * Collects a phone number (and, in password-reset mode, a username), checks it and forwards it to
 * Regist2Activity. initView reads the "type" extra once, and onClick uses it to decide which form
 * fields are required and which extras to pass on.
 */
package cn.melvirio.dpw92.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.utils.MyUtils;

/**
 * 注册,输入手机号码
 * 
 */
public class Regist1Activity extends BaseRegistActivity {

	private Button btn_regist_next;
	private EditText et_user_tel;
	private String type;
	private EditText et_user_name;

	@Override
	public void initView() {
		setContentView(R.layout.activity_regist_1);
		btn_regist_next = (Button) findViewById(R.id.btn_regist_next);
		et_user_tel = (EditText) findViewById(R.id.et_user_tel);
		btn_regist_next.setOnClickListener(this);
		// 取消注册,返回;
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		// 拿意图
		Intent intent = getIntent();
		type = intent.getStringExtra("type");

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// 获取用户名输入框
		et_user_name = (EditText) findViewById(R.id.et_user_name);

		// A missing or empty "type" becomes "" so that the later type.equals calls cannot throw on
		// null; any value other than "resetPwd" means plain registration.
		if (TextUtils.isEmpty(type)) {
			type = "";
		}

		// Only reset mode shows the username field, because the reset request later needs the
		// username alongside the phone number.
		if (type.equals("resetPwd")) {
			et_user_name.setVisibility(View.VISIBLE);
			tv_title.setText("密码重置");
		} else {
			tv_title.setText("手机注册");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			startPreActivity(LoginActivity.class);
			break;
		case R.id.btn_regist_next:
			String tel = getText(et_user_tel);
			if (TextUtils.isEmpty(tel)) {
				MyUtils.showToast(ctx, "手机号不能为空");
				return;
			} else {
				// The number must be 11 digits: a leading 1, a second digit from 3, 4, 5, 7, 8 or
				// 9, then nine more digits. A number starting "13" with 11 digits passes, while
				// one starting "12" or one that is 10 digits long fails.
				if (!tel.matches("^1[345789]\\d{9}$")) {
					MyUtils.showToast(ctx, "请输入正确的手机号");
					return;
				}
			}
			Intent intent = new Intent(ctx, Regist2Activity.class);
			intent.putExtra("tel", tel);

			// In registration mode no "type" extra is added, so Regist2Activity sees a null type.
			// Reset mode forwards both "type" and the trimmed username, and stops here if the
			// username is empty.
			if (type.equals("resetPwd")) {
				String username = et_user_name.getText().toString().trim();
				if (TextUtils.isEmpty(username)) {
					MyUtils.showToast(ctx, "用户名不能为空");
					return;
				} else {
					intent.putExtra("type", type);
					intent.putExtra("username", username);
				}

			}
			startNextActivity2(intent);
			break;
		default:
			break;
		}

	}
}
