/*
 * Holds a name, a download URL, a path, an xUtils RequestCallBack<File>, and int current and total
 * counters.
 */
package cn.melvirio.dpw92.bean;

import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class DownLoadStatusBean {
	public String name;
	public String downUrl;
	public String path;
	public RequestCallBack<File> callBack;
	public int current;
	public int total;
	public int isCompleted;//0进行中 1完成 2暂停
}
