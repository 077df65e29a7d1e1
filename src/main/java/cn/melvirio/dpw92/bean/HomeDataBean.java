/*
 * Holds four title strings and nine lists: three of Ad, one each of Video, Mv and Music, and three
 * of Teacher.
 */
package cn.melvirio.dpw92.bean;

import java.util.List;

public class HomeDataBean {
	public String titleVideo;
	public String titleSong;
	public String titleTeach;
	public String titleMusci;
	public List<Ad> adList1;
	public List<Video> video;
	public List<Ad> adList2;
	public List<Mv> mv;
	public List<Ad> adList3;
	public List<Music> music;
	public List<Teacher> teacher;
	public List<Teacher> jigou;
	public List<Teacher> kecheng;
}
