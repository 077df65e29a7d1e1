/*
 * Plain holder of eight string fields, all starting null.
 */
package cn.melvirio.dpw92.bean;

public class Ad {
	public String id;
	public String mod;
	public String second;
	public String skip;
	public String pic;
	public String title;
	public String module;
	public String url;
}
