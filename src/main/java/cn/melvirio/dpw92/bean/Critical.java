/*
 * Plain holder of eleven string fields, all starting null; likes is text, not a number.
 */
package cn.melvirio.dpw92.bean;

//评论
public class Critical {
	public String id;
	public String xid;
	public String face;
	public String msg;
	public String uid;
	public String username;
	public String likes;
	public String addtime;
	public String title;
	public String fromclient;
	public String moreText;
}
