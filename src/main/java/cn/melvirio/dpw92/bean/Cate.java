/*
 * Holds title, sid and isClick, which here is a string starting "0".
 */
package cn.melvirio.dpw92.bean;

public class Cate {
	public String title;
	public String sid;
	public String isClick="0";
}
