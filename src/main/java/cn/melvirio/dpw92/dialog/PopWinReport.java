/*
 * Submits a report reason through a popup laid out and placed like the comment popup. show stores
 * the target item and clears the text field. Confirm rejects empty input, closes the popup and
 * runs postReport on a background thread. postReport sends the encrypted fields to the
 * commentreport action and reports the outcome with toasts.
 */
package cn.melvirio.dpw92.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.contact.MyContact;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.HttpClientUtil;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PopWinReport implements OnClickListener {
	private Context ctx;
	private PopupWindow popWindow;
	private TextView tv_sure, tv_cancel;
	private EditText et_critical_content;
	private String idType;
	private String cid;
	private String id;
	private String module;
	private String mod;
	private SharedPreferences sp;

	public PopWinReport(Context ctx) {
		this.ctx = ctx;
		initPopWin();
		sp = ctx.getSharedPreferences(MyContact.BELLY_SP_CONFIG, Context.MODE_PRIVATE);
	}

	private void initPopWin() {
		View popContentView = View.inflate(ctx, R.layout.popwin_report, null);
		popWindow = MyUtils.getPopWindow(popContentView);
		tv_cancel = (TextView) popContentView.findViewById(R.id.tv_cancel);
		tv_sure = (TextView) popContentView.findViewById(R.id.tv_sure);
		tv_cancel.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		et_critical_content = (EditText) popContentView.findViewById(R.id.et_critical_content);
		// Same sizing as the comment popup: 80% by 50% of the window width, so 864 x 540 on a
		// 1080-wide window.
		popWindow.setWidth((int)(MyUtils.getWindowWidth(ctx)*0.8));
		popWindow.setHeight((int)(MyUtils.getWindowWidth(ctx)*0.5));
	}

	public void show(View view,String module,String mod, String idType, final String id, String cid) {
		this.idType = idType;
		this.id = id;
		this.module = module;
		this.mod = mod;
		this.cid = cid;
		et_critical_content.setText("");
		// Lifts the popup above centre by 40% of the window width.
		popWindow.showAtLocation(view, Gravity.CENTER, 0,
				-(int) (MyUtils.getWindowWidth(ctx) * 0.4));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			final String criContent = et_critical_content.getText().toString()
					.trim();
			if (TextUtils.isEmpty(criContent)) {
				MyUtils.showToast(ctx, "请输入举报理由。");
				return;
			}
			ThreadUtils.runInThread(new Runnable() {
				@Override
				public void run() {
					postReport(module, mod, criContent);
				}
			});
			// Dismissed immediately; the outcome is shown only by postReport's toasts.
			popWindow.dismiss();
			break;
		case R.id.tv_cancel:
			// close
			popWindow.dismiss();
			break;
		default:
			break;
		}
	}

	public void postReport(String module,String mod,String message) {
		// 提交举报
		String requestUrl = String.format(NetConstant.ALLDATA_URL, module,mod,"commentreport");
		// Unlike the comment request, this key list always names cid and never username, so a cid
		// pair is built even when show received null for it.
		NameValuePair key = new BasicNameValuePair("keys", Des.encrypt(idType
				+ ",uid,message,cid")); 
		// The id travels under the parameter name held in idType.
		NameValuePair idtype = new BasicNameValuePair(idType, Des.encrypt(id));
		NameValuePair uid = new BasicNameValuePair("uid", Des.encrypt(BaseApplication.userID));
		NameValuePair pmessage = new BasicNameValuePair("message", Des.encrypt(message));
		NameValuePair pcid = new BasicNameValuePair("cid", Des.encrypt(cid));
		// Logs the request as a query string, but prints the id under the literal name vid
		// whatever idType holds.
		System.out.println(requestUrl+ "&keys="+Des.encrypt(idType+ ",uid,message,cid")+"&vid="+Des.encrypt(id)
				+"&uid="+Des.encrypt(BaseApplication.userID)+"&message="+Des.encrypt(message)+"&cid="+Des.encrypt(cid));
		// The token pair from MyUtils goes first, ahead of the encrypted fields.
		String result = HttpClientUtil.sendPostRequest(ctx, requestUrl,
				MyUtils.getTokenPair(), key, idtype, uid, pmessage, pcid);
		if (result == null) {
			MyUtils.showToast(ctx, "提交失败，请检查网络。");
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			// Only status 1 produces a toast; other statuses stay silent for the user.
			if (json.getInt("status") == 1) {
				MyUtils.showToast(ctx, "提交成功，工作人员会立即审核。");
			}
			// Printed for any response that parsed as JSON, whatever its status.
			System.out.println(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
