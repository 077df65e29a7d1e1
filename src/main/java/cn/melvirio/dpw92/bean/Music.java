/*
 * Plain holder of string fields plus favorited, an int starting at 0, and isPlay, a boolean
 * starting false.
 */
package cn.melvirio.dpw92.bean;

public class Music {
	public String id;
	public String mid;
	public String vid;
	public String uid;
	public String aid;
	public String title;
	public String pic;
	public String artistname;
	public String url;
	public String url_down;
	public String addtime;
	public String filename;
	public String firstN;
	public String bgpic;
	public int favorited;
	public String size;
	public String sharetitle;
	public String sharepic;
	public String sharetext;
	public String shareurl;
	public boolean isPlay;
}
