/*
 * Builds the "my settings" tab. It inflates the layout, shows profile data cached in the
 * "belly_config" preferences, and switches the header between logged-in and logged-out states
 * based on BaseApplication.userID. On creation, and again on every resume, it fetches the latest
 * profile over HTTP when MyUtils.isLogin() holds. The fetched profile is written back to the same
 * preferences and refreshes the avatar and the phone-binding hint, and on resume an unread-message
 * count is fetched too. Menu rows open secondary activities through two listeners that each check
 * login first, except the download row, which opens without a login.
 */
package cn.melvirio.dpw92.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.DownLoadManagerActivity;
import cn.melvirio.dpw92.activity.FixPwdActivity;
import cn.melvirio.dpw92.activity.LoginActivity;
import cn.melvirio.dpw92.activity.MessageNotifyActivity;
import cn.melvirio.dpw92.activity.MyAlbumListActivity;
import cn.melvirio.dpw92.activity.MyCriticalActivity;
import cn.melvirio.dpw92.activity.MyInfoActivity;
import cn.melvirio.dpw92.activity.MyUpListActivity;
import cn.melvirio.dpw92.activity.MyUpMusicListActivity;
import cn.melvirio.dpw92.activity.SoftwareSettingActivity;
import cn.melvirio.dpw92.activity.WatchHistoryActivity;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.HttpUtils;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.NetResult;
import cn.melvirio.dpw92.widgt.CircularImage;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MySettingView extends BaseFragment implements android.view.View.OnClickListener{

	/**
	 * Avatar view; its tag is set to 0 each time before MyBitmapUtils.display loads a URL into it.
	 */
	private CircularImage cirimg;
	/**
	 * Recomputed from BaseApplication.userID on every isLogin() call and read only inside that
	 * method.
	 */
	private boolean isLogin;
	private SharedPreferences sp;
	private TextView tv_pleasesettel,tv_username;
	private Button btn_login;
	LinearLayout ll_set_myinfo,ll_msgnotify,ll_watchhistory,ll_resetpassword,ll_mycritical,ll_softwaresetting;
	@Override
	public View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.view_mysetting, null);
		// The same preferences file is read here for "face", "username" and "mobile" and
		// overwritten by getInfo after each profile fetch.
		sp = ctx.getSharedPreferences("belly_config", Context.MODE_PRIVATE);
		cirimg = (CircularImage)view.findViewById(R.id.cirimg);
		// The placeholder is drawn first so that the default picture stays when no "face" URL has
		// been saved.
		cirimg.setImageResource(R.drawable.p_ph);
		if(!TextUtils.isEmpty(sp.getString("face", ""))){
			cirimg.setTag(0);
			MyBitmapUtils.display(cirimg, sp.getString("face", ""));
		}
		// initMenu fills the ll_* fields that isLogin() and setOnClick use below; calling either
		// before it would dereference null views.
		initMenu(view);
		btn_login = (Button)view.findViewById(R.id.btn_login);
		tv_username = (TextView)view.findViewById(R.id.tv_username);
		MySettingOnClickListener listener = new MySettingOnClickListener();
		LinearLayout ll_myalbum = (LinearLayout)view.findViewById(R.id.ll_myalbum);
		ll_myalbum.setOnClickListener(this);
		LinearLayout ll_download = (LinearLayout)view.findViewById(R.id.ll_download);
		ll_download.setOnClickListener(this);
		LinearLayout ll_uploadlist = (LinearLayout)view.findViewById(R.id.ll_uploadlist);
		ll_uploadlist.setOnClickListener(this);
		LinearLayout ll_upmusic = (LinearLayout)view.findViewById(R.id.ll_upmusic);
		ll_upmusic.setOnClickListener(this);
		// This lookup must come before the isLogin() call below, which sets the visibility of
		// tv_pleasesettel, btn_login and tv_username and also changes cirimg and ll_set_myinfo.
		tv_pleasesettel = (TextView)view.findViewById(R.id.tv_pleasesettel);
		//初始化时判断是否登陆过
		isLogin();
		setOnClick(listener, ll_set_myinfo,ll_msgnotify,ll_watchhistory,ll_resetpassword,ll_mycritical,ll_softwaresetting);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMenuActivity(LoginActivity.class);
			}
		});
		
		if(MyUtils.isLogin()){
			//如果是登陆过的，则获取该用户最新资料
			getUserInfo();
		}
		// Only the callbacks started by getMsgCount write to this badge view.
		tv_noticecount = (TextView) view.findViewById(R.id.tv_noticecount);
		return view;
	}
	//每次页面重新显示的时候都调用到，进行再次初始化
	@Override
	public void onResume() {
		super.onResume();
		// Running this again on each resume makes a login or logout done in another activity show
		// when the user comes back to this tab.
		isLogin();
		if(MyUtils.isLogin()){
			//如果是登陆过的，则获取该用户最新资料
			getUserInfo();
			// The unread count is requested only here, not in createView.
			getMsgCount();
		}
	}
	private TextView tv_noticecount;
	/**
	 * Posts the encrypted key list and user id, along with the token pair, to NOREAD_URL and shows
	 * the "data" value in the badge. For example, "3" shows a badge reading 3, while "0", an empty
	 * value or a missing key hides it.
	 */
	private void getMsgCount() {
		NameValuePair keys = new BasicNameValuePair("keys", Des.encrypt("uid"));
		NameValuePair uid = new BasicNameValuePair("uid", Des.encrypt(BaseApplication.userID));
		HttpUtils.sendPostRequest(ctx, NetConstant.NOREAD_URL, new NetResult() {
			@Override
			public void onSuccess(String result) {
				System.out.println(result);
				try {
					String dataCount = new JSONObject(result).getString("data");
					// getString turns a JSON array into its text, so an empty array arrives as
					// "[]" and is treated like zero.
					if(!TextUtils.isEmpty(dataCount)&&!"0".equals(dataCount)&&!"[]".equals(dataCount)){
						tv_noticecount.setVisibility(View.VISIBLE);
						tv_noticecount.setText(dataCount+"");
					}else{
						tv_noticecount.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					tv_noticecount.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}

			@Override
			public void onFault() {
				// A failed request hides the badge instead of leaving an old count on screen.
				tv_noticecount.setVisibility(View.GONE);
			}
		}, keys,uid,MyUtils.getTokenPair());

	}

	private void getUserInfo() {
		// Query parameters are appended with "&", so USERINFO_URL must already contain a query
		// part. Each value is URL-encoded with the one-argument URLEncoder.encode.
		String requestUrl = NetConstant.USERINFO_URL + "&token=" + URLEncoder.encode(MyUtils.getToken())+ "&keys=" + URLEncoder.encode(Des.encrypt("uid,ismore")) + "&uid=" + URLEncoder.encode(Des.encrypt(BaseApplication.userID));
		com.lidroid.xutils.HttpUtils utils = new com.lidroid.xutils.HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, requestUrl, new RequestCallBack<String>() {
			// Failures are ignored, so the view keeps showing whatever the preferences already
			// held.
			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					//服务器给回来的用户数据
					System.out.println(response.result);
					// If the body lacks a "data" object, getInfo throws before it writes anything,
					// and the exception is only logged.
					getInfo(response.result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 根据返回回来的数据解析并加载用户数据
	 * @param json
	 * @throws JSONException
	 */
	protected void getInfo(String json) throws JSONException {
		// Only "data" is read with a strict getter. Every field uses optString, so a missing field
		// is saved as "" and overwrites the stored value. "username" is not written here, so the
		// header name still comes from the value saved earlier.
		JSONObject jsonObject=new JSONObject(json).getJSONObject("data");
		//覆盖保存用户信息
		sp.edit().putString("email", jsonObject.optString("email"))
		.putString("mobile", jsonObject.optString("mobile"))
		.putString("resideprovince", jsonObject.optString("resideprovince"))
		.putString("residecity", jsonObject.optString("residecity"))
		.putString("qq", jsonObject.optString("qq"))
		.putString("face", jsonObject.optString("face"))
		.putString("gender", jsonObject.optString("gender"))
		.putString("field1", jsonObject.optString("field1"))
		.commit();
		// The hint uses the freshly received mobile value rather than re-reading the preferences.
		if(TextUtils.isEmpty(jsonObject.optString("mobile"))){
			//如果未绑定手机，则显示提醒绑定
			tv_pleasesettel.setVisibility(View.VISIBLE);
		}else{
			tv_pleasesettel.setVisibility(View.INVISIBLE);
		}
		// commit() writes synchronously, so this read returns the face URL that was just stored.
		if(!TextUtils.isEmpty(sp.getString("face", ""))){
			cirimg.setTag(0);
			MyBitmapUtils.display(cirimg, sp.getString("face", ""));
		}
	}
	/**
	 * 初始化菜单布局
	 * @param view
	 */
	private void initMenu(View view) {
		ll_set_myinfo=(LinearLayout) view.findViewById(R.id.ll_set_myinfo);
		ll_msgnotify=(LinearLayout) view.findViewById(R.id.ll_msgnotify);
		ll_watchhistory=(LinearLayout) view.findViewById(R.id.ll_watchhistory);
		ll_resetpassword=(LinearLayout) view.findViewById(R.id.ll_resetpassword);
		ll_mycritical=(LinearLayout) view.findViewById(R.id.ll_mycritical);
		ll_softwaresetting=(LinearLayout) view.findViewById(R.id.ll_softwaresetting);
	}
	/**
	 * 开启对应的二级界面
	 * @param activityClazz
	 */
	private void startMenuActivity(Class activityClazz){
		// Delegates to BaseFragment.startNewActivity with this fragment's ctx.
		startNewActivity(ctx, activityClazz);
	}
	/**
	 * 判断是否登录
	 */
	public void isLogin(){
		// The logged-in state here depends only on userID being non-empty, not on
		// MyUtils.isLogin().
		if(TextUtils.isEmpty(BaseApplication.userID)){
			isLogin = false;
		}else{
			isLogin = true;
		}
		if(isLogin){
			//已经登陆过
			btn_login.setVisibility(View.GONE);
			ll_set_myinfo.setClickable(true);
			tv_username.setVisibility(View.VISIBLE);
			tv_username.setText(sp.getString("username", ""));
			String face = sp.getString("face", "");
			if(!TextUtils.isEmpty(face)){
				cirimg.setTag(0);
				MyBitmapUtils.display(cirimg, face);
			}
			if(TextUtils.isEmpty(sp.getString("mobile", ""))){
				//未设置手机号码
				tv_pleasesettel.setVisibility(View.VISIBLE);
			}else{
				tv_pleasesettel.setVisibility(View.INVISIBLE);
			}
		}else{
			ll_set_myinfo.setClickable(false);
			// The placeholder is restored on logout because the view may still show the previous
			// user's picture.
			cirimg.setImageResource(R.drawable.p_ph);
			btn_login.setVisibility(View.VISIBLE);
			tv_username.setVisibility(View.GONE);
		}
	}
	/**
	 * 菜单的按钮，统一设置监听
	 * @param listener
	 * @param rls
	 */
	private void setOnClick(View.OnClickListener listener,View... rls){
		// An empty or null varargs array is a no-op.
		if(rls == null || rls.length == 0){
			return;
		}
		for(View rl : rls){
			rl.setOnClickListener(listener);
		}
	}
	
	/**
	 * 我的设置  的二级界面监听器，无论按下哪个按钮，都统一判断是否登陆
	 */
	private class MySettingOnClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			// userID is checked at click time, not through the cached field, so a login finished
			// elsewhere takes effect even before the next onResume.
			if(TextUtils.isEmpty(BaseApplication.userID)){
				MyUtils.showToast(ctx, "请先进行登录。");
				return;
			}else{
				// Ids not listed here fall through with no action.
				switch (v.getId()) {
				case R.id.ll_set_myinfo:
					startMenuActivity(MyInfoActivity.class);
					break;
				case R.id.ll_msgnotify:
					startMenuActivity(MessageNotifyActivity.class);
					break;
				case R.id.ll_watchhistory:
					startMenuActivity(WatchHistoryActivity.class);
					break;
				case R.id.ll_resetpassword:
					startMenuActivity(FixPwdActivity.class);
					break;
				case R.id.ll_mycritical:
					startMenuActivity(MyCriticalActivity.class);
					break;
				case R.id.ll_softwaresetting:
					startMenuActivity(SoftwareSettingActivity.class);
					break;
				}
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		
		// Handles the four rows created in createView. The upload, music-upload and album rows
		// check userID first and show the login toast when it is empty.
		switch (v.getId()) {
		
		case R.id.ll_uploadlist:
			
			if(TextUtils.isEmpty(BaseApplication.userID)){
				MyUtils.showToast(ctx, "请先进行登录。");
			}else{
				
				startMenuActivity(MyUpListActivity.class);
			}
			
			break;
		case R.id.ll_upmusic:
			
			if(TextUtils.isEmpty(BaseApplication.userID)){
				MyUtils.showToast(ctx, "请先进行登录。");
			}else{
				
				startMenuActivity(MyUpMusicListActivity.class);
			}
			break;
		case R.id.ll_myalbum:
			
			if(TextUtils.isEmpty(BaseApplication.userID)){
				MyUtils.showToast(ctx, "请先进行登录。");
			}else{
				
				// Calls startNewActivity directly, which does the same thing as startMenuActivity.
				startNewActivity(ctx, MyAlbumListActivity.class);
			}
			break;
		case R.id.ll_download:
			
			// Opens the download manager without any login check.
			startNewActivity(ctx, DownLoadManagerActivity.class);
			break;

		default:
			break;
		}
	}

}
