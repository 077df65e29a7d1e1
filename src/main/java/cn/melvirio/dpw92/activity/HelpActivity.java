/*
 * Shows a web page under a title bar; the title text and the address come from the starting
 * intent's "title" and "url" extras, and links followed inside the page stay in this WebView.
 */
package cn.melvirio.dpw92.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.dpw92.R;

/**
 * 网页：关于、帮助、声明、资讯公告和广告。标题和地址由"title"、"url"传入。
 */
public class HelpActivity extends BaseActivity {

	@Override
	public void initView() {
		setContentView(R.layout.activity_help);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("title"));
		WebView wv_help = (WebView) findViewById(R.id.wv_help);
		// 链接在本页打开，不跳到浏览器
		wv_help.setWebViewClient(new WebViewClient());
		// initData stays empty because the WebView loads the page by itself once loadUrl is called
		// here.
		wv_help.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void initData() {

	}

}
