/*
 * Plain holder of seven string fields, all starting null.
 */
package cn.melvirio.dpw92.bean;

public class Mv {
	public String id;
	public String vid;
	public String sid;
	public String uid;
	public String pic;
	public String title;
	public String artistname;
}
