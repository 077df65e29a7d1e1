/*
 * Plain holder of string fields plus two ints, liked and favorited, both starting at 0; counters
 * such as views, likes, comments and favorites are strings and need parsing before arithmetic.
 */
package cn.melvirio.dpw92.bean;

public class Video {
	public String id;
	public String vid;
	public String id2;
	public String uid;
	public String sid;
	public String title;
	public String title2;
	public String username;
	public String addtime;
	public String updatetime;
	public String vinfo;
	public String artistname;
	public String wuzhetag;
	public String wuzhetag2;
	public String message;
	public String vshurl;
	/**
	 * liked is the int flag, separate from the string likes count below.
	 */
	public int liked = 0;
	public int favorited = 0;
	public String pic;
	public String pic2;
	public String vhurl;
	public String vsurl;
	public String yuanchuang;
	public String comments;
	public String views;
	public String likes;
	public String favorites;
	public String vdowns;
	public String star;
	public String vshurl_down;
	public String vhurl_down;
	public String vsurl_down;
	public String murl_down;
	public String sharetitle;
	public String sharepic;
	public String sharetext;
	public String shareurl;
	public String hots;
}
