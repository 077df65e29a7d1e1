/*
 * Groups a Video, an Ad, two AlbumList sections, and Music and Critical lists.
 */
package cn.melvirio.dpw92.bean;

import java.util.List;

public class Vkdetail {
	public Video vkInfo;
	public Ad adInfo;
	public AlbumList albumList;
	public AlbumList aboutList;
	public List<Music> muiscList;
	public List<Critical> commentList;

	/**
	 * Non-static inner class; each instance needs an enclosing Vkdetail.
	 */
	public class AlbumList {
		public String titleText;
		public String moreText;
		public List<Album> data;
	}

}
