/*
 * A detail screen for a teaching item. It reads an id and a type from its launch intent and
 * fetches the record on a worker thread. The parsed result is then applied to the views on the UI
 * thread. The type decides how one shared set of text rows is labelled. Four tab buttons switch
 * between the HTML body, the info rows, the contact rows and a comment list. Like and favourite
 * clicks send a request to the server and flip a local flag only when that request succeeds.
 */
package cn.melvirio.dpw92.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.listviewadapter.CriticalAdapter;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.TeachingInfo;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.dialog.PopWinCritical;
import cn.melvirio.dpw92.dialog.SharedPop;
import cn.melvirio.dpw92.protocol.TeachingProtocol;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.HttpClientUtil;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;
import cn.melvirio.dpw92.widgt.NoScrollListView;

import java.net.URLEncoder;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in this order: initView binds the views and reads the intent, initData loads
 * the record, and initUiData fills the views once the record has arrived.
 */
public class TeachingDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Item id from the launch intent; it is sent with the detail request and reused for comments,
	 * likes and favourites.
	 */
	private String id;
	/**
	 * Item type from the intent. It goes into every request URL and selects which labels
	 * initUiData writes into the shared base-info rows.
	 */
	private String type;
	/**
	 * Set only by the worker thread in initData, then read on the UI thread; it stays null until a
	 * response parses.
	 */
	private TeachingInfo teachDetail;
	private TextView tv_title;
	private TextView tv_detail_tname;
	private TextView tv_username;
	private TextView tv_updatetime;
	private Button btn_detail;
	private Button btn_baseinfo;
	private Button btn_nametel;
	private Button btn_critical;
	private WebView webview1;
	private ImageView iv_iscollect;
	private ImageView iv_zanzan;
	private LinearLayout ll_teaching_info;
	private LinearLayout ll_base_info;
	private NoScrollListView lv_criticallist;
	private ImageView iv_titleimg;
	private ImageView iv_centerimg;

	// info
	private TextView tv_contact;
	private TextView tv_mobile;
	private TextView tv_tel;
	private TextView tv_qq;
	private TextView tv_email;
	private TextView tv_address;

	// baseinfo
	private TextView tv_main_teacher;
	private TextView tv_company;
	private TextView tv_area;
	private TextView tv_startend;
	private TextView tv_learnprice;
	private TextView tv_dingjin;
	private TextView tv_maxup;
	private TextView tv_sleep;
	private TextView tv_preprice;
	private TextView tv_opp;
	private TextView tv_watchcount;
	private TextView tv_collectcount;
	private TextView tv_otherpay;
	// 讨论评论数
	private TextView tv_comment_num;

	// 讨论popwindow
	PopWinCritical criticalWin;
	// 赞是否
	boolean isLiked;
	// 收藏是否
	boolean isFavorite;

	@Override
	public void initView() {
		setContentView(R.layout.activity_teachingactivity);

		Intent it = getIntent();
		id = it.getStringExtra("id");
		type = it.getStringExtra("type");
		// Shows the loading dialog before the request starts; every outcome path in initData sends
		// CLOSE_DIALOG to close it again.
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);

		tv_detail_tname = (TextView) findViewById(R.id.tv_detail_tname);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);

		TextView tv_shared = (TextView) findViewById(R.id.tv_shared);
		LinearLayout ll_teaching_zan = (LinearLayout) findViewById(R.id.ll_teaching_zan);
		LinearLayout ll_teaching_collect = (LinearLayout) findViewById(R.id.ll_teaching_collect);
		tv_shared.setOnClickListener(this);
		ll_teaching_zan.setOnClickListener(this);
		ll_teaching_collect.setOnClickListener(this);

		// 标题部分
		iv_titleimg = (ImageView) findViewById(R.id.iv_titleimg);
		iv_centerimg = (ImageView) findViewById(R.id.iv_centerimg);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_updatetime = (TextView) findViewById(R.id.tv_updatetime);

		// button
		btn_detail = (Button) findViewById(R.id.btn_detail);
		btn_baseinfo = (Button) findViewById(R.id.btn_baseinfo);
		btn_nametel = (Button) findViewById(R.id.btn_nametel);
		btn_critical = (Button) findViewById(R.id.btn_critical);

		btn_detail.setOnClickListener(this);
		btn_baseinfo.setOnClickListener(this);
		btn_nametel.setOnClickListener(this);
		btn_critical.setOnClickListener(this);

		iv_iscollect = (ImageView) findViewById(R.id.iv_iscollect);
		iv_zanzan = (ImageView) findViewById(R.id.iv_zanzan);

		webview1 = (WebView) findViewById(R.id.webview1);
		// Kept unfocusable so the WebView does not take focus from the surrounding layout.
		webview1.setFocusable(false);
		WebSettings settings1 = webview1.getSettings();
		// SINGLE_COLUMN lays the HTML out to fit the view width.
		settings1.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		ll_teaching_info = (LinearLayout) findViewById(R.id.ll_teaching_info);
		ll_base_info = (LinearLayout) findViewById(R.id.ll_base_info);
		lv_criticallist = (NoScrollListView) findViewById(R.id.lv_criticallist);

		// info
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_address = (TextView) findViewById(R.id.tv_address);

		tv_main_teacher = (TextView) findViewById(R.id.tv_main_teacher);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_startend = (TextView) findViewById(R.id.tv_startend);
		tv_learnprice = (TextView) findViewById(R.id.tv_learnprice);
		tv_dingjin = (TextView) findViewById(R.id.tv_dingjin);
		tv_maxup = (TextView) findViewById(R.id.tv_maxup);
		tv_sleep = (TextView) findViewById(R.id.tv_sleep);
		tv_preprice = (TextView) findViewById(R.id.tv_preprice);
		tv_opp = (TextView) findViewById(R.id.tv_opp);
		tv_watchcount = (TextView) findViewById(R.id.tv_watchcount);
		tv_collectcount = (TextView) findViewById(R.id.tv_collectcount);
		tv_otherpay = (TextView) findViewById(R.id.tv_otherpay);

		// The header carries the comment count and the write and all-comments links. It is added
		// before any adapter is set. setAdapter(null) then wraps the header on its own, so it
		// appears even when the item has no comments.
		View headview = View.inflate(ctx, R.layout.critical_headview, null);
		tv_comment_num = (TextView) headview.findViewById(R.id.tv_comment_num);
		TextView tv_text_critical = (TextView) headview.findViewById(R.id.tv_text_critical);
		tv_text_critical.setOnClickListener(this);
		TextView tv_allcritical = (TextView) headview.findViewById(R.id.tv_allcritical);
		tv_allcritical.setOnClickListener(this);
		lv_criticallist.addHeaderView(headview);
		lv_criticallist.setAdapter(null);
	}

	@Override
	public void initData() {
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				// Every parameter value goes through Des.encrypt; "keys" names the encrypted
				// fields that follow it.
				NameValuePair keys = new BasicNameValuePair("keys", Des.encrypt("xid,uid"));
				NameValuePair itemId = new BasicNameValuePair("xid", Des.encrypt(id));
				NameValuePair userId = new BasicNameValuePair("uid", Des.encrypt(BaseApplication.userID));
				// The endpoint comes from the ALLDATA_URL template with "px", the item type and
				// "view"; the token pair from MyUtils is sent with the three fields.
				String result = HttpClientUtil.sendPostRequest(ctx, String.format(NetConstant.ALLDATA_URL, "px", type, "view"),
						MyUtils.getTokenPair(), keys, itemId, userId);
				System.out.println(String.format(NetConstant.ALLDATA_URL, "px", type, "view") + "&keys="
						+ URLEncoder.encode(Des.encrypt("xid,uid")) + "&xid=" + URLEncoder.encode(Des.encrypt(id)) + "&uid="
						+ URLEncoder.encode(Des.encrypt(BaseApplication.userID)));
				// An empty response leaves teachDetail null, so the screen stays unfilled behind
				// the closed dialog.
				if (TextUtils.isEmpty(result)) {
					loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
					MyUtils.showToast(ctx, "联网失败，请检查网络。");
				} else {
					Log.e("net", result);
					JSONObject json;
					try {
						json = new JSONObject(result);
						TeachingProtocol protocol = new TeachingProtocol();
						// A missing "data" object or malformed JSON throws JSONException and takes
						// the catch branch below.
						teachDetail = protocol.getTeachDetail(json.getJSONObject("data"));
						// The views are only touched on the main thread, so filling them is posted
						// there after parsing.
						ThreadUtils.runUIThread(new Runnable() {

							@Override
							public void run() {
								loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
								initUiData();
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
						MyUtils.showToast(ctx, "网络连接失败。");
					}
				}
			}
		});

	}

	private void initUiData() {
		// Nothing is drawn unless both the record and its info object exist.
		if (teachDetail != null && teachDetail.info != null) {
			if (teachDetail.info != null) {
				tv_comment_num.setText("全部评论（" + teachDetail.info.comments + "）");
				tv_contact.setText("联系人：" + teachDetail.info.dzusername);
				tv_mobile.setText("手机：" + teachDetail.info.mobile);
				tv_tel.setText("电话：" + teachDetail.info.tel);
				tv_qq.setText("QQ：" + teachDetail.info.qq);
				tv_email.setText("邮箱：" + teachDetail.info.email);
				tv_address.setText("地址：" + teachDetail.info.location);

				MyBitmapUtils.display(iv_centerimg, teachDetail.info.pic);
				MyBitmapUtils.display(iv_titleimg, teachDetail.info.bgpic);
				// 是否赞与收藏
				if (teachDetail.info.liked.equals("1")) {
					isLiked = true;
					iv_zanzan.setImageResource(R.drawable.teaching_zaned);
				}
				if (teachDetail.info.favorited.equals("1")) {
					isFavorite = true;
					iv_iscollect.setImageResource(R.drawable.collected);
				}
				// 评论列表
				if (teachDetail.commentList != null && teachDetail.commentList.size() > 0) {
					CriticalAdapter adapter = new CriticalAdapter(teachDetail.commentList, ctx, id, "px", type, "xid");
					lv_criticallist.setAdapter(adapter);
				}
				// Any exception while filling the type-specific rows is caught here, so the title,
				// user and HTML body below are still set.
				try {
					// The same thirteen TextViews are relabelled per type. A type other than
					// "kecheng", "daoshi" or "jigou" leaves them as the layout defines them.
					if ("kecheng".equals(type)) {
						tv_main_teacher.setText("主教导师：" + teachDetail.info.daoshi);
						tv_company.setText("主办机构：" + teachDetail.info.jigou);
						tv_area.setText("授课地区：" + teachDetail.info.area);
						tv_startend.setText("起止时间：" + teachDetail.info.duration);
						tv_learnprice.setText("学习费用：" + teachDetail.info.price);
						tv_dingjin.setText("报名定金：" + teachDetail.info.earnest);
						tv_maxup.setText("限制名额：" + teachDetail.info.maxmember);
						// An empty freehomedesc shows the fixed self-arranged text in its place.
						tv_sleep.setText("住宿问题："
								+ (TextUtils.isEmpty(teachDetail.info.freehomedesc) ? "住宿自理" : teachDetail.info.freehomedesc));
						tv_preprice.setText("优惠规则：" + teachDetail.info.discount);
						tv_opp.setText("其他优惠：" + teachDetail.info.otherdiscount);
						// An otherprice of "0" shows "无". For example, otherprice "50" with
						// otherdesc "materials" shows "50元,materials".
						tv_otherpay.setText("其他费用："
								+ ("0".equals(teachDetail.info.otherprice) ? "无" : (teachDetail.info.otherprice + "元," + teachDetail.info.otherdesc)));
						tv_watchcount.setText("浏览次数：" + teachDetail.info.views);
						tv_collectcount.setText("收藏次数：" + teachDetail.info.favorites);
					} else if ("daoshi".equals(type)) {
						tv_main_teacher.setText("主修风格：" + teachDetail.info.fengge);
						tv_company.setText("所在地区：" + teachDetail.info.daoshiarea);
						tv_area.setText("任职机构：" + teachDetail.info.jigou);
						tv_startend.setText("联系手机：" + teachDetail.info.mobile);
						tv_learnprice.setText("联系电话：" + teachDetail.info.tel);
						tv_dingjin.setText("联系QQ：" + teachDetail.info.qq);
						tv_maxup.setText("联系邮箱：" + teachDetail.info.email);
						tv_sleep.setText("个人网站：" + teachDetail.info.website);
						tv_preprice.setText("优酷空间：" + teachDetail.info.youku);
						tv_opp.setText("添加会员：" + teachDetail.info.username);
						// This type has nothing for the other-fees row, so the row is hidden
						// rather than left with its layout text.
						tv_otherpay.setVisibility(View.GONE);
						tv_watchcount.setText("浏览次数：" + teachDetail.info.views);
						tv_collectcount.setText("收藏次数：" + teachDetail.info.favorites);
					} else if ("jigou".equals(type)) {
						tv_main_teacher.setText("所在地区：" + teachDetail.info.daoshiarea);
						tv_company.setText("联系地址：" + teachDetail.info.address);
						tv_area.setText("联系人：" + teachDetail.info.worker);
						tv_startend.setText("联系手机：" + teachDetail.info.mobile);
						// The learn-price and discount rows are hidden for this type because their
						// slots carry no field here.
						tv_learnprice.setVisibility(View.GONE);
						tv_dingjin.setText("联系QQ：" + teachDetail.info.qq);
						tv_maxup.setText("联系邮箱：" + teachDetail.info.email);
						tv_sleep.setText("机构网址：" + teachDetail.info.website);
						tv_preprice.setVisibility(View.GONE);
						tv_opp.setText("添加会员：" + teachDetail.info.username);
						tv_otherpay.setVisibility(View.GONE);
						tv_watchcount.setText("浏览次数：" + teachDetail.info.views);
						tv_collectcount.setText("收藏次数：" + teachDetail.info.favorites);
					}
				} catch (Exception e) {
				}
			}
			tv_detail_tname.setText(teachDetail.info.title);
			tv_title.setText(teachDetail.info.title);
			tv_username.setText(teachDetail.info.username);
			tv_updatetime.setText(teachDetail.info.addtime);
			// The HTML body is rendered straight from the string as UTF-8 text/html, with no base
			// URL.
			webview1.loadDataWithBaseURL(null, teachDetail.info.info, "text/html", "UTF-8", null);
			System.out.println(teachDetail.info.info);
		}
	}

	/**
	 * Created once on the first share tap with the share fields of the loaded record, then reused.
	 */
	private SharedPop share;

	private void showSharedPopup(View v) {
		// A share tap before the record loads is ignored, because the popup needs its share
		// fields.
		if (null == teachDetail || null == teachDetail.info) {
			return;
		}
		if (null == share) {
			share = new SharedPop(ctx, teachDetail.info.sharepic, btm, teachDetail.info.sharetitle, teachDetail.info.sharetext,
					teachDetail.info.shareurl);
		}
		share.show(v);
	}

	@Override
	public void onClick(View v) {
		// Login is checked before writing a comment, liking or favouriting. Browsing, sharing and
		// switching tabs need no login.
		switch (v.getId()) {
		case R.id.tv_shared:
			// 分享
			showSharedPopup(v);
			break;
		case R.id.tv_allcritical:
			// 查看全部评论
			startNewActivity(new Intent(ctx, CriticalActivity.class).putExtra("module", "px").putExtra("mod", type).putExtra("idtype", "xid")
					.putExtra("id", id));
			break;
		case R.id.tv_text_critical:
			// 发表评论
			if (!MyUtils.isLogin()) {
				MyUtils.showToast(ctx, "请先进行登录。");
				break;
			}
			// The comment popup is built on first use and reused afterwards.
			if (null == criticalWin) {
				criticalWin = new PopWinCritical(ctx);
			}
			criticalWin.show(v, "px", type, "xid", id, null);
			break;
		case R.id.ll_teaching_collect:
			// 收藏
			if (!MyUtils.isLogin()) {
				MyUtils.showToast(ctx, "请先进行登录。");
				break;
			}
			// Shows the progress dialog; both the success and the failure branch dismiss it.
			show();
			ThreadUtils.runInThread(new Runnable() {

				@Override
				public void run() {
					// Sends action 2 when the item is already favourited and 1 when it is not,
					// based on the flag as read on the worker thread.
					boolean isSuccess = like_collect("px", type, "favorite", "xid", id, isFavorite ? 2 : 1, null);
					if (isSuccess) {
						dismiss();
						ThreadUtils.runUIThread(new Runnable() {

							@Override
							public void run() {
								if (isFavorite) {
									MyUtils.showToast(ctx, "取消收藏");
									iv_iscollect.setImageResource(R.drawable.ss_collect);
								} else {
									iv_iscollect.setImageResource(R.drawable.collected);
									MyUtils.showToast(ctx, "已收藏");
								}
								// Flipped only after a successful request, so the flag follows the
								// server state that picks the next request's action code. For
								// example, false→request 1→true, and the next tap sends 2.
								isFavorite = !isFavorite;
							}
						});
					} else {
						dismiss();
						MyUtils.showToast(ctx, "网络连接失败。");
					}
				}

			});
			break;
		case R.id.ll_teaching_zan:
			// 喜欢
			if (!MyUtils.isLogin()) {
				MyUtils.showToast(ctx, "请先进行登录。");
				break;
			}
			show();
			ThreadUtils.runInThread(new Runnable() {

				@Override
				public void run() {
					// Same scheme as the favourite toggle: 2 removes an existing like and 1 adds
					// one.
					boolean isSuccess = like_collect("px", type, "like", "xid", id, isLiked ? 2 : 1, null);
					if (isSuccess) {
						dismiss();
						ThreadUtils.runUIThread(new Runnable() {

							@Override
							public void run() {
								if (isLiked) {
									MyUtils.showToast(ctx, "取消赞");
									iv_zanzan.setImageResource(R.drawable.teaching_zan);
								} else {
									iv_zanzan.setImageResource(R.drawable.teaching_zaned);
									MyUtils.showToast(ctx, "已赞");
								}
								// Flipped on the UI thread after the icon update, so the next tap
								// sends the opposite action.
								isLiked = !isLiked;
							}
						});
					} else {
						dismiss();
						MyUtils.showToast(ctx, "网络连接失败。");
					}
				}

			});
			break;
		case R.id.btn_detail:
			// Each tab first hides all four panels and greys all four buttons, then shows its own
			// panel and darkens its button. reset must come before the colour change, or the
			// chosen button would be greyed again.
			allGone();
			reset();
			webview1.setVisibility(View.VISIBLE);
			btn_detail.setTextColor(Color.rgb(32, 32, 32));
			break;
		case R.id.btn_baseinfo:
			allGone();
			reset();
			ll_base_info.setVisibility(View.VISIBLE);
			btn_baseinfo.setTextColor(Color.rgb(32, 32, 32));
			break;
		case R.id.btn_nametel:
			allGone();
			reset();
			ll_teaching_info.setVisibility(View.VISIBLE);
			btn_nametel.setTextColor(Color.rgb(32, 32, 32));
			break;
		case R.id.btn_critical:
			allGone();
			reset();
			lv_criticallist.setVisibility(View.VISIBLE);
			btn_critical.setTextColor(Color.rgb(32, 32, 32));
			break;

		default:
			break;
		}
	}

	/**
	 * Grey (98,98,98) marks an inactive tab; the onClick branches set the active one to darker
	 * (32,32,32).
	 */
	private void reset() {
		btn_detail.setTextColor(Color.rgb(98, 98, 98));
		btn_baseinfo.setTextColor(Color.rgb(98, 98, 98));
		btn_nametel.setTextColor(Color.rgb(98, 98, 98));
		btn_critical.setTextColor(Color.rgb(98, 98, 98));
	}

	/**
	 * Hides all four content panels so that exactly one can be made visible next.
	 */
	private void allGone() {
		webview1.setVisibility(View.GONE);
		ll_base_info.setVisibility(View.GONE);
		ll_teaching_info.setVisibility(View.GONE);
		lv_criticallist.setVisibility(View.GONE);
	}
}
