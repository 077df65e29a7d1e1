/*
 * Plain holder of five string fields, all starting null.
 */
package cn.melvirio.dpw92.bean;

public class Notice {
	public String id;
	public String addtime;
	public String isnew;
	public String author;
	public String note;
}
