/*
 * Shows a downloaded splash ad, then moves on to MainActivity. initData fetches the ad JSON. A
 * status of "1" fills an Ad and hands it to setData. A failure, any other status or a parse error
 * posts message 0 at once. Message 0 is the only exit path: the handler starts MainActivity and
 * finishes. A tap on the ad, the countdown and onDestroy therefore coordinate by posting or
 * removing that one message.
 */
package cn.melvirio.dpw92.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.bean.Ad;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AdActivity extends BaseActivity {

	private ImageView iv_ad;
	/**
	 * Any message ends the splash, whatever its what value; only what 0 is ever posted or removed
	 * in this class.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			startNewActivity(MainActivity.class);
			finish();
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.activity_ad);
		iv_ad = (ImageView) findViewById(R.id.iv_ad);
	}
	@Override
	public void initData() {
		// 6000 is the xUtils connection timeout in milliseconds.
		HttpUtils httpUtils = new HttpUtils(6000);
		httpUtils.send(HttpRequest.HttpMethod.GET, NetConstant.AD_URL, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure skips the ad with no delay.
				handler.sendEmptyMessageDelayed(0, 0);
			}
	
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					// Each getString below throws JSONException if its key is missing, which lands
					// in the catch and skips the ad.
					if ("1".equals(jsonObject.getString("status"))) {
						JSONObject object = jsonObject.getJSONObject("data");
						Ad ad = new Ad();
						ad.pic = object.getString("pic");
						ad.id = object.getString("id");
						ad.module = object.getString("module");
						ad.mod = object.getString("mod");
						ad.title = object.getString("title");
						ad.url = object.getString("url");
						ad.second = object.getString("second");
						ad.skip = object.getString("skip");
						setData(ad);
					} else {
						handler.sendEmptyMessageDelayed(0, 0);
					}
				} catch (JSONException | NumberFormatException e) {
					// A malformed ad, or seconds that are no number, goes on as no ad does.
					e.printStackTrace();
					handler.sendEmptyMessageDelayed(0, 0);
				}
			}
		});
	}
	
	protected void setData(final Ad ad) {
		MyBitmapUtils.display2(iv_ad, ad.pic, R.drawable.default_ad);
		iv_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap forwards the ad's id, title, mod and url to MainActivity instead of
				// waiting out the countdown.
				startNewActivity(new Intent(ctx, MainActivity.class)
						.putExtra("id", ad.id)
						.putExtra("title", ad.title)
						.putExtra("mod", ad.mod)
						.putExtra("url", ad.url));
				finish();
				// Dropping the pending timed message keeps the countdown from starting
				// MainActivity a second time.
				handler.removeMessages(0);
			}
		});
		System.out.println("second+++"+Integer.parseInt(ad.second));
		// second holds whole seconds; "3" gives 3 * 1000 = 3000 ms before message 0 fires.
		handler.sendEmptyMessageDelayed(0, Integer.parseInt(ad.second) * 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears a countdown that is still pending, so no MainActivity starts after this activity
		// is gone.
		handler.removeMessages(0);
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(ctx);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(ctx);
	}
}
