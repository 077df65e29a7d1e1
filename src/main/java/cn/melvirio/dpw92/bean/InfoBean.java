/*
 * Holds an int gander starting at 0 and six string fields.
 */
package cn.melvirio.dpw92.bean;

public class InfoBean {
	public int gander=0;
	public String qq;
	public String email;
	public String tel;
	public String sheng;
	public String shi;
	public String pic;
}
