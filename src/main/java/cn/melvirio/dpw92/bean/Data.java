/*
 * Holds fileName, path, firstN and an int isClick starting at 0.
 */
package cn.melvirio.dpw92.bean;

//个人文件
public class Data {
	public String fileName;
	public String path;
	public String firstN;
	public int isClick=0;
}
