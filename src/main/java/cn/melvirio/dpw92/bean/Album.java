/*
 * Plain holder of string fields plus isClick, an int starting at 0.
 */
package cn.melvirio.dpw92.bean;

public class Album {
	public String vid;
	public String id;
	public String sid;
	public String title;
	public String pic;
	public String artistname;
	public String hots;
	public int isClick=0;
	public String username;
	public String uid;
	public String wuzhetag;
}
