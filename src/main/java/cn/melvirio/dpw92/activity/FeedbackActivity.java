/*
 * Feedback form with a text area capped at 500 characters and a live count, plus a phone field.
 * commit checks that both are filled, then posts them with the user id and the stored username to
 * NetConstant.FEEDBACK_URL. Each value is passed through Des.encrypt and sent with a plain token.
 * A loading dialog covers the request and is closed in either callback, and success closes the
 * page.
 */
package cn.melvirio.dpw92.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 意见反馈页
 * 
 */
public class FeedbackActivity extends BaseActivity {
	private EditText et_feedback;
	private EditText et_user_tel;
	private ImageView iv_back;
	private TextView tv_wcount; // 字数
	private SharedPreferences sp;

	@Override
	public void initView() {
		setContentView(R.layout.activity_feedback);
		// The username is read from the "belly_config" preferences when submitting; a missing
		// entry is sent as an empty string.
		sp = getSharedPreferences("belly_config", Context.MODE_PRIVATE);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		tv_wcount = (TextView) findViewById(R.id.tv_wcount);
		et_user_tel = (EditText) findViewById(R.id.et_user_tel);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);
		et_feedback.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });// 最多500字，粘贴多了只留前500字
		et_feedback.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String strContent = s.toString();
				int length = strContent.length();
				// The counter shows characters used out of 500 and is updated on every edit,
				// pastes included.
				tv_wcount.setText(length + "/500");
				if (length > 500) {
					et_feedback.setEnabled(false);
				} else {
					et_feedback.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void initData() {

	}

	/** 关闭当前页面 */
	public void back(View v) {
		onBackPressed();
	}

	// 提交
	public void commit(View v) {
		String feedText = et_feedback.getText().toString().trim();
		if (TextUtils.isEmpty(feedText)) {
			MyUtils.showToast(ctx, "请填写一些意见吧。");
			return;
		}
		String tel = et_user_tel.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			MyUtils.showToast(ctx, "请填写手机号码，方便我们沟通。");
			return;
		}
		RequestParams params = new RequestParams();
		// "keys" names the encrypted fields in the same order they are added below.
		params.addBodyParameter("keys",
				Des.encrypt("uid,username,message,mobile"));
		params.addBodyParameter("token", MyUtils.getToken());
		params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
		params.addBodyParameter("username",
				Des.encrypt(sp.getString("username", "")));
		params.addBodyParameter("message", Des.encrypt(feedText));
		params.addBodyParameter("mobile", Des.encrypt(tel));
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, NetConstant.FEEDBACK_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
						MyUtils.showToast(ctx, "信息提交失败，可能由于网络原因，建议您稍后重试。");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Any server response that reaches onSuccess is treated as success; its
						// body is only printed.
						System.out.println("提交返回的结果：：" + responseInfo.result);
						loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
						MyUtils.showToast(ctx, "提交成功。");
						FeedbackActivity.this.finish();
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super so that it replaces the transition of the finish started there.
		overridePendingTransition(R.anim.station, R.anim.pre_out);
	}
}
