package cn.melvirio.dpw92.bean;

public class DownloadInfo {
	public String type="";//1视频 2音乐 3课程 4文档(type为空代表还未开始下载)
	public String title;
	public String fid;
	public String path;// 保存路径
	public String downUrl;// 下载地址
	public int status;// 下载状态 0等待下载 1下载中 2暂停 3完成
	/**
	 * long positions hold files above 2 GB, unlike int current/total.
	 */
	public long startPos;// 当前下载到位置
	public long fileSize;// 总大小
}
