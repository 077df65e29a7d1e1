/*
 * Holds an Ad list and a list of VideoList groups.
 */
package cn.melvirio.dpw92.bean;

import java.util.List;

public class VkDataBean {

	public List<Ad> adList;
	public List<VideoList> videos;

	/**
	 * Non-static inner class, so creating one needs an enclosing VkDataBean instance.
	 */
	public class VideoList {
		public int sid;
		public String more;
		public String title;
		public List<Video> videoList;
		public List<Ad> adList;

	}
}
