/*
 * Shows a centered popup where the user types a comment and submits it to the server's commentpost
 * endpoint. show must be called first: it stores the module, mod, id type, id and optional cid
 * that postComment sends, and clears the text box. Confirming with non-blank text starts
 * postComment on a background thread through ThreadUtils and closes the popup at once without
 * waiting. The result is reported later by a toast.
 */
package cn.melvirio.dpw92.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.HttpClientUtil;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论的弹窗
 * 
 */
public class TeachingCritical implements View.OnClickListener {

	private Context ctx;
	private PopupWindow popWindow;
	private EditText et_critical_content;
	private TextView tv_cancel;
	private TextView tv_sure;
	private SharedPreferences sp;

	/**
	 * Set by each show call and read by postComment; cid may be null, which drops it from the
	 * request.
	 */
	private String id,module,mod,idType,cid;

	public TeachingCritical(Context ctx) {
		this.ctx = ctx;
		initPopWin();
		// Read by postComment for the value stored under "username", with an empty string as the
		// default.
		sp = ctx.getSharedPreferences("belly_config", Context.MODE_PRIVATE);
	}

	private void initPopWin() {
		View popContentView = View.inflate(ctx, R.layout.popwin_critical, null);
		popWindow = MyUtils.getPopWindow(popContentView);
		tv_cancel = (TextView) popContentView.findViewById(R.id.tv_cancel);
		tv_sure = (TextView) popContentView.findViewById(R.id.tv_sure);
		tv_cancel.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		et_critical_content = (EditText) popContentView
				.findViewById(R.id.et_critical_content);
		popWindow.setWidth((int) (MyUtils.getWindowWidth(ctx) * 0.6));
	}

	public void show(View view, String module, String mod, String idType,
			String id, String cid) {
		this.idType = idType;
		this.id = id;
		this.module = module;
		this.mod = mod;
		this.cid = cid;
		et_critical_content.setText("");
		popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			popWindow.dismiss();
			break;
		case R.id.tv_sure:
			final String criContent = et_critical_content.getText().toString()
					.trim();
			// Blank or whitespace-only text shows a prompt and returns early, leaving the popup
			// open.
			if (TextUtils.isEmpty(criContent)) {
				MyUtils.showToast(ctx, "请输入评论内容。");
				return;
			}
			ThreadUtils.runInThread(new Runnable() {
				
				@Override
				public void run() {
					postComment(module,mod,criContent);
				}
			});
			popWindow.dismiss();

			break;
		}
	}

	/**
	 * Performs the network request on the calling thread, so callers keep it off the main thread,
	 * as onClick does.
	 */
	public void postComment(String module, String mod, String message) {
		String requestUrl = String.format(NetConstant.ALLDATA_URL, module, mod,
				"commentpost");
		// keys lists the field names sent, in order. For example, idType "vid" with cid null gives
		// "vid,uid,username,message", and a cid appends ",cid". The id is sent under the name held
		// in idType.
		NameValuePair params1 = new BasicNameValuePair("keys",
				Des.encrypt(idType + ",uid,username,message" + 
				(cid == null ? "" : ",cid")));
		NameValuePair params2 = new BasicNameValuePair(idType,
				Des.encrypt(id));
		NameValuePair params3 = new BasicNameValuePair("uid",
				Des.encrypt(BaseApplication.userID));
		NameValuePair params4 = new BasicNameValuePair("username",
				Des.encrypt(sp.getString("username", "")));
		NameValuePair params5 = new BasicNameValuePair("message",
				Des.encrypt(message));
		NameValuePair params6;
		if (cid == null) {
			params6 = null;
		}else {
			params6 = new BasicNameValuePair("cid", Des.encrypt(cid));
		}
		String result = HttpClientUtil.sendPostRequest(ctx, requestUrl,
				MyUtils.getTokenPair(), params1, params2, params3, params4,
				params5,params6);

		// A null result is treated as a network failure. A status of 1 shows the success note, any
		// other status shows nothing, and unparsable JSON is only printed.
		if (result == null) {
			MyUtils.showToast(ctx, "评论失败，请检查网络。");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getInt("status") == 1) {
					MyUtils.showToast(ctx, "评论成功,正在审核中。");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
