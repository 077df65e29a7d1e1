/*
 * Mutable record for one upload: paths, titles, long lengths and progress for a main file and a
 * song file, int codes and string tags. Every int starts at 0 and most strings start empty.
 */
package cn.melvirio.dpw92.bean;

public class UploadFile {
	public String path;// 文件路径
	public String title;// 标题
	public long totalLengh;// 视频文件总长度
	public String videoMark;// 视频标识
	/**
	 * Fields given "" can have methods such as equals called before assignment without a
	 * NullPointerException; path, title and videoMark start null.
	 */
	public String musicMark = "";// 音乐标识
	public long upLoaded;// 己上传视频文件长度
	public int type = 0;// 1视频2音乐3专辑4课程5导师6教学机构
	public int hasSong = 0;// 1己选送配乐
	public String status = "";// 1己上传视频2己上传送配乐(送配乐判断是否全部上传完用)
	public int currentUpLoadFile = 0;// 1视频2封面3送配乐
	// 辅助字段
	public String songTile;
	/**
	 * A second length and progress pair, independent of totalLengh and upLoaded.
	 */
	public long songTotalLengh;
	public long songUpLoad;
	public String songPath;
	public String songStatus = "";

	public String videoUrl = "";
	public String songUrl = "";
	public String videoName = "";

	public String sortid = "";
	public String wuzhe = "";
	public String fengge = "";
	public String daoju = "";
	public String dongzuo = "";
	public String zuhe = "";
	public String tag = "";

	public String vinfo = "";
	public int yuanchuang = 0;// 1原创
	public int isClick=0;
}
