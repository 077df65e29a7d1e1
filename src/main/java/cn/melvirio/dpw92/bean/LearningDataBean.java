/*
 * Holds one Ad list and three Teacher lists, each Teacher list paired with its own title string.
 */
package cn.melvirio.dpw92.bean;

import java.util.List;

//我要学习界面数据部分
public class LearningDataBean {
	public List<Ad> adList;//广告条
	public String titlekecheng;
	public List<Teacher> kechengList;//推荐课程
	public String titledaoshi;
	public List<Teacher> daoshiList;//明星导师
	public String titlejigou;
	public List<Teacher> jigouList;//专业机构
}
