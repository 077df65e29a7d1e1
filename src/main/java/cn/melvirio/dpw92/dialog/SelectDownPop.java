/*
 * Shows a centered popup that lists up to three download qualities and hides each entry whose URL
 * is empty, then queues the chosen URL as a download. The constructor stores the URL array, id and
 * title and builds the views at once, so show can be called right away. A click maps the tapped
 * row to urls[0], urls[1] or urls[2]. It builds a DownloadInfo with a path under the external
 * storage folder, tags it by the newest detail screen in BaseApplication.activityList, hands it to
 * MyDownloadService's manager, then dismisses the popup.
 */
package cn.melvirio.dpw92.dialog;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.MVDetailActivity;
import cn.melvirio.dpw92.activity.VKDetailActivity;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.DownloadInfo;
import cn.melvirio.dpw92.service.MyDownloadService;
import cn.melvirio.dpw92.utils.MyUtils;

import com.lidroid.xutils.exception.DbException;

import java.io.File;

/**
 * 悬浮菜单，选择下载的清晰度
 * 
 */
public class SelectDownPop implements View.OnClickListener{

	Context ctx;
	
	private PopupWindow popWindow;

	private TextView tv_biaoqing;

	private TextView tv_gaoqing;

	private TextView tv_chaoqing;

	/**
	 * Indexed 0 to 2 by the three rows, so the array needs at least three elements; an empty or
	 * null entry hides its row.
	 */
	String[] urls;
	String id;
	String title;
	public SelectDownPop(Context ctx,String[] urls,String id,String title) {
		this.ctx = ctx;
		this.urls=urls;
		this.id=id;
		this.title=title;
		initPop();
	}
	

	private void initPop() {
		View poproot=View.inflate(ctx, R.layout.popview_selectdownlist, null);
		popWindow = MyUtils.getPopWindow(poproot);
		// 设置popWindow的属性
		popWindow.setWidth(MyUtils.getWindowWidth(ctx) * 2 / 3);
		tv_biaoqing = (TextView) poproot.findViewById(R.id.tv_biaoqing);
		tv_gaoqing = (TextView) poproot.findViewById(R.id.tv_gaoqing);
		tv_chaoqing = (TextView) poproot.findViewById(R.id.tv_chaoqing);

		tv_biaoqing.setOnClickListener(this);
		tv_gaoqing.setOnClickListener(this);
		tv_chaoqing.setOnClickListener(this);
		View v_line1=poproot.findViewById(R.id.v_line1);
		View v_line2=poproot.findViewById(R.id.v_line2);
		// v_line1 follows the first row, while v_line2 is set by both later checks; the urls[2]
		// check runs last, so its result decides v_line2.
		if (TextUtils.isEmpty(urls[0])) {
			tv_biaoqing.setVisibility(View.GONE);
			v_line1.setVisibility(View.GONE);
		}else{
			tv_biaoqing.setVisibility(View.VISIBLE);
			v_line1.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(urls[1])) {
			tv_gaoqing.setVisibility(View.GONE);
			v_line2.setVisibility(View.GONE);
		}else{
			tv_gaoqing.setVisibility(View.VISIBLE);
			v_line2.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(urls[2])) {
			tv_chaoqing.setVisibility(View.GONE);
			v_line2.setVisibility(View.GONE);
		}else{
			tv_chaoqing.setVisibility(View.VISIBLE);
			v_line2.setVisibility(View.VISIBLE);
		}
	}
	public void show(View v) {
		popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_biaoqing:
			
			try {
				down(urls[0]);
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_gaoqing:
			try {
				down(urls[1]);
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_chaoqing:
			try {
				down(urls[2]);
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// Runs after every click, including a failed queue or an unknown id, so the popup always
		// closes.
		popWindow.dismiss();
	}
	private void down(String downUrl) throws DbException{
		// Creates the download folder before the path below is assigned, so the file can be
		// written there.
		File file = new File(Environment.getExternalStorageDirectory()+"/92dpw/vku/"); 
		if(!file.exists()){
			file.mkdirs();
		}
		MyUtils.showToast(ctx, "加入下载列表");
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.downUrl=downUrl;
		// Default id prefix; it is replaced with "mv" below when the matching screen is an MV
		// detail page.
		downloadInfo.fid="v"+id;
		downloadInfo.title=title;
		downloadInfo.path=Environment.getExternalStorageDirectory()+"/92dpw/vku/"+toFileName(title)+".mp4";
		// 最后打开的详情页就是弹出下载框的页面
		for (int i = BaseApplication.activityList.size() - 1; i >= 0; i--) {
			// Example: with activityList [VKDetailActivity, MVDetailActivity], the MV entry is met
			// first, giving type "2" and fid "mv"+id. If neither class is found, type keeps
			// DownloadInfo's default.
			if (BaseApplication.activityList.get(i) instanceof VKDetailActivity) {
				downloadInfo.type="0";
				break;
			}else if (BaseApplication.activityList.get(i) instanceof MVDetailActivity) {
				downloadInfo.type="2";
				downloadInfo.fid="mv"+id;
				break;
			}
		}
		// A zero start offset and size make the entry start from the beginning of the file.
		downloadInfo.startPos=0;
		downloadInfo.fileSize=0;
		MyDownloadService.getDownloadManager(MyUtils.getContext()).addFileDownLoad(downloadInfo);
	}

	private static String toFileName(String name) {
		// String.valueOf turns a null title into "null", and both slash kinds become underscores
		// so the title stays one path segment: "a/b\c" becomes "a_b_c".
		return String.valueOf(name).replace('/', '_').replace('\\', '_');
	}
}
