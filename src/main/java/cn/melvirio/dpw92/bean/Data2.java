/*
 * Same fields as Data plus a Bitmap, kept reachable while this object is.
 */
package cn.melvirio.dpw92.bean;

import android.graphics.Bitmap;

//个人文件
public class Data2 {
	public String fileName;
	public String path;
	public String firstN;
	public Bitmap videoImg;
	public int isClick=0;
}
