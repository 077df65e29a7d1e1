/*
 * Shows a bottom bar of four tabs and swaps the fragment for the chosen tab into the content
 * frame. It also sends the user on to a detail screen picked from the launching intent's extras.
 * initView builds the factory and inflates the layout before anything else uses them, then posts
 * the first fragment. onClick changes `which`, recolours the bar and posts a new fragment. Both
 * paths store the fragment in a shared field that the handler reads later. The back key must be
 * pressed twice within 2500 ms to call exit.
 */
package cn.melvirio.dpw92.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.factory.FunctionViewFactory;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	FunctionViewFactory factory;
	private FrameLayout fl_content;//中间内容的显示区域
	private ImageView iv_function;//底部导航
	private ImageView iv_hostest;//底部导航
	private ImageView iv_collection;//底部导航
	private ImageView iv_mtsetting;//底部导航
	private TextView tv_hostest;//底部导航
	private TextView tv_function;//底部导航
	private TextView tv_collection;//底部导航
	private TextView tv_mtsetting;//底部导航
	/**
	 * The fragment the handler commits next; callers assign it before each sendEmptyMessage.
	 */
	private Fragment fragment;
	/**
	 * Built on the thread that creates the activity, so the commit runs there later. It reads
	 * `fragment` when the message is handled, not when it is sent, so quick clicks commit the
	 * latest fragment. The message code 128 is never checked. commitAllowingStateLoss keeps the
	 * commit from throwing if the activity's state was already saved.
	 */
	private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	getSupportFragmentManager()
    		.beginTransaction()
    		.replace(R.id.fl_content,fragment)
    		.commitAllowingStateLoss();
        };
    };
	/**
	 * Index 0 to 3 of the selected tab, passed to factory.createView; 0 selects the first tab at
	 * start.
	 */
	private int which = 0;//当前显示第几项

	@Override
	public void initView() {
		factory=new FunctionViewFactory(ctx);
		setContentView(R.layout.activity_main);
		fl_content = (FrameLayout) findViewById(R.id.fl_content);
		// Must follow setContentView, because it looks up views in the inflated layout.
		initViewGroup();
		
		fragment = factory.createView(which);
		handler.sendEmptyMessage(128);

		// A non-empty "id" picks a detail screen. "0" opens HelpActivity with title and url, and
		// otherwise "mod" picks the activity. For example, id "42" with mod "mv" opens
		// MVDetailActivity with id "42". The jigou, daoshi and kecheng values all open
		// TeachingDetailActivity and pass mod as "type". An unknown or null mod opens nothing.
		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		String title = intent.getStringExtra("title");
		String mod = intent.getStringExtra("mod");
		String url = intent.getStringExtra("url");
		if (!TextUtils.isEmpty(id)) {// 根据传入的参数跳转到对应页面
			if ("0".equals(id)) {// 说明是一条资讯或者是一条公告
				ctx.startActivity(new Intent(ctx, HelpActivity.class).putExtra("title", title).putExtra("url", url));
			} else {
				if ("video".equals(mod)) {
					ctx.startActivity(new Intent(ctx, VKDetailActivity.class).putExtra("id", id));
				} else if ("mv".equals(mod)) {
					ctx.startActivity(new Intent(ctx, MVDetailActivity.class).putExtra("id", id));
				} else if("album".equals(mod)){
					ctx.startActivity(new Intent(ctx, AlbumDetailActivity.class).putExtra("id", id));
				} else if("music".equals(mod)){
					ctx.startActivity(new Intent(ctx, SingleSongActivity.class).putExtra("id", id));
				} else if("jigou".equals(mod)){
					ctx.startActivity(new Intent(ctx, TeachingDetailActivity.class).putExtra("id", id).putExtra("type", mod));
				} else if("daoshi".equals(mod)){
					ctx.startActivity(new Intent(ctx, TeachingDetailActivity.class).putExtra("id", id).putExtra("type", mod));
				} else if("kecheng".equals(mod)){
					ctx.startActivity(new Intent(ctx, TeachingDetailActivity.class).putExtra("id", id).putExtra("type", mod));
				}
				
			}
		}
	}

	/**
	 * 初始化底部导航栏
	 */
	private void initViewGroup() {
		LinearLayout ll_function = (LinearLayout) findViewById(R.id.ll_function);
		LinearLayout ll_hostest = (LinearLayout) findViewById(R.id.ll_hostest);
		LinearLayout ll_collection = (LinearLayout) findViewById(R.id.ll_collection);
		LinearLayout ll_mtsetting = (LinearLayout) findViewById(R.id.ll_mtsetting);
		
		iv_function = (ImageView)findViewById(R.id.iv_function);
		iv_hostest = (ImageView)findViewById(R.id.iv_hostest);
		iv_collection = (ImageView)findViewById(R.id.iv_collection);
		iv_mtsetting = (ImageView)findViewById(R.id.iv_mtsetting);
		// 四个TextView
		tv_function = (TextView)findViewById(R.id.tv_function);
		tv_hostest = (TextView)findViewById(R.id.tv_hostest);
		tv_collection = (TextView)findViewById(R.id.tv_collection);
		tv_mtsetting = (TextView)findViewById(R.id.tv_mtsetting);
		
		// Clicks are caught on the whole container of each tab and sent to onClick by view id.
		ll_function.setOnClickListener(this);
		ll_hostest.setOnClickListener(this);
		ll_collection.setOnClickListener(this);
		ll_mtsetting.setOnClickListener(this);
	}
	

	
	@Override
	public void initData() {

	}

	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {	
			// Example: a press at time t shows the toast and sets exitTime to t. A second press at
			// t+1000 is within 2500 ms and exits. A press at t+3000 shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2500) {
			      Toast.makeText(getApplicationContext(), "再次点击返回按钮退出", Toast.LENGTH_SHORT).show();
			      exitTime = System.currentTimeMillis();
			} else {
			      exit();
			}
			// Consuming the back press keeps super from finishing just this activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Finishes every activity registered in BaseApplication.activityList and clears that list.
	 * Only then does it kill the current process.
	 */
	public static void exit() {

		for (Activity activity : BaseApplication.activityList) {
			activity.finish();
		}
		BaseApplication.activityList.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.gc();
		System.exit(0);
	}

	@Override
	public void onClick(View v) {
		
		// Tapping the tab that is already selected returns early, so no fragment is rebuilt. An
		// unmatched id reaches default and rebuilds the fragment for the current index.
		switch (v.getId()) {
		case R.id.ll_function:
			if (which != 0) {
				which = 0;
			} else {
				return;
			}
			break;
		case R.id.ll_hostest:
			if (which != 1) {
				which = 1;
			} else {
				return;
			}
			break;
		case R.id.ll_collection:
			if (which != 2) {
				which = 2;
			} else {
				return;
			}
			break;
		case R.id.ll_mtsetting:
			if (which != 3) {
				which = 3;
			} else {
				return;
			}
			break;
		default:
			break;
		}
		// setColor reads `which`, so the switch must update it first. The fragment must be
		// assigned before the message is posted.
		setColor();
		fragment = factory.createView(which);
		handler.sendEmptyMessage(128);
	}
	
	/**
	 * Sets all four tabs to their unselected icon and grey text, then highlights the one at
	 * `which`. A value outside 0 to 3 leaves every tab grey.
	 */
	private void setColor() {
		// 把四个按钮设非选中图片
		iv_function.setImageResource(R.drawable.home);
		iv_hostest.setImageResource(R.drawable.hot2);
		iv_collection.setImageResource(R.drawable.collect_full);
		iv_mtsetting.setImageResource(R.drawable.mysetting);

		//把四个文字设置颜色
		tv_function.setTextColor(Color.parseColor("#acacac"));
		tv_hostest.setTextColor(Color.parseColor("#acacac"));
		tv_collection.setTextColor(Color.parseColor("#acacac"));
		tv_mtsetting.setTextColor(Color.parseColor("#acacac"));

		switch (which) {
		case 0:
			iv_function.setImageResource(R.drawable.home_press);
			tv_function.setTextColor(Color.parseColor("#ff2837"));
			break;
		case 1:
			iv_hostest.setImageResource(R.drawable.hot_press);
			tv_hostest.setTextColor(Color.parseColor("#ff2837"));
			break;
		case 2:
			iv_collection.setImageResource(R.drawable.collected);
			tv_collection.setTextColor(Color.parseColor("#ff2837"));
			break;
		case 3:
			iv_mtsetting.setImageResource(R.drawable.mysetting_press);
			tv_mtsetting.setTextColor(Color.parseColor("#ff2837"));
			break;
		default:
			break;
		}
	}
	
}
