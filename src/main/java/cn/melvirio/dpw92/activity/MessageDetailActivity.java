/*
 * Shows the text from the intent's "content" extra, with the back icon wired through setBack, so
 * initData has nothing to load.
 */
package cn.melvirio.dpw92.activity;

import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.dpw92.R;

public class MessageDetailActivity extends BaseActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		setContentView(R.layout.activity_messagedetail);

		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		setBack(iv_back);
		TextView tv_msgcontent = (TextView)findViewById(R.id.tv_msgcontent);
		tv_msgcontent.setText(getIntent().getStringExtra("content"));
		
	}

	@Override
	public void initData() {

	}



}
